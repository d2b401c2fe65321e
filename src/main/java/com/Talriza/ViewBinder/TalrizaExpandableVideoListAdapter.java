/*
 * Drives a one-group expandable list of video quality choices, where child position is the stored
 * value: High 0, Low 1. The constructor reads iVideoQuality from the photovideoquality table to
 * set the checked radio, defaulting to Low. Tapping a row parses its tag, writes that value back
 * to the table and calls notifyDataSetChanged, so every row is redrawn with a single checked
 * radio. Unlike the photo adapter, no device check limits the choice.
 */
package com.Talriza.ViewBinder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.UserProfileScreen;

import java.util.Hashtable;
import java.util.List;

public class TalrizaExpandableVideoListAdapter extends
		BaseExpandableListAdapter implements View.OnClickListener {

	private String[] groups = { "People Names" };
	private String[][] children = { { "High", "Low"} };
	UserProfileScreen mContext = null;
	/**
	 * Defaults to 1, so Low is checked until the constructor reads a stored value.
	 */
	private int checkedPosition = 1;
	private int minimumHeight = 0;

	public TalrizaExpandableVideoListAdapter(UserProfileScreen context) {

		mContext = context;
		GlobalDataSource.getInstance().databaseControl = DatabaseControl
				.getInstance(mContext, "Talriza");
		Hashtable<String, List<String>> data = GlobalDataSource.getInstance().databaseControl
				.select("SELECT  iVideoQuality FROM " + "photovideoquality");
		// Only the first row's value is used; a stored "0" checks High, and an empty result keeps
		// Low.
		if (data.get("iVideoQuality").size() > 0) {
			checkedPosition = Integer.parseInt(data.get(
					"iVideoQuality").get(0));
		} else
			checkedPosition = 1;
	}

	public Object getChild(int groupPosition, int childPosition) {

		return children[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {

		return children[groupPosition].length;
	}

	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 64);

		TextView textView = new TextView(mContext);
		textView.setLayoutParams(lp);
		return textView;
	}

	public ImageView getParentGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 64);

		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(lp);
		imageView.setImageResource(android.R.drawable.btn_dropdown);
		return imageView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder mHolder = new ViewHolder();
		// A new row is inflated on every call, so its tag, listener and radio state never carry
		// over from a reused view.
		View childView = View.inflate(mContext, R.layout.child_exp_list, null);

		mHolder.childText = (TextView) childView
				.findViewById(R.id.explist_textviewPhoto);
		mHolder.childText.setText(children[groupPosition][childPosition]);
		mHolder.radiobutton = (RadioButton) childView
				.findViewById(R.id.explist_radio2);

		// The row's tag holds its child position, which onClick turns back into the stored
		// quality.
		childView.setTag(childPosition);
		childView.setOnClickListener(this);

		if (checkedPosition == childPosition)
			mHolder.radiobutton.setChecked(true);
		else
			mHolder.radiobutton.setChecked(false);

		// Only the last child gets the cell_bottom background.
		if (isLastChild) {
			mHolder.mRelativeLayout = (RelativeLayout) childView
					.findViewById(R.id.childExpLayout);
			mHolder.mRelativeLayout
					.setBackgroundResource(R.drawable.cell_bottom);
		}
		// Set the text for the TextView
		mHolder.childText.setText(children[groupPosition][childPosition]);
		return childView;
	}

	public Object getGroup(int groupPosition) {

		return groups[groupPosition];
	}

	public int getGroupCount() {

		return groups.length;
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View groupView = View.inflate(mContext, R.layout.parent_exp_list, null);
		// Uses the photo adapter's ParentViewHolder, since the group row has the same layout.
		TalrizaExpandablePhotoListAdapter.ParentViewHolder mHolder = new TalrizaExpandablePhotoListAdapter.ParentViewHolder();
		mHolder.parentTitleText = (TextView) groupView
				.findViewById(R.id.parentTitleText);
		mHolder.parentTitleText.setText("Video Quality");
		return groupView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	public boolean hasStableIds() {

		return true;
	}

	public void onClick(View v) {
		// Any tapped position is accepted here, with no lower-end device restriction.
		checkedPosition = Integer.parseInt(v.getTag().toString());
		GlobalDataSource.getInstance().databaseControl = DatabaseControl
				.getInstance(mContext, "Talriza");
		DatabaseControl.db
				.execSQL("UPDATE " + "photovideoquality"
						+ "  SET iVideoQuality = '" + v.getTag() + "' ");
		// The redraw moves the checked radio to the new checkedPosition.
		notifyDataSetChanged();

	}

	static class ViewHolder {
		RadioButton radiobutton;
		TextView childText;
 		RelativeLayout mRelativeLayout;
	}

}
