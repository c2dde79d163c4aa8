/*
 * Pages through a fragment list supplied by the caller. Asking for position n returns the nth
 * fragment, and the page count is the list size. The list is kept as given, not copied.
 */
package com.talverio.frontiermedic.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages between a fixed list of fragments. */
public class CommonFragmentAdapter extends FragmentPagerAdapter {
	private final List<? extends Fragment> fragments;

	public CommonFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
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
