/*
 * Immutable options for a purchase query, made through a Builder. Callers outside the module must
 * go through newBuilder, because both constructors are restricted.
 */
package com.pridalio.android.gamebase.base.purchase

/**
 * Options of a purchase query.
 */
class PurchasableConfiguration private constructor(val isIncludeExpiredSubscriptions: Boolean) {

    class Builder internal constructor() {
        /**
         * Defaults to false, so expired subscriptions are left out unless the setter is called.
         */
        private var includeExpiredSubscriptions = false

        fun setIncludeExpiredSubscriptions(include: Boolean) = apply { includeExpiredSubscriptions = include }

        /**
         * Each build makes a new instance, so one builder can produce several configurations.
         */
        fun build() = PurchasableConfiguration(includeExpiredSubscriptions)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
