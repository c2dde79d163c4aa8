/*
 * Shows a swappable list of ImageItem objects in ecg_image_grid_item cells; setData replaces the
 * list and redraws. A cell uses the item's in-memory bitmap when one exists and otherwise loads
 * its path through the shared image loader. The one click listener, also returned by
 * getClickListener, handles every delete icon and learns the cell from the tag.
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
import com.talverio.frontiermedic.module.album.ImageItem;

import java.util.List;

/**
 * The pictures of an ECG. With a click listener each picture shows a delete icon (its tag is the
 * position) and the item with an empty path is the add button; without one the grid only shows.
 */
public class ImageItemGridAdapter extends BaseAdapter {
	private final Context context;
	private List items;
	private final View.OnClickListener clickListener;

	public ImageItemGridAdapter(Context context, List items, View.OnClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public ImageItem getImageItem(int position) {
		return (ImageItem) items.get(position);
	}

	public void setData(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
		ImageItem item = getImageItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.ecg_image_iv);
		if (item.bitmap != null) {
			image.setImageBitmap(item.bitmap);
		} else {
			YuntuApplication.gainImageLoader().displayImage(item.getPath(), image);
		}
		ImageView delete = (ImageView) convertView.findViewById(R.id.ecg_image_del_iv);
		// Both conditions are needed: without a listener nothing is deletable, and the add cell's
		// empty path keeps its icon hidden. A null path is not equal to the empty string, so such
		// an item still counts as deletable.
		boolean deletable = clickListener != null && !"".equals(item.getPath());
		delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
		// The tag is rewritten on each call so a recycled cell names its current position.
		delete.setTag(position);
		delete.setOnClickListener(clickListener);
		return convertView;
	}
}
