/*
 * Supplies the two pages of the search pager, built fresh on each request: position 0 gets the
 * basic form and any other position gets the advanced form.
 */
package com.solrefen.tiira.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrefen.tiira.fragments.SearchAdvancedFragment;
import com.solrefen.tiira.fragments.SearchBasicFragment;

/**
 * Pages of the search pager: the basic form first, then the advanced form.
 */
public class SearchFragmentAdapter extends FragmentPagerAdapter {

	public SearchFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new SearchBasicFragment();
		}
		return new SearchAdvancedFragment();
	}

	@Override
	public int getCount() {
		// A fixed count of 2 keeps the pager from asking for positions beyond the advanced form.
		return 2;
	}
}
