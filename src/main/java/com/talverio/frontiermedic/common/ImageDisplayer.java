package com.talverio.frontiermedic.common;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/** Shows a loaded avatar as a circle. */
public class ImageDisplayer extends CircleBitmapDisplayer {
}
