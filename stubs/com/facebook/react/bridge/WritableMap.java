// Stand-in for React Native's WritableMap, over a Java map (what JS receives).
package com.facebook.react.bridge;

import java.util.Collections;

public class WritableMap extends ReadableMap {
    public WritableMap() {
        super(Collections.emptyMap());
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
