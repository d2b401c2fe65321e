/*
 * List adapter that renders ContactsScreen.finalcontactlistwithsorting, turning each string into
 * either a section header row or a contact row, chosen by marker substrings. getItem and getItemId
 * both return the position itself.
 */
package com.Talriza.Screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Talriza.R;

public class ContactAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	ContactsScreen context;

	public ContactAdapter(ContactsScreen c) {
		context=c;
		mInflater	=LayoutInflater.from(context);
	}

	public int getCount() {

		return context.finalcontactlistwithsorting.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Inflates a new row on every call and ignores convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		LinearLayout li= null;
		

		// "--" is tested first, so a string containing both markers becomes a letter header; for
		// "A--" the header shows "A".
		if (context.finalcontactlistwithsorting.get(position).contains("--")) {
			li = (LinearLayout) mInflater.inflate(R.layout.contactlistitemtitle, null);
			TextView tv = (TextView) li.findViewById(R.id.titlebar_text);
			tv.setText(new StringBuilder().append(context.finalcontactlistwithsorting.get(position).charAt(0)).toString());
			li.setTag("CONTACT_ALPHABET");
		} 
		else if(context.finalcontactlistwithsorting.get(position).contains("@++**"))
		{
			li = (LinearLayout) mInflater.inflate(R.layout.contactlistitemtitle, null);
			TextView tv = (TextView) li.findViewById(R.id.titlebar_text);
			tv.setText("");
			li.setTag("CONTACT_ALPHABET");
		}
		else {
			// Any other entry is a contact row that shows the whole string unchanged.
			li = (LinearLayout) mInflater.inflate(R.layout.contactlistitemcontent, null);
			TextView tv = (TextView) li.findViewById(R.id.contact_listitemcontent);
			tv.setText(context.finalcontactlistwithsorting.get(position));
		}

		return li;
	}

}
