package com.pridalio.android.gamebase.base;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.util.StringUtil;
import com.pridalio.android.gamebase.util.ThrowableUtil;
import com.pridalio.android.gamebase.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Unified class for error information */
public class GamebaseException extends RuntimeException {

    private static final String JSON_KEY_DOMAIN         = "domain";
    private static final String JSON_KEY_CODE           = "code";
    private static final String JSON_KEY_MESSAGE        = "message";
    private static final String JSON_KEY_ERROR          = "error";
    private static final String JSON_KEY_EXCEPTION_ID   = "exceptionId";
    private static final String JSON_KEY_EXTRAS         = "extras";
    private static final String JSON_KEY_TRANSACTION_ID = "transactionId";

    static final long serialVersionUID = 1L;

    private static final String TAG = "GamebaseException";

    protected final int mCode;
    protected final String mDomain;
    /**
     * The default id is a random UUID with hyphens removed, 32 hex characters. setExceptionId or
     * an "exceptionId" key in JSON replaces it.
     */
    private String mExceptionId = Utility.generateUuid().replace("-", "");

    protected Map<String, Object> mExtras;

    /**
     * Get the GamebaseException instance from the json string.
     *
     * @param jsonString The json string to create an instance of GamebaseException
     * @return Returns the created GamebaseException instance
     */
    public static GamebaseException from(String jsonString) {
        // Returns null for null input and for any parse failure; nothing is thrown. Missing fields
        // get placeholder text and code -1.
        if (jsonString == null) {
            return null;
        }

        try {
            GamebaseException exception = null;
            JSONObject json = new JSONObject(jsonString);

            // A nested "error" object is parsed the same way and becomes the cause. Example:
            // {"domain":"A","code":3,"error":{"domain":"B","code":7}} gives getCode() 3 and
            // getDetailCode() 7. If the nested object fails to parse, it is dropped.
            if (json.has(JSON_KEY_ERROR)) {
                JSONObject jsonError = json.getJSONObject(JSON_KEY_ERROR);
                exception = from(jsonError.toString());
            }

            String domain = "'domain' is not exist in json string";
            if (json.has(JSON_KEY_DOMAIN)) {
                domain = json.getString(JSON_KEY_DOMAIN);
            }

            int code = -1;
            if (json.has(JSON_KEY_CODE)) {
                code = json.getInt(JSON_KEY_CODE);
            }

            String message = "'message' is not exist in json string";
            if (json.has(JSON_KEY_MESSAGE)) {
                message = json.getString(JSON_KEY_MESSAGE);
            }

            if (exception != null) {
                exception = new GamebaseException(domain, code, message, exception);
            } else {
                exception = new GamebaseException(domain, code, message);
            }

            if (json.has(JSON_KEY_EXCEPTION_ID)) {
                String exceptionId = json.getString(JSON_KEY_EXCEPTION_ID);
                // An empty id is ignored, so the generated one stays.
                exception.setExceptionId(exceptionId);
            }

            if (json.has(JSON_KEY_EXTRAS)) {
                exception.putExtras(JsonUtil.toMap(json.getJSONObject(JSON_KEY_EXTRAS)));
            }

            if (json.has(JSON_KEY_TRANSACTION_ID)) {
                // transactionId is stored among the extras, and toJson lifts it back to the top
                // level.
                exception.putExtra(JSON_KEY_TRANSACTION_ID, json.getString(JSON_KEY_TRANSACTION_ID));
            }

            return exception;
        } catch (Exception e) {
            //do nothing.
        }

        return null;
    }


    // returns true if the cause is this exception itself
    private boolean isCauseIsMe() {
        return getCause() == this;
    }

    /**
     * Returns the error code
     *
     * @return the error code
     */
    public int getCode() {
        return this.mCode;
    }

    /**
     * Returns the {@code detailError} if it exist, or zero
     *
     * @return the {@code detailError.code}, for more details of the error beyond {@code domain} and {@code code}
     */
    public int getDetailCode() {
        // Returns 0 when there is no cause or the cause is not a GamebaseException.
        Throwable throwable = getCause();
        if (throwable instanceof GamebaseException && !isCauseIsMe()) {
            return ((GamebaseException)throwable).getCode();
        } else {
            return 0;
        }
    }

    /**
     * Returns the {@code detailError} if it exist, or {@code null}
     *
     * @return the {@code detailError.domain}, for more details of the error beyond {@code domain} and {@code code}
     */
    public String getDetailDomain() {
        Throwable throwable = getCause();
        if (throwable instanceof GamebaseException && !isCauseIsMe()) {
            return ((GamebaseException)throwable).getDomain();
        } else {
            return null;
        }
    }

