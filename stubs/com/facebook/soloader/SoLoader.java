// Stand-in for SoLoader: the real one needs the device's native library folder, unset on this host,
// and no native library is loaded here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
