/*
 * The fragment is put in and taken out inside the transaction that the action bar hands in, so the
 * swap happens with the tab change.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows its tab's fragment in fragment_container while the tab is selected.
 */
public class MyTabsListener implements ActionBar.TabListener {

	private Fragment fragment;

	public MyTabsListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		ft.add(R.id.fragment_container, fragment);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		ft.remove(fragment);
	}

	/**
	 * Reselecting adds nothing, so the fragment is not added a second time while its tab stays
	 * selected.
	 */
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

}
