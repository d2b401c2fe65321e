package com.Talriza.ViewController;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Get_MyMember;
import com.Talriza.R;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.ViewMemberScreen;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.Util.ThreadPool;
import com.Talriza.ViewBinder.ViewMemberBinder;

import java.util.HashMap;

/**
 * Lists the members of one site from the local groupmember table after a web service refresh.
 * Member images download on a 4-thread pool and return through onComplete.
 */
public class ViewMemberController implements com.Talriza.DataBinder.Callback {

	/** Instance of view member screen */
	public ViewMemberScreen context;

	/** Instance of database controller */
	private DatabaseControl databaseControl;

	/** Simple Cursor adapter */
	private SimpleCursorAdapter adapter;

	private String iSiteId = null;

	/** Map to hold downloaded bitmap */
	public HashMap<String, Bitmap> memberImages;

	private Cursor cursor;

	/**
	 * Instance of {@link ThreadPool} to handle worker threads
	 */
	public ThreadPool threadpool;

	private ListView listview;

	/** Progress bar objects */
	public TalrizaProgressScreen talrizaProgressScreen = null;

	/**
	 * Handler to handle callback from image download thread
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A non-null obj is a downloaded image. It is stored in memberImages here, on the
			// thread that binds the list, and the list rebinds to show it. After onStop the
			// image is dropped.
			if (msg.obj != null) {
				// Download response handler
				if (adapter != null) {
					TalrizaWorkerThread.UrlBitmap urlBitmap = (TalrizaWorkerThread.UrlBitmap) msg.obj;
					memberImages.put(urlBitmap.url, urlBitmap.mBitmap);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Download not successful
				Toast.makeText(context, " Could not connect to server ,please try again", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public ViewMemberController(ViewMemberScreen viewMemberScreen) {
		/** Read the site id from the intent extras */
		Bundle bundle = viewMemberScreen.getIntent().getExtras();
		// Without iSiteId the screen finishes and the constructor returns early, leaving context,
		// threadpool and listview null.
		if (bundle != null && bundle.containsKey("iSiteId")) {
			iSiteId = bundle.getString("iSiteId");
		} else {
			viewMemberScreen.finish();
			return;
		}

		this.context = viewMemberScreen;

		if (threadpool == null) {
			threadpool = ThreadPool.getNewInstance(4);
		}

		listview = (ListView) viewMemberScreen.findViewById(R.id.viewmember_listview);
		listview.setClickable(false);

		getMembers();
	}

	/**
	 * Do web service call to get the members
	 */
	private void getMembers() {
		// Do webservice call
		HttpRequestResponseBinder mHttpRequestResponseBinder;
		if (TalrizaMiscellaneous.isNetworkConnAvailable(context)) {
			// Display progress dialog
			showProgressIndicator();

			// Get members request
			Get_MyMember mGet_MyMember = new Get_MyMember("mGlCyuacpoaeBuuqmmGDfeegkjgbpfle");

			// Web service call
			mHttpRequestResponseBinder = new HttpRequestResponseBinder(13, iSiteId, mGet_MyMember.getRequestParams(), ViewMemberController.this);
			mHttpRequestResponseBinder.execute();
		} else {
			// No network connection
			Toast.makeText(context, "No network connection!!", Toast.LENGTH_SHORT).show();
			// Offline, this shows whatever member rows are already stored.
			showMember();
		}
	}

	/**
	 * Display members in list
	 */
	private void showMember() {
		// Instance of Database handler
		databaseControl = DatabaseControl.getInstance(context, "Talriza");

		// Create cursor adapter
		cursor = DatabaseControl.db.rawQuery(
				"SELECT memberid AS _id, profilepicurl35, displayName, emailAddress FROM groupmember WHERE siteId = ? ",
				new String[] { iSiteId });
		// The activity now manages this cursor's lifecycle along with its own.
		context.startManagingCursor(cursor);

		// Adapter initialization
		memberImages = new HashMap<String, Bitmap>(cursor.getCount());

		// The query aliases memberid to _id because SimpleCursorAdapter requires an _id column.
		// The first call builds the adapter; later calls swap in the new cursor.
		if (adapter == null) {
			adapter = new SimpleCursorAdapter(context, R.layout.viewmemberlayout, cursor, new String[] { "profilepicurl35",
					"displayName", "emailAddress" }, new int[] { R.id.viewmemberImage,
					R.id.memberDisplayname, R.id.memberEmail });
			adapter.setViewBinder(new ViewMemberBinder(ViewMemberController.this));
			listview.setAdapter(adapter);
		} else {
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
		}
	}

	/** On stop method */
	public void onStop() {
		GlobalDataSource.getInstance().callback = null;
		try {
			// The cursor is null if showMember never ran; that exception is swallowed.
			cursor.close();
		} catch (Exception exception) {
		}
		adapter = null;
		memberImages = null;
		if (threadpool != null) {
			// Pending image downloads are cancelled here. onRestart creates a new pool and reloads
			// the list.
			threadpool.cancelTasks();
			threadpool = null;
		}
	}

	/** On restart method */
	public void onRestart() {
		if (threadpool == null) {
			threadpool = ThreadPool.getNewInstance(4);
		}
		GlobalDataSource.getInstance().callback = ViewMemberController.this;
		showMember();
	}

	/**
	 * Display the progress dialog
	 */
	public final void showProgressIndicator() {
		try {
			if (talrizaProgressScreen != null) {
				cancelProgress();
				talrizaProgressScreen = null;
			}
			// Any earlier dialog was dismissed above, so only one progress dialog is shown at a
			// time.
			talrizaProgressScreen = new TalrizaProgressScreen(context.getParent(), false);
			talrizaProgressScreen.show();
			talrizaProgressScreen.setText("Loading...");
		} catch (Exception mException) {
		}
	}

	/**
	 * Cancel/dismiss the progress dialog
	 */
	public final void cancelProgress() {
		try {
			// Acts only while the dialog is showing, and clears the reference afterwards.
			if (talrizaProgressScreen != null && talrizaProgressScreen.isShowing() == true) {
				talrizaProgressScreen.cancel();
				talrizaProgressScreen.dismiss();
				talrizaProgressScreen = null;
			}
		} catch (Exception mException) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.Talriza.DataBinder.Callback#onComplete(java.lang.Object)
	 */
	@Override
	public void onComplete(Object object) {

		// A null object reloads the list from the database and hides progress. A non-null object
		// is treated as a downloaded UrlBitmap.
		if (object != null) {
			// Handle message
			Message msg = new Message();
			try {
				// The handler puts the downloaded image in the map, keyed by URL. If the object is
				// not a UrlBitmap, the catch shows an error and finishes the screen.
				msg.obj = (TalrizaWorkerThread.UrlBitmap) object;
				handler.sendMessage(msg);
			} catch (Exception e) {
				cancelProgress();
				Toast.makeText(context, "Could not connect to server ,please try again", Toast.LENGTH_SHORT).show();
				context.finish();
			}
		} else {
			showMember();
			cancelProgress();
		}
		return;
	}

}
