/*
 * Tracks three flags: refreshing, loading and loadMoreEnabled. A touch that starts with the top
 * row showing and lifts more than 80 pixels lower starts a refresh. Reaching the last row as
 * scrolling stops, or tapping the footer, starts a load. No new refresh starts while one runs, and
 * no load starts while either runs, so the owner must call onRefreshFinish or onLoadFinish when
 * its work ends.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener to refresh when pulled down from the top, and to load more
 * when scrolled to its footer or when the footer is tapped.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMoreData();
	}

	private static final int PULL_DISTANCE = 80;
	private final TextView header, footer;
	private OnRefreshListener listener;
	private boolean refreshing, loading, loadMoreEnabled = true;
	private float downY = -1;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = text(context, "正在刷新...");
		header.setVisibility(View.GONE);
		footer = text(context, "加载更多");
		footer.setOnClickListener(this);
		// isSelectable false keeps the header and footer from being picked as list items; the
		// footer still gets its own clicks.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// The list listens to its own scrolling; an outside setOnScrollListener call would replace
		// this and stop loads triggered by scrolling.
		super.setOnScrollListener(this);
	}

	private static TextView text(Context context, String s) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 24, 0, 24);
		return t;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a touch that began below the top, which can't start a refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y 100 with the top row showing and up at y 200 gives 100 > 80, so
			// onRefresh runs.
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing && listener != null) {
				refreshing = true;
				header.setVisibility(View.VISIBLE);
				listener.onRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Pull-down refresh only, with no load-more footer. */
	public void enablePullToRefresh() {
		onLoadFinish(false, false);
	}

	/** Ends a refresh or a load. */
	public void onRefreshFinish() {
		refreshing = false;
		header.setVisibility(View.GONE);
		// A load still pending is closed as well, and the footer goes back to its load-more or
		// no-more text according to loadMoreEnabled.
		if (loading) {
			loading = false;
			footer.setText(loadMoreEnabled ? "加载更多" : "没有更多了");
		}
	}

	/** Ends a load; hasMore keeps load-more on, and the footer says whether more is coming. */
	public void onLoadFinish(boolean hasMore) {
		onLoadFinish(hasMore, true);
	}

	/** As onLoadFinish(boolean); showFooter false hides the footer altogether. */
	public void onLoadFinish(boolean hasMore, boolean showFooter) {
		loading = false;
		loadMoreEnabled = hasMore;
		footer.setText(hasMore ? "加载更多" : "没有更多了");
		footer.setVisibility(showFooter ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		if (loadMoreEnabled && !loading && !refreshing && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMoreData();
		}
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer itself.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
