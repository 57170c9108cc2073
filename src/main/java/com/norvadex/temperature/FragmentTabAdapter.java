/*
 * Serves pager pages from a fragment list built by the caller: the page position is the list index
 * and the page count is the list size, so the list order sets the tab order.
 */
package com.norvadex.temperature;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public FragmentTabAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> fragments) {
		super(supportFragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