    /**
     * Returns the detail message of the error
     *
     * @return Detail message
     */
    public String getDetailMessage() {
        Throwable throwable = getCause();
        String detailMessage = null;

        // Unlike the detail code and domain, this reads the message of any cause type.
        if (throwable != null) {
            detailMessage = throwable.getMessage();
        }

        return detailMessage;
    }

    /**
     * Returns the domain of the error
     *
     * @return error domain
     */
    public String getDomain() {
        return this.mDomain;
    }

    /**
     * Returns an exception id
     *
     * @return exception id
     */
    public String getExceptionId() {
        return mExceptionId;
    }

    /** {@hide} */
    public Object getExtra(String key) {
        if (this.mExtras == null) {
            return null;
        }

        return this.mExtras.get(key);
    }

    /** {@hide} */
    public String getExtraString(String key) {
        // Returns "" when the key is missing, its value is null or the value is not a String.
        if (this.mExtras == null) {
            return "";
        }

        try {
            String extra = (String)this.mExtras.get(key);

            if (extra != null) {
                return extra;
            }
        } catch (Exception e) {
            //do nothing.
        }

        return "";
    }

    /** {@hide} */
    public void putExtra(String key, Object value) {
        if (this.mExtras == null) {
            this.mExtras = new HashMap<String, Object>();
        }
        this.mExtras.put(key, value);
    }

    /** {@hide} */
    public void putExtras(Map<String, Object> map) {
        // Keys already present are overwritten by the new map.
        if (this.mExtras == null) {
            this.mExtras = new HashMap<String, Object>();
        }
        this.mExtras.putAll(map);
    }

    /**
     * Set the exception id of the GamebaseException instance.
     *
     * @param exceptionId The exception id to set.
     */
    public void setExceptionId(String exceptionId) {
        if (StringUtil.isNullOrEmpty(exceptionId)) {
            return;
        }

        mExceptionId = exceptionId;
    }

    /**
     * Returns a json object that contains exception information
     *
     * @return json object containing exception information
     */
    public JSONObject toJson() {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put(JSON_KEY_DOMAIN, this.getDomain());
            jsonResult.put(JSON_KEY_CODE, this.getCode());
            jsonResult.put(JSON_KEY_MESSAGE, this.getMessage());
            jsonResult.put(JSON_KEY_EXCEPTION_ID, this.getExceptionId());

            if (mExtras != null && !mExtras.isEmpty()) {
                JSONObject jsonExtras = new JSONObject();
                boolean isExistExtra = false;

                Iterator<String> i = mExtras.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    // Matched ignoring case, so a key such as "TransactionID" is also written at
                    // the top level and not under "extras". If that is the only key, "extras" is
                    // left out.
                    if (key.equalsIgnoreCase(JSON_KEY_TRANSACTION_ID)) {
                        jsonResult.put(key, mExtras.get(key));
                    } else {
                        jsonExtras.put(key, mExtras.get(key));
                        isExistExtra = true;
                    }
                }
                if (isExistExtra) {
                    jsonResult.put(JSON_KEY_EXTRAS, jsonExtras);
                }
            }

            Throwable throwable = getCause();
            if (throwable != null && !isCauseIsMe()) {
                JSONObject jsonError = ThrowableUtil.toJson(throwable);
                jsonResult.put(JSON_KEY_ERROR, jsonError);
            }
        } catch (Exception e) {
            // On failure, the fields put so far are still returned.
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        return jsonResult;
    }

    /**
     * Returns the json string of the exception.
     *
     * @return Returns the json string.
     */
    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Returns the pretty json string of the exception.
     *
     * @return Returns the pretty json string.
     */
    public String toPrettyJsonString() {
        try {
            // Indented by two spaces. Returns null if serialization fails.
            return toJson().toString(2);
        } catch (JSONException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Returns a string containing information about exception.
     *
     * @return information about exception as a string
     */
    @Override
    public String toString() {
        // Gives the JSON form, so logs show domain, code, message and id.
        return toJsonString();
    }


    public GamebaseException(String domain, int code, Throwable cause) {
        super(cause);
        this.mDomain = domain;
        this.mCode = code;
    }

    public GamebaseException(String domain, int code, String message) {
        super(message);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(String domain, int code, String format, Object... args) {
        // The message is built with String.format; a format that does not fit the args throws
        // here.
        this(domain, code, String.format(format, args));
    }


    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.mDomain = domain;
        this.mCode = code;
    }
}
