/*
 * Hands one BillingResult and value from a callback thread to one waiting thread. The latch opens
 * on the first setResult. await returns the value only for an OK result and throws
 * BillingException otherwise, also when the result is null.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

import java.util.concurrent.CountDownLatch;

public class BillingResultWaiter<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile BillingResult result;
    private volatile T value;

    public void setResult(BillingResult result, T value) {
        this.result = result;
        this.value = value;
        latch.countDown();
    }

    public T await() throws BillingException, InterruptedException {
        latch.await();
        if (BillingResults.isFailure(result)) {
            throw new BillingException(result);
        }
        return value;
    }
}
