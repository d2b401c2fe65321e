/*
 * Shows one site's posts in a list and drives their uploads, opening and deletion. Each load runs
 * two SQLite queries for the site in context.iSiteId and merges them into one MergeCursor: local
 * unsent posts from tempposts come first, synced posts from posts second. That cursor is bound
 * through a SimpleCursorAdapter and TalrizaPostListViewBinder. Taps on local rows start or queue
 * uploads through HttpRequestResponseBinder, while taps on synced rows open the post in WebScreen.
 * Results come back through onComplete, which caches thumbnails, continues a pending delete or
 * posts to handler to reload the cursors; the controller registers as GlobalDataSource's callback
 * on creation and onRestart and clears it in onStop.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Delete_MyPost;
import com.Talriza.HttpRequestCreator.Post_MyPosts;
import com.Talriza.R;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.TalrizaPostListScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.WebScreen;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.Util.ThreadPool;
import com.Talriza.ViewBinder.TalrizaPostListViewBinder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives list-row taps, the new-post button click, and completion callbacks from requests and
 * image downloads.
 */
public class TalrizaPostListController implements AdapterView.OnItemClickListener, View.OnClickListener,
		com.Talriza.DataBinder.Callback
{

	public TalrizaPostListScreen context = null;
	private SimpleCursorAdapter adapter;
	/**
	 * Thumbnails keyed by their URL, filled in onComplete and replaced with an empty map on each
	 * showMyPosts load.
	 */
	public HashMap<String, Bitmap> postImages;
	public ThreadPool threadpool;
	private Cursor cursor;
	private Cursor tempCursor;
	private MergeCursor mergeCursor;
	private TalrizaProgressScreen talrizaProgressScreen = null;
	/**
	 * 1 when any loaded row has a non-zero iReplies, which makes the count column show iReplies
	 * instead of iComments for every row; reset to 0 before each scan.
	 */
	private int isReplies = 0;
	private String TAG = "TalrizaPostListController";
	/**
	 * Sort direction text read from the site's sites row and appended directly after ORDER BY
	 * dReverseDate; it keeps its last value when no row is found.
	 */
	private String iReverseOrder;
	private DatabaseControl databaseControl;
	String iSiteId;
	String isGroupPost;
	/**
	 * Set outside this class; while true, the next completion in onComplete that is not an image
	 * runs deletePost instead of refreshing the list.
	 */
	public boolean deletingMode = false;
	public String deletingPostId = null;
	
	/**
	 * Reloads both cursors whenever a message arrives, on the thread that created the controller,
	 * since the Handler is made with no looper argument. Upload taps and thumbnail downloads post
	 * here so the list shows fresh status text and images.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Any open progress dialog is closed on every refresh.
			cancelProgress();
			
			// The global database handle is fetched again before querying, and this controller
			// keeps the same instance.
			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
			databaseControl = GlobalDataSource.getInstance().databaseControl;
			
			try
			{
				Hashtable<String, List<String>> dataForPostOrder = 
					GlobalDataSource.getInstance().databaseControl.select(
						"SELECT iReverseOrder FROM sites WHERE iSiteId = '" + context.iSiteId + "' ");

				if (dataForPostOrder != null && dataForPostOrder.size() > 0)
				{
					iReverseOrder = dataForPostOrder.get("iReverseOrder").get(0);
				}
			}
			catch (Exception e){}
			
			// Build.VERSION.SDK is the API level as a string; below DONUT the queries cut titles
			// longer than 20 characters and add "...", while other levels return vTitle whole.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT)
			{
				// Local rows get _id '-' followed by rowid, so rowid 7 becomes -7, and onItemClick
				// tells them from synced posts by that minus sign. Synced rows use iPostId and
				// show "Posted by" plus the author, or "Posted by you" when vAuthor holds the text
				// 'null'.
				tempCursor = DatabaseControl.db.rawQuery("SELECT ('-' || rowid) AS _id, iSiteId, iViews, (CASE WHEN LENGTH(vTitle) > 20 THEN  SUBSTR(vTitle,0, 20) || '...' ELSE vTitle END)  AS vTitle, vThumbnailUrlSmall, dDate, vAuthor,  iComments, iReplies,iPrivate  FROM tempposts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY iPostId DESC ", null);
				cursor = DatabaseControl.db.rawQuery("SELECT iPostId AS _id, iSiteId, iViews, (CASE WHEN LENGTH(vTitle) > 20 THEN  SUBSTR(vTitle,0, 20) || '...' ELSE vTitle END)  AS vTitle, vThumbnailUrlSmall, dDate, ('Posted by ' || (CASE WHEN vAuthor == 'null' THEN  'you' ELSE vAuthor END) ) AS vAuthor,  iComments, iReplies,iPrivate  FROM posts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY dReverseDate " + iReverseOrder, null);
			}
			else
			{
				tempCursor = DatabaseControl.db.rawQuery("SELECT ('-' || rowid) AS _id, iSiteId, iViews, vTitle, vThumbnailUrlSmall, dDate, vAuthor,  iComments, iReplies,iPrivate  FROM tempposts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY iPostId DESC ", null);
				cursor = DatabaseControl.db.rawQuery("SELECT iPostId AS _id, iSiteId, iViews, vTitle, vThumbnailUrlSmall, dDate, ('Posted by ' || (CASE WHEN vAuthor == 'null' THEN  'you' ELSE vAuthor END) ) AS vAuthor,  iComments, iReplies,iPrivate  FROM posts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY dReverseDate " + iReverseOrder, null);
			}
			// Local rows come first in the list, then synced posts; positions and ids run through
			// both.
			mergeCursor = new MergeCursor(new Cursor[]{tempCursor, cursor});
			      
			if (mergeCursor.getCount() == 0)
			{
				context.postlist_noPostsTextView.setVisibility(View.VISIBLE);
				context.postlist_noPostsTextView.setText("No Posts");
				context.postlist_noPostsTextView.requestFocus();
			}
			else
			{
				context.postlist_noPostsTextView.setVisibility(View.GONE);
			}
			
			try
			{
                // A null adapter means onStop ran, so a fresh one is built on the new cursor with
                // the same choice of count column as showMyPosts; otherwise the existing adapter
                // just swaps cursors.
                if (adapter == null){
                		isReplies = 0;
		  				// The scan starts before the first row: moveToNext lands on row one, or
		  				// past the end on an empty cursor so the loop never runs. One row with
		  				// replies is enough to switch the whole list, and moveToFirst rewinds for
		  				// the adapter.
		  				mergeCursor.moveToNext();
		               
		  				while (!mergeCursor.isAfterLast()){
		  					if (mergeCursor.getInt(mergeCursor.getColumnIndex("iReplies"))!=0){
		  						isReplies=1;
		  						break;
		  					}
		  					mergeCursor.moveToNext();
		  				}
		  				
		  				mergeCursor.moveToFirst();
		  				
		  				if (isReplies==1){
		  					adapter = new SimpleCursorAdapter(context, R.layout.listitempost,mergeCursor,
    				            	new String[] {"vThumbnailUrlSmall",//image
									       "vTitle",				//title
									       "vAuthor",				//author
									       "iViews",				//views
									       "iReplies",				//replies
									       "dDate",					//date
    						               "iPrivate"               //private
									       }
		                         	, new int[] { R.id.postItemList_postImgImageView,
									 R.id.postListItem_postTitle,
									 R.id.postItemList_authorTextView,
									 R.id.postListItem_viewsTextView,
									 R.id.postItemList_commentsTextView,
									 R.id.postItemList_dateTextView,
	    				                R.id.postItemList_privateImg
									 });
		  					adapter.setViewBinder(new TalrizaPostListViewBinder(TalrizaPostListController.this));
		  				    adapter.notifyDataSetChanged();
		                }
		  				else{
		  					adapter = new SimpleCursorAdapter(context, R.layout.listitempost,mergeCursor,
    				            		                new String[] {"vThumbnailUrlSmall", //image
																 "vTitle",				//title
																 "vAuthor",				//author
																 "iViews",				//views
																 "iComments",			//comments
																 "dDate",				//date
    							                                 "iPrivate"
																	 }
		  											, new int[] { R.id.postItemList_postImgImageView,
																 R.id.postListItem_postTitle,
																 R.id.postItemList_authorTextView,
																 R.id.postListItem_viewsTextView,
																 R.id.postItemList_commentsTextView,
																 R.id.postItemList_dateTextView,
    										                	 R.id.postItemList_privateImg
																 });
		  				  	adapter.setViewBinder(new TalrizaPostListViewBinder(TalrizaPostListController.this));
		  				    adapter.notifyDataSetChanged();
		  				}
    			}
                else{
                	adapter.setViewBinder(new TalrizaPostListViewBinder(TalrizaPostListController.this));
    				// changeCursor closes the previous merge cursor, and with it the two query
    				// cursors behind it.
    				adapter.changeCursor(mergeCursor);
                	adapter.notifyDataSetChanged();
                }
			} 
			catch (Exception e)
			{
            	e.printStackTrace();
            }
		}
	};
	
	/**
	 * Rowid of the last tapped local post, -1 until one is tapped; also copied as text to
	 * GlobalDataSource.tempposts_id.
	 */
	public long tempposts_id = -1;
	
	/**
	 * Registering as the global callback comes first, so results delivered during or after the
	 * first load reach this controller. The first load runs here, so the screen's list view and
	 * no-posts label must already exist.
	 */
	public TalrizaPostListController(TalrizaPostListScreen context)
	{
        GlobalDataSource.getInstance().callback = this;
        this.context = context;
        
        showMyPosts();
        
        if (threadpool == null)
		{
	        threadpool = ThreadPool.getNewInstance(4);
		}
	}
	
	/**
	 * Loads the list from scratch and attaches a new adapter to context.listview; unlike handler,
	 * it also maps _id to each row's delete view. It reads through GlobalDataSource's
	 * databaseControl, which must already be set, and runs on construction, onRestart and after
	 * local status changes in onItemClick.
	 */
	private void showMyPosts()
	{
		isReplies = 0;

		Hashtable<String, List<String>> dataForPostOrder = 
			GlobalDataSource.getInstance().databaseControl.select(
					"SELECT iReverseOrder FROM sites WHERE iSiteId = '" + context.iSiteId + "' ");

		if (dataForPostOrder != null && dataForPostOrder.size() > 0)
		{
			iReverseOrder = dataForPostOrder.get("iReverseOrder").get(0);
		}
		
		databaseControl = DatabaseControl.getInstance(context, "Talriza");
		// The previous load's cursors are closed with their merge cursor.
		if (mergeCursor != null)
			mergeCursor.close();

		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT)
		{
			tempCursor = DatabaseControl.db.rawQuery("SELECT ('-' || rowid) AS _id, iSiteId, iViews, (CASE WHEN LENGTH(vTitle) > 20 THEN  SUBSTR(vTitle,0, 20) || '...' ELSE vTitle END)  AS vTitle, vThumbnailUrlSmall, dDate, vAuthor, iComments,iReplies, iPrivate  FROM tempposts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY iPostId DESC ", null);
			cursor = DatabaseControl.db.rawQuery("SELECT iPostId AS _id, iSiteId, iViews, (CASE WHEN LENGTH(vTitle) > 20 THEN  SUBSTR(vTitle,0, 20) || '...' ELSE vTitle END)  AS vTitle, vThumbnailUrlSmall, dDate, ('Posted by ' || (CASE WHEN vAuthor == 'null' THEN  'you' ELSE vAuthor END) ) AS vAuthor, iComments, iReplies,iPrivate  FROM posts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY dReverseDate " + iReverseOrder, null); 
		}
		else
		{
			tempCursor = DatabaseControl.db.rawQuery("SELECT ('-' || rowid) AS _id, iSiteId, iViews, vTitle, vThumbnailUrlSmall, dDate, vAuthor, iComments, iReplies,iPrivate  FROM tempposts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY iPostId DESC ", null); 
			cursor = DatabaseControl.db.rawQuery("SELECT iPostId AS _id, iSiteId, iViews, vTitle, vThumbnailUrlSmall, dDate, ('Posted by ' || (CASE WHEN vAuthor == 'null' THEN  'you' ELSE vAuthor END) ) AS vAuthor, iComments, iReplies,iPrivate  FROM posts WHERE iSiteId = '" + context.iSiteId + "' ORDER BY dReverseDate " + iReverseOrder, null); 
		}
        mergeCursor = new MergeCursor(new Cursor[]{tempCursor, cursor});
       

        // Thumbnails cached by an earlier load are dropped.
        postImages = new HashMap<String, Bitmap>();
        
        if (mergeCursor.getCount() == 0)
        {
			context.postlist_noPostsTextView.setVisibility(View.VISIBLE);
			context.postlist_noPostsTextView.setText("No Posts");
			context.postlist_noPostsTextView.requestFocus();
		}
		else
		{
			context.postlist_noPostsTextView.setVisibility(View.GONE);
		}
        	
			try
			{
				// Same reply scan as in handler, from before-first to the first row with replies,
				// then back to the first row.
				mergeCursor.moveToNext();
	               
				while (!mergeCursor.isAfterLast()){
					if (mergeCursor.getInt(mergeCursor.getColumnIndex("iReplies"))!=0){
						isReplies=1;
						break;
					}
					mergeCursor.moveToNext();
				}
				
				mergeCursor.moveToFirst();
				if (isReplies==1){
				
		            adapter = new SimpleCursorAdapter(context, R.layout.listitempost,
		            		mergeCursor,
		                            new String[] {"vThumbnailUrlSmall", //image
									"vTitle",				//title
									"vAuthor",				//author
									"iViews",				//views
									"iReplies",				//replies
									"dDate",				//date
  			                        "iPrivate",             //private
	                                "_id"                   //delete
									}
		                            , new int[] { R.id.postItemList_postImgImageView,
									R.id.postListItem_postTitle,
									R.id.postItemList_authorTextView,
									R.id.postListItem_viewsTextView,
									R.id.postItemList_commentsTextView,
									R.id.postItemList_dateTextView,
	     			                R.id.postItemList_privateImg,
	     			                R.id.postItemList_deleteitem
									});
				adapter.setViewBinder(new TalrizaPostListViewBinder(this));
				adapter.notifyDataSetChanged();
				//Attaching it to the listview
				context.listview.setAdapter(adapter);
				context.listview.requestFocus();
				}
				else{
	           	 	adapter = new SimpleCursorAdapter(context, R.layout.listitempost,
	           	 			mergeCursor,
	                                new String[] {"vThumbnailUrlSmall", //image
									 "vTitle",				//title
									 "vAuthor",				//author
									 "iViews",				//views
									 "iComments",			//comments
									 "dDate",				//date
      								 "iPrivate",            //private
	                                 "_id"                  //delete
									  }
									, new int[] { R.id.postItemList_postImgImageView,
									 R.id.postListItem_postTitle,
									 R.id.postItemList_authorTextView,
									 R.id.postListItem_viewsTextView,
									 R.id.postItemList_commentsTextView,
									 R.id.postItemList_dateTextView,
								     R.id.postItemList_privateImg,
									 R.id.postItemList_deleteitem
									 });
					adapter.setViewBinder(new TalrizaPostListViewBinder(this));
					adapter.notifyDataSetChanged();
					//Attaching it to the listview
					context.listview.setAdapter(adapter);
					context.listview.requestFocus();
				}
 
	            
			}
            catch (Exception e)
			{
            	e.printStackTrace();
            }
            
			// After the list is built, the site's name is read to decide whether to ask for a
			// review.
			Hashtable<String, List<String>> data = 
				GlobalDataSource.getInstance().databaseControl.select(
						"SELECT vName FROM sites WHERE iSiteId = '" + context.iSiteId + "' ");

			try
			{
				String siteName = "";
				if (data != null && !data.isEmpty())
				{
					siteName = data.get("vName").get(0);
				}
				// Double quotes are doubled so the name stays one quoted value in the queries below
				if (siteName != null)
				{
					siteName = siteName.replace("\"", "\"\"");
				}
		    	// The review check runs only when the list holds exactly five rows. If this site's
		    	// review row has "1" as its first iFlag, context.showReviewAlert runs a second
		    	// later unless the screen is finishing; any failure here is ignored.
		    	if (adapter.getCount() == 5)
		    	{
					int reviewRowCount = 
						GlobalDataSource.getInstance().databaseControl.getTotalCount(
							"SELECT iFlag FROM review WHERE vSiteName = \"" + siteName + "\"  ");
					
		    		if (reviewRowCount != 0)
		    		{
						Hashtable<String, List<String>> reviewdata = 
							GlobalDataSource.getInstance().databaseControl.select(
									"SELECT iFlag FROM review WHERE vSiteName = \"" + siteName + "\" ");

		    			if (reviewdata != null && "1".equals(reviewdata.get("iFlag").get(0)))
		    			{
		     				if (context.isFinishing() == false)
		    				{
		    					new Handler().postDelayed(new Runnable() 
		    					{
									@Override
									public void run() 
									{
										context.showReviewAlert();
									}
		    					}, 1000);
		    				}
		    			}
		    		}
		    	}
			}
		    catch (Exception e)
		    {
		    	//Nothing to be done here
		    }
			
			// One more redraw 10 ms later, after the list view has taken the adapter; an
			// exception, such as a null adapter after onStop, is swallowed.
			context.listview.postDelayed(new Runnable() 
			{
				@Override
				public void run()
				{
					try
					{
						adapter.notifyDataSetChanged();
					}
					catch (Exception e){}
				}
			}, 10);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The id is the _id column read as a long, negative for local rows, so their text holds a
		// minus sign. Example: id -7 gives idText "-7", and substring(1) gives rowid "7".
		String idText = id + "";
		if (idText.contains("-"))
		{
            // A row still labelled "Uploading" whose rowid is not the upload GlobalDataSource
            // records as current is marked failed in tempposts, and the list reloads.
            if (((TextView)v.findViewById(R.id.postItemList_authorTextView)).getText().toString().contains("Uploading") && 
                    (GlobalDataSource.getInstance().tempposts_id == null || !GlobalDataSource.getInstance().tempposts_id.equalsIgnoreCase((id + "").substring(1))))
            {
                GlobalDataSource.getInstance().databaseControl.db.execSQL("UPDATE tempposts SET vAuthor =  \"Upload failed - tap to restart\" WHERE rowid = " + (id + "").substring(1) + " ");
               onRestart();
            }
            // In edit mode, taps on local rows change nothing further.
            if(context.isEditMode == false){
            try
  			{
  				tempposts_id = Long.parseLong((id + "").substring(1));
  				GlobalDataSource.getInstance().tempposts_id = tempposts_id + "";  			
  				
  				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
  				// A pending row starts only when no other upload runs. It is marked
  				// "Uploading...", its stored fields are read back and sent as a Post_MyPosts
  				// request with request type 0 and this controller as callback.
  				if (((TextView)v.findViewById(R.id.postItemList_authorTextView)).getText().toString().contains("Upload pending") && GlobalDataSource.getInstance().isPrevPostUploading == false)
  				{
  	  				GlobalDataSource.getInstance().databaseControl.db.execSQL("UPDATE tempposts SET vAuthor = 'Uploading...' WHERE rowid = '" + tempposts_id + "' ");
  					
  					Hashtable<String, List<String>> result = 
  						GlobalDataSource.getInstance().databaseControl.select(
  								"SELECT vTitle, media, tBody, iPrivate, autopost, latitude, longitude, tags, iSiteId FROM tempposts " +
  								"WHERE rowid = '" + tempposts_id + "' ");
  					
  					// select returns one list of values per column; an empty vTitle list means the
  					// row no longer exists.
  					if (result.get("vTitle").size() > 0)
  					{
  						Post_MyPosts postRequest = new Post_MyPosts(
  								result.get("vTitle").get(0), result.get("tBody").get(0), result.get("iPrivate").get(0), 
  								result.get("autopost").get(0), result.get("latitude").get(0), result.get("longitude").get(0), 
  								result.get("tags").get(0), result.get("media").get(0), result.get("iSiteId").get(0), 
  								context.getContentResolver(), context, tempposts_id);
	  					
  						HttpRequestResponseBinder mHttpRequestResponseBinder = new HttpRequestResponseBinder (0, 
  								postRequest.getRequestParams(), this);
	  					
  						mHttpRequestResponseBinder.execute();
	  					
  						// An empty message makes handler reload, so the new status text appears.
  						Message msg = new Message();
  						handler.sendMessage(msg);
  					}	
  				}
  				else if (!((TextView)v.findViewById(R.id.postItemList_authorTextView)).getText().toString().contains("Uploading") && !((TextView)v.findViewById(R.id.postItemList_authorTextView)).getText().toString().contains("Upload pending"))
  				{
  					// Rows showing neither "Uploading" nor "Upload pending", such as a failed
  					// upload, are marked pending while another upload runs. Otherwise they are
  					// marked "Uploading..." and sent right away, after the list reloads to show
  					// the new label.
  					if (GlobalDataSource.getInstance().isPrevPostUploading)
  					{
  						GlobalDataSource.getInstance().databaseControl.db.execSQL("UPDATE tempposts SET vAuthor = 'Upload pending' WHERE rowid = '" + tempposts_id + "' ");
  					}
  					else
  					{
  						GlobalDataSource.getInstance().databaseControl.db.execSQL("UPDATE tempposts SET vAuthor = 'Uploading...' WHERE rowid = '" + tempposts_id + "' ");
  					}
  	  				
  					onRestart();
  					
  					Hashtable<String, List<String>> result = 
  						GlobalDataSource.getInstance().databaseControl.select(
  								"SELECT vTitle, media, tBody, iPrivate, autopost, latitude, longitude, tags, iSiteId FROM tempposts " +
  								"WHERE rowid = '" + tempposts_id + "' ");
	  				
  					// A pending post waits for the running upload; it is sent when tapped again.
  					if (!GlobalDataSource.getInstance().isPrevPostUploading && result != null && result.get("vTitle").size() > 0)
  					{
  						Post_MyPosts postRequest = new Post_MyPosts(
  								result.get("vTitle").get(0), result.get("tBody").get(0), result.get("iPrivate").get(0), 
  								result.get("autopost").get(0), result.get("latitude").get(0), result.get("longitude").get(0), 
  								result.get("tags").get(0), result.get("media").get(0),result.get("iSiteId").get(0), 
  								context.getContentResolver(), context, tempposts_id);
	  					
  						HttpRequestResponseBinder mHttpRequestResponseBinder = new HttpRequestResponseBinder (0, 
  								postRequest.getRequestParams(), this);
	  					
  						mHttpRequestResponseBinder.execute();
	  					
  						Message msg = new Message();
  						handler.sendMessage(msg);
  					}
  				}
  			}
  			catch (Exception e) { }
            }
		}
		else
		{
			// Synced rows open their post.
			showPostDetails(idText);
		}
	}

	/**
	 * Opens the post with this iPostId in WebScreen. The join takes iPrivate from the site row,
	 * and isGroup comes from a second sites query. iSiteId and isGroupPost are fields, so when no
	 * row matches they keep values from an earlier call.
	 */
	private void showPostDetails(String iPostId)
	{
	    databaseControl = DatabaseControl.getInstance(context, "Talriza");

		Hashtable<String, List<String>> result = 
			GlobalDataSource.getInstance().databaseControl.select(
		"SELECT iPostId AS _id, vTitle, posts.vUrl AS vUrl, vSecret, sites.iPrivate AS iPrivate, posts.iSiteId AS iSiteId, posts.isLike AS isLike FROM posts JOIN sites ON " +
		"sites.iSiteId= posts.iSiteId WHERE posts.iPostId = \"" + iPostId + "\" ");

    	if (result != null && result.get("iSiteId").size() > 0)
    	{
    		iSiteId = result.get("iSiteId").get(0);
    		isGroupPost = GlobalDataSource.getInstance().databaseControl.select(
    			"SELECT isGroup FROM sites WHERE iSiteId = '" + result.get("iSiteId").get(0) + "' ").get("isGroup").get(0); 
    	}

		if (result != null && result.get("_id").size() > 0)
		{
			Intent mIntent = new Intent(context, WebScreen.class);

			// For private sites the URL carries the post's secret and the user's API token: url U,
			// secret S and token T give "U?secret=S&user_token=T". Public posts use vUrl as it is.
			if (result.get("iPrivate").get(0).equalsIgnoreCase("1"))
			{
				mIntent.putExtra("url", result.get("vUrl").get(0) + "?secret=" + 
						result.get("vSecret").get(0) + "&user_token=" + 
						GlobalDataSource.getInstance().apiToken);
			}
			else
			{
				mIntent.putExtra("url", result.get("vUrl").get(0));
			}
			
			mIntent.putExtra("title", result.get("vTitle").get(0));
			mIntent.putExtra("post_detail", true);
			mIntent.putExtra("iPostId", iPostId);
			mIntent.putExtra("isGroup", isGroupPost);
			mIntent.putExtra("iSiteId", iSiteId);
			mIntent.putExtra("isLike", result.get("isLike").get(0));
			
			context.startActivity(mIntent);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.postlist_newPostButton:
				// The intent is built with the parent activity of the list screen, but started
				// from the list screen itself.
				Intent intent = new Intent(context.getParent(), NewPostScreen.class);
				context.startActivity(intent);
				break;
		}
	}
	
	/**
	 * Stops updates while the screen is hidden: callbacks no longer reach this controller, cursors
	 * are closed and pool tasks cancelled. Nulling adapter makes the next handler message build a
	 * new one; close failures are ignored.
	 */
	public void onStop()
	{
		GlobalDataSource.getInstance().callback = null;
		try
		{
            cursor.close();
            tempCursor.close();
            mergeCursor.close();
		}
		catch (Exception e){}
		adapter = null;
	    postImages = null;
	    if (threadpool != null)
	    {
	    	threadpool.cancelTasks();
	    	threadpool = null;
	    }
	}
	
	/**
	 * Undoes onStop: a new pool of 4 if needed, the callback again, then a full reload.
	 * onItemClick also calls it to redraw after changing a row's status.
	 */
	public void onRestart() 
	{
		if (threadpool == null)
		{
	        threadpool = ThreadPool.getNewInstance(4);
		}
		GlobalDataSource.getInstance().callback = this;
		
        showMyPosts();
	}
	
	/**
	 * Shows the review prompt on the handler's thread; onComplete posts here after the upload it
	 * waits for.
	 */
	private Handler reviewhandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			context.showReviewAlert();
		}
	};
	
	/**
	 * Deletes the row of deletingPostId and sends its delete request on the UI thread, once the sync
	 * that deferred it is done. Without a network connection the dialog is dismissed and the id is
	 * kept, so a later deletePost sends it again.
	 */
	private Handler deletePostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
	    	if (deletingPostId != null)
	    	{
		    	if (TalrizaMiscellaneous.isNetworkConnAvailable(context))
		    	{
	 	    		// The local row is deleted before the request is sent, and deletingPostId is
	 	    		// cleared first, so a second message without a new id does nothing. The binder
	 	    		// gets request type 3 here, where uploads use 0.
	 	    		DatabaseControl.db.delete("posts", "iPostId = ?", new String[] { deletingPostId });
	 	    		Delete_MyPost mDelete_MyPost = new Delete_MyPost(deletingPostId, GlobalDataSource.getInstance().apiToken);
	 	    		deletingPostId = null;
	 	    		
	 	    		HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(3, 
	 	    				mDelete_MyPost.getRequestParams(), TalrizaPostListController.this);
	 	    		
	 	    		httpRequestResponseBinder.execute();
		    	}
		    	else
		    	{
		    		Toast.makeText(context, "No Network connection available", Toast.LENGTH_SHORT).show();
		    		cancelProgress();
		    	}
	    	}
		}
	};
	
	/**
	 * Goes through deletePostHandler, so the delete runs on that handler's thread whichever thread
	 * calls this.
	 */
	public void deletePost()
	{
		deletePostHandler.sendMessage(new Message());
	}
	
	/**
	 * Any dialog already open is closed and replaced, so at most one is kept; the new one is
	 * attached to the parent activity and reads "Deleting...".
	 */
	public final void showProgressIndicator()
	{
		try
		{
			if (talrizaProgressScreen != null)
			{
				cancelProgress();
				talrizaProgressScreen = null;
			}

			talrizaProgressScreen = new TalrizaProgressScreen(context.getParent(), false);
			talrizaProgressScreen.show();
			
			talrizaProgressScreen.setText("Deleting...");
		}
		catch (Exception e) {}
	}

	/**
	 * Closes only a dialog that is showing, then clears the field; with no dialog it does nothing.
	 */
	public final void cancelProgress()
	{
		try
		{
			if (talrizaProgressScreen != null && talrizaProgressScreen.isShowing())
			{
				talrizaProgressScreen.cancel();
				talrizaProgressScreen.dismiss();
				talrizaProgressScreen = null;
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Called with either a TalrizaWorkerThread.UrlBitmap from an image download or a request
	 * result. A result whose text parses as a long is taken as the id of a finished local post;
	 * any other result leaves temppost_id at -1.
	 */
	@Override
	public void onComplete(Object object)
	{	
        long temppost_id = -1;
        try
        {
         	 temppost_id = Long.parseLong(object.toString());
        }
        catch (Exception e) { }
		// A downloaded thumbnail is cached by URL, and the list is redrawn.
		if(object instanceof TalrizaWorkerThread.UrlBitmap)
		{
			Message msg = new Message();
			msg.obj = object;

			TalrizaWorkerThread.UrlBitmap urlBitmap = (TalrizaWorkerThread.UrlBitmap) object;
			
			postImages.put(urlBitmap.url, urlBitmap.mBitmap);
			handler.sendMessage(msg);
		} 
		else
		{
			// A pending delete is carried on instead of refreshing the list.
			if (deletingMode == true)
	    	{
				deletingMode = false;
				deletePost();
			}
			else
			{
				Message msg = new Message();
		    	msg.obj = null;
		    	handler.sendMessage(msg);
			   
		    	// The review prompt waits for one particular upload. When the finished id equals
		    	// iTempReview, for example 7 and 7, both values are reset and reviewhandler shows
		    	// the alert once.
		    	if (GlobalDataSource.getInstance().isDisplayReview && temppost_id == GlobalDataSource.getInstance().iTempReview)
		    	{
					GlobalDataSource.getInstance().isDisplayReview = false;
					GlobalDataSource.getInstance().iTempReview = -1;
					reviewhandler.sendMessage(new Message());
		    	}
			}
		}
	}

	/**
	 * Redraws the current rows without running the queries again.
	 */
	public void refreshPostList()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			adapter.getCount();
		}
	}

}
