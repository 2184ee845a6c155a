// Stand-in for the PackageList that React Native's autolinking generates; nothing is autolinked here.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    /**
     * Always empty, unlike React Native's generated list.
     */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
