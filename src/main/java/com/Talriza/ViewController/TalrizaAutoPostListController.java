/*
 * Lists the autopost entries stored in the externals table for the screen's current site, and
 * opens a web screen for a tapped row or the new-post screen for the button. The constructor and
 * onRestart register this controller as the global data callback and build the query, the adapter
 * and an empty image map. onStop undoes that: it unregisters, closes the cursor, drops the adapter
 * and map, and cancels the thread pool. Images fetched by workers arrive through onComplete and
 * are stored by URL. A message to the handler then re-queries and swaps the cursor so the rows
 * redraw.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.TalrizaAutoPostListScreen;
import com.Talriza.Screens.WebScreen;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.Util.ThreadPool;
import com.Talriza.ViewBinder.TalrizaAutoPostListViewBinder;

import java.util.HashMap;

public class TalrizaAutoPostListController implements AdapterView.OnItemClickListener, View.OnClickListener, com.Talriza.DataBinder.Callback{

	public TalrizaAutoPostListScreen context;
	private DatabaseControl databaseControl;
	private Cursor cursor;
	private SimpleCursorAdapter adapter;
	/**
	 * Holds downloaded bitmaps keyed by their URL, filled in onComplete; it is replaced by a new
	 * empty map on every rebuild and set to null in onStop.
	 */
	public HashMap<String, Bitmap> autoPostImages;
	/**
	 * Four-thread pool, created in the constructor or onRestart and cancelled and nulled in
	 * onStop.
	 */
	public ThreadPool threadpool;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the controller, so
	 * refreshes requested from onComplete run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// After onStop the list is reloaded by onRestart instead.
			if (adapter == null)
				return;
			// Same query as showMyAutoPosts; iExternalId is aliased to _id because
			// SimpleCursorAdapter needs a column named _id.
			cursor = DatabaseControl.db.rawQuery("SELECT iExternalId AS _id, iSiteId, vName, vIconUrl, vUrl"+
					" FROM externals" +
					" WHERE iSiteId = ?" +
					" ORDER BY iExternalId DESC ",new String[] {String.valueOf(context.iSiteId)});

			if(adapter == null) {
				adapter = new SimpleCursorAdapter(context,R.layout.listitemautopost, cursor,
						new String[] {"vIconUrl","vName","vUrl"},
						new int[] {R.id.autopostItemList_autopostImgImageView,R.id.autopostListItem_autopostName,R.id.autopostItemList_url});
				adapter.setViewBinder(new TalrizaAutoPostListViewBinder(TalrizaAutoPostListController.this));
				adapter.notifyDataSetChanged();
				
			}else {
				// changeCursor closes the previous cursor, so repeated refreshes leave only the
				// newest cursor open.
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
			}
		};
	};
	
	public TalrizaAutoPostListController(TalrizaAutoPostListScreen context) {
		
		// Registering here routes completed downloads to onComplete; onStop clears it again.
		GlobalDataSource.getInstance().callback =this;
		this.context = context;
		showMyAutoPosts();
		
		// On a new controller the field is still null, so a pool of four threads is always created
		// here.
		if(threadpool == null)
			threadpool = ThreadPool.getNewInstance(4);
	}
	
	private void showMyAutoPosts() {
		databaseControl = DatabaseControl.getInstance(context, "Talriza");
		cursor = DatabaseControl.db.rawQuery("SELECT iExternalId AS _id, iSiteId, vName, vIconUrl, vUrl "+
				"FROM externals" +
				" WHERE iSiteId = ?" +
				" ORDER BY iExternalId DESC ",new String[] {String.valueOf(context.iSiteId)});
		
		autoPostImages = new HashMap<String, Bitmap>();
		// vIconUrl, vName and vUrl feed the image, name and URL views in that order; the view
		// binder decides how each value is shown.
		adapter = new SimpleCursorAdapter(context,R.layout.listitemautopost, cursor,
				new String[] {"vIconUrl","vName","vUrl"},
				new int[] {R.id.autopostItemList_autopostImgImageView,R.id.autopostListItem_autopostName,R.id.autopostItemList_url});
		adapter.setViewBinder(new TalrizaAutoPostListViewBinder(TalrizaAutoPostListController.this));
		context.listview.setAdapter(adapter);

		// The refresh runs 10 ms later; any exception is swallowed, for example if onStop has
		// nulled the adapter before it runs.
		context.listview.postDelayed(new Runnable() {
			
			public void run() {
				try {
					adapter.notifyDataSetChanged();					
				} catch (Exception e) {
				}
			}
		}, 10);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The URL is read back from the row's text view, which holds the vUrl value bound for that
		// row.
		String url =((TextView)v.findViewById(R.id.autopostItemList_url)).getText().toString();
		showAutoPostDetails(url);
	}
	
	
	/**
	  * Function to show the detail view for a autopost
	  * @param url (url of the particular autopost )
	  */
	private void showAutoPostDetails(String url){
		Intent mIntent = new Intent(context, WebScreen.class);
		mIntent.putExtra("url", url);
		context.startActivity(mIntent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autopostlist_newPostButton:
			Intent intent = new Intent(context, NewPostScreen.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	public void onStop() {
		GlobalDataSource.getInstance().callback = null;
		// The cursor is closed here, and onRestart opens a new one through showMyAutoPosts.
		cursor.close();
		adapter = null;
		autoPostImages = null;
		
		if (threadpool!= null) {
			threadpool.cancelTasks();
			threadpool = null;
		}
	}
	
	public void onRestart() {
		
		if(threadpool == null) {
			threadpool = ThreadPool.getNewInstance(4);
		}
		
		
		GlobalDataSource.getInstance().callback = this;
		// Builds a fresh cursor, adapter and image map, because onStop discarded the old ones.
		showMyAutoPosts();
	}

	// This method is useful for first time downloading the post image
	public void onComplete(Object object) {
		// A null result still triggers a refresh; a non-null result must be a UrlBitmap, and its
		// bitmap is stored under its URL before the refresh.
		if(object == null) {
			Message msg = new Message();
			msg.obj = object;
			handler.sendMessage(msg);
		}else {
			Message msg = new Message();
			msg.obj = object;
			TalrizaWorkerThread.UrlBitmap urlBitmap = (TalrizaWorkerThread.UrlBitmap) object;
			autoPostImages.put(urlBitmap.url, urlBitmap.mBitmap);
			handler.sendMessage(msg);
		}
	}

}
