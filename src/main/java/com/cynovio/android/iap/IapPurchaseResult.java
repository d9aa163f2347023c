/*
 * Pairs an IapResult with the purchase it produced. The constructors that take only a result or an
 * exception leave the purchase null, and success is read from the result's code.
 */
package com.cynovio.android.iap;

public class IapPurchaseResult {
    private final IapResult result;
    private final IapPurchase purchase;

    public IapPurchaseResult(IapResult result) { this(result, null); }

    public IapPurchaseResult(IapException exception) { this(exception.getResult(), null); }

    public IapPurchaseResult(IapResult result, IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public IapResult getResult() { return result; }

    public IapPurchase getPurchase() { return purchase; }

    public boolean isSuccess() { return result.isSuccess(); }
}
