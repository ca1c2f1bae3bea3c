package com.sec.android.sCloudSyncSBrowserBookMark;

import android.util.Log;

/**
 * <pre>
 * Logging Util
 * 
 * >> Usage
 * All logs except f() are enabled/disabled with one boolean
 * </pre>
 */
public class LOG {
    
    // Logging Locally Enable/Disable
    private static boolean bLogEnabled = false;
    
    /**
     * bLogEnabled starts false and nothing here changes it, so i, d, v, w and e write nothing.
     * Only f() reaches the Android log.
     */
    public static void i(String Tag, String msg) {
        if (bLogEnabled) {
            Log.i(Tag, msg);
        }
    }

    public static void d(String Tag, String msg) {
        if (bLogEnabled) {
            Log.d(Tag, msg);
        }
    }
    
    public static void v(String Tag, String msg) {
        if (bLogEnabled) {
            Log.v(Tag, msg);
        }
    }
    
    public static void w(String Tag, String msg) {
        if (bLogEnabled) {
            Log.w(Tag, msg);
        }
    }
    
    public static void e(String Tag, String msg) {
        if (bLogEnabled) {
            Log.e(Tag, msg);
        }
    }
    
    /**
     * Info log that is always written, regardless of bLogEnabled.
     */
    public static void f(String Tag, String msg) {
        Log.i(Tag, msg);
    }

}
