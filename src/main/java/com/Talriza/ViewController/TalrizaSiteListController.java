/*
 * Shows the sites table as a list and keeps it fresh. showMySites runs a cursor query, binds it
 * through a SimpleCursorAdapter, and shows a progress dialog. About 10 ms later, showListHandler
 * notifies the adapter and dismisses the dialog. The controller registers itself as
 * GlobalDataSource.callback, and each onComplete reloads the list through a Handler. onStop
 * unregisters it, and onRestart registers it again. A row click stores the site id globally and
 * opens the post list inside the parent tab group.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.TalrizaPostListScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.TalrizaSiteListScreen;
import com.Talriza.Screens.TabGroupActivity;
import com.Talriza.ViewBinder.TalrizaSiteListViewBinder;

public class TalrizaSiteListController implements AdapterView.OnItemClickListener,View.OnClickListener ,com.Talriza.DataBinder.Callback {
	private TalrizaSiteListScreen context;
	private SimpleCursorAdapter adapter;
	private DatabaseControl databaseControl;
	private Cursor cursor;
	/**
	 * The Handler binds to the looper of the thread that builds the controller, so showMySites
	 * runs there whichever thread calls onComplete.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showMySites();
		}
	};

	public TalrizaSiteListController(TalrizaSiteListScreen context) {
		// A null site id means no site is selected while the list is showing.
		GlobalDataSource.getInstance().iSiteId = null;
		GlobalDataSource.getInstance().callback =this;
		this.context = context;
		showMySites();
	}
	private void addFooterToList(){
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.savesitelistbottom, null,false);
		// The "footerview" tag is what onItemClick checks to ignore clicks on this footer.
		view.setTag("footerview");
		context.listview.addFooterView(view);
	}
	private void showMySites() {
		try {
			databaseControl = DatabaseControl.getInstance(context, "Talriza");
			// The previous cursor is closed before it is replaced on each reload.
			if (cursor != null) {
				cursor.close();
			}
			// older platforms get names and URLs truncated in the query
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
				// _id is required by the cursor adapter. Names and URLs over 20 characters are
				// shortened and suffixed with '...'. Private sites get '0' in the second iPrivate
				// column, and other sites get iPostPermission. Primary sites come first, then
				// names in case-insensitive order.
				cursor = DatabaseControl.db.rawQuery("SELECT iSiteId AS _id, (CASE WHEN LENGTH(vName) > 20 THEN  SUBSTR(vName,0, 20) || '...' ELSE vName END)  AS vName, (CASE WHEN LENGTH(vUrl) > 20 THEN  SUBSTR(vUrl,0, 20) || '...' ELSE vUrl END)  AS vUrl, iPrivate, (CASE WHEN iPrivate == 1 THEN  '0' ELSE iPostPermission END) AS iPrivate FROM sites  ORDER BY iPrimary DESC, LOWER(vName) ASC ", null);
				adapter = new SimpleCursorAdapter(context,R.layout.listitemsite1_5, cursor, new String[] { "vName", "vUrl", "iPrivate", "iPrivate" }, new int[] { R.id.siteListItem_siteTitle, R.id.siteListItem_siteURL, R.id.siteListItem_passwordProtected,R.id.siteListitem_siteLock });
			} else {
				cursor = DatabaseControl.db.rawQuery("SELECT iSiteId AS _id, vName, vUrl, iPrivate, (CASE WHEN iPrivate == 1 THEN  '0' ELSE iPostPermission END) AS iPrivate FROM sites  ORDER BY iPrimary DESC, LOWER(vName) ASC ", null);
				adapter = new SimpleCursorAdapter(context,R.layout.listitemsite, cursor, new String[] { "vName", "vUrl", "iPrivate", "iPrivate" }, new int[] { R.id.siteListItem_siteTitle, R.id.siteListItem_siteURL, R.id.siteListItem_passwordProtected,R.id.siteListitem_siteLock });
			}
			adapter.setViewBinder(new TalrizaSiteListViewBinder());
			context.listview.setAdapter(adapter);
			context.listview.requestFocus();
			// The dialog stays up until showListHandler runs after the 10 ms delay.
			showProgressIndicator();
			context.listview.postDelayed(new Runnable() {
				public void run() {
					try {
						Message msg = new Message();
						showListHandler.sendMessage(msg);
					} catch (Exception e) {
						
					}
				}
			}, 10);			
		} catch (Exception e) {
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Rows without a tag, or with any tag other than "footerview", open posts. id is the _id
		// alias, so it carries iSiteId.
		if (v.getTag()==null || !v.getTag().toString().equalsIgnoreCase("footerview")) {
			showPosts(id + "");	
		}
	}

	private void showPosts(String siteId) {
		// The post list is started as a child of the parent activity, which must be a
		// TabGroupActivity for the cast to succeed.
		Intent mIntent = new Intent(context.getParent(),TalrizaPostListScreen.class);
		TabGroupActivity parentActivity = (TabGroupActivity) context.getParent();
		GlobalDataSource.getInstance().iSiteId=siteId;
		parentActivity.startChildActivity("TalrizaPostListScreen", mIntent);
	}
	
	private Handler showListHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				adapter.notifyDataSetChanged();
				cancelProgress();
			} catch (Exception e) {
				
			}
		}
	};
	
	/**
	 * The dialog is owned by the parent activity.
	 */
	private final void showProgressIndicator() {
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
			context.talrizaProgressScreen = null;
		}
		context.talrizaProgressScreen = new TalrizaProgressScreen(context.getParent());
		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Showing sites...");
	}
	
	public final void cancelProgress() {
		try {
			if (context.talrizaProgressScreen != null && context.talrizaProgressScreen.isShowing()) {
				context.talrizaProgressScreen.cancel();
				context.talrizaProgressScreen.dismiss();
				context.talrizaProgressScreen = null;
			}
		} catch (Exception ex) {
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sitelist_newPostButton:
				Intent intent=new Intent(context,NewPostScreen.class);
				context.startActivity(intent);
				break;
		}

	}
	/**
	 * Clearing the callback stops onComplete from reloading while the screen is stopped.
	 * Exceptions such as a null cursor are ignored.
	 */
	public void onStop() {
		try {
			GlobalDataSource.getInstance().callback =null;
			cursor.close();
			adapter = null;
		} catch (Exception e) {
			
		}
	}
	/**
	 * Repeats the constructor's set-up: the selection is cleared, the callback is registered
	 * again, and the list is requeried.
	 */
	public void onRestart() {
		GlobalDataSource.getInstance().iSiteId = null;
		GlobalDataSource.getInstance().callback =this;
		showMySites();
	}
	@Override
	public void onComplete(Object object) {
		Message msg = new Message();
		handler.sendMessage(msg);
	}

}
