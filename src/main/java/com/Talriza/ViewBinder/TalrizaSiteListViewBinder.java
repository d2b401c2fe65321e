/*
 * Binds the site-list rows: the title view is hidden when the name is blank, and iPrivate drives
 * both the lock icon and its label. "0" shows the lock with "Password Protected", "2" hides it
 * with "Anyone can post", and any other value hides it with an empty label.
 */
package com.Talriza.ViewBinder;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.Talriza.R;

public class TalrizaSiteListViewBinder implements SimpleCursorAdapter.ViewBinder {

	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (view.getId() == R.id.siteListItem_siteTitle) {
			String siteName = cursor.getString(cursor.getColumnIndex("vName"));
			// A name that is only whitespace collapses the title view.
			if (siteName.trim().length() == 0)
				view.setVisibility(View.GONE);
			else{
				((TextView) view).setText(siteName);
				view.setVisibility(View.VISIBLE);
			}
			return true;
		}
		else if (view.getId() == R.id.siteListitem_siteLock) {
			String lockStatus = cursor.getString(cursor.getColumnIndex("iPrivate"));
			// In this list "0" shows the lock icon.
			if (lockStatus.trim().equalsIgnoreCase("0")) {
				view.setVisibility(View.VISIBLE);
			}
			else
				view.setVisibility(View.GONE);
			return true;
		}
		else if (view.getId() == R.id.siteListItem_passwordProtected) {
			String lockStatus = cursor.getString(cursor.getColumnIndex("iPrivate"));
			if (lockStatus.trim().equalsIgnoreCase("0")) {
				((TextView) view).setText("Password Protected");
			}
			else if (lockStatus.trim().equalsIgnoreCase("2")) {
				((TextView) view).setText("Anyone can post");
			}
			else
				((TextView) view).setText("");
			return true;
		}
		// Any other view is left to the adapter's default binding.
		return false;
	}

}
