/*
 * Drives a one-group expandable list of photo quality choices whose child position is the stored
 * value: High 0, Medium 1, Low 2. The constructor reads iPhotoQuality from the photovideoquality
 * table to pick the checked radio. On small screens before ECLAIR_MR1 it forces Low and writes 2
 * back. A click parses the row's tag, saves it to the same table and calls notifyDataSetChanged,
 * so getChildView redraws every radio from checkedPosition.
 */
package com.Talriza.ViewBinder;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.UserProfileScreen;

import java.util.Hashtable;
import java.util.List;

public class TalrizaExpandablePhotoListAdapter extends BaseExpandableListAdapter
        implements
            View.OnClickListener {

    private String[]   groups   = {"People Names"};
    private String[][] children = {{"High (Full)", "Medium (1000px)",
            "Low (500px)"}};
    UserProfileScreen  mContext = null;
    private int minimumHeight = 0;
	int checkedPosition =  0;
	private boolean lowerEndDevice = false;

    public TalrizaExpandablePhotoListAdapter(UserProfileScreen context) {

        mContext = context;
    	 GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(mContext, "Talriza");
    	  Hashtable<String,List<String>> data = GlobalDataSource.getInstance().databaseControl.select("SELECT  iPhotoQuality FROM " + "photovideoquality"); 
    		// Only the first row's value is used; a stored "1" checks Medium, and an empty result
    		// leaves High checked.
    		if(data.get("iPhotoQuality").size() > 0){
    			checkedPosition = Integer.parseInt(data.get("iPhotoQuality").get(0));
    		}else{
    			checkedPosition = 0; 
    		}
    		
    		DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // All three conditions must hold: a 320x480 screen on a level below ECLAIR_MR1
            // qualifies, while 480x800 on the same level does not.
            if(displayMetrics.widthPixels <= 320 && displayMetrics.heightPixels <= 480 && Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1){
            	lowerEndDevice = true;
            	GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(mContext, "Talriza");
            	// The checked radio follows the database to Low.
            	DatabaseControl.db.execSQL("UPDATE "+ "photovideoquality"+"  SET iPhotoQuality = '2' ");
            	checkedPosition = 2;
            }else
            	lowerEndDevice = false;
            	
    }

    public Object getChild(int groupPosition, int childPosition) {

        return children[groupPosition][childPosition];
    }

    public long getChildId(int groupPosition, int childPosition) {

        // The child position doubles as its id; since children is a fixed array, the ids stay
        // stable, matching hasStableIds.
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
    	ChildViewHolder mHolder = new ChildViewHolder();
    	// Each call inflates a fresh row instead of reusing convertView, so the tag, listener and
    	// radio state are all set from scratch.
    	View childView = View.inflate(mContext,R.layout.child_exp_list, null);
    	

    	mHolder.childText = (TextView) childView.findViewById(R.id.explist_textviewPhoto);
    	mHolder.childText.setText(children[groupPosition][childPosition]);
    	mHolder.radiobutton = (RadioButton) childView.findViewById(R.id.explist_radio2);
    		
    	// The tag carries the child position, which onClick parses back as the chosen quality.
    	childView.setTag(childPosition);
    	childView.setOnClickListener(this);
       
    	// Exactly one radio is checked across the group, the one whose position equals
    	// checkedPosition.
    	if (checkedPosition == childPosition)
    		mHolder.radiobutton.setChecked(true);
    	else
    		mHolder.radiobutton.setChecked(false);

    	// Only the last child gets the cell_bottom background.
    	if(isLastChild){
	      mHolder.mRelativeLayout=(RelativeLayout)childView.findViewById(R.id.childExpLayout);
	      mHolder.mRelativeLayout.setBackgroundResource(R.drawable.cell_bottom);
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
    	View groupView = View.inflate(mContext,R.layout.parent_exp_list, null);
    	ParentViewHolder mHolder = new ParentViewHolder();
    	mHolder.parentTitleText = (TextView) groupView.findViewById(R.id.parentTitleText);
    	// The title is set here in code rather than taken from groups.
    	mHolder.parentTitleText.setText("Photo Quality");
        return groupView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    public boolean hasStableIds() {

        return true;
    }

	public void onClick(View v) {
		checkedPosition = Integer.parseInt(v.getTag().toString());
		// On a lower-end device a tap on High or Medium resets the choice to 2 and returns early,
		// so nothing is written or redrawn.
		if (lowerEndDevice == true && checkedPosition < 2) {
			checkedPosition = 2;
			Toast.makeText(mContext, "Not Supported",
					Toast.LENGTH_SHORT).show();
			return;
		}	
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(mContext, "Talriza");
		// The tag text is stored as is; tapping position 1 stores '1', which the constructor later
		// parses back to Medium.
		DatabaseControl.db.execSQL("UPDATE "+ "photovideoquality"+"  SET iPhotoQuality = '"+v.getTag()+"' ");
		notifyDataSetChanged();
		
	}
	
	static class ChildViewHolder {
		RadioButton radiobutton;
        TextView childText;
        RelativeLayout mRelativeLayout;
	}
	
	/**
	 * Package-visible so the video adapter can reuse it for its group row.
	 */
	static class ParentViewHolder {
        TextView parentTitleText;
	}
}
