/*
 * Has no members; GoogleIapTask checks whether a Transaction is a PurchaseTransaction before
 * reading its fields.
 */
package com.cynovio.android.iap.google.transaction;

public interface Transaction {
}
