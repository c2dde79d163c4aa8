/*
 * Reads line and tag spacing from the TagCloudLayout styled attributes once, in the constructor,
 * and exposes them through getters.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.talverio.frontiermedic.R;

/**
 * Represents the attributes of {@link TagCloudLayout}
 */
public class TagCloudConfiguration {
    private int lineSpacing;
    private int tagSpacing;

    public TagCloudConfiguration(Context context, AttributeSet attrs) {
        // The defaults of 5 and 10 are raw pixels and apply when attrs lack the attribute;
        // recycling in finally releases the TypedArray even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLayout);
        try {
            lineSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_lineSpacing, 5);
            tagSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_tagSpacing, 10);
        } finally {
            a.recycle();
        }
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getTagSpacing() {
        return tagSpacing;
    }
}
