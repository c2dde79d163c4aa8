/*
 * Turns each PatientIllness in the given list into a follow_illness_item row, building every label
 * from the record's fields so a recycled row is fully rewritten. The type picks the bracketed
 * prefix, empty times pick fallback wording, and the picture count comes from the size of the imgs
 * list.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.follow.PatientIllness;

import java.util.List;

/** A patient's illness records: kind and description, when created, answered and ended, and the pictures. */
public class IllnessListAdapter extends BaseAdapter {
	private Context context;
	private List list;

	public IllnessListAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/** The row's index in the list, which the screen looks records up by. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.follow_illness_item, parent, false);
		}
		// Type 1 gets the instant-ECG prefix and every other type gets the picture-and-text
		// consult prefix. TextUtils.isEmpty treats null and empty alike, so a record without an
		// end time reads as ongoing and one without a reply time leaves the reply line blank.
		// Three pictures show as 图片(3).
		PatientIllness illness = (PatientIllness) list.get(position);
		((TextView) convertView.findViewById(R.id.follow_illness_content_tv))
				.setText((illness.getType() == 1 ? "【即时心电】" : "【图文咨询】") + illness.getContent());
		((TextView) convertView.findViewById(R.id.follow_illness_start_tv)).setText("创建于" + illness.getCreateTime());
		((TextView) convertView.findViewById(R.id.follow_illness_end_tv))
				.setText(TextUtils.isEmpty(illness.getEndTime()) ? "进行中" : "于" + illness.getEndTime() + "结束");
		((TextView) convertView.findViewById(R.id.follow_illness_reply_tv))
				.setText(TextUtils.isEmpty(illness.getReplyTime()) ? "" : "回复：" + illness.getReplyTime());
		((TextView) convertView.findViewById(R.id.follow_illness_img_tv)).setText("图片(" + illness.getImgs().size() + ")");
		return convertView;
	}
}
