// Stand-in for React Native's ReactPackage: a package hands its native modules to the instance.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    /**
     * There are no view managers here, unlike React Native.
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
