/*
 * Lists the device's images, newest first, in a grid and lets the user toggle them. A single list
 * of chosen paths both marks the cells and becomes the result. onCreate reads the limit and the
 * earlier picks from the Intent, queries MediaStore once and builds the adapter. onItemClick keeps
 * each ImageItem's isSelected flag in step with that list. The done button returns the list with
 * RESULT_OK and closes the screen.
 */
package com.talverio.frontiermedic.module.album;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images: up to "multi_choose_photo_count" of them, starting from
 * the paths in "multi_choose_photo_urls"; the chosen paths go back under "multi_choose_photo_urls".
 */
public class ImageBucketActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final List<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * chosen keeps the order of picking. It may start with paths that match no grid cell; those
	 * stay chosen, count toward the limit and cannot be unmarked here.
	 */
	private final ArrayList<String> chosen = new ArrayList<String>();
	private int maxCount;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		// Without the extra, the limit is 9.
		maxCount = getIntent().getIntExtra("multi_choose_photo_count", 9);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("multi_choose_photo_urls");
		if (urls != null) {
			chosen.addAll(urls);
		}
		// Only the id and file-path columns are read, sorted by DATE_ADDED descending so the
		// newest image comes first; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// contains compares whole path strings, so a passed-in path marks a cell only if
				// it equals the DATA column exactly.
				item.isSelected = chosen.contains(item.imagePath);
				imageItems.add(item);
			}
			// The cursor is closed once every row has been copied into imageItems, so the grid
			// never reads from it.
			cursor.close();
		}
		GridView gridView = (GridView) findViewById(R.id.image_bucket_grid);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return imageItems.size();
			}

			@Override
			public ImageItem getItem(int position) {
				return imageItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is reused when the grid offers one; the item layout's root must be
				// an ImageView for both casts to hold.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = (ImageView) getLayoutInflater().inflate(R.layout.image_bucket_item, parent, false);
				}
				ImageItem item = getItem(position);
				imageView.setBackgroundColor(item.isSelected ? getResources().getColor(R.color.main_blue) : Color.TRANSPARENT);
				ImageLoader.getInstance().displayImage("file://" + item.imagePath, imageView);
				return imageView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		findViewById(R.id.image_bucket_done_btn).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = imageItems.get(position);
		// Deselecting always succeeds. Selecting is refused once chosen holds maxCount paths: with
		// a limit of 9 and 9 already chosen, the tenth tap only shows the toast.
		if (item.isSelected) {
			chosen.remove(item.imagePath);
		} else if (chosen.size() >= maxCount) {
			Toast.makeText(this, getString(R.string.image_bucket_max, maxCount), Toast.LENGTH_SHORT).show();
			return;
		} else {
			chosen.add(item.imagePath);
		}
		// The flag flips only after chosen has been updated, keeping the two in step;
		// notifyDataSetChanged then redraws the visible cells.
		item.isSelected = !item.isSelected;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The result uses the same key the screen read at start, so a caller can pass it back in
		// next time to restore the selection.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("multi_choose_photo_urls", chosen));
		finish();
	}
}
