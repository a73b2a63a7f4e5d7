/*
 * Restarts RoundedScreenService after the device finishes booting, but only when the stored
 * running flag says the overlay was on; any other broadcast action is ignored.
 */
package me.talrerix.roundedscreeo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.talrerix.roundedscreeo.util.DLog;
import me.talrerix.roundedscreeo.util.RoundedScreenPreference;

public class BootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = BootCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including one from reading preferences or starting the service, is logged
        // here instead of leaving the receiver.
        try {
            DLog.d(TAG, "on receive call..");

            String action = intent.getAction();

            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

                if (RoundedScreenPreference.isRunningService(context)) {

                    Intent serviceIntent = new Intent(context, RoundedScreenService.class);
                    // The service checks the same flag again in onStartCommand before it shows the
                    // overlay.
                    context.startService(serviceIntent);

                    DLog.d(TAG, "boot completed action, request start service..");

                } else {

                    DLog.d(TAG, "boot completed action, screen feature off status");

                }
            }

        } catch (Exception e) {
            DLog.e(TAG, "on receive error", e);
        }
    }
}
