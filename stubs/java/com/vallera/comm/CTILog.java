// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): the hub's log.
package com.vallera.comm;

import android.util.Log;

public class CTILog {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
