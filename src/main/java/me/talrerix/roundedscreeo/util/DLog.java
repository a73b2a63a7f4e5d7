/*
 * Formats messages and forwards them to Android's Log under one shared tag. Each message is
 * prefixed with the version set by setVersion and the caller's class name. Output happens only
 * when AppConfig.TEST_MODE is true; with it false, every logging method does nothing.
 */
package me.talrerix.roundedscreeo.util;

import android.util.Log;

public class DLog {
    /**
     * With TEST_MODE false this becomes true, and each method's check then skips the Log call.
     */
    private static final boolean CRASHLYTICS_LOG_ON = !AppConfig.TEST_MODE;

    private static final String MAIN_TAG = "ROUNDED_SCREEN";

    private static String version = "unknwon";

    public static void setVersion(String ver){
        // For example, setVersion("2.1") stores "v2.1", and a later d("Svc", "hi") logs
        // "[v2.1]Svc:hi" when output is on.
        version = "v" + ver;
    }

    public static String getVersion(){
        return version;
    }

    public static void v(String className, String msg) {
        if (!CRASHLYTICS_LOG_ON) {
            Log.v(MAIN_TAG, "[" + version + "]" + className + ":" + msg);
        }
    }

    public static void d(String className, String msg) {
        if (!CRASHLYTICS_LOG_ON) {
            Log.d(MAIN_TAG, "[" + version + "]" + className + ":" + msg);
        }
    }

    public static void i(String className, String msg) {
        if (!CRASHLYTICS_LOG_ON) {
            Log.i(MAIN_TAG, "[" + version + "]" + className + ":" + msg);
        }
    }

    public static void w(String className, String msg, Throwable tr) {
        if (!CRASHLYTICS_LOG_ON) {
            Log.w(MAIN_TAG, "[" + version + "]" + className + ":" + msg, tr);
        }
    }

    public static void e(String className, String msg, Throwable tr) {
        if (!CRASHLYTICS_LOG_ON) {
            Log.e(MAIN_TAG, "[" + version + "]" + className + ":" + msg, tr);
        }
    }
}
