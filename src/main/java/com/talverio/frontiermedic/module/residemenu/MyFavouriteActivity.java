/*
 * Shows the favourites layout without a title bar and closes when its left arrow is tapped.
 * onCreate makes this activity the arrow's click listener, and onClick finishes the activity for
 * that view only.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;

public class MyFavouriteActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView leftArrow;
	private Context context;

	@Override
	public void onClick(View v) {
       int viewId = v.getId();
       
       switch (viewId) {
       case R.id.my_favourite_left_arrow:
           finish();
           break;
       default:
           break;
       }
       
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.my_favourite_layout);
        
        context = this;
        leftArrow = (ImageView) this.findViewById(R.id.my_favourite_left_arrow);
        leftArrow.setOnClickListener(this);
	}
}
