/*
 * Shows a list of strings as tag labels, each inflated fresh from booking_tag_item. The single
 * checked flag is fixed at construction and sets every tag's selected state alike. One adapter
 * therefore shows either all tags as chosen or none.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

import java.util.List;

/** The tags of a patient's condition, one label each; checked tags are drawn as chosen. */
public class TagAdapter extends BaseAdapter {
	private Context context;
	private List list;
	private boolean checked;

	public TagAdapter(Context context, List list, boolean checked) {
		this.context = context;
		this.list = list;
		this.checked = checked;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every bind inflates a new view. The layout's root must be a
		// TextView or the cast fails.
		TextView tag = (TextView) LayoutInflater.from(context).inflate(R.layout.booking_tag_item, parent, false);
		// Elements must be Strings, or the cast throws ClassCastException.
		tag.setText((String) list.get(position));
		tag.setSelected(checked);
		return tag;
	}
}
