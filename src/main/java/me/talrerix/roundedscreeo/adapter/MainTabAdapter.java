/*
 * Supplies the two main-screen pages to the ViewPager: position 0 is MainTabRoundedScreenFragment
 * and position 1 is MainTabSettingsFragment. getCount fixes the page count at 2, and these
 * positions must match the tab order that MainActivity adds.
 */
package me.talrerix.roundedscreeo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.talrerix.roundedscreeo.fragment.MainTabRoundedScreenFragment;
import me.talrerix.roundedscreeo.fragment.MainTabSettingsFragment;

public class MainTabAdapter extends FragmentPagerAdapter {
    private static final String TAG = MainTabAdapter.class.getSimpleName();

    private static final int MAIN_TAB_ROUNDED_SCREEN = 0;
    private static final int MAIN_TAB_SETTINGS = 1;

    private Context context = null;

    public MainTabAdapter(Context context, FragmentManager fm){
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns null; getCount keeps the pager's requests within
        // 0..1.
        Fragment fragment = null;

        // A new fragment is created on each call. FragmentPagerAdapter calls getItem only when no
        // fragment for that position is already held by the FragmentManager.
        if(position == MAIN_TAB_ROUNDED_SCREEN){
            fragment = new MainTabRoundedScreenFragment();
        }
        else if(position == MAIN_TAB_SETTINGS){
            fragment = new MainTabSettingsFragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of branches in getItem and the number of tabs in
        // MainActivity.
        return 2;
    }
}
