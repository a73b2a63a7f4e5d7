/*
 * Gives the settings tab its page by inflating main_tab_settings_fragment_layout each time the
 * view is created, and holds no state.
 */
package me.talrerix.roundedscreeo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.talrerix.roundedscreeo.R;

/**
 * The settings tab: shows its own layout.
 */
public class MainTabSettingsFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The false flag matters because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.main_tab_settings_fragment_layout, container, false);
	}
}
