/*
 * Wraps the org.json getters so that a missing key, a wrong type or a bad index does not throw.
 * Each method returns the requested value, or on failure a neutral default: a new empty JSONObject
 * or JSONArray, an empty string, 0 or false. Callers cannot tell a failed lookup from a stored
 * default without checking the input themselves.
 */
package com.telrilio.parent.module.question.sound.util;

import com.jiongbull.jlog.JLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "JSONUtils";

    /**
     * Unlike the other methods, this one catches only JSONException and prints the stack trace
     * instead of logging through JLog. A null array raises a NullPointerException, which is not
     * caught here and reaches the caller.
     */
    public static JSONObject getJsonObject(JSONArray array, int position) {
        JSONObject jsonObject;
        try {
            jsonObject = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * This overload and the ones after it catch any Exception, so a null jsonObject or array also
     * lands in the catch and yields the default.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return new JSONObject();
        }
    }

    public static JSONArray getJsonArray(JSONArray array, int position) {
        try {
            return array.getJSONArray(position);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return new JSONArray();
        }
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONArray(key);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return new JSONArray();
        }
    }

    public static String getString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * org.json coerces a numeric string, so {"n":"7"} gives 7, while {"n":"abc"} falls back to 0.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return 0;
        }
    }

    public static double getDouble(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getDouble(key);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return 0;
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
            return false;
        }
    }
}
