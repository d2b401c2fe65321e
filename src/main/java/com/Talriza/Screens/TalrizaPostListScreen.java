/*
 * Shows the posts of one site or group, picked by an iSiteId taken from the launching intent or
 * else from GlobalDataSource, and closes at once when neither gives one. onCreate reads the site's
 * isGroup flag, sets the shared title and builds the list controller, which handles item taps and
 * the new-post button. onResume and the edit and done menu items ask that controller to refresh.
 * The options menu depends on the sites, externals, posts and tempposts tables, so it changes with
 * group or site, linked externals, registration state, stored posts and edit mode. Child screens
 * are opened through the parent TabGroupActivity, so this screen must run inside one.
 */
package com.Talriza.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewController.TalrizaPostListController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class TalrizaPostListScreen extends BaseScreen {

	/**
	 * Set by the edit and done menu items and reset to false on every resume; onPrepareOptionsMenu
	 * reads it to choose between the edit and done items.
	 */
	public boolean									isEditMode							= false;

	/**
	 * Set in onCreate from the sites row: "0" gives false and any other value gives true. It
	 * chooses the share and member menu items and the name of the share event.
	 */
	private boolean									isGroup								= false;

	// this id is used to filter the tempposts table and to display posts
	public String									iSiteId								= null;

	public int										iPostCount							= 0;

	private String									reviewAppMessage					= "Your love makes us work harder! Review this app!";

	public AlertDialog								alert;

	public ListView									listview;

	private TalrizaPostListController	mTalrizaPostListController;

	public TextView									postlist_noPostsTextView;

	public List<HashMap<String,String>>             postList                            = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Inflates the shared refresh menu and reveals items by state. A failure stops the reveal of
	 * later items, but the menu is still shown because true is returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.refresh, menu);
			if (isGroup)
			{
				menu.findItem(R.id.menu_share_group).setVisible(true);
				menu.findItem(R.id.menu_addMember).setVisible(true);
				menu.findItem(R.id.menu_viewMember).setVisible(true);
			}
			else
			{
				menu.findItem(R.id.menu_share_site).setVisible(true);
			}

			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(TalrizaPostListScreen.this, "Talriza");
			// quoted() turns the id into a SQL literal, e.g. 12 becomes '12', so the count covers
			// only this site's externals rows.
			String select_external = "SELECT iExternalId FROM externals WHERE iSiteId = " + quoted(iSiteId);
			int cnt = GlobalDataSource.getInstance().databaseControl.getTotalCount(select_external);
			if(cnt > 0){
				// The item at index 7 of the inflated menu appears only when the site has at least
				// one externals row. It is found by position, so reordering the menu resource
				// changes which item appears.
				menu.getItem(7).setVisible(true);
			}
			if (GlobalDataSource.getInstance().noAccRegistered)
			{
				// This item is also found by position (index 4) and shown only while no account is
				// registered; otherwise the logout item is shown instead.
				MenuItem mItemRegister = menu.getItem(4);
				mItemRegister.setVisible(true);
			}
			else
			{
				menu.findItem(R.id.menu_logout).setVisible(true);
			}
		}
		catch (Exception e)
		{
		}
		return true;
	}

	/**
	 * Runs before each menu display. It counts this site's posts plus its tempposts rows whose
	 * author text marks a failed upload; with 0 failed rows and 3 posts the count is 3, so an edit
	 * item is offered.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		try
		{

			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(TalrizaPostListScreen.this, "Talriza");

			// Only failed-upload rows count here; other tempposts rows of the site do not make the
			// edit item appear.
			Cursor tempposts_cursor = DatabaseControl.db.rawQuery("SELECT  rowid  FROM  tempposts WHERE vAuthor = 'Upload failed - tap to restart' AND iSiteId = ? ", new String[] { String.valueOf(iSiteId) });

			Cursor posts_cursor = DatabaseControl.db.rawQuery("SELECT  rowid  FROM  posts WHERE iSiteId = ? ", new String[] { String.valueOf(iSiteId) });

			MergeCursor cursor = new MergeCursor(new Cursor[] { tempposts_cursor, posts_cursor });
			int noofrows = cursor.getCount();
			if (noofrows != 0)
			{
				if (isEditMode)
				{
					menu.findItem(R.id.menu_editPost).setVisible(false);
					menu.findItem(R.id.menu_donePost).setVisible(true);
				}
				else
				{

					// listview stays null until init runs, and then the edit item's title and
					// visibility are left as they are.
					if (listview != null)
					{
						// With exactly one list row, the edit item is renamed to offer deleting
						// that post directly.
						if (listview.getCount() == 1)
						{
							menu.findItem(R.id.menu_editPost).setTitle("Delete Post");
							menu.findItem(R.id.menu_editPost).setVisible(true);
						}
						else
						{
							menu.findItem(R.id.menu_editPost).setVisible(true);
						}
					}
					menu.findItem(R.id.menu_donePost).setVisible(false);
				}

				// Closing the merge cursor closes both queries.
				cursor.close();
				// This early return skips super.onPrepareOptionsMenu; only the zero-row path below
				// reaches it.
				return true;
			}
			else
			{

				// With no rows there is nothing to edit, so both items stay hidden.
				menu.findItem(R.id.menu_editPost).setVisible(false);
				menu.findItem(R.id.menu_donePost).setVisible(false);
			}

			tempposts_cursor.close();
			posts_cursor.close();
			cursor.close();
		}
		catch (Exception e)
		{
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each case swallows its own failures, and super.onOptionsItemSelected is called for every
	 * item afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent mIntent = null;
		TabGroupActivity parentActivity;

		switch (item.getItemId())
		{
			case R.id.menu_share_site:
				shareSite();
				break;
			case R.id.menu_site_webview:

				try{
					Intent i = new Intent(TalrizaPostListScreen.this, WebScreen.class);
					GlobalDataSource.getInstance().databaseControl= DatabaseControl.getInstance(TalrizaPostListScreen.this, "Talriza");
					// Reads the url, name, privacy flag and secret for this site; select returns a
					// table mapping each column name to its list of values.
					String query="SELECT vUrl, vName, iPrivate, vSecret FROM sites WHERE iSiteId = "+quoted(iSiteId); 
					Hashtable<String,List<String>> siteurlht=GlobalDataSource.getInstance().databaseControl.select(query);
					if(siteurlht!=null){
						if(siteurlht.size()>0)
							if(siteurlht.get("vUrl").size()>0){
								//if privatesite append secret to url before loading
								if(siteurlht.get("iPrivate").get(0).equalsIgnoreCase("1")){
									// For example, a stored url U becomes U?secret=S&user_token=T,
									// where T is the current apiToken.
									i.putExtra("url",siteurlht.get("vUrl").get(0)+"?secret="+siteurlht.get("vSecret").get(0)
											+"&user_token="+GlobalDataSource.getInstance().apiToken);
								}else{
									i.putExtra("url",siteurlht.get("vUrl").get(0));
								}

								i.putExtra("title",siteurlht.get("vName").get(0));
								startActivity(i);

							}

					}
				}catch (Exception e) {
				}
				break;
			case R.id.menu_autopostSite:
				// The auto-post list is launched as a named child of the parent TabGroupActivity
				// and carries the site id.
				mIntent = new Intent(getParent(), TalrizaAutoPostListScreen.class);
				parentActivity = (TabGroupActivity) getParent();
				mIntent.putExtra("iSiteId", iSiteId);
				parentActivity.startChildActivity("TalrizaAutoPostDetailScreen", mIntent);
				break;
			case R.id.menu_editPost:
				// The flag is set before the refresh so that the rebuilt list and the next menu
				// preparation both see edit mode; done clears it the same way.
				isEditMode = true;
				if (mTalrizaPostListController != null)
				{
					mTalrizaPostListController.refreshPostList();
				}

				break;
			case R.id.menu_donePost:
				isEditMode = false;
				if (mTalrizaPostListController != null)
				{
					mTalrizaPostListController.refreshPostList();
				}
				break;
			case R.id.menu_share_group:
				shareSite();
				break;
			case R.id.menu_addMember:
				try
				{
					// The contacts query only checks that the device has any contact before
					// AddMembers opens; with none, a toast is shown instead.
					Cursor contactCursor = getContentResolver().query(Contacts.People.CONTENT_URI, new String[] { Contacts.People._ID, Contacts.People.DISPLAY_NAME }, null, null,
							"UPPER(" + Contacts.People.DISPLAY_NAME + ") ASC");
					startManagingCursor(contactCursor);
					if (contactCursor.getCount() == 0)
					{
						Toast.makeText(TalrizaPostListScreen.this, "No Contacts in device", Toast.LENGTH_SHORT).show();
					}
					else
					{
						mIntent = new Intent(TalrizaPostListScreen.this, AddMembers.class);
						parentActivity = (TabGroupActivity) getParent();
						mIntent.putExtra("iSiteId", iSiteId);
						parentActivity.startChildActivity("AddMemberScreen", mIntent);
					}
					contactCursor.close();
				}
				catch (Exception e)
				{
				}

				break;
			case R.id.menu_viewMember:
				mIntent = new Intent(TalrizaPostListScreen.this, ViewMemberScreen.class);
				parentActivity = (TabGroupActivity) getParent();
				mIntent.putExtra("iSiteId", iSiteId);
				parentActivity.startChildActivity("ViewMemberScreen", mIntent);
				break;
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Logs a share event, then opens a chooser for a send intent whose text is the site's vUrl
	 * followed by a footer. No chooser appears when the site row or its url is missing.
	 */
	private void shareSite()
	{

		try
		{
			if (GlobalDataSource.getInstance().mMPMetrics != null)
			{
				// The event name depends on isGroup. A null metrics object, or any error here,
				// does not stop the share below.
				if (isGroup)
				{
					GlobalDataSource.getInstance().mMPMetrics.event("Share Group");
				}
				else
				{
					GlobalDataSource.getInstance().mMPMetrics.event("Share Site");
				}
			}
		}
		catch (OutOfMemoryError e)
		{}
		catch (Exception e)
		{}

		try
		{
			final Intent send = new Intent(android.content.Intent.ACTION_SEND);
			if (isGroup)
			{
				send.putExtra(Intent.EXTRA_SUBJECT, " Check out my space");
			}
			else
			{
				send.putExtra(Intent.EXTRA_SUBJECT, " Check out my space");
			}
			send.putExtra(Intent.EXTRA_TITLE, "Talriza");
			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(TalrizaPostListScreen.this, "Talriza");
			String selectquery = "SELECT vUrl FROM sites WHERE iSiteId = " + quoted(iSiteId);
			Hashtable<String, List<String>> selectresult = GlobalDataSource.getInstance().databaseControl.select(selectquery);

			if (selectresult != null && !selectresult.isEmpty())
			{
				if (selectresult.get("vUrl").size() > 0)
				{
					send.putExtra(Intent.EXTRA_TEXT, selectresult.get("vUrl").get(0) + " \n \n \n Powered by Talriza.com");
					// The message/rfc822 type steers the chooser toward email apps.
					send.setType("message/rfc822");
					startActivity(Intent.createChooser(send, "Talriza"));
				}
			}

		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Escapes the value into a single-quoted SQL literal with inner quotes doubled, e.g. O'B
	 * becomes 'O''B'. A null id becomes the literal 'null' through String.valueOf.
	 */
	private static String quoted(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Rebuilds the title and views after a restore; init makes a new controller that replaces any
	 * earlier one.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		setTitle();
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talriza_postlist);

		Bundle mBundle = getIntent().getExtras();

		if ((mBundle != null) && mBundle.containsKey("iSiteId"))
		{
			iSiteId = mBundle.getString("iSiteId");
			// The id is also stored globally, so later screens started without the extra fall back
			// to the same site.
			GlobalDataSource.getInstance().iSiteId = iSiteId;
		}
		else
		{
			iSiteId = GlobalDataSource.getInstance().iSiteId;
		}

		if (iSiteId == null)
		{
			finish();
		}
		else
		{
			try
			{
				String siteQuery = "SELECT  isGroup FROM sites where iSiteId=" + quoted(iSiteId);
				Hashtable<String, List<String>> siteRow = GlobalDataSource.getInstance().databaseControl.select(siteQuery);
				// If the sites row is missing or the lookup fails, the exception is swallowed
				// before setTitle and init run, leaving listview and the controller null; the
				// lifecycle and menu methods check for that.
				if (siteRow.get("isGroup").get(0).equalsIgnoreCase("0"))
				{
					isGroup = false;
				}
				else
				{
					isGroup = true;
				}
				setTitle();
				init();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Every return to the screen leaves edit mode and refreshes the list, so edit mode never
	 * survives leaving the screen.
	 */
	@Override
	protected void onResume()
	{
		setTitle();
		isEditMode = false;
		if (mTalrizaPostListController != null)
		{
			mTalrizaPostListController.refreshPostList();
		}

		super.onResume();
	}

	/**
	 * Writes the site's vName into the static customTitle of SitesSettingPostsScreen, a title view
	 * shared with other screens, and sets its size and serif face. When the query finds no row,
	 * the earlier text stays.
	 */
	private void setTitle()
	{
		try
		{
			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(TalrizaPostListScreen.this, "Talriza");
			String siteQuery = "SELECT vName FROM sites WHERE iSiteId = " + quoted(iSiteId) + " ";
			Hashtable<String, List<String>> siteResult = GlobalDataSource.getInstance().databaseControl.select(siteQuery);
			if (siteResult != null)
			{
				if (siteResult.size() > 0)
				{
					SitesSettingPostsScreen.customTitle.setText(siteResult.get("vName").get(0));
				}
			}
			SitesSettingPostsScreen.customTitle.setTextSize(18);
			SitesSettingPostsScreen.customTitle.setTypeface(Typeface.SERIF);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Needs setContentView first because it looks up views of the post list layout; one controller
	 * serves as both the item-click and the new-post click listener.
	 */
	private void init()
	{
		listview = (ListView) findViewById(R.id.postlist_postListView);
		listview.setDividerHeight(0);
		postlist_noPostsTextView = (TextView) findViewById(R.id.postlist_noPostsTextView);
		mTalrizaPostListController = new TalrizaPostListController(TalrizaPostListScreen.this);
		listview.setOnItemClickListener(mTalrizaPostListController);
		listview.setCacheColorHint(Color.TRANSPARENT);
		findViewById(R.id.postlist_newPostButton).setOnClickListener(mTalrizaPostListController);
	}

	/**
	 * Passes the stop to the controller after the activity's own onStop.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (mTalrizaPostListController != null)
		{
			mTalrizaPostListController.onStop();
		}
	}

	@Override
	public void onRestart()
	{
		// Without a site row init made no controller, as onStop allows.
		if (mTalrizaPostListController != null)
			mTalrizaPostListController.onRestart();
		super.onRestart();
	}

	/**
	 * The dialog is built on the parent activity's context because this screen runs inside a tab
	 * group. "Not Now" only closes it, and "Review" opens the store URL held in GlobalDataSource.
	 */
	public void showReviewAlert()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getParent());

		alertbox.setTitle("Write a Review");
		alertbox.setMessage(reviewAppMessage);

		alertbox.setPositiveButton("Not Now", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		alertbox.setNegativeButton("Review", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDataSource.getInstance().URL_ANDROIDMARKET));
				startActivity(goToMarket);
			}
		});

		AlertDialog alert = alertbox.create();
		// After the dialog shows, the review row for this site's name gets iFlag '0'. A missing
		// site row throws here and is swallowed, so the flag stays unchanged.
		if (!isFinishing())
		{
			try
			{
				alert.show();

				String selectquery = "SELECT ";
				selectquery += "vName";
				selectquery += " FROM ";
				selectquery += "sites";
				selectquery += " WHERE ";
				selectquery += "iSiteId";
				selectquery += " = " + quoted(iSiteId) + " ";

				Hashtable<String, List<String>> selectresult = GlobalDataSource.getInstance().databaseControl.select(selectquery);

				String siteName = selectresult.get("vName").get(0);
				// the site name is bound as an argument so quotes in it cannot break the statement
				String firstquery = "UPDATE review SET ";
				firstquery += "iFlag";
				firstquery += " = ";
				firstquery += "'0' WHERE ";
				firstquery += "vSiteName";
				firstquery += " = ? ";

				DatabaseControl.db.execSQL(firstquery, new Object[] { siteName });
			}
			catch (Exception e)
			{
			}
		}
	}
}
