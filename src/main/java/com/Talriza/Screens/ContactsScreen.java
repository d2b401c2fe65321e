/*
 * Loads every named phone contact sorted by name, then builds one flat list in
 * finalcontactlistwithsorting. In that list, names not starting with a letter come first under an
 * "@++**" marker row, and the rest are grouped under "X--" rows, one per first letter. The grouped
 * list is shown through ContactAdapter. The search button filters that list by substring, leaves
 * out marker rows and swaps in a plain ArrayAdapter; the back key then restores the grouped view.
 * Tapping a name looks up its contact id by display name, copies its email addresses into
 * AddMembers.emailAddress, and closes the screen if any address has been collected.
 */
package com.Talriza.Screens;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.R;

import java.util.ArrayList;

/*
 * A Activity subclass that identifies the list of contacts from Phone and does search for contacts based on the keyword entered. While clicking the particular contact, it adds the contact's email addresses to AddMembers.
 */
public class ContactsScreen extends BaseScreen implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button searchbtn;
	private ArrayList<String> contactList;
	private ArrayAdapter<String> searchAdapter = null;
	/**
	 * Collects addresses across taps and is not cleared here; onItemClick only checks whether it
	 * is empty to choose between a toast and finishing.
	 */
	private ArrayList<String> emailAddress;
	/**
	 * Holds the rows matching the last search; the search adapter is bound to this same list, so
	 * clearing it empties what that adapter shows.
	 */
	private ArrayList<String> searchResult;
	private ArrayList<String> contactListSortingOnlyAlpha;
	private ArrayList<String> contactListSortingOnlyNumeric;
	private ArrayList<String> contactListSortingAlphawithsymbol;
	/**
	 * Mixed list of marker rows ("@++**", "A--", …) and contact names; search scans it and skips
	 * the marker rows by their text.
	 */
	public ArrayList<String> finalcontactlistwithsorting;
	private Cursor cursor;
	private EditText searchedt;
	private ImageView cancelbtn;
	private TextView nomatchfound;
	/**
	 * True once a search has been run, so the back key restores the grouped list instead of
	 * leaving the screen.
	 */
	boolean isSearchbtnClicked;
	char ch;
	private ListView listview;

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contactscreen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.talriza_customtitle);

		TextView customTitle = (TextView) findViewById(R.id.titlebar_text);
		customTitle.setText("All Contacts");
		customTitle.setTextSize(18);
		customTitle.setTypeface(Typeface.SERIF);
		nomatchfound = (TextView) findViewById(R.id.nomatchfoundtext);
		isSearchbtnClicked = false;
		cancelbtn = (ImageView) findViewById(R.id.contactscreen_cancelbutton);
		cancelbtn.setOnClickListener(this);
		contactList = new ArrayList<String>();
		contactListSortingOnlyAlpha = new ArrayList<String>();
		emailAddress = new ArrayList<String>();
		searchResult = new ArrayList<String>();
		contactListSortingOnlyNumeric = new ArrayList<String>();
		contactListSortingAlphawithsymbol = new ArrayList<String>();
		finalcontactlistwithsorting = new ArrayList<String>();
		finalcontactlistwithsorting.clear();
		searchedt = (EditText) findViewById(R.id.realname);
		searchbtn = (Button) findViewById(R.id.searchButton);
		searchbtn.setOnClickListener(this);

		// ContentProvider to yield the list of contacts from phone
		cursor = getContentResolver().query(Contacts.People.CONTENT_URI,
				new String[] { Contacts.People._ID, "display_name" }, null, null,
				"UPPER(display_name) ASC");
		startManagingCursor(cursor);
		// Rows arrive sorted by display name ignoring case, so the grouping below only needs to
		// compare each name's first letter with the current header letter.
		// A contact without a name, such as a number alone, is left out.
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("display_name"));
			if (name != null && name.length() > 0)
				contactList.add(name);
		}
		cursor.close();

		// Grouping the contact list under alphabet headers ("X--")
		if (contactList.size() > 0) {
			// The value "0" is only a placeholder; every loop pass overwrites it before use.
			String headerLetter = "0";
			int i;
			for (i = 0; i < contactList.size(); i++) {
				// Taking the first character is safe because empty names were skipped; for example
				// "alice" yields "A" (a letter) and "2pac" yields "2" (not a letter).
				headerLetter = contactList.get(i).substring(0, 1).toUpperCase();
				final char firstChar = headerLetter.charAt(0);
				if (Character.isLetter(firstChar)) {
					contactListSortingOnlyAlpha.add(contactList.get(i));
				} else {
					contactListSortingOnlyNumeric.add(contactList.get(i));
				}
			}
			// Starts a new "X--" row whenever the first letter differs from the previous header;
			// for example ["Adam","anna","Bob"] gives "A--","Adam","anna","B--","Bob", because the
			// case-ignoring sort keeps "Adam" and "anna" adjacent.
			for (i = 0; i < contactListSortingOnlyAlpha.size(); i++) {
				if (i == 0) {
					headerLetter = contactListSortingOnlyAlpha.get(i).substring(0, 1)
							.toUpperCase();
					contactListSortingAlphawithsymbol.add(headerLetter + "--");
					contactListSortingAlphawithsymbol
							.add(contactListSortingOnlyAlpha.get(i));
				} else {
					// headerLetter holds the letter of the last header written.
					if (contactListSortingOnlyAlpha.get(i).substring(0, 1)
							.toUpperCase().equalsIgnoreCase(headerLetter)) {
						contactListSortingAlphawithsymbol
								.add(contactListSortingOnlyAlpha.get(i));
					} else {
						headerLetter = contactListSortingOnlyAlpha.get(i).substring(0, 1)
								.toUpperCase();
						contactListSortingAlphawithsymbol.add(headerLetter + "--");
						contactListSortingAlphawithsymbol
								.add(contactListSortingOnlyAlpha.get(i));
					}
				}
			}
		}

		// Contacts not starting with a letter come first, under the "@++**" header.
		int c;
		// The "@++**" row is written once, just before the first non-letter name, and only if such
		// names exist.
		if (contactListSortingOnlyNumeric.size() != 0) {
			for (c = 0; c < contactListSortingOnlyNumeric.size(); c++) {
				if (c == 0)
					finalcontactlistwithsorting.add("@++**");
				finalcontactlistwithsorting.add(contactListSortingOnlyNumeric
						.get(c));
			}
		}

		// Letter groups are appended after the non-letter block, so they always follow it.
		if (contactListSortingAlphawithsymbol.size() != 0) {
			for (c = 0; c < contactListSortingAlphawithsymbol.size(); c++)
				finalcontactlistwithsorting.add(contactListSortingAlphawithsymbol
						.get(c));
		}

		listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(new ContactAdapter(ContactsScreen.this));
		listview.setOnItemClickListener(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.searchButton) {

			// Results of an earlier search are cleared and the adapter that shows them is notified
			// before the new search fills the same list.
			if (searchAdapter != null) {
				searchResult.clear();
				searchAdapter.notifyDataSetChanged();
			}

			// Hide the keyboard while entering search keyword
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(searchedt.getWindowToken(), 0);
			isSearchbtnClicked = true;
			// Both the keyword and each row are lowercased, so matching ignores case. An empty
			// keyword changes nothing on screen, although the search flag is still set.
			String keyword = searchedt.getText().toString().trim()
					.toLowerCase();

			// Search with the keyword entered
			if (keyword.length() > 0) {
				for (int i = 0; i < finalcontactlistwithsorting
						.size(); i++) {
					if (finalcontactlistwithsorting.get(i).toLowerCase()
							.contains(keyword)) {
						// Marker rows are skipped by their text; for keyword "a", the row "A--"
						// matches the substring but is dropped here. A real name containing "--"
						// would be dropped the same way.
						if (!finalcontactlistwithsorting.get(i).contains("--")
								&& !finalcontactlistwithsorting.get(i).contains(
										"@++**")) {
							searchResult.add(finalcontactlistwithsorting.get(i));
							if (searchAdapter != null) {
								searchAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				// A new ArrayAdapter is made for each successful search; when nothing matches, the
				// list is hidden and the no-match text is shown instead.
				if (searchResult.size() > 0) {
					searchAdapter = new ArrayAdapter<String>(
							ContactsScreen.this, R.layout.contactlistitemcontent,
							R.id.contact_listitemcontent, searchResult);
					listview.setAdapter(searchAdapter);
					listview.setVisibility(View.VISIBLE);
					nomatchfound.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					nomatchfound.setVisibility(View.VISIBLE);
				}
			}
		} else if (v.getId() == R.id.contactscreen_cancelbutton) {
			finish();
		}
	}

	/**
	 * Back always clears the search box. After a search, it rebuilds the grouped adapter and
	 * consumes the key; otherwise the default back handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			searchedt.setText("");
			if (isSearchbtnClicked) {
				nomatchfound.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(new ContactAdapter(ContactsScreen.this));

				isSearchbtnClicked = false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
		String name;
		String tag = "";
		if (v.getTag() != null) {
			tag = v.getTag().toString();
		}
		// Rows tagged "CONTACT_ALPHABET" are header rows and do nothing when tapped.
		if (tag.equalsIgnoreCase("CONTACT_ALPHABET")) {
		} else {
			// Finds Email Address based on contact names
			name = (String) ((TextView) v
					.findViewById(R.id.contact_listitemcontent)).getText();

			// The lookup is by display name, so when two contacts share a name, the id of the
			// first row returned is used.
			Cursor idCursor = getContentResolver().query(Contacts.People.CONTENT_URI,
					null, "display_name=?", new String[] { name }, null);
			startManagingCursor(idCursor);
			// A contact renamed or deleted meanwhile is no longer found.
			if (!idCursor.moveToFirst()) {
				idCursor.close();
				return;
			}
			String id = idCursor.getString(idCursor
					.getColumnIndex(Contacts.People._ID));
			idCursor.close();

			// Reads every email entry stored for that person id.
			Cursor emailCur = getContentResolver().query(
					Contacts.ContactMethods.CONTENT_EMAIL_URI, null,
					Contacts.ContactMethods.PERSON_ID + " = ?",
					new String[] { id }, null);
			startManagingCursor(emailCur);
			while (emailCur.moveToNext()) {
				emailAddress.add(emailCur.getString(emailCur
						.getColumnIndex(Contacts.ContactMethods.DATA)));
				// Each address also goes into the static AddMembers.emailAddress list, where the
				// AddMembers screen can read it after this screen finishes.
				AddMembers.emailAddress.add(emailCur.getString(emailCur
						.getColumnIndex(Contacts.ContactMethods.DATA)));

			}
			emailCur.close();
			// A toast is shown and the screen stays open only while no address has been collected
			// in this screen's lifetime.
			if (emailAddress.size() == 0) {
				final Toast toast = Toast.makeText(ContactsScreen.this,
						"No email address for this contact",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				finish();
			}

		}
	}
}
