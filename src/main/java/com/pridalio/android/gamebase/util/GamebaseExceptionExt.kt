package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * True for an exception to report: any error other than code 0, which means success.
 */
val GamebaseException?.isLoggableError: Boolean
    get() = this != null && this.code != 0
