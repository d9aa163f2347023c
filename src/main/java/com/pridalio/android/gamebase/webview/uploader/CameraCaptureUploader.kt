/*
 * Lets a WebView file chooser return a photo taken with the camera. upload stores the chooser
 * callback and checks that the device has a camera. It then either launches the capture intent
 * with a FileProvider Uri for a new file in the app's external Pictures directory, or requests
 * CAMERA with request code 10; onRequestPermissionsResult then continues along the same path.
 * onActivityResult for request code 38602 hands the stored photoUri to the callback, or on cancel
 * deletes the file and passes null. Every path that answers the chooser also calls
 * uploadListener.onUploadFinished.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.permission.PermissionRequester
import com.pridalio.android.gamebase.webview.WebViewActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 카메라를 이용한 사진 업로드 처리 클래스
 *
 * @property context 호출한 Context
 * @property uploadListener 업로드 완료 리스너
 */
internal class CameraCaptureUploader(
    context: Context,
    uploadListener: WebViewActivity.FileUploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener,
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /** [WebChromeClient] 에서 전달된 콜백 객체 */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** 카메라에서 촬영된 사진 uri */
    private var photoUri: Uri? = null

    /** 카메라에서 촬영된 사진 파일 */
    private var photoFile: File? = null

    /**
     * 사진 생성을 위한 새로운 [File]을 생성하고 이에 대한 Uri를 반환한다
     *
     * @param context
     */
    private fun createPhotoUri(context: Context): Uri? {
        // 사진 파일명 만들기
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The local time is formatted with Locale.US digits, giving a name of the form
        // img_gamebase_yyyyMMdd_HHmmss.jpg.
        val filename = "img_gamebase_${timeStamp}.jpg"

        // When external storage is not mounted, null is returned before photoFile is set, and
        // callers answer the chooser with null.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        //파일생성
        val file = File(storageDir, filename)
        Logger.d(TAG, "create File ${file.absolutePath}")
        // photoFile is recorded even if the Uri lookup below fails; onActivityResult deletes this
        // file when the capture is cancelled.
        photoFile = file

        // Because run is called with ?., a null fileProviderAuthority makes the whole result null.
        return fileProviderAuthority?.run {
            try {
                FileProvider.getUriForFile(
                    context,
                    fileProviderAuthority,
                    file
                )
            } catch (exception: IllegalArgumentException) {
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside the provider's configured paths; this is logged and treated like
                // unavailable storage.
                Logger.w(TAG, "Failed to create private image file: $exception")
                null
            }
        }
    }

    /**
     * 카메라 실행에 필요한 권한 상태를 확인한다
     *
     * @param context
     * @return 권한 요청 없이 카메라를 실행할 수 있는지 여부
     */
    private fun canLaunchCamera(context: Context): Boolean {
        // Only a CAMERA permission that is declared in the manifest but not yet granted leads to a
        // permission request; otherwise the camera is launched directly.
        if (!PermissionsUtil.isPermissionDeclared(context, Manifest.permission.CAMERA)) {
            return true
        }
        if (PermissionsUtil.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            return true
        }
        return false
    }

    /**
     * 카메라 기능 유무 체크
     *
     * @return 카메라 지원 여부
     */
    private fun isCameraAvailable(): Boolean {
        // FEATURE_CAMERA_ANY is present if the device has any camera, whether front, back or
        // external.
        return context.run {
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        }
    }

    /** [WebChromeClient]에서 선언된 케이스중 카메라 업로드 처리 */
    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        if (!isCameraAvailable()) {
            Logger.d(TAG, "CAMERA not exist")
            // The feature name, not a permission name, is passed to the error listener here.
            permissionErrorListener.onPermissionError(PackageManager.FEATURE_CAMERA_ANY)
            resetCallback(filePathCallback)
            return
        }

        Logger.d(TAG, "CameraCaptureUploader.upload()")

        // Stored so that the permission-result path, which receives no callback argument, can
        // still answer the chooser.
        this.filePathCallback = filePathCallback

        if (canLaunchCamera(activity)) {
            // 사진 저장을 위한 사진 uri 만들기
            // 만들어진 사진 uri로 카메라 intent 실행
            val tempPhotoUri = createPhotoUri(activity)
            // photoUri is overwritten even with null, so a Uri from an earlier capture is not
            // returned later.
            photoUri = tempPhotoUri
            if (tempPhotoUri == null) {
                Logger.w(TAG, "external storage is currently not available.")
                resetCallback(filePathCallback)
                return
            }

            launchCamera(activity, tempPhotoUri)
        } else {
            // 카메라 권한 요청 (요청 코드 10)
            PermissionRequester.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                10
            )

        }
    }

    /**
     * Answers the chooser with null, meaning no file, and signals that the upload ended; with a
     * null callback the listener is still notified.
     */
    private fun resetCallback(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    // region for capture
    private fun launchCamera(activity: Activity, photoURI: Uri?) {
        // The camera app writes the full image to photoURI, and the grant flags let it read and
        // write that FileProvider Uri.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // 카메라 촬영 요청 코드 38602
        startActivityForResultSafely(activity, intent, 38602)
    }

    @Suppress("NAME_SHADOWING")
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        /** 카메라 권한 요청(요청 코드 10)의 결과를 처리한다 */
        when (requestCode) {
            // Only code 10, the code used in upload, is handled; results for any other code are
            // ignored.
            10 -> {
                if (isPermissionGranted(grantResults)) {
                    Logger.d(TAG, "onRequestPermissionResult: cameraPermissionGranted!")
                    val photoUri = createPhotoUri(activity)
                    this.photoUri = photoUri
                    if (photoUri == null) {
                        Logger.w(TAG, "external storage is currently not available.")
                        resetCallback(filePathCallback)
                        return
                    }
                    // After a grant this repeats the same steps as upload: create the Uri, fall
                    // back on failure, then launch.
                    launchCamera(activity, photoUri)
                } else {
                    permissionErrorListener.onPermissionError(Manifest.permission.CAMERA)
                    // 사용자가 카메라 권한요청창에서 거절을 누른경우 처리
                    resetCallback(filePathCallback)
                }
            }
            else -> {
            }
        }
    }

    private fun isPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first entry is checked because upload requests CAMERA alone; an empty array
        // counts as denied.
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }
    // endregion

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        /** 카메라 촬영 요청(요청 코드 38602)의 결과를 처리한다 */
        when (requestCode) {
            38602 -> {
                // 촬영이 취소된 경우 임시 파일을 삭제한다
                if (resultCode != Activity.RESULT_OK) {
                    // This uses the filePathCallback passed in by the caller, not the stored
                    // field.
                    resetCallback(filePathCallback)
                    Logger.d(TAG, "Upload cancel. remove temp file $photoUri")
                    photoFile?.delete()
                    photoFile = null
                    return
                }

                // On RESULT_OK the image is taken from photoUri rather than from the returned
                // intent, because EXTRA_OUTPUT told the camera where to write.
                if (photoUri == null) {
                    filePathCallback?.onReceiveValue(null)
                } else {
                    filePathCallback?.onReceiveValue(arrayOf(photoUri!!))
                }
                uploadListener.onUploadFinished()
            }
            else -> {
            }
        }
    }

    companion object {
        /** 로그 태그 */
        const val TAG = "CameraCaptureUploader"

        /** intent가 null이 아닌 경우에만 startActivityForResult를 호출한다 */
        @JvmStatic
        fun startActivityForResultSafely(activity: Activity, intent: Intent?, requestCode: Int) {
            // A null intent returns without starting anything; launchCamera always builds a
            // non-null one.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
