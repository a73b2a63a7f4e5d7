/*
 * Runs as an Android service that keeps a rounded-corner overlay from RoundedScreenPopup on screen
 * and stores its settings. The popup is built lazily from the stored color and radius, shown by
 * startRoundedScreen and torn down by stopRoundedScreen. The stored running flag decides whether
 * onStartCommand shows the overlay and whether unbinding stops the service. Bound clients reach
 * the instance through LocalBinder. Color and radius changes reach the popup at once but are
 * written to preferences one second after the last change.
 */
package me.talrerix.roundedscreeo.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import me.talrerix.roundedscreeo.util.DLog;
import me.talrerix.roundedscreeo.util.RoundedScreenPreference;
import me.talrerix.roundedscreeo.view.RoundedScreenPopup;

public class RoundedScreenService extends Service {
    private static final String TAG = RoundedScreenService.class.getSimpleName();
    /**
     * Opaque black, used when no color has been stored yet.
     */
    private static final int DEFAULT_SCREEN_COLOR = Color.argb(255, 0, 0, 0);
    private static final float DEFAULT_SCREEN_RADIUS = 20.0f;

    /**
     * Set back to null by stopRoundedScreen, so the next use rebuilds it from the stored settings.
     */
    private RoundedScreenPopup popup = null;
    /**
     * Created in onCreate; setScreenColor and setScreenRadius post their delayed saves through it,
     * so they need onCreate to have run first.
     */
    private Handler handler = null;
    private final IBinder localBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        DLog.d(TAG, "[RSS] service on create");

