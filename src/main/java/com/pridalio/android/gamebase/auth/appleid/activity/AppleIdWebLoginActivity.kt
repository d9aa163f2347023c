/*
 * A web-view login screen that keeps MemberWebViewLoginActivity's flow but swaps in the Apple ID
 * loading indicator, passing the class name as its tag.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.ui.AppleIdLoadingProgress

internal class AppleIdWebLoginActivity : MemberWebViewLoginActivity() {

    override fun createLoadingProgress(): AppleIdLoadingProgress {
        return AppleIdLoadingProgress("AppleIdWebLoginActivity")
    }
}
