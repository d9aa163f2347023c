/*
 * One shared success result with code 0, so isSuccess holds.
 */
package com.cynovio.android.iap;

public final class IapResults {
    public static final IapResult SUCCESS = new IapResult(0, "Success.");
}