        try {
            //init variable
            initRoundedScreenPopup();

            //init handler
            handler = new Handler();

            // request start service
            Intent intent = new Intent(this, RoundedScreenService.class);
            // Starting itself turns a service first created by a bind into a started service too,
            // so it keeps running after clients unbind unless onUnbind calls stopSelf.
            startService(intent);

        } catch (Exception e) {
            DLog.e(TAG, "[RSS] on create error", e);
        }
    }

    /**
     * init rounded screen popup
     */
    private void initRoundedScreenPopup() {
        try {
            // An existing popup is kept as is, so repeated calls do not reset a color or radius
            // that has not been saved yet.
            if (popup == null) {
                popup = new RoundedScreenPopup(this);
                popup.setScreenColor(RoundedScreenPreference.getScreenColor(this, DEFAULT_SCREEN_COLOR));
                popup.setScreenRadius(RoundedScreenPreference.getScreenRadius(this, DEFAULT_SCREEN_RADIUS));
            }

        } catch (Exception e) {
            DLog.e(TAG, "init rounded screen popup error", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DLog.d(TAG, "[RSS] service on destroy");
        // The overlay window goes with the service; the stored running flag stays as it is.
        if (popup != null) {
            popup.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DLog.d(TAG, "[RSS] service on start command");

        try {

            // The overlay is shown only while the stored flag is set, so the self-start from
            // onCreate does nothing while the feature is off.
            if (RoundedScreenPreference.isRunningService(this)) {
                startRoundedScreen();
            }


        } catch (Exception e) {
            DLog.e(TAG, "[RSS] on start command error", e);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        DLog.d(TAG, "[RSS] service on bind");

        return localBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        DLog.d(TAG, "[RSS] service on rebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.d(TAG, "[RSS] service on unbind");

        try {

            // Unbinding alone would not destroy a started service, so it is stopped here when the
            // feature is off.
            if (!RoundedScreenPreference.isRunningService(this)){
                // close service
                stopSelf();
            }

        } catch (Exception e) {
            DLog.e(TAG, "on unbind error", e);
        }

        return super.onUnbind(intent);
    }

    /**
     * start rounded screen
     */
    public void startRoundedScreen(){
        try {
            // Rebuilds the popup if stopRoundedScreen cleared it; the flag set next lets boots and
            // later starts restore the overlay.
            initRoundedScreenPopup();
            popup.start();
            RoundedScreenPreference.setRunningServiceFlag(this, true);
        } catch (Exception e) {
            DLog.e(TAG, "[RSS] show broken screen error", e);
        }
    }

    /**
     * stop rounded screen
     */
    public void stopRoundedScreen(){
        try {
            if (popup != null) {
                popup.stop();
            }
            popup = null;

            RoundedScreenPreference.setRunningServiceFlag(this, false);
        } catch (Exception e) {
            DLog.e(TAG, "[RSS] stop broken screen error", e);
        }
    }

    /**
     * set screen color
     * @param color screen color
     */
    public void setScreenColor(int color){
        try {
            initRoundedScreenPopup();
            popup.setScreenColor(color);

            // A single reusable task holds the latest color. Removing it and posting it again
            // restarts the one-second delay. Three changes 300 ms apart therefore write only the
            // third color, about a second after it.
            saveScreenColorTask.setColor(color);
            handler.removeCallbacks(saveScreenColorTask);
            handler.postDelayed(saveScreenColorTask, 1000);

        } catch (Exception e) {
            DLog.e(TAG, "set screen color error", e);
        }
    }

    /**
     * get screen color
     * @return screen color int value
     */
    public int getScreenColor(){
        // Reads storage, not the popup, so within a second of setScreenColor it can still return
        // the previous color.
        return RoundedScreenPreference.getScreenColor(this, DEFAULT_SCREEN_COLOR);
    }

    /**
     * set screen radius
     * @param radius screen radius
     */
    public void setScreenRadius(float radius){
        try {
            initRoundedScreenPopup();
            popup.setScreenRadius(radius);

            // Uses the same delayed save as the color, so only the last radius in a quick series
            // is written.
            saveScreenRadiusTask.setRadius(radius);
            handler.removeCallbacks(saveScreenRadiusTask);
            handler.postDelayed(saveScreenRadiusTask, 1000);

        } catch (Exception e) {
            DLog.e(TAG, "set screen radius error", e);
        }
    }

    /**
     * get screen radius
     * @return float screen radius
     */
    public float getScreenRadius(){
        // Like getScreenColor, this can lag behind setScreenRadius by up to a second.
        return RoundedScreenPreference.getScreenRadius(this, DEFAULT_SCREEN_RADIUS);
    }

    /**
     * service is running
     * @return rounded screen service running
     */
    public boolean isServiceRunning(){
        return RoundedScreenPreference.isRunningService(this);
    }

    /**
     * Gives a client bound in the same process this instance, so it can call the public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public RoundedScreenService getService() {
            return RoundedScreenService.this;
        }
    }

    private SaveScreenColorTask saveScreenColorTask = new SaveScreenColorTask();
    /**
     * Writes whatever color setColor stored last, at the moment the handler runs it.
     */
    private class SaveScreenColorTask implements Runnable {
        private int color = 0;

        public void setColor(int color){
            this.color = color;
        }

        @Override
        public void run() {
            try {
                RoundedScreenPreference.setScreenColor(RoundedScreenService.this, color);
                DLog.d(TAG, "save screen color : " + color);
            } catch (Exception e) {
                DLog.e(TAG, "save screen color task error", e);
            }
        }
    }

    private SaveScreenRadiusTask saveScreenRadiusTask = new SaveScreenRadiusTask();
    /**
     * Counterpart of SaveScreenColorTask for the radius.
     */
    private class SaveScreenRadiusTask implements Runnable {
        private float radius = 0;

        public void setRadius(float radius){
            this.radius = radius;
        }

        @Override
        public void run() {

            try {
                RoundedScreenPreference.setScreenRadius(RoundedScreenService.this, radius);
                DLog.d(TAG, "save screen radius : " + radius);
            } catch (Exception e) {
                DLog.e(TAG, "save screen color task error", e);
            }
        }
    }
}
