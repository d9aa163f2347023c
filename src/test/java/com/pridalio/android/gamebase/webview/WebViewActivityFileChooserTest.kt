/*
 * Tests WebViewActivity's file chooser. onShowFileChooser on the web view's chrome client starts
 * the camera or a picker, and the activity result goes to the page callback, whose values gather
 * in page. Params imitates the page's request. next checks the request code (38601 for a picker,
 * 38602 for the camera, 10 for the camera permission) and keeps the intent so result can answer
 * it.
 */
package com.pridalio.android.gamebase.webview

import android.Manifest.permission.CAMERA
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.pridalio.android.gamebase.webviewintent.WebViewIntent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebViewActivityFileChooserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pm = shadowOf(app.packageManager)
    private val camera = PackageManager.FEATURE_CAMERA_ANY
    /**
     * Runs before the activity property below, since Kotlin initialises in declaration order, so
     * the activity starts with mounted storage and a camera.
     */
    init {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        pm.setSystemFeature(camera, true)
    }
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java,
        WebViewIntent(app, WebViewActivity::class.java).apply { url("https://example.com/u") }).setup().get()
    private val webView = shadowOf(activity).contentView as WebView
    private val page = mutableListOf<Array<Uri>?>()

    private var started: Intent? = null

    private class Params(val capture: Boolean, vararg val types: String) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = capture
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * Null when nothing was started, as when the chooser gives up.
     */
    private fun next(request: Int) = shadowOf(activity).nextStartedActivityForResult?.let {
        assertEquals(request, it.requestCode)
        started = it.intent
        it.intent
    }

    /**
     * 38601 is the default because pickers use it.
     */
    private fun choose(params: Params, request: Int = 38601): Intent? {
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { page.add(it) }, params)
        return next(request)
    }

    /**
     * Answers the intent last kept by next, so next must run first.
     */
    private fun result(code: Int, data: Intent?) = shadowOf(activity).receiveResult(started, code, data)

    // as the system answers: the request ends
    private fun answer(grant: Int) {
        // Clearing the flag lets the next choose ask for the permission again.
        activity.onRequestPermissionsResult(10, arrayOf(CAMERA), intArrayOf(grant))
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
    }

    /**
     * Checks that WebViewActivity logged a message naming what was missing.
     */
    private fun refused(what: String) = assertTrue(ShadowLog.getLogsForTag("WebViewActivity").any { it.msg.contains(what) })

    private fun photoUri(intent: Intent?) = intent!!.takeIf { it.action == MediaStore.ACTION_IMAGE_CAPTURE }!!
        .getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!

    @Test
    fun cameraCaptureHandsPhotoUriToPage() {
        assertEquals("https://example.com/u", shadowOf(webView).lastLoadedUrl)
        val uri = photoUri(choose(Params(true, "image/*"), 38602))
        // For the camera, RESULT_OK carries no data, and the page receives the uri that was handed
        // to the camera.
        assertEquals("com.pridalio.android.gamebase.fileprovider", uri.authority)
        result(RESULT_OK, null)
        assertArrayEquals(arrayOf(uri), page.single())
    }

    @Test
    fun cameraCancelRefusalOrNoCameraGivesNull() {
        val uri = photoUri(choose(Params(true), 38602))
        // Creates the file the uri names in external Pictures, so the test can see that cancel
        // deletes it.
        val photo = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).apply { createNewFile() }
        result(RESULT_CANCELED, null)
        assertFalse(photo.exists())

        // Declaring CAMERA for the package makes the activity ask for it first, so the request
        // code becomes 10 instead of 38602.
        pm.getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(CAMERA)
        choose(Params(true), 10)
        // A denial logs CAMERA and ends the chooser with null.
        answer(PackageManager.PERMISSION_DENIED)
        refused(CAMERA)

        choose(Params(true), 10)
        answer(PackageManager.PERMISSION_GRANTED)
        // After a grant the camera starts at once with 38602, and once the permission is held no
        // request is made at all.
        photoUri(next(38602))
        shadowOf(app).grantPermissions(CAMERA)
        photoUri(choose(Params(true), 38602))
        // Without mounted storage the camera is not started and choose returns null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertNull(choose(Params(true)))

        // Without the camera feature nothing starts, and the feature name is logged.
        pm.setSystemFeature(camera, false)
        assertNull(choose(Params(true)))
        refused(camera)
        // No path in this test hands the page a uri.
        assertEquals(listOf(null, null, null, null), page)
    }

    @Test
    fun pickedMediaReachesPage() {
        val picker = choose(Params(false, "image/*", "video/mp4"))!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertArrayEquals(arrayOf("image/*", "video/mp4"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val chosen = Uri.parse("content://m/1")
        result(RESULT_OK, Intent().setData(chosen))
        assertArrayEquals(arrayOf(chosen), page.single())
    }

    @Test
    fun documentPickerMultiSelectionAndCancel() {
        // SDK_INT is set to 32, below the 33 that isPhotoPickerAvailable requires, and finally
        // restores 35 even if choose fails.
        val sdk = { v: Int -> ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", v) }
        sdk(32)
        val document = try { choose(Params(false, "image/png, .pdf"))!! } finally { sdk(35) }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.action)
        // The accept string is split at commas and trimmed, and the .pdf extension becomes
        // application/pdf.
        assertArrayEquals(arrayOf("image/png", "application/pdf"), document.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val (a, b) = listOf(Uri.parse("content://d/a"), Uri.parse("content://d/b"))
        // Several picked files arrive as ClipData items, and all of them go to the page in order.
        result(RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(b)) } })
        choose(Params(false))
        // A canceled picker gives the page null.
        result(RESULT_CANCELED, null)
        assertArrayEquals(arrayOf(a, b), page[0])
        assertNull(page[1])
    }
}
