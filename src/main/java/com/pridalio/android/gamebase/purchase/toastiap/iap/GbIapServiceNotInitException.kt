package com.pridalio.android.gamebase.purchase.toastiap.iap

/** Thrown by GbIapDelegate's calls before initialize. */
class GbIapServiceNotInitException(message: String) : Exception(message)
