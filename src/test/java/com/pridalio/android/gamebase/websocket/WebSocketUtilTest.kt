/*
 * Tests WebSocketUtil.sendRequest and its SendRequestCallback against the game socket of a
 * StandInServer. A result holds either a response, read with getOrNull, or a GamebaseException,
 * read with leftOrNull. send blocks on the suspend call with a 10 s timeout, so a missing answer
 * fails the test instead of hanging it.
 */
package com.pridalio.android.gamebase.websocket

import com.pridalio.android.gamebase.getInternalReport
import com.pridalio.android.gamebase.network.WebSocketResponse
import com.pridalio.android.gamebase.request.WebSocketRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class WebSocketUtilTest {
    private fun send(request: WebSocketRequest) = runBlocking { withTimeout(10_000) { WebSocketUtil.sendRequest(request) } }

    @Test
    fun sendRequestReturnsTheResponseOfItsTransaction() {
        val standIn = StandInServer()
        System.setProperty("gamebase.server.url", standIn.start())
        try {
            standIn.gameSocket.setDocument("getItems", """{"items":[1,2]}""")
            val request = WebSocketRequest("getItems")
            val response = send(request).getOrNull()!!
            // The response carries its request's transactionId, which is how the two are paired.
            assertEquals(request.transactionId, response.transactionId)
            assertEquals(2, response.body.getJSONArray("items").length())
        } finally {
            standIn.gameSocket.closeSockets()
            standIn.close()
        }
    }

    @Test
    fun sendRequestToAClosedServerReturnsTheError() {
        val standIn = StandInServer()
        System.setProperty("gamebase.server.url", standIn.start())
        // Closing the server before sending makes the connection fail, and that failure comes back
        // as SOCKET_ERROR rather than as an exception.
        standIn.close()
        assertEquals(WebSocketUtil.SOCKET_ERROR, send(WebSocketRequest("getItems")).leftOrNull()!!.code)
    }

    @Test
    fun callbackWithoutResponseGives999AndASecondAnswerIsReportedNotResumed() {
        val standIn = StandInServer()
        System.setProperty("gamebase.server.url", standIn.start())
        // Initialises the internal report with the application before the callback has anything to
        // report.
        getInternalReport(RuntimeEnvironment.getApplication())
        val request = WebSocketRequest("getItems")
        val awaitingResponse = Ref.BooleanRef().apply { element = true }
        val result = runBlocking {
            suspendCancellableCoroutine { continuation ->
                val callback = SendRequestCallback(awaitingResponse, continuation)
                // A call with neither a response nor an error resumes the coroutine with error
                // 999. The second call finds it already resumed, so that answer is reported
                // instead of resuming it again.
                callback.onResponse(request, null, null)
                callback.onResponse(request, WebSocketResponse(request.transactionId, JSONObject()), null)
            }
        }
        assertEquals(999, result.leftOrNull()!!.code)
        try {
            for (i in 0..500) {
                // Polls for about 10 s (501 tries, 20 ms apart) for the first kept log and checks
                // its tag, and return ends the test on success.
                standIn.collector.kept().firstOrNull()?.let { return assertEquals("WebSocketUtil.sendRequest", it.getString("tag")) }
                Thread.sleep(20)
            }
            fail("not reported")
        } finally {
            standIn.close()
        }
    }
}
