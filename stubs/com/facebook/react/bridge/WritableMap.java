// Stand-in for React Native's WritableMap (see README: stubs/): a map held in Java, shown as JSON.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A concrete class here; React Native's WritableMap is an interface.
 */
public class WritableMap {

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putNull(String key) {
        mValues.put(key, JSONObject.NULL);
    }

    @Override
    public String toString() {
        return new JSONObject(mValues).toString();
    }
}
