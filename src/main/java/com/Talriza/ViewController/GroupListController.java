/*
 * Shows the user's groups from the local sites table in the group screen's list, and opens a
 * group's posts in the tab host when a row is tapped. The constructor and onRestart register this
 * object as the shared GlobalDataSource callback and reset the shared site id, and onStop clears
 * that registration. onComplete goes through a Handler so showMyGroups runs on the thread that
 * created this controller. Each reload closes the previous cursor, builds a new adapter and shows
 * a progress dialog that a delayed message dismisses.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.DataBinder.Callback;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.GroupScreen;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.TalrizaPostListScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.TabGroupActivity;
import com.Talriza.ViewBinder.TalrizaSiteListViewBinder;

public class GroupListController implements AdapterView.OnItemClickListener, View.OnClickListener, Callback {
	private Cursor cursor;
	private GroupScreen context;
	private SimpleCursorAdapter adapter;
	private DatabaseControl databaseControl;
	/**
	 * Created on the constructing thread, so its messages run there; completions reach
	 * showMyGroups only through this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showMyGroups();
		}
	};
	
	/**
	 * Runs 10 ms after the adapter is attached, refreshing the rows and closing the progress
	 * dialog opened in showMyGroups.
	 */
	private Handler showListHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				adapter.notifyDataSetChanged();
				cancelProgress();
			} catch (Exception e) {
				
			}
			
		}
	};
	
	
	public GroupListController(GroupScreen mContext) {
		GlobalDataSource gblDataSource = GlobalDataSource.getInstance();
		gblDataSource.iSiteId = null;
		gblDataSource.callback = this;
		context = mContext;
		showMyGroups();
	}
	
	
	private void showMyGroups() {
		try {
			databaseControl = DatabaseControl.getInstance(context, "Talriza");
			// The old cursor is closed before a new query replaces it, since the adapter that used
			// it is replaced as well.
			if (cursor != null){
				cursor.close();
			}
			
			
			// Below Donut, the SQL itself shortens names and URLs longer than 20 characters and
			// appends '...', and a separate row layout is used. Newer versions get the raw text.
			// In both queries iPrivate is selected twice: once as the raw flag and once as a
			// computed value that is '0' for private sites and iPostPermission otherwise.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
				cursor = databaseControl.db.rawQuery("SELECT iSiteId AS _id, (CASE WHEN LENGTH(vName) > 20 THEN  SUBSTR(vName,0, 20) || '...' ELSE vName END)  AS vName, (CASE WHEN LENGTH(vUrl) > 20 THEN  SUBSTR(vUrl,0, 20) || '...' ELSE vUrl END)  AS vUrl, iPrivate, (CASE WHEN iPrivate == 1 THEN  '0' ELSE iPostPermission END) AS iPrivate FROM sites WHERE isGroup = '1' ORDER BY LOWER(vName) ASC ", null);
				adapter = new SimpleCursorAdapter(
						context,
						R.layout.listitemgroup1_5,
						cursor,
						new String[] { "vName", "vUrl", "iPrivate","iPrivate" },
						new int[] {R.id.siteListItem_siteTitle,
								R.id.siteListItem_siteURL,
								R.id.siteListItem_passwordProtected,
								R.id.siteListitem_siteLock });
			} else {
				cursor = databaseControl.db.rawQuery("SELECT iSiteId AS _id, vName, vUrl, iPrivate, (CASE WHEN iPrivate == 1 THEN  '0' ELSE iPostPermission END) AS iPrivate FROM sites WHERE isGroup = '1' ORDER BY LOWER(vName) ASC ", null);
				adapter = new SimpleCursorAdapter(
						context,
						R.layout.listitemgroup,
						cursor,
						new String[] { "vName", "vUrl", "iPrivate","iPrivate" },
						new int[] {R.id.siteListItem_siteTitle,
								R.id.siteListItem_siteURL,
								R.id.siteListItem_passwordProtected,
								R.id.siteListitem_siteLock });
			}
			
			adapter.setViewBinder(new TalrizaSiteListViewBinder());
			LinearLayout nogrouplayout = (LinearLayout)context.findViewById(R.id.nogrouplayout);
			// An empty result hides the list and shows the no-groups layout instead.
			if(adapter.getCount() == 0) {
				nogrouplayout.setVisibility(View.VISIBLE);
				context.listview.setVisibility(View.GONE);
			} else {
				nogrouplayout.setVisibility(View.GONE);
				context.listview.setVisibility(View.VISIBLE);
			}
			context.listview.setAdapter(adapter);
			context.listview.requestFocus();
			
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
	
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		// Rows tagged "footerview" are ignored; for other rows the adapter's id, which the query
		// sets to iSiteId, is used as the group id.
		if (v.getTag() == null || !v.getTag().toString().equalsIgnoreCase("footerview")) {
			showPosts(""+id);
		}
	}
	
	private void showPosts(String groupId) {
		Intent mIntent = new Intent(context.getParent(),TalrizaPostListScreen.class);
		mIntent.putExtra("isGroup",true);
		TabGroupActivity parentActivity = (TabGroupActivity)context.getParent();
		// The group id is stored in the shared GlobalDataSource, not in the intent, before the
		// child activity starts in the tab host.
		GlobalDataSource.getInstance().iSiteId = groupId;
		parentActivity.startChildActivity("TalrizaPostListScreen", mIntent);
	}
	
	private final void showProgressIndicator() {
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
			context.talrizaProgressScreen = null;
		}
		context.talrizaProgressScreen = new TalrizaProgressScreen(context.getParent());
		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Showing groups...");
	}
	
	public final void cancelProgress() {
		try {
			if (context.talrizaProgressScreen != null) {
				if (context.talrizaProgressScreen.isShowing()) {
					context.talrizaProgressScreen.cancel();
					context.talrizaProgressScreen.dismiss();
					context.talrizaProgressScreen = null;
				}
			}
		} catch (Exception e) {
			
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sitelist_newPostButton:
			Intent intent = new Intent(context,NewPostScreen.class);
			context.startActivity(intent);
			break;
		}
	}
	
	/**
	 * Clears the shared callback so it no longer points at this controller, then releases the
	 * cursor and adapter; onRestart rebuilds both.
	 */
	public void onStop() {
		GlobalDataSource.getInstance().callback = null;
		cursor.close();
		adapter = null;
	}
	
	public void onRestart() {
		GlobalDataSource gblDataSource = GlobalDataSource.getInstance();
		gblDataSource.iSiteId = null;
		gblDataSource.callback = this;
		showMyGroups();
	}
	
	
	public void onComplete(Object object) {
		Message msg = new Message();
		handler.sendMessage(msg);
	}
}
