package com.cynovio.android.iap.google.transaction;

/** A billing operation the IAP code started and tracks until it ends. */
public interface Transaction {
}
