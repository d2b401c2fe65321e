/*
 * Shows each entry of the NewPostScreen's mediaList as a row with a size, an image or video icon
 * and a numbered name. getView inflates a row or reuses one, refills its ViewHolder and calls
 * bindDataToView, which reads the entry map at that position. When the public isDelete flag is
 * true, each row shows a delete icon. The icon's tag is the entry map, and its clicks go to the
 * NewPostScreenController.
 */
package com.Talriza.DataBinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Talriza.R;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.ViewController.NewPostScreenController;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class AttachListDatabinder extends BaseAdapter
{

	private LayoutInflater			    mInflater;
	private NewPostScreen			    context					= null;
	private NewPostScreenController	mNewPostScreenController	= null;
	/**
	 * Read on each bind, so changing it affects a row only once that row is bound again.
	 */
	public boolean					        isDelete					= false;
	private DecimalFormat			    df						= new DecimalFormat("0.00");

	public AttachListDatabinder(NewPostScreen newPostScreen,
			NewPostScreenController controller)
	{
		mInflater = LayoutInflater.from(newPostScreen);
		this.mNewPostScreenController = controller;
		this.context = newPostScreen;
	}

	public int getCount()
	{
		// The row count is read live from the screen's mediaList.
		return context.mediaList.size();
	}

	/**
	 *  Get the data item associated with the specified position in the data set.
	 */
	
	public Object getItem(int position)
	{
		// Returns the position itself rather than the entry map.
		return position;
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 */
	
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 */
	public View getView(final int position, View convertView,
			final ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.listitemattach, null);
			holder = new ViewHolder();
			initialiseViews(position, holder, convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			// Views are looked up again even for a reused row, so the tag holder is always
			// refilled.
			initialiseViews(position, holder, convertView);
		}
		bindDataToView(position, holder);
		return convertView;
	}

	/**
	 * Intializing Views List item
	 * 
	 * @param index
	 * @param holder
	 * @param view
	 */
	private void initialiseViews(final int index, ViewHolder holder, View view)
	{
		holder.name = (TextView) view.findViewById(R.id.attachList_name);
		holder.type = (ImageView) view.findViewById(R.id.attachList_type);
		holder.size = (TextView) view.findViewById(R.id.attachList_size);
		holder.delete = (ImageView) view.findViewById(R.id.attachList_delete);
	}

	/**
	 * binding data to the views
	 * 
	 * @param index
	 * @param holder
	 */
	private void bindDataToView(final int index, ViewHolder holder)
	{
		// Any failure here, such as a missing type entry, is swallowed and leaves the row with
		// whatever it showed before.
		try
		{
			HashMap data = context.mediaList.get(index);
			float size = 0.0f;
			try
			{
				// The size entry is taken as bytes and turned into KB. If it is missing or not a
				// number, the length of the file at the url entry is used instead.
				size = Float.parseFloat(data.get("size").toString()) / 1024;
			}
			catch (Exception e)
			{
				File file = new File(data.get("url").toString());
				size = size + (file.length() / 1024f);
			}

			// size is in KB, so anything up to 1 MB shows as KB, e.g. 5000 KB prints "4.88 MB".
			if (size <= 1024)
			{
				holder.size.setText(df.format(size) + " KB");
			}
			else
			{
				holder.size.setText(df.format(size / 1024) + " MB");
			}

			// Names come from the row position, not the file. Position 0 gives Img_001.jpg, 9
			// gives Img_010.jpg and 99 gives Img_100.jpg, and videos are padded the same way.
			if (data.get("type").toString().equalsIgnoreCase("image"))
			{
				holder.type.setImageResource(R.drawable.icon_camera);
				if (index < 9)
				{
					holder.name.setText("Img_00" + (index + 1) + ".jpg");
				}
				else
				{
					if (index < 99)
						holder.name.setText("Img_0" + (index + 1) + ".jpg");
					else
						holder.name.setText("Img_" + (index + 1) + ".jpg");
				}
			}
			else
			{
				holder.type.setImageResource(R.drawable.icon_video);
				if (index < 9)
				{
					holder.name.setText("Video_00" + (index + 1) + ".3gp");
				}
				else
				{
					if (index < 99)
						holder.name.setText("Video_0" + (index + 1) + ".3gp");
					else
						holder.name.setText("Video_" + (index + 1) + ".3gp");
				}
			}

			// Hidden icons also get their tag cleared, so a recycled row keeps no earlier entry.
			if (isDelete)
			{
				holder.delete.setTag(data);
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(mNewPostScreenController);
			}
			else
			{
				holder.delete.setTag(null);
				holder.delete.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
		}

	}

	class ViewHolder
	{
		TextView name;
		ImageView type;
		TextView size;
		ImageView delete;
	}
}
