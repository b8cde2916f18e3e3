/*
 * A full-size, centre-fitted image view that loads its picture from a URL through the shared
 * ImageDownloaderCrossFade instance. That instance receives this view so it can deliver the bitmap
 * back through one of the setBitmapToImageView methods.
 */
package com.android.services.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.services.ImageDownloaderCrossFade;

public class CrossFadeImageView extends ImageView
{
	private String mUrl = null;
	private Boolean isDiscCacheEnabled = true;
	public CrossFadeImageView(Context context) 
	{
		super(context);
		init(context);
	}

	public CrossFadeImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	private void init(final Context context) 
	{
		// Both constructors set fill-parent LinearLayout parameters, so the view takes its
		// parent's full size unless the parent replaces them.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(layoutParams);
		setScaleType( ScaleType.FIT_CENTER );
	}
	
	public Boolean isDiscCacheEnabled()
	{
		return isDiscCacheEnabled;
	}
	
	public void setDiscCacheEnabled(Boolean isDiscCacheEnalbled)
	{
		this.isDiscCacheEnabled = isDiscCacheEnalbled;
	}
	
	public void setBitmapToImageView(Bitmap bmp, Boolean fromCache)
	{
		if (fromCache)
			setImageBitmap(bmp);
		else
			setImageBitmap(bmp);
	}
	
	public void bindImage(String url)
	{
		this.mUrl = url;
		// Clearing the current bitmap first keeps the previously bound picture from showing while
		// the new URL loads.
		setImageBitmap(null);
		
		ImageDownloaderCrossFade.getInstance().loadBitmap(mUrl, this);
	}
	
	public void setBitmapToImageView(Bitmap bmp)
	{
		setImageBitmap(bmp);
	}
}
