/*
 * Thin wrappers over android.util.Log. The one-argument e logs under the fixed tag BleLog, and the
 * others log under the caller's tag.
 */
package drarebex.blelib.utils;

import android.util.Log;

public class BleLog {
    private static final String TAG = "BleLog";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
