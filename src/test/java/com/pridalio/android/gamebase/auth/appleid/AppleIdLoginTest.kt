package com.pridalio.android.gamebase.auth.appleid

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.webauth.WebViewAuthAdapter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@Suppress("DEPRECATION", "UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class AppleIdLoginTest {
    private val standIn = StandInServer()
    private val results = mutableListOf<Pair<Map<String, String>?, GamebaseException?>>()
    private lateinit var activity: Activity
    /**
     * Configuration shaped like a launching response, with the serviceId under app.idP.appleid.
     */
    private val configuration = AuthProviderConfiguration(
        JSONObject("""{"launching":{"app":{"idP":{"appleid":{"serviceId":"com.example.signin"}}}}}""")
    )

    @Before
    fun setUp() {
        System.setProperty("gamebase.server.url", standIn.start())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        standIn.close()
        System.clearProperty("gamebase.server.url")
    }

    /** The adapter as the SDK loads it: by class name. */
    private fun loadAdapter() = Class.forName("com.pridalio.android.gamebase.auth.appleid.config.AppleIdAuthAdapter")
        .getDeclaredConstructor().newInstance() as WebViewAuthAdapter

    /** Logs in and opens the login activity that the login started. */
    private fun openLoginPage(adapter: WebViewAuthAdapter): Activity {
        // login only records the started activity under Robolectric, so the activity is built by
        // hand from that intent.
        adapter.login(activity) { result, error -> results += result to error }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity", intent.component!!.className)
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun loginOpensPageAndRedirectEndsIt() {
        val adapter = loadAdapter()
        adapter.initialize(activity, configuration)
        val login = openLoginPage(adapter)
        val content = login.requireViewById<ViewGroup>(android.R.id.content)
        // The login activity puts its WebView as the first child of the content view.
        val webView = content.getChildAt(0) as WebView
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("com.example.signin", url.getQueryParameter("serviceId"))
        assertEquals("sign_in_with_apple_js", url.getQueryParameter("sub_code"))

        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, url.toString(), null)
        // While a page loads, a second child with an AnimationDrawable background is shown.
        // Finishing the page removes it and leaves a single child.
        assertTrue(content.getChildAt(1).background is AnimationDrawable)
        client.onPageFinished(webView, url.toString())
        assertEquals(1, content.childCount)

        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://login?code=c1&id_token=t1"))
        assertTrue(login.isFinishing)
        val expected = mapOf("code" to "c1", "id_token" to "t1", "socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
        assertEquals(listOf(expected to null), results)
    }

    @Test
    fun serviceIdSetBeforeIsKept() {
        val adapter = loadAdapter()
        // A serviceId set before initialize is not replaced by the one in the configuration.
        adapter.setServiceId("kept.id")
        adapter.initialize(activity, configuration)
        assertEquals("kept.id", adapter.getServiceId())
    }

    @Test
    fun backCancelsLogin() {
        val login = openLoginPage(loadAdapter().apply { initialize(activity, configuration) })
        val webView = login.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Other URLs load normally and produce no result.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://signin.example/next"))
        assertTrue(results.isEmpty())
        // Back finishes the activity and reports one null result with error code 3001.
        login.onBackPressed()
        assertTrue(login.isFinishing)
        assertNull(results.single().first)
        assertEquals(3001, results.single().second!!.code)
    }
}
