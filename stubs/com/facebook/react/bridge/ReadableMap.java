// Stand-in for React Native's ReadableMap, over a Java map (what JS passes in).
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableMap {
    protected final Map<String, Object> values;

    public ReadableMap(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    public ReadableType getType(String name) {
        Object value = values.get(name);
        // A missing key counts as Null here, while React Native's native map throws
        // NoSuchKeyException.
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        }
        return value instanceof Map ? ReadableType.Map : ReadableType.Array;
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public int getInt(String name) {
        // A missing key throws NullPointerException here, not React Native's NoSuchKeyException.
        return ((Number) values.get(name)).intValue();
    }

    public Map<String, Object> toHashMap() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
