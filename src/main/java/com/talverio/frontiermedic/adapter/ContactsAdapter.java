/*
 * Draws followed patients as LinkMan rows in the shared linkman item layout, with the delete
 * button hidden. Section headers come from FollowContactsActivity's getSectionForPosition and
 * getPositionForSection, so setActivity must be called before the list is drawn. updateList swaps
 * the whole list and refreshes.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.module.follow.FollowContactsActivity;

import java.util.List;

/** The followed patients, each section's first row headed by its letter. */
public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private List list;
	private FollowContactsActivity activity;

	public ContactsAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	public void setActivity(FollowContactsActivity activity) {
		this.activity = activity;
	}

	public void updateList(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_group_linkman_item, null);
			// The button is hidden once, at inflation; rows are only ever created here, so
			// recycled rows stay hidden.
			view.findViewById(R.id.linkman_del_btn).setVisibility(View.GONE);
		}
		LinkMan linkMan = (LinkMan) list.get(position);
		TextView letterText = (TextView) view.findViewById(R.id.linkman_catalog);
		// A header shows only on the first row of its section. With letters A, A, B, position 2
		// maps to section B, whose first row is 2, so it shows B; position 1 maps back to row 0,
		// so its header is hidden.
		if (position == activity.getPositionForSection(activity.getSectionForPosition(position))) {
			letterText.setVisibility(View.VISIBLE);
			letterText.setText(linkMan.getSortLetters());
		} else {
			letterText.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.linkman_title)).setText(linkMan.getName());
		ImageLoader.getInstance().displayImage(linkMan.getAvatar(), (ImageView) view.findViewById(R.id.linkman_image));
		return view;
	}
}
