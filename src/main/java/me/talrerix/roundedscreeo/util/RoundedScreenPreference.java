package me.talrerix.roundedscreeo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Static access to the app's private preference file; every getter returns its default when the
 * read fails.
 */
public class RoundedScreenPreference {
    private static final String TAG = RoundedScreenPreference.class.getSimpleName();

    private static final String PREFERENCE_CODE = "rounded_screen_preference";
    /**
     * Cached from the first context passed in and reused for all later calls; the lazy check is
     * not synchronized.
     */
    private static SharedPreferences mPreferences = null;

    private static final String KEY_IS_RUNNING_SERVICE = "KEY_IS_RUNNING_SERVICE";
    private static final String KEY_IS_RATED_APP = "KEY_IS_RATED_APP";
    private static final String KEY_INT_SCREEN_COLOR = "KEY_INT_SCREEN_COLOR";
    private static final String KEY_FLOAT_SCREEN_RADIUS = "KEY_FLOAT_SCREEN_RADIUS";

    /**
     * get preference instance
     * @param context application context
     * @return shared preference
     */
    private static SharedPreferences getPreference(Context context){
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCE_CODE, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    /**
     * set rounded screen service running flag
     * @param context application context
     * @param isRunning true : running, false : stopped
     */
    public static void setRunningServiceFlag(@NonNull Context context, boolean isRunning){
        try {
            SharedPreferences preferences = getPreference(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_IS_RUNNING_SERVICE, isRunning);
            // commit writes synchronously on the calling thread; its boolean result is ignored,
            // and a failed write is not reported.
            editor.commit();

        } catch (Exception e) {
            DLog.e(TAG, "set running service flag error", e);
        }
    }

    /**
     * save app rate status
     * @param context application context
     * @param isRatedApp rated app status
     */
    public static void setRatedAppFlag(@NonNull Context context, boolean isRatedApp){
        try {
            SharedPreferences preferences = getPreference(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_IS_RATED_APP, isRatedApp);
            editor.commit();

        } catch (Exception e) {
            DLog.e(TAG, "set rated app flag error", e);
        }
    }

    /***
     * get rounded screen service running status flag
     * @param context application context
     * @return true : service running, false : service stopped
     */
    public static boolean isRunningService(@NonNull Context context){
        boolean isRunning = false;

        try {
            SharedPreferences preferences = getPreference(context);
            // Defaults to false, so on a fresh install the overlay starts off and boot does not
            // start the service.
            isRunning = preferences.getBoolean(KEY_IS_RUNNING_SERVICE, false);
        } catch (Exception e) {
            DLog.e(TAG, "is running service error", e);
        }

        return isRunning;
    }

    /**
     * app rated flag
     * @param context application context
     * @return true : app rated, false : not rated
     */
    public static boolean isRatedApp(@NonNull Context context){
        boolean isRated = false;

        try {
            SharedPreferences preferences = getPreference(context);
            isRated = preferences.getBoolean(KEY_IS_RATED_APP, false);
        } catch (Exception e) {
            DLog.e(TAG, "is rated app error", e);
        }

        return isRated;
    }

    /**
     * stored latest screen color
     * @param context application context
     * @param color screen color value
     */
    public static void setScreenColor(@NonNull Context context, int color){
        try {
            SharedPreferences preferences = getPreference(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_INT_SCREEN_COLOR, color);
            editor.commit();
        } catch (Exception e) {
            DLog.e(TAG, "set screen color error", e);
        }
    }

    /**
     * get stored latest screen color
     * @param context application context
     * @param defaultColor default screen color value
     * @return screen color value
     */
    public static int getScreenColor(@NonNull Context context, int defaultColor){
        try {
            SharedPreferences preferences = getPreference(context);
            // If the key holds another type, getInt throws, the error is logged and the caller's
            // default is returned.
            defaultColor = preferences.getInt(KEY_INT_SCREEN_COLOR, defaultColor);

        } catch (Exception e) {
            DLog.e(TAG, "get screen color error", e);
        }

        // The parameter doubles as the result, so any failure gives back the default unchanged.
        return defaultColor;
    }

    /**
     * set screen radius
     * @param context application context
     * @param screenRadius screen radius
     */
    public static void setScreenRadius(@NonNull Context context, float screenRadius){
        try {
            SharedPreferences preferences = getPreference(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(KEY_FLOAT_SCREEN_RADIUS, screenRadius);
            // The radius is saved as a float, so read it with getFloat; getScreenRadius returns
            // the default on a type mismatch.
            editor.commit();
        } catch (Exception e) {
            DLog.e(TAG, "set screen radius error", e);
        }
    }

    /**
     * get screen radius
     * @param context application context
     * @param defaultRadius default screen radius
     * @return screen radius
     */
    public static float getScreenRadius(@NonNull Context context, float defaultRadius){
        try {
            SharedPreferences preferences = getPreference(context);
            defaultRadius = preferences.getFloat(KEY_FLOAT_SCREEN_RADIUS, defaultRadius);
        } catch (Exception e) {
            DLog.e(TAG, "get screen radius error", e);
        }
        return defaultRadius;
    }
}
