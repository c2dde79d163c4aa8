/*
 * Inflates fragment_home as the home page, with no logic of its own. attachToRoot is false because
 * the fragment manager adds the view to the container.
 */
package com.talverio.frontiermedic.module.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseFragment;

public class HomeFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
}
