/*
 * Shows a fixed list of image URLs in ecg_image_grid_item cells, loading each through the app's
 * shared image loader. Whether a cell can be deleted depends only on whether a click listener was
 * given. That one listener serves every delete icon and tells them apart by the position stored in
 * the view's tag.
 */
package com.talverio.frontiermedic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuApplication;

import java.util.List;

/**
 * The pictures of an ECG by their URLs; with a click listener each shows a delete icon whose tag is
 * its position.
 */
public class ImageGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> images;
	private final View.OnClickListener clickListener;

	public ImageGridAdapter(Context context, List<String> images, View.OnClickListener clickListener) {
		this.context = context;
		this.images = images;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public String getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ecg_image_grid_item, parent, false);
		}
		YuntuApplication.gainImageLoader().displayImage(getItem(position), (ImageView) convertView.findViewById(R.id.ecg_image_iv));
		View delete = convertView.findViewById(R.id.ecg_image_del_iv);
		delete.setVisibility(clickListener != null ? View.VISIBLE : View.GONE);
		// Tag and listener are reset on every call, so a recycled cell reports its current
		// position; with a null listener the icon is hidden and any old listener is removed.
		delete.setTag(position);
		delete.setOnClickListener(clickListener);
		return convertView;
	}
}
