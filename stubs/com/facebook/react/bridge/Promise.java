// Stand-in for React Native's Promise: keeps the first value it is resolved with, as JS sees it.
package com.facebook.react.bridge;

/**
 * There is no reject here, unlike React Native's Promise.
 */
public class Promise {
    private boolean resolved;
    private Object value;

    public void resolve(Object value) {
        if (!resolved) {
            resolved = true;
            this.value = value;
        }
    }

    public boolean isResolved() {
        return resolved;
    }

    public Object getValue() {
        return value;
    }
}
