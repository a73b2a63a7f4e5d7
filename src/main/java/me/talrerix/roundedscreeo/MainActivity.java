/*
 * Builds the main screen, which has a two-tab strip kept in step with a ViewPager fed by
 * MainTabAdapter, a banner ad, an overflow item that shares a store link to the app, and a
 * press-back-twice exit. The link between tabs and pages runs both ways: the pager's page-change
 * listener moves the tab indicator, and tabSelectedListener moves the pager. The view fields are
 * filled in onCreate, so callbacks that run before that, or after setup failed, have to allow for
 * null.
 */
package me.talrerix.roundedscreeo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import me.talrerix.roundedscreeo.adapter.MainTabAdapter;
import me.talrerix.roundedscreeo.util.AppConfig;
import me.talrerix.roundedscreeo.util.DLog;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Id given to the share item in onCreateOptionsMenu and matched in onOptionsItemSelected; it
     * must not clash with any other item id in this menu.
     */
    private static final int SHARE_APP_MENU_ID = 1;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private MainTabAdapter mainTabPagerAdapter = null;
    private AdView bannerAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any setup exception is logged and swallowed, so the activity stays open with setup only
        // partly done and later fields possibly still null.
        try {
            setContentView(R.layout.activity_main);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                // A zero elevation means the action bar casts no shadow over the tab strip below
                // it.
                actionBar.setElevation(0f);
            }
            setTitle(R.string.app_name);

            tabLayout = findViewById(R.id.main_tab_layout);
            viewPager = findViewById(R.id.main_tab_view_pager);
            bannerAdView = findViewById(R.id.banner_ad_view);

            // Tabs are added in adapter order: index 0 is the screen page and index 1 the settings
            // page, which matches MainTabAdapter's positions.
            tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_screen));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_settings));

            mainTabPagerAdapter = new MainTabAdapter(this, getSupportFragmentManager());

            viewPager.setAdapter(mainTabPagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // With only two pages, a limit of 2 keeps both fragments alive while the user switches
            // between them.
            viewPager.setOffscreenPageLimit(2);
            tabLayout.addOnTabSelectedListener(tabSelectedListener);

            admobBannerLoad();

        }catch(Exception ex){
            DLog.e(TAG, "on create error", ex);
        }
    }

    /**
     * Built as a field initializer, so it already exists during construction, before onCreate
     * registers it.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Guards against a tab event arriving when onCreate failed before viewPager was
            // assigned.
            if(viewPager != null){
                viewPager.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    /**
     * Window in milliseconds in which a second back press exits.
     */
    private static final int DELAY_EXIT = 2000;
    private Toast toast;
    /**
     * Starting at 0 means the first press always shows the toast, because the current time minus
     * 2000 is far greater than 0.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        try{
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 tests
            // 10000 < 9500, which is false, so the activity finishes. A press at 12500 tests 10000
            // < 10500, which is true, so the toast shows again and the window restarts.
            if (lastBackPressTime < System.currentTimeMillis() - DELAY_EXIT) {
                toast = Toast.makeText(this, R.string.main_back_preesed_message, Toast.LENGTH_SHORT);
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (toast != null) {
                    // Dismisses the hint so it does not stay on screen after the activity closes.
                    toast.cancel();
                }
                finish();
            }
        }catch(Exception ex){
            DLog.e(TAG, "on back pressed error", ex);
        }

    }

    private void admobBannerLoad(){
        try{
            AdRequest.Builder bannerAdBuilder = new AdRequest.Builder();

            // The test-device entry is added only when AppConfig.TEST_MODE is set.
            if(AppConfig.TEST_MODE){
                bannerAdBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            }

            // Skips loading when the layout has no banner view.
            if(bannerAdView != null){
                AdRequest bannerAdRequest = bannerAdBuilder.build();
                bannerAdView.loadAd(bannerAdRequest);
            }
        }catch(Exception ex){
            DLog.e(TAG, "admob banner load error", ex);
        }
    }


    /***
     * action bar
     *
     */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SHARE_APP_MENU_ID, Menu.NONE, R.string.action_app_share_title);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case SHARE_APP_MENU_ID:
                appShareAction();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 현재 어플을 공유한다.
     *
     */
    private void appShareAction(){
        try{
            String appPackageName = getPackageName();
            // The format resource gets the package name as its argument, which gives the text that
            // is shared.
            String marketUrl = getString(R.string.app_share_format, appPackageName);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, marketUrl);
            // A chooser is shown, so the user picks the target app on every share.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_sharing_intent_text)));

        }catch(Exception ex){
            DLog.e(TAG, "app share action error", ex);
        }
    }

}
