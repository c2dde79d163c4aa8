// Stand-in for snowdream's SmartImageView (not served here): an ImageView that loads its URL
// through Universal Image Loader, showing the fallback resource, when one is given, if that fails.
package com.github.snowdream.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, Integer fallbackResource) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		if (fallbackResource != null) {
			options.showImageOnFail(fallbackResource);
		}
		ImageLoader.getInstance().displayImage(url, this, options.build());
	}
}
