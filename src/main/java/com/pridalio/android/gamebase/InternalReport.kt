/*
 * Sends the SDK's own logs through a LogSender for the gamebase-report service. A single report
 * lives in a volatile variable that the synchronized getInternalReport sets. The top-level send
 * functions use findInternalReport, so they do nothing until getInternalReport has run with a
 * non-null context. Every log passes through sendLog, which adds the type, level and SDK version
 * to the fields.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.http.HttpRequester
import com.cynovio.android.logger.LogData
import com.cynovio.android.logger.LogSender
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import java.io.IOException

private const val TAG = "InternalReport"
private const val SERVICE_NAME = "gamebase-report"

/**
 * Volatile, so findInternalReport, which takes no lock, sees a report set by another thread.
 */
@Volatile
private var internalReport: GamebaseInternalReport? = null

/**
 * The SDK's own report: logs sent to the log collector under the servers' base URL.
 */
class GamebaseInternalReport internal constructor(val context: Context) {
    /** Sends one log of the given type and level with its fields. */
    fun sendLog(logType: String, logLevel: String, fields: Map<String, Any?>) {
        // The fields are copied, so the added keys override same-named fields without changing the
        // caller's map.
        val log = HashMap<String, Any?>(fields)
        log[LogData.TYPE] = logType
        log[LogData.LEVEL] = logLevel
        log["sdkVersion"] = Gamebase.getSDKVersion()
        try {
            // LogSender.get replaces the sender when the server base URL changes; a malformed URL
            // arrives as MalformedURLException, which is an IOException.
            LogSender.get(context, HttpRequester.serverUrl() + LogSender.COLLECTOR_PATH, SERVICE_NAME)
                .send(listOf(LogData(log)))
        } catch (e: IOException) {
            Logger.w(TAG, "Report not sent: $e")
        }
    }

    fun onPurchaseInitStarted() {
        sendLog("PURCHASE_INIT", "INFO", mapOf("message" to "Purchase init started."))
    }

    fun reportPurchaseInitError(appKey: String, settings: Map<String, Any?>, message: String) {
        sendLog("PURCHASE_INIT", "ERROR", mapOf("appKey" to appKey, "settings" to settings, "message" to message))
    }

    fun reportPurchase(receipt: PurchasableReceipt) {
        sendLog("PURCHASE", "INFO", mapOf("message" to "Purchase succeeded.", "receipt" to receipt.toString(),
            "paymentSeq" to receipt.paymentSeq, "marketItemId" to receipt.marketItemId, "userId" to receipt.userId))
    }
}

/** The report, created on first use with a context (again when another app context comes). */
@Synchronized
fun getInternalReport(context: Context?): GamebaseInternalReport? {
    val appContext = context?.applicationContext
    // Compared by identity: a second Activity of the same app keeps the report, while a null
    // context changes nothing and returns the current report.
    if (appContext != null && internalReport?.context !== appContext) {
        internalReport = GamebaseInternalReport(appContext)
    }
    return internalReport
}

fun findInternalReport(): GamebaseInternalReport? = internalReport

fun sendReport(tag: String, msg: String) {
    findInternalReport()?.sendLog("REPORT", "INFO", mapOf("tag" to tag, "message" to msg))
}

fun sendErrorReport(tag: String, msg: String, exception: GamebaseException?) {
    findInternalReport()?.sendLog("REPORT", "ERROR",
        mapOf("tag" to tag, "message" to msg, "exception" to exception?.toJsonString()))
}

fun sendInternalReport(tag: String, msg: String) {
    findInternalReport()?.sendLog("INTERNAL_REPORT", "WARN", mapOf("tag" to tag, "message" to msg))
}
