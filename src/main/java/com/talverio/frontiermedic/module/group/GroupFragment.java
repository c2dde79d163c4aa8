/*
 * Hosts two pages in a ViewPager, LinkManFragment first and ChatFragment second, through a
 * CommonFragmentAdapter on the child fragment manager.
 */
package com.talverio.frontiermedic.module.group;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.CommonFragmentAdapter;
import com.talverio.frontiermedic.base.BaseFragment;

import java.util.ArrayList;

public class GroupFragment extends BaseFragment {
	private ChatFragment chatFragment;
	private LinkManFragment linkManFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group, container,false);
		ViewPager viewPager = (ViewPager)view.findViewById(R.id.group_viewPager);
		ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		// Each fragment is created once and kept in a field, so recreating the view hands the same
		// instances to a new adapter.
		if (linkManFragment == null) {
			linkManFragment = new LinkManFragment();
		}
		fragmentList.add(linkManFragment);
		if (chatFragment == null) {
			chatFragment = new ChatFragment();
		}
		fragmentList.add(chatFragment);
		// getChildFragmentManager ties the pages to this fragment rather than to the activity.
		viewPager.setAdapter(new CommonFragmentAdapter(getChildFragmentManager(), fragmentList));
		return view;
	}
}
