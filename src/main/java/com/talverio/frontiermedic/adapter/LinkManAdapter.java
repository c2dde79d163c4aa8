/*
 * Builds activity_group_linkman_item rows from LinkMan entries, loading the avatar through
 * ImageLoader and switching the delete and add buttons by the flags given at construction. Section
 * letters appear only when a DocsContactsActivity callback is set, because the header test asks it
 * for section positions. setData swaps the list and redraws. The add listener learns which doctor
 * was tapped from the user id stored in the icon's tag.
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
import com.talverio.frontiermedic.module.group.DocsContactsActivity;

import java.util.List;

/** Doctor rows: avatar and name, optionally the delete and add buttons; with a callback, each section's first row is headed by its letter. */
public class LinkManAdapter extends BaseAdapter {
	private Context context;
	private List list;
	private boolean showDelete;
	private boolean showAdd;
	private View.OnClickListener onAddClickListener;
	private DocsContactsActivity callback;

	public LinkManAdapter(Context context, List list, boolean showDelete, boolean showAdd) {
		this.context = context;
		this.list = list;
		this.showDelete = showDelete;
		this.showAdd = showAdd;
	}

	public void setOnAddClickListener(View.OnClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}

	public void setCallback(DocsContactsActivity callback) {
		this.callback = callback;
	}

	public void setData(List list) {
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
		}
		LinkMan linkMan = (LinkMan) list.get(position);
		TextView letterText = (TextView) view.findViewById(R.id.linkman_catalog);
		// Without a callback every header is hidden. With one, a row heads its section only when
		// it is that section's first row: letters A, B, B give headers at positions 0 and 1 and
		// none at 2.
		if (callback != null && position == callback.getPositionForSection(callback.getSectionForPosition(position))) {
			letterText.setVisibility(View.VISIBLE);
			letterText.setText(linkMan.getSortLetters());
		} else {
			letterText.setVisibility(View.GONE);
		}
		// Button visibility is set on every call because views are recycled, so each row ends up
		// in the state the flags ask for.
		view.findViewById(R.id.linkman_del_btn).setVisibility(showDelete ? View.VISIBLE : View.GONE);
		ImageView addImage = (ImageView) view.findViewById(R.id.contacts_item_add_image);
		addImage.setVisibility(showAdd ? View.VISIBLE : View.GONE);
		addImage.setTag(linkMan.getUserId());
		addImage.setOnClickListener(onAddClickListener);
		((TextView) view.findViewById(R.id.linkman_title)).setText(linkMan.getName());
		ImageLoader.getInstance().displayImage(linkMan.getAvatar(), (ImageView) view.findViewById(R.id.linkman_image));
		return view;
	}
}
