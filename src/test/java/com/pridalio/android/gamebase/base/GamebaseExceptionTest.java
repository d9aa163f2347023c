/*
 * Checks how GamebaseException.from parses a JSON error and how toJsonString and
 * toPrettyJsonString write it back. The first test parses a full object with a nested error and
 * extras. The second covers absent fields and input for which from yields null.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseExceptionTest {

    @Test
    public void nestedErrorExtrasAndTransactionIdRoundTrip() throws Exception {
        String json = "{\"domain\":\"A\",\"code\":3,\"message\":\"outer\",\"exceptionId\":\"id-1\","
                + "\"extras\":{\"k\":\"v\",\"n\":{\"x\":1}},\"transactionId\":\"tx-9\","
                + "\"error\":{\"domain\":\"B\",\"code\":7,\"message\":\"inner\"}}";

        GamebaseException exception = GamebaseException.from(json);

        assertEquals(3, exception.getCode());
        assertEquals("A", exception.getDomain());
        assertEquals(7, exception.getDetailCode());
        assertEquals("B", exception.getDetailDomain());
        assertEquals("inner", exception.getDetailMessage());
        assertEquals("id-1", exception.getExceptionId());
        assertEquals("v", exception.getExtraString("k"));
        // transactionId is read through getExtraString even though it sits beside extras in the
        // JSON, not inside it.
        assertEquals("tx-9", exception.getExtraString("transactionId"));

        JSONObject out = new JSONObject(exception.toPrettyJsonString());
        assertEquals("tx-9", out.getString("transactionId"));
        // On output transactionId is written only at top level and is not copied into extras.
        assertFalse(out.getJSONObject("extras").has("transactionId"));
        assertEquals(1, out.getJSONObject("extras").getJSONObject("n").getInt("x"));
        assertEquals(7, out.getJSONObject("error").getInt("code"));
        assertEquals("id-1", out.getString("exceptionId"));
        // Parsing the compact output again gives the same text, so a write and a reread lose
        // nothing.
        assertEquals(exception.toJsonString(), GamebaseException.from(exception.toJsonString()).toJsonString());
    }

    @Test
    public void missingFieldsGetPlaceholdersAndBadInputGivesNull() {
        GamebaseException exception = GamebaseException.from("{\"exceptionId\":\"\"}");
        // With no code field the code reads -1, while the absent nested error leaves detail code 0
        // and detail domain null.
        assertEquals(-1, exception.getCode());
        assertEquals(0, exception.getDetailCode());
        assertNull(exception.getDetailDomain());
        // An empty exceptionId is replaced by a new id 32 characters long.
        assertEquals(32, exception.getExceptionId().length());

        assertNull(GamebaseException.from(null));
        assertNull(GamebaseException.from("not json"));
        // A code given as a string fails the whole parse rather than taking the -1 default.
        assertNull(GamebaseException.from("{\"code\":\"three\"}"));
    }
}
