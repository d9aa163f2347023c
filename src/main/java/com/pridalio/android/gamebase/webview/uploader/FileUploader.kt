/*
 * Base for the WebView file-upload handlers. The constructor keeps the context and two listeners,
 * and looks up once the authority of the FileProvider that the app's manifest declares. Subclasses
 * start a pick in upload, then take the permission and activity results that the host activity
 * forwards to them.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.packageinfo.PackageInfoUtil
import com.pridalio.android.gamebase.webview.WebViewActivity

/**
 * 웹뷰 파일 업로드 처리의 공통 부분
 *
 * @property context 호출한 Context
 * @property uploadListener 업로드 완료 리스너
 * @property permissionErrorListener 권한(또는 카메라) 오류 리스너
 */
internal abstract class FileUploader(
    protected val context: Context,
    protected val uploadListener: WebViewActivity.FileUploadListener,
    protected val permissionErrorListener: WebViewActivity.PermissionErrorListener,
) {
    /** The authority of the app's FileProvider as the manifest declares it, or null without one. */
    protected val fileProviderAuthority: String? =
        PackageInfoUtil.getPackageInfo(context.packageManager, context.packageName, PackageManager.GET_PROVIDERS)
            .providers?.firstOrNull { it.name == FileProvider::class.java.name }?.authority

    /**
     * The callback and the chooser params are both nullable, so an implementation must cope with
     * either one being null.
     */
    abstract fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    )

    /**
     * Takes the arguments of Activity.onRequestPermissionsResult along with the activity, because
     * the uploader itself holds only a Context.
     */
    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    )

    /**
     * The base class keeps no callback, so the caller passes the one it gave to upload again here.
     */
    abstract fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?,
    )
}
