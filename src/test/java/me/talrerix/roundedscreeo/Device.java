package me.talrerix.roundedscreeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import me.talrerix.roundedscreeo.service.RoundedScreenService;
import me.talrerix.roundedscreeo.view.RoundedScreenView;

/**
 * The device's part that Robolectric leaves to the tests: a bindable service, and the overlay
 * views in the window manager.
 */
public final class Device {

    private Device() {
    }

    /** Creates RoundedScreenService and lets bindService reach it, as Android would. */
    public static RoundedScreenService bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        RoundedScreenService service = Robolectric.setupService(RoundedScreenService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RoundedScreenService.class), service.onBind(null));
        return service;
    }

    /** The RoundedScreenViews that the context's window manager shows. */
    public static List<RoundedScreenView> overlays(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<RoundedScreenView> views = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view instanceof RoundedScreenView) {
                views.add((RoundedScreenView) view);
            }
        }
        return views;
    }
}
