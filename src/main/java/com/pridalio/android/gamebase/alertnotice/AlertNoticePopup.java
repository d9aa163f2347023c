/*
 * Shows a launching alert notice as a dialog with a close button, and adds a detail button when
 * the notice carries a URL. The detail button opens that URL in a WebView activity for result. The
 * host must forward its activity results to handleActivityResult; on the WebView's request code
 * the dialog is rebuilt from the stored activity and notice, so leaving the WebView returns to the
 * notice. The close listener fires only through close(), reached from the close button or when no
 * stored state is left.
 */
package com.pridalio.android.gamebase.alertnotice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingAlertNotice;
import com.pridalio.android.gamebase.webview.WebViewActivity;
import com.pridalio.android.gamebase.webviewintent.WebViewIntent;

public final class AlertNoticePopup {

    /**
     * State from the latest show(), kept so the dialog can be rebuilt after the WebView returns;
     * close() clears all three.
     */
    private Activity mActivity;
    private LaunchingAlertNotice mNoticeInfo;
    private OnCloseListener mCloseListener;

    public interface OnCloseListener {
        void onClosed();
    }

    /**
     * Other request codes are ignored, so a caller can pass every activity result here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // request code used when the notice WebView was started
            case 38294:
                Logger.d("AlertNoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
                // Without a stored activity and notice the dialog cannot be rebuilt, so the flow
                // ends and the listener is notified instead.
                if (mActivity != null && mNoticeInfo != null) {
                    show(mActivity, mNoticeInfo, mCloseListener);
                } else {
                    Logger.w("AlertNoticePopup", "mActivity == null || mNoticeInfo == null");
                    close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fields, the listener too, are cleared before the listener runs, so onClosed fires at most
     * once per show() and a show() from inside onClosed keeps its own listener.
     */
    private void close() {
        Logger.d("AlertNoticePopup", "onClosed");

        mActivity = null;
        mNoticeInfo = null;

        OnCloseListener closeListener = mCloseListener;
        mCloseListener = null;
        if (closeListener != null) {
            closeListener.onClosed();
        }
    }

    /**
     * Overwrites any earlier state, so only the most recent notice and listener are restored after
     * the WebView closes.
     */
    public void show(final Activity activity, LaunchingAlertNotice noticeInfo, OnCloseListener listener) {
        mActivity = activity;
        mNoticeInfo = noticeInfo;
        mCloseListener = listener;

        // 정보 확인 팝업에서 "닫기" 버튼을 클릭했을 경우
        // onClosed() 이벤트가 나가도록 한다.
        DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                close();
            }
        };

        final String url = noticeInfo.getUrl();
        // A null or empty URL gives a dialog with only a close button; otherwise the detail button
        // is added before the close button.
        if (TextUtils.isEmpty(url) == false) {
            // "자세히" 버튼을 클릭하면 alert notice url을 기반으로 WebView 띄워주도록 한다
            String showDetailButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button");
            DialogInterface.OnClickListener showDetailClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Uses the final activity and url captured by this show() call, not the
                    // fields, which close() may already have cleared.
                    WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
                    intent.url(url);
                    intent.animation(false);
                    intent.isDebugMode(Gamebase.isDebugMode());
                    // This request code must equal the case in handleActivityResult, or the dialog
                    // will not reappear after the WebView.
                    activity.startActivityForResult(intent, 38294);
                }
            };

            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    showDetailButtonText, showDetailClickListener,
                    GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), closeClickListener, false);
        } else {
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), closeClickListener, false);
        }
    }
}
