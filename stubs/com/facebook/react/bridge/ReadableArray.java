/* Stand-in for React Native's ReadableArray: a JS array as Java reads it. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
    private final List<Object> values;

    public ReadableArray(List<Object> values) {
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
