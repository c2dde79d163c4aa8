/*
 * Describes one picture by id, thumbnail path, full path, remote url and selection flag, and can
 * hold a decoded Bitmap. The class is Serializable.
 */
package com.talverio.frontiermedic.module.album;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	/**
	 * Marked transient so serialization skips the Bitmap; a deserialized copy has a null bitmap
	 * while the path and url fields survive.
	 */
	public transient Bitmap bitmap;
	public String url;

	public ImageItem() {
	}

	public ImageItem(String imagePath, Bitmap bitmap) {
		this.imagePath = imagePath;
		this.bitmap = bitmap;
	}

	public String getPath() {
		return imagePath;
	}

	public void setPath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
