/*
 * Checks the main screen under Robolectric. Before each test a fresh MainActivity is built through
 * resume, and its tab strip and pager are looked up once. The tests click tab views and idle the
 * main looper, then check that tabs and pager follow each other and that the settings page shows.
 * They also check that back must be pressed twice within two seconds to exit, and that the share
 * item starts a chooser around a plain-text send intent.
 */
package me.talrerix.roundedscreeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import me.talrerix.roundedscreeo.fragment.MainTabSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private TabLayout tabs;
    private ViewPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = activity.findViewById(R.id.main_tab_layout);
        pager = activity.findViewById(R.id.main_tab_view_pager);
    }

    /**
     * The TabLayout's child 0 is the strip holding one view per tab, so position picks a tab view.
     * Idling a second of main looper lets the click's posted work and the pager scroll finish
     * before the asserts.
     */
    private void tapTab(int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        assertEquals(activity.getString(R.string.main_tab_screen), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.main_tab_settings), tabs.getTabAt(1).getText());
        assertTrue(activity.findViewById(R.id.banner_ad_view) instanceof AdView);

        // The link runs both ways: a tab click moves the pager, and setting the pager item moves
        // the selected tab.
        tapTab(1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void settingsTabShowsItsPage() {
        tapTab(1);
        // page stays null if no MainTabSettingsFragment is attached, and the getText call then
        // fails the test.
        TextView page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainTabSettingsFragment) {
                page = (TextView) fragment.getView();
            }
        }
        assertEquals(activity.getString(R.string.app_name), page.getText());
        assertTrue(page.isShown());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        String message = activity.getString(R.string.main_back_preesed_message);
        activity.onBackPressed();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The app reads System.currentTimeMillis, which Robolectric's clock does not move.
        Thread.sleep(2100);
        // More than two seconds after the first press, that press no longer counts, so this one
        // shows a second toast instead of finishing. The next press comes within two seconds of it
        // and finishes.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareItemOffersTheStoreLinkInAChooser() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        String title = activity.getString(R.string.action_app_share_title);
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the title as text, because getTitle returns a CharSequence
            // that need not be a String.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.app_sharing_intent_text),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the real SEND intent as EXTRA_INTENT. Its text is app_share_format
        // filled with the package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_share_format, "me.talrerix.roundedscreeo"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
