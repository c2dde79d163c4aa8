package com.talverio.frontiermedic.module.ecg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A popup over the screen, at the bottom or in the centre, that shows one content view.
 */
public class BottomPopup {
	private final Dialog dialog;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;

	public BottomPopup(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Sets the content; a width of 0 fills the screen's width. */
	public void setView(View view, int width) {
		dialog.setContentView(view);
		this.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
	}

	public void show(View view, int width) {
		setView(view, width);
		dialog.show();
		dialog.getWindow().setLayout(this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPosition(int gravity, int animationStyle) {
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animationStyle);
	}

	public void show(int gravity, int animationStyle) {
		setPosition(gravity, animationStyle);
		dialog.show();
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
