package com.Talriza.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The introduction slideshow's Gallery, used from the mainscreen layout.
 */
public class CustomGallery extends Gallery
{
	public CustomGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
