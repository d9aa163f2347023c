/*
 * Maps a failed IAP result to a Gamebase error.
 */
package com.pridalio.android.gamebase.purchase.toastiap.common

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * A failed IAP result as a Gamebase error: the store's user-canceled code (1) as 4002, any other
 * failure as 4999, with the IAP code and message appended.
 */
object IapErrorConverter {
    private const val IAP_USER_CANCELED = 1
    const val PURCHASE_USER_CANCELED = 4002
    const val PURCHASE_UNKNOWN_ERROR = 4999

    @JvmStatic
    fun toGamebaseException(result: IapResult, domain: String): GamebaseException {
        val code = if (result.code == IAP_USER_CANCELED) PURCHASE_USER_CANCELED else PURCHASE_UNKNOWN_ERROR
        // For example, code 1 with message "canceled" gives 4002 with "(IAP code: 1, message:
        // canceled)", while code 3 gives 4999.
        return GamebaseError.newErrorWithAppendMessage(domain, code, "(IAP code: ${result.code}, message: ${result.message})")
    }
}
