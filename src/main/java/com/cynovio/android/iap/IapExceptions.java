/*
 * Builds IapExceptions from fixed codes: 1001 to 1009 for missing fields, 1010 for JSON that
 * cannot be read and 1011 for server failures. Each of the null-field constants is one instance
 * created when the class loads and shared by every throw, so its stack trace points to class
 * loading, not to where it is thrown.
 */
package com.cynovio.android.iap;

import org.json.JSONException;

public final class IapExceptions {
    /**
     * IapServiceApi reports parse failures and unexpected shapes with this code.
     */
    public static final int JSON_PARSING_ERROR = 1010;
    /**
     * Used for HTTP errors and transport failures, and as the fallback when a server header has no
     * resultCode.
     */
    public static final int SERVER_ERROR = 1011;

    public static final IapException NULL_STORE_CODE = of(1001, "Null store code.");
    public static final IapException NULL_PAYMENT_SEQUENCE = of(1002, "Null payment sequence.");
    public static final IapException NULL_PRODUCT_ID = of(1003, "Null product ID.");
    public static final IapException NULL_PRODUCT_SEQUENCE = of(1004, "Null product sequence.");
    public static final IapException NULL_PRODUCT_TYPE = of(1005, "Null product type.");
    public static final IapException NULL_USER_ID = of(1006, "Null user ID.");
    public static final IapException NULL_PRICE_CURRENCY_CODE = of(1007, "Null price currency code.");
    public static final IapException NULL_ACCESS_TOKEN = of(1008, "Null access token.");
    public static final IapException NULL_UPDATE_PURCHASES = of(1009, "Null updated purchases.");

    private static IapException of(int code, String message) {
        return new IapException(new IapResult(code, message), null);
    }

    /**
     * The parser's message gets a prefix and the JSONException stays as the cause.
     */
    public static IapException newJsonParsingError(JSONException e) {
        return new IapException(new IapResult(JSON_PARSING_ERROR, "JSON parsing error: " + e.getMessage()), e);
    }

    public static IapException newException(IapResult result) {
        return new IapException(result, null);
    }
}
