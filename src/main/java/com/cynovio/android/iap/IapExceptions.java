package com.cynovio.android.iap;

import org.json.JSONException;

public final class IapExceptions {
    public static final int JSON_PARSING_ERROR = 1010;
    public static final int SERVER_ERROR = 1011;

    public static final IapException NULL_STORE_CODE = of(1001, "The store code is null.");
    public static final IapException NULL_PAYMENT_SEQUENCE = of(1002, "The payment sequence is null.");
    public static final IapException NULL_PRODUCT_ID = of(1003, "The product ID is null.");
    public static final IapException NULL_PRODUCT_SEQUENCE = of(1004, "The product sequence is null.");
    public static final IapException NULL_PRODUCT_TYPE = of(1005, "The product type is null.");
    public static final IapException NULL_USER_ID = of(1006, "The user ID is null.");
    public static final IapException NULL_PRICE_CURRENCY_CODE = of(1007, "The price currency code is null.");
    public static final IapException NULL_ACCESS_TOKEN = of(1008, "The access token is null.");
    public static final IapException NULL_UPDATE_PURCHASES = of(1009, "The updated purchases are null.");

    private IapExceptions() {
    }

    private static IapException of(int code, String message) {
        return new IapException(new IapResult(code, message));
    }

    public static IapException newJsonParsingError(JSONException e) {
        return new IapException(new IapResult(JSON_PARSING_ERROR, "JSON parsing error: " + e.getMessage()), e);
    }

    public static IapException newException(IapResult result) {
        return new IapException(result);
    }
}
