/* Stand-in for React Native's WritableMap: a map that Java fills and hands to JS. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class WritableMap extends ReadableMap {
    public WritableMap() {
        super(new LinkedHashMap<>());
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
