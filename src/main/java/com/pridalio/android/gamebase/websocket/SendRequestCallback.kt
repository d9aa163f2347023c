package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.left
import arrow.core.right

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.network.ResponseCallback
import com.pridalio.android.gamebase.network.WebSocketResponse
import com.pridalio.android.gamebase.request.WebSocketRequest
import com.pridalio.android.gamebase.sendInternalReport

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation

/**
 * 코루틴으로 사용 중인 웹소켓 요청(request)의 콜백입니다.
 */
internal class SendRequestCallback(
    private val awaitingResponse: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Either<GamebaseException, WebSocketResponse>>,
) : ResponseCallback {

    /**
     * awaitingResponse must be true before the first response; it is cleared on first use so the
     * continuation is resumed at most once.
     */
    override fun onResponse(request: WebSocketRequest, response: WebSocketResponse?, e: GamebaseException?) {
        if (!awaitingResponse.element) {
            // A repeated call, after the continuation has been resumed, is reported and ignored.
            if (!continuation.isActive) {
                sendInternalReport(
                    "WebSocketUtil.sendRequest",
                    "Continuation is called again!",
                )
            }
            return
        }

        awaitingResponse.element = false
        when {
            // An error takes precedence over any response passed with it.
            e != null -> continuation.resume(e.left())
            // A missing response with no error still resumes, as error code 999.
            response == null -> {
                continuation.resume(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.websocket.WebSocketUtil",
                        999,
                        "response is null!"
                    ).left()
                )
            }
            else -> continuation.resume(response.right())
        }
    }

}
