// Stand-in for the GCloud SDK's plugin loader (vendor SDK): loads a plugin's native library. Under Robolectric the
// package is instrumented (robolectric.properties), so a library that is missing here loads as a no-op.
package com.tencent.gcloud.plugin;

public class PluginUtils {
    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
