package com.Talriza.DataBinder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Talriza.R;

public class IntroductionAdapter extends BaseAdapter
{

	private Context	   context;

	public boolean	   isSliding		= false;

	/**
	 * Three slides; getCount follows this length.
	 */
	private int[]	   data			= { R.drawable.share_publicly,
			R.drawable.share_anything, R.drawable.stay_connected };

	/**
	 * Only the first three slots are filled, one per entry in data.
	 */
	public ImageView[]	imageViews	= new ImageView[4];

	public IntroductionAdapter(Context context)
	{
		this.context = context;

		// Created up front because setInAnimation and setOutAnimation use imageViews directly and
		// need the views to exist.
		createImageView(0);
		createImageView(1);
		createImageView(2);
	}

	/**
	 * Applying in Animation to the ImageView
	 * 
	 * @param position
	 */
	public void setInAnimation(int position)
	{
		// create the animation
		Animation animation = AnimationUtils.loadAnimation(context,
		                                                   R.anim.push_left_in);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			public void onAnimationStart(Animation animation)
			{
				// isSliding is true only while an in-animation runs; the out-animation never
				// changes it.
				isSliding = true;
			}

			
			public void onAnimationRepeat(Animation animation)
			{
			}

			/**
			 * Animation has been completed
			 */
			
			public void onAnimationEnd(Animation animation)
			{
				isSliding = false;
			}
		});

		// apply the animation
		imageViews[position].startAnimation(animation);
	}

	/**
	 * Applying out Animation to the ImageView
	 * 
	 * @param position
	 */
	public void setOutAnimation(int position)
	{
		Animation animation = AnimationUtils.loadAnimation(context,
		                                                   R.anim.push_left_out);
		imageViews[position].startAnimation(animation);
	}

	/**
	 * Number of the images in the drawable present in the Gallery view
	 */
	public int getCount()
	{
		return data != null ? data.length : 0;
	}

	/**
	 * Method to create new imageviews
	 * 
	 * @param position
	 */
	private void createImageView(int position)
	{
		// Each view is built once and kept for the adapter's lifetime.
		if (imageViews[position] == null)
		{
			imageViews[position] = new ImageView(this.context);
			imageViews[position].setLayoutParams(new Gallery.LayoutParams(
			                                       Gallery.LayoutParams.FILL_PARENT,
			                                       Gallery.LayoutParams.WRAP_CONTENT));
			imageViews[position].setImageResource(data[position]);
		}
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 */
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored: each position always returns its own cached view.
		createImageView(position);
		return imageViews[position];
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 */
	
	public Object getItem(int position)
	{
		return position;
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 */
	
	public long getItemId(int position)
	{
		return position;
	}
}
