/*
 * Provides a full-screen image viewer: it reads a list of image URLs and a start index from the
 * Intent, pages through them as PhotoViews filled by ImageLoader, and keeps an "n/total" label in
 * sync. Optional extras turn on a caption and a countdown that closes the screen. The Timer fires
 * on its own thread and posts each tick through runOnUiThread, because only the UI thread may
 * touch the views. onDestroy cancels the timer.
 */
package com.talverio.frontiermedic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.module.im.PhotoView;
import com.talverio.frontiermedic.views.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TouchImageActivity extends BaseActivity implements View.OnClickListener{
	private MyViewPager pager;
	private TextView pageText,timeText,contentText;
	private List<String> images;
	private DisplayImageOptions options;

	private Boolean timeShow,contentShow;
	
	
	
	/**
	 * recLen is displayed and then decremented each tick. With a first tick at 1 s and a 1 s
	 * period, tick k shows 31-k, so "00:00" appears at 31 s, and at 32 s recLen is -1 and the
	 * screen finishes.
	 */
	private int recLen =30;
	Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    if(recLen < 0){
                        timer.cancel();
                        finish();
                    }else{
                    	
                    	// Values under 10 get an extra zero, so 9 shows as "剩余00:09秒".
                    	if(recLen<10){
                    		timeText.setText("剩余00:0"+recLen+"秒");
                            recLen--;
                    	}else{
                    		timeText.setText("剩余00:"+recLen+"秒");
                            recLen--;
                    	}
                        
                    }
                }
            });
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_big_pic);
		ImageView back = (ImageView) findViewById(R.id.see_big_pic_back);
		back.setOnClickListener(this);
		pager = (MyViewPager) findViewById(R.id.see_big_pic_viewpager);
		pageText = (TextView) findViewById(R.id.see_big_pic_text);
		timeText = (TextView) findViewById(R.id.see_big_pic_time_text);
		contentText = (TextView) findViewById(R.id.see_big_pic_content_text);
		
		// The "images" extra must be present, because the label below and getCount both call
		// size() on it.
		images=(List<String>) getIntent().getSerializableExtra("images");
		int position = getIntent().getIntExtra("position", 0);
		timeShow = getIntent().getBooleanExtra("timeShow", false);
		contentShow = getIntent().getBooleanExtra("contentShow", false);
		if(contentShow){
			contentText.setVisibility(View.VISIBLE);
			String text = getIntent().getStringExtra("content");
			if(!TextUtils.isEmpty(text)){
				contentText.setText(text);
			}
		}else{
			contentText.setVisibility(View.GONE);
		}
		

		
		if(timeShow){
			timeText.setVisibility(View.VISIBLE);
			// The first run comes after 1000 ms and then every 1000 ms. The Timer's thread exists
			// from construction, so it is cancelled in onDestroy even when the countdown is
			// hidden.
			timer.schedule(timerTask, 1000, 1000);
		}else{
			timeText.setVisibility(View.GONE);
		}
		
		// "position" defaults to 0, and the label is 1-based: index 2 of 5 images shows "3/5".
		pager.setAdapter(new ImageAdapter(images));
		pager.setCurrentItem(position);
		pageText.setText((position + 1) + "/" + images.size());
		pager.setOnPageChangeListener(new MyPageChangeListener());

		DisplayImageOptions.Builder buider = new DisplayImageOptions.Builder();
		// Caching in memory and on disk lets a page rebuilt after destroyItem reload from the
		// cache instead of fetching the URL again.
		buider.cacheInMemory(true);
		buider.cacheOnDisc(true);
		options = buider.build();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further tick from calling finish or setting text on views of a
		// destroyed activity.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_big_pic_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each page is a new PhotoView that is added to the container and returned as its own key.
	 * getCount reads the outer images field rather than list, and onCreate passes that same list
	 * in.
	 */
	public class ImageAdapter extends PagerAdapter {
		private List<String> list;

		public ImageAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			String url = list.get(position);
			PhotoView view = null;
			if (url != null) {
				view = new PhotoView(container.getContext());
				// ImageLoader fills the view asynchronously, so the page appears before its bitmap
				// does.
				ImageLoader.getInstance().displayImage(url, view, options);
			}
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key and the page view are the same object, because instantiateItem returns
			// the view.
			return view == object;
		}

		@Override
		public int getCount() {
			return images.size();
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			pageText.setText((position + 1) + "/" + images.size());
		}
	}
}
