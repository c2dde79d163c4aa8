/*
 * Shows an adapter's views as a wrapping row of tags, with set gaps between tags and between
 * lines. setAdapter and setItemClickListener both rebuild the children through drawLayout, and so
 * does any data change the adapter reports to the registered observer. onMeasure and onLayout walk
 * the children with the same wrapping rule, so the places given at layout match the height
 * measured earlier.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Lays its adapter's tag views out left to right, wrapping to a new line when a line is full. */
public class TagCloudLayout extends ViewGroup {
	/**
	 * This is the vertical gap added each time a line wraps. tagSpacing is the horizontal gap
	 * added after every tag. Both are read once from TagCloudConfiguration in the constructor.
	 */
	private int lineSpacing;
	private int tagSpacing;
	private BaseAdapter adapter;
	/**
	 * Registered on the current adapter, so every reported data change rebuilds all children from
	 * scratch.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			drawLayout();
		}
	};

	public TagCloudLayout(Context context) {
		this(context, null);
	}

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TagCloudConfiguration config = new TagCloudConfiguration(context, attrs);
		lineSpacing = config.getLineSpacing();
		tagSpacing = config.getTagSpacing();
	}

	public interface TagItemClickListener {
		void itemClick(int position);
	}

	private TagItemClickListener itemClickListener;

	public void setItemClickListener(TagItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		drawLayout();
	}

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is unregistered first, so it no longer rebuilds this layout once it has
		// been replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		drawLayout();
	}

	/**
	 * Removes every child and asks the adapter for fresh views with no convertView, so no view is
	 * recycled. When a listener is set, each child gets a click handler that captures its own
	 * index.
	 */
	private void drawLayout() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			final int position = i;
			if (itemClickListener != null) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.itemClick(position);
					}
				});
			}
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A line wraps when the tag would pass the right padding edge, but never on a line's
			// first tag, so a tag wider than the row gets a line to itself. Take width 300,
			// padding 10 and tagSpacing 8: tags of 120 and 130 fit and x reaches 276, while a
			// third tag of 40 would end at 316, which is more than 290, so it starts a new line.
			if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight + lineSpacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + tagSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The height is the last line's top, plus its tallest tag, plus the bottom padding.
		// resolveSize then honours an exact or at-most height from the parent.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the same walk as onMeasure, but in the view's own coordinates (width r - l), and
		// it places each child at its measured size. The two loops must stay identical, or the
		// tags would not match the measured height.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight + lineSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + tagSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
