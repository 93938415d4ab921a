/* Stand-in for React Native's ReadableMap: a JS object as Java reads it; its toString is the object's JSON. */
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.Map;

public class ReadableMap {
    final Map<String, Object> values;

    public ReadableMap(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String toString() {
        return new Gson().toJson(values);
    }
}
