package com.pridalio.android.gamebase.purchase.toastiap.iap

/** Thrown by GbIapDelegate.purchase while another purchase runs. */
class GbIapInProgressException(message: String) : Exception(message)
