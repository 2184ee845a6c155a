// Stand-in for React Native's ReactApplication (no JS engine runs on this host).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
