/*
 * Shows a patient's Tag objects as booking_tag_item text views, each selected when its used value
 * is 1. getSelectedTags walks the same list to collect the ids of used tags, so the list doubles
 * as the edit state. A null list counts as empty.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.follow.PatientsDetailsData;

import java.util.ArrayList;
import java.util.List;

/** A patient's tags in the tag cloud, the used ones shown selected. */
public class PatientTagAdapter extends BaseAdapter {
	private Context context;
	private List list;

	public PatientTagAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	/** The ids of the tags now used. */
	public List getSelectedTags() {
		List selected = new ArrayList();
		for (int i = 0; i < getCount(); i++) {
			// E.g. tags with ids 5, 6, 7 and used values 1, 0, 1 give [5, 7]; a null list gives an
			// empty result because getCount returns 0.
			if (((PatientsDetailsData.Patient.Tag) list.get(i)).getUsed() == 1) {
				selected.add(((PatientsDetailsData.Patient.Tag) list.get(i)).getTagId());
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		TextView tag = (TextView) LayoutInflater.from(context).inflate(R.layout.booking_tag_item, parent, false);
		tag.setText(((PatientsDetailsData.Patient.Tag) list.get(position)).getName());
		tag.setSelected(((PatientsDetailsData.Patient.Tag) list.get(position)).getUsed() == 1);
		return tag;
	}
}
