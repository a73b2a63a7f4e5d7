/*
 * Follows the app's launch: the launch intent must name SplashActivity, whose layout shows the app
 * name first. Idling the main looper in two steps pins the splash delay: nothing has started after
 * two seconds, and after five seconds in all MainActivity has started and the splash is finishing.
 * The started intent then builds a MainActivity with two tabs and the screen settings view.
 */
package me.talrerix.roundedscreeo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import me.talrerix.roundedscreeo.MainActivity;
import me.talrerix.roundedscreeo.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherSplashWaitsForTheAdThenOpensTheMainScreenWithTwoTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Child 0 of android.R.id.content is the splash's own layout root, and that root's child 0
        // is the title text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // peek leaves the started-activity queue untouched, so a null here means nothing has
        // started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(main.findViewById(R.id.screen_setting_view));
    }
}
