/*
 * Groups a named collection of ImageItem entries together with a count field.
 */
package com.talverio.frontiermedic.module.album;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
