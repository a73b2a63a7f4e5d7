/*
 * Tests the screen tab through a real MainActivity at xhdpi, with Device making
 * RoundedScreenService bindable so the tab's overlay appears in the service's window manager. Each
 * test clears the cached preferences and sets stored values or the overlay permission before
 * opening the tab, because the tab reads them when it connects. The helpers press buttons on the
 * latest dialog and then idle the main looper, so posted work, delayed saves and dialogs have run
 * before any assert. The cases cover the Settings permission round trip, switching off and
 * unbinding, a window manager that refuses views, saving bar values once they rest, defaults and
 * the rating prompt.
 */
package me.talrerix.roundedscreeo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import me.talrerix.roundedscreeo.Device;
import me.talrerix.roundedscreeo.MainActivity;
import me.talrerix.roundedscreeo.R;
import me.talrerix.roundedscreeo.service.RoundedScreenService;
import me.talrerix.roundedscreeo.util.RoundedScreenPreference;
import me.talrerix.roundedscreeo.view.RoundedScreenPopup;
import me.talrerix.roundedscreeo.view.RoundedScreenView;

/** The screen tab: the overlay switch, radius and colour bars, restore and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MainTabRoundedScreenFragmentTest {

    private static final String PACKAGE = "me.talrerix.roundedscreeo";

    private Application app;
    private RoundedScreenService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh install: drop the preferences that the last test's app left cached.
        ReflectionHelpers.setStaticField(RoundedScreenPreference.class, "mPreferences", null);
        // Each test gets a new service, wired so the tab's bindService reaches it.
        service = Device.bindableService();
    }

    private void openScreenTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling lets the service connection and whatever the tab posts on connecting run, so
        // stored values and dialogs are in place before the test reads them.
        ShadowLooper.idleMainLooper();
    }

    private void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private SwitchCompat overlaySwitch() {
        return activity.findViewById(R.id.screen_on_off_switch_button);
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown in this test, which the assertNull checks depend
     * on.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Turns the overlay on without the permission and says OK: the Settings screen that opens. */
    private ShadowActivity.IntentForResult askForThePermission() {
        ShadowSettings.setCanDrawOverlays(false);
        openScreenTab();
        overlaySwitch().performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The caller passes this intent back through receiveResult to act out the user returning
        // from Settings.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Turns the overlay on with the permission already held. */
    private void switchOnWithThePermission() {
        ShadowSettings.setCanDrawOverlays(true);
        openScreenTab();
        overlaySwitch().performClick();
    }

    /**
     * Each bar's progress and its label's text must both equal the channel value, in alpha, red,
     * green, blue order.
     */
    private void assertColourBars(int a, int r, int g, int b) {
        int[] bars = {R.id.argb_a_seek_bar, R.id.argb_r_seek_bar, R.id.argb_g_seek_bar, R.id.argb_b_seek_bar};
        int[] labels = {R.id.argb_a_value_text_view, R.id.argb_r_value_text_view,
                R.id.argb_g_value_text_view, R.id.argb_b_value_text_view};
        int[] values = {a, r, g, b};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], bar(bars[i]).getProgress());
            assertEquals(String.valueOf(values[i]), label(labels[i]));
        }
    }

    @Test
    public void switchOnAsksForTheOverlayPermissionThenShowsTheOverlay() {
        ShadowSettings.setCanDrawOverlays(false);
        openScreenTab();
        overlaySwitch().performClick();

        AlertDialog request = dialog();
        assertEquals(app.getString(R.string.overlay_request_dialog_text), message(request));
        press(request, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + PACKAGE), settings.intent.getData());
        // Only the low 16 bits are compared because the support FragmentActivity packs the
        // fragment's index into the upper bits of requests started from a fragment. 100 is the
        // fragment's own request code.
        assertEquals(100, settings.requestCode & 0xffff);
        assertTrue(Device.overlays(service).isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission before delivering RESULT_OK acts out the user turning it on in
        // Settings. The tab then shows one overlay and stores the running flag.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, Device.overlays(service).size());
        assertTrue(RoundedScreenPreference.isRunningService(app));
    }

    @Test
    public void permissionGrantedWhileAwayStartsOnceTheTabIsBoundAgain() {
        ShadowActivity.IntentForResult settings = askForThePermission();
        // Stopping unbinds the tab, so the result below arrives while no service is connected.
        controller.pause().stop();

        // Back from Settings: the tab binds again on start, and the result comes before the binding.
        ShadowSettings.setCanDrawOverlays(true);
        controller.restart();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        controller.resume();
        // The overlay and the checked switch are only expected after this idle, once the new
        // binding has connected.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Device.overlays(service).size());
        assertTrue(overlaySwitch().isChecked());
    }

    @Test
    public void permissionRefusedShowsTheErrorAndPermissionHeldStartsAtOnce() {
        ShadowActivity.IntentForResult settings = askForThePermission();
        // RESULT_CANCELED with the permission still missing shows the error dialog, and leaves no
        // overlay and no running flag.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.overlay_error_dialog_text), message(dialog()));
        assertTrue(Device.overlays(service).isEmpty());
        assertFalse(RoundedScreenPreference.isRunningService(app));

        ShadowSettings.setCanDrawOverlays(true);
        // The test ends with one overlay, so the refused request must have left the switch
        // checked. The first click turns it off, and the second turns it on, which starts the
        // overlay at once now that the permission is held.
        overlaySwitch().performClick();
        overlaySwitch().performClick();
        assertEquals(1, Device.overlays(service).size());
        assertTrue(RoundedScreenPreference.isRunningService(app));
    }

    @Test
    public void switchOffRemovesTheOverlayAndTheServiceStopsOnUnbind() {
        switchOnWithThePermission();
        assertEquals(1, Device.overlays(service).size());
        // An unbind while the overlay is on must not stop the service, so the overlay outlives the
        // tab.
        service.onUnbind(new Intent(app, RoundedScreenService.class));
        assertFalse(shadowOf(service).isStoppedBySelf());

        overlaySwitch().performClick();
        assertTrue(Device.overlays(service).isEmpty());
        assertFalse(RoundedScreenPreference.isRunningService(app));

        controller.pause().stop();
        // Stopping the activity releases the tab's one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        service.onUnbind(new Intent(app, RoundedScreenService.class));
        // With the overlay off, the next unbind makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void overlayRefusedByTheWindowManagerStopsCleanlyAndIsTriedAgain() {
        final List<String> calls = new ArrayList<>();
        // The proxy throws on every call. addView throws BadTokenException, as when the overlay
        // permission is missing, and any other method throws IllegalArgumentException, as for a
        // view that was never added.
        final WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    throw method.getName().equals("addView")
                            ? new WindowManager.BadTokenException("permission denied for window type")
                            : new IllegalArgumentException("view not attached to window manager");
                });
        // Only the window service is swapped; every other system service still comes from the
        // application.
        RoundedScreenPopup popup = new RoundedScreenPopup(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        });
        // Neither exception may escape start or stop. The failed first add must leave the popup
        // stopped, so stop calls nothing and the second start tries addView again. Any removeView
        // call would show up in calls and fail the assert.
        popup.start();
        popup.stop();
        popup.start();
        assertEquals(Arrays.asList("addView", "addView"), calls);
    }

    @Test
    public void radiusBarSetsTheOverlayAndStoresItOnceItRests() {
        switchOnWithThePermission();
        RoundedScreenView overlay = Device.overlays(service).get(0);

        bar(R.id.corner_radius_seek_bar).setProgress(35);
        assertEquals("35", label(R.id.corner_radius_value));
        idle(500);
        bar(R.id.corner_radius_seek_bar).setProgress(60);
        assertEquals("60", label(R.id.corner_radius_value));
        // xhdpi: 60dp are 120px.
        assertEquals(120f, (float) ReflectionHelpers.getField(overlay, "cornerRadius"), 0.01f);
        // Still unset 1400ms after the 35 and 900ms after the 60: each move restarts the wait, so
        // 35 is never saved. The value 60 is stored by 1100ms, which puts the save delay between
        // 900 and 1100ms after the bar rests.
        idle(900);
        assertEquals(-1f, RoundedScreenPreference.getScreenRadius(app, -1f), 0f);
        idle(200);
        assertEquals(60f, RoundedScreenPreference.getScreenRadius(app, -1f), 0f);
    }

    @Test
    public void colourBarsSetTheOverlayAndStoreItOnceItRests() {
        switchOnWithThePermission();
        RoundedScreenView overlay = Device.overlays(service).get(0);

        // Each bar sets one channel. The overlay's content_layout background must be Color.argb of
        // all four, here 0x80FF4007.
        bar(R.id.argb_a_seek_bar).setProgress(128);
        bar(R.id.argb_r_seek_bar).setProgress(255);
        bar(R.id.argb_g_seek_bar).setProgress(64);
        bar(R.id.argb_b_seek_bar).setProgress(7);
        assertColourBars(128, 255, 64, 7);
        int colour = Color.argb(128, 255, 64, 7);
        assertEquals(colour, ((ColorDrawable) overlay.findViewById(R.id.content_layout).getBackground()).getColor());
        idle(900);
        // In the same 900 to 1100ms window as the radius, the default BLACK still comes back
        // before the save.
        assertEquals(Color.BLACK, RoundedScreenPreference.getScreenColor(app, Color.BLACK));
        idle(200);
        assertEquals(colour, RoundedScreenPreference.getScreenColor(app, Color.BLACK));
    }

    @Test
    public void freshInstallShowsTheDefaultsWithoutFiringTheListeners() {
        openScreenTab();
        assertFalse(overlaySwitch().isChecked());
        assertEquals(20, bar(R.id.corner_radius_seek_bar).getProgress());
        assertEquals("20", label(R.id.corner_radius_value));
        // The fresh-install defaults are radius 20 and opaque black.
        assertColourBars(255, 0, 0, 0);

        // Two idle seconds pass the save delay, yet nothing is stored and no dialog appears, so
        // setting the defaults fired none of the bar listeners. The 7 default coming back proves
        // no colour was written.
        idle(2000);
        assertEquals(-1f, RoundedScreenPreference.getScreenRadius(app, -1f), 0f);
        assertEquals(7, RoundedScreenPreference.getScreenColor(app, 7));
        assertNull(dialog());
    }

    @Test
    public void storedSettingsShowWhenTheTabConnects() {
        // The permission is withheld, yet the stored running flag alone must check the switch. The
        // rated flag keeps the rating prompt away.
        ShadowSettings.setCanDrawOverlays(false);
        RoundedScreenPreference.setRunningServiceFlag(app, true);
        RoundedScreenPreference.setRatedAppFlag(app, true);
        RoundedScreenPreference.setScreenRadius(app, 42f);
        RoundedScreenPreference.setScreenColor(app, Color.argb(200, 17, 34, 51));
        openScreenTab();

        assertTrue(overlaySwitch().isChecked());
        assertEquals(42, bar(R.id.corner_radius_seek_bar).getProgress());
        assertEquals("42", label(R.id.corner_radius_value));
        assertColourBars(200, 17, 34, 51);
        idle(2000);
        assertEquals(Color.argb(200, 17, 34, 51), RoundedScreenPreference.getScreenColor(app, 0));
        assertNull(dialog());
    }

    @Test
    public void ratingOkOpensTheStoreAndStoresRated() {
        // The rating prompt appears when the tab connects with the running flag set and the app
        // not yet rated.
        RoundedScreenPreference.setRunningServiceFlag(app, true);
        openScreenTab();
        AlertDialog rating = dialog();
        assertEquals(app.getString(R.string.rating_dialog_message), message(rating));

        press(rating, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), store.getData());
        assertTrue(RoundedScreenPreference.isRatedApp(app));
    }

    @Test
    public void ratingOkOpensTheWebPageWhenNoStoreAppIsThere() {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web URI resolves, to a made-up browser activity. With checkActivities on,
        // starting the market URI throws ActivityNotFoundException, and the tab falls back to the
        // web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        RoundedScreenPreference.setRunningServiceFlag(app, true);
        openScreenTab();
        shadowOf(app).checkActivities(true);

        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(RoundedScreenPreference.isRatedApp(app));
    }

    @Test
    public void ratingCancelAsksAgainOnTheNextStartAndNeverStopsIt() {
        RoundedScreenPreference.setRunningServiceFlag(app, true);
        openScreenTab();
        // Cancel leaves the app unrated, so the prompt returns on the next start. Neutral stores
        // rated without opening the store, so the start after that shows no prompt.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(RoundedScreenPreference.isRatedApp(app));

        restart();
        assertTrue(dialog().isShowing());
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(RoundedScreenPreference.isRatedApp(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        restart();
        // dialog() still returns the last prompt, now dismissed, so isShowing rather than a null
        // check proves no new prompt appeared.
        assertFalse(dialog().isShowing());
    }

    /**
     * Runs a full stop and start cycle, then idles so the tab reconnects and can post its prompt.
     */
    private void restart() {
        controller.pause().stop().start().resume();
        ShadowLooper.idleMainLooper();
    }
}
