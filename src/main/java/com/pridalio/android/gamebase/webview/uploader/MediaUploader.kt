package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.activity.result.contract.ActivityResultContracts

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.filechooser.FileChooserUtil
import com.pridalio.android.gamebase.webview.WebViewActivity

/**
 * 파일 업로드시 별도의 권한 없이 포토 피커 또는 [Intent.ACTION_OPEN_DOCUMENT] Intent를 사용하는 업로드 처리 클래스
 *
 * @property context 호출한 Context
 * @property uploadListener 업로드 완료 리스너
 */
internal class MediaUploader(
    context: Context,
    uploadListener: WebViewActivity.FileUploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener,
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /** [WebChromeClient] 에서 전달된 콜백 객체 */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * 파일 선택 대화상자를 출력하기 위한 [Intent]
     *
     * [WebChromeClient.FileChooserParams.createIntent]로 생성하며
     * 허용된 MIME 타입이 있으면 [Intent.EXTRA_MIME_TYPES]로 설정된다
     */
    private var chooserIntent: Intent? = null

    /**
     * [Intent.ACTION_OPEN_DOCUMENT]를 이용하여 파일선택 대화상자를 출력하기 위한 [Intent] 생성 메서드
     */
    private fun createDocumentIntent() = run {
        // Reads the MIME types that upload() placed on chooserIntent; null if upload() produced no
        // chooser intent.
        val mimeType = chooserIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)

        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            mimeType?.also {
                // An empty array is not attached, so the picker stays open to every type.
                if (mimeType.isNotEmpty()) {
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
                }
            }
        }
    }

    /** 미디어 업로드는 권한 요청 결과를 처리하지 않는다 */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
    }

    /** [WebChromeClient]에서 선언된 케이스중 파일업로드 처리를 수행한다 */
    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ) {
        Logger.d(TAG, "MediaUploader.upload()")

        this.filePathCallback = filePathCallback
        // createIntent() is null when fileChooserParams is null, and then nothing is launched
        // below.
        chooserIntent = fileChooserParams?.createIntent()
        val mimeTypes = FileChooserUtil.getAcceptMimeTypes(fileChooserParams).toTypedArray()
        // Types from getAcceptMimeTypes replace any set by createIntent(); an empty result leaves
        // that intent as it is.
        if (mimeTypes.isNotEmpty()) {
            chooserIntent?.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }

        // 파일 선택 요청 코드 38601
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
            Logger.i(TAG, "photoPicker is available.")
            startActivityForResultSafely(activity, chooserIntent, 38601)
        } else {
            Logger.i(TAG, "photoPicker not available.")
            startActivityForResultSafely(activity, createDocumentIntent(), 38601)
        }
    }

    /**
     * 정상적으로 콜백 처리가 끝나지 않은 경우 파라메터로 넘어온 콜백에 null을 전달하고 업로드 종료를 알린다.
     *
     * @param filePathCallback 웹뷰로 전달받은 콜백
     */
    private fun resetCallback(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    /**
     * 파일 선택 요청(요청 코드 38601)의 onActivityResult를 처리한다
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?,
    ) {
        when (requestCode) {
            38601 -> {
                // A null result intent is treated like a cancel, so the WebView callback gets null
                // rather than staying unanswered.
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    // 업로드가 취소되었거나 결과가 없는 경우
                    resetCallback(filePathCallback)
                    return
                }

                // clipData is passed along so a multi-selection result can yield more than one
                // Uri.
                val results = FileChooserUtil.parseResultUris(intent.clipData, resultCode, intent)
                filePathCallback?.onReceiveValue(results)
                uploadListener.onUploadFinished()
            }
            else -> {
            }
        }
    }

    companion object {

        /** 로그 태그 */
        const val TAG = "MediaUploader"

        /** intent가 null이 아닌 경우에만 startActivityForResult를 호출한다 */
        @JvmStatic
        fun startActivityForResultSafely(activity: Activity, intent: Intent?, requestCode: Int) {
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
