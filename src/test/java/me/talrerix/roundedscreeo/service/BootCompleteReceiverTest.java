/*
 * Checks the boot receiver against the stored running flag, after setUp clears the cached
 * preferences so each test starts from a fresh install. With the flag set, BOOT_COMPLETED starts
 * RoundedScreenService, and running that start intent through create and startCommand puts one
 * overlay on screen. With the flag clear, or for any other action, no service is started.
 */
package me.talrerix.roundedscreeo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import me.talrerix.roundedscreeo.Device;
import me.talrerix.roundedscreeo.util.RoundedScreenPreference;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RoundedScreenPreference.class, "mPreferences", null);
    }

    @Test
    public void bootRestartsTheOverlayThatWasOn() {
        RoundedScreenPreference.setRunningServiceFlag(app, true);
        // The broadcast reaches the receiver only when the looper is idled, so the check waits for
        // idleMainLooper.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RoundedScreenService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and started by hand from the
        // recorded intent.
        RoundedScreenService service = Robolectric.buildService(RoundedScreenService.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(1, Device.overlays(service).size());
    }

    @Test
    public void nothingStartsWhenTheOverlayWasOffOrForAnotherAction() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        RoundedScreenPreference.setRunningServiceFlag(app, true);
        // Calling onReceive directly skips any intent filter, so this checks that the receiver
        // itself ignores actions other than boot completed.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
