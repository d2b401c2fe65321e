/*
 * Fills each row of the post list from a cursor, covering the thumbnail, a relative date, the
 * private lock icon, the delete button shown in edit mode and the author text's visibility.
 * Thumbnails are taken first from the controller's postImages map, then from a local file, and
 * otherwise fetched by a worker on the controller's thread pool. The delete button opens a
 * confirmation dialog whose left button deletes the post. An id containing "-" is a temporary
 * post, which is removed from the tempposts table along with its media files. Any other id is
 * either deleted on the server or recorded on the controller while DatabaseService is running.
 */
package com.Talriza.ViewBinder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Delete_MyPost;
import com.Talriza.R;
import com.Talriza.Screens.TalrizaCustomDialog;
import com.Talriza.Service.DatabaseService;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.ViewController.TalrizaPostListController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Hashtable;
import java.util.List;

/** Binder class for PostListView view
 * 
 * 
 *
 */
public class TalrizaPostListViewBinder  implements SimpleCursorAdapter.ViewBinder {

	/**
	 * Replaced on every date bind, so it holds whichever pattern was tried last.
	 */
	private SimpleDateFormat formatter;
	/**
	 * Supplies the context, image cache, thread pool, edit-mode flag, progress methods and
	 * deleting-state fields that every method here uses.
	 */
	private TalrizaPostListController mTalrizaPostListController = null;
	
	private TalrizaMiscellaneous talrizaMiscellaneous = null;
	
	/** BINDER CONSTRUCTOR
	 * 
	 * @param mController
	 */
	public TalrizaPostListViewBinder(TalrizaPostListController mController) {
		mTalrizaPostListController = mController;
		talrizaMiscellaneous = new TalrizaMiscellaneous(mTalrizaPostListController.context);
	}
	
	/** VIEW BINDER INTERFACE'S METHOD
	 * 
	 * @param view View to bind
	 * @param cursor Cursor positioned on the current row
	 * @param columnIndex Column index of the bound data
	 * @return boolean True if the data was bound to the view.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		/* POST LIST THUMB NAIL IMAGE BIND */
		if (view.getId() == R.id.postItemList_postImgImageView) {

			// A null, blank or literal "null" URL all count as no thumbnail.
			String url = cursor.getString(cursor.getColumnIndex("vThumbnailUrlSmall"));
			if (url != null && url.trim().length() >0 && !url.trim().equalsIgnoreCase("null")) {
				
				// The view may be a recycled row that an earlier bind set to GONE, so visibility
				// is restored here, and its old bitmap is cleared next.
				view.setVisibility(View.VISIBLE);
				
				((ImageView) view).setImageBitmap(null);
			
				// Lookup order is the memory cache, then a file on disk, then an asynchronous
				// fetch; until a fetch finishes the view stays blank.
				if (mTalrizaPostListController.postImages.get(url) != null) {
					((ImageView) view).setImageBitmap(mTalrizaPostListController.postImages.get(url));
				}
				else if(talrizaMiscellaneous.isFileExists(url)) {
					// The disk image is cached so later binds of the same URL skip the file read.
					mTalrizaPostListController.postImages.put(url ,talrizaMiscellaneous.getImageFromLocal(url));
					((ImageView) view).setImageBitmap(mTalrizaPostListController.postImages.get(url));
				}
				else
					getImages(url);
				
			}
			else{
				((ImageView) view).setImageBitmap(null);
				// GONE rather than INVISIBLE, so rows without a thumbnail take no space for it.
				view.setVisibility(View.GONE);
			}
			
			// Returning true stops SimpleCursorAdapter from applying its own binding to this view.
			return true;
		}
		
		/* POST DATE TEXT BIND */
		else if (view.getId() == R.id.postItemList_dateTextView) {
			
			Date date;
			// The first attempt expects a trailing zone offset, such as "+0000", after the time.
			try {
				//CONVERT DATE WITH TIME ZONE
				formatter = new SimpleDateFormat ("E, dd MMM yyy HH:mm:ss Z", Locale.US); 
				date = formatter.parse(cursor.getString(cursor.getColumnIndex("dDate")));
			} 
			catch (Exception ex) {
				// Fallback for stored dates that have no zone offset.
				try {
					//CONVERT DATE WITHOUT TIME ZONE
					formatter = new SimpleDateFormat ("E, dd MMM yyy HH:mm:ss", Locale.US); 
					date = formatter.parse(cursor.getString(cursor.getColumnIndex("dDate")));
				} 
				catch (Exception e) {
					//LEAVE TEXT UNCHANGED
					date = null;
				}
			}
			
			// If both parses fail, the text is left as it was, because true is still returned and
			// the adapter writes nothing.
			if (date != null) {
				try {
					((TextView) view).setText(talrizaMiscellaneous.getTimeDifferenceString(date));
				}
				catch (Exception e) {
				}
			}
			
			return true;
		}
		
		/* POST PRIVATE LOCK IMAGE BIND */
		else if (view.getId() == R.id.postItemList_privateImg) {
			// "0" hides the lock; any other value shows it.
			String iPrivate = cursor.getString(cursor.getColumnIndex("iPrivate"));
			if (iPrivate.trim().equalsIgnoreCase("0"))
				view.setVisibility(View.GONE);
			else
				view.setVisibility(View.VISIBLE);
			
			return true;
		}
		
		/* POST DELETE IMAGE ON EDIT MODE BIND*/
		else if (view.getId() == R.id.postItemList_deleteitem) {
			
			//IF EDIT MODE IS TRUE
			if (mTalrizaPostListController.context.isEditMode) {
				//show delete button only when post is not uploading
				if (!cursor.getString(cursor.getColumnIndex("vAuthor")).contains("Uploading") && 
						!cursor.getString(cursor.getColumnIndex("vAuthor")).contains("Upload pending")) { 
					// The button appears only in edit mode and only when the author text does not
					// mark the post as uploading or pending upload.
					view.setVisibility(View.VISIBLE);
					// Captured for the listener; the listener is replaced on each bind, so a
					// recycled view deletes the row it currently shows.
					final String postListId = cursor.getString(cursor.getColumnIndex("_id"));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							try {
								
								// Metrics are recorded only when a metrics object has been set.
								if (GlobalDataSource.getInstance().mMPMetrics != null)
									GlobalDataSource.getInstance().mMPMetrics.event("Delete Post");
								
								// Only the left button acts, through OnDialogDeleteListener with
								// this row's id.
								TalrizaCustomDialog deleteDialog = new TalrizaCustomDialog(
										mTalrizaPostListController.context.getParent(),
										"Delete Post" , "Sure you want to delete?" , 
										 new OnDialogDeleteListener(postListId), false);
								deleteDialog.show();
							}
							
							catch (OutOfMemoryError e) {
							}
							
							catch (Exception ex) {
							}
						}
					});
				}
				else{
					view.setVisibility(View.GONE);
				}				
			}
			
			//IF EDIT MODE IS FALSE
			else {
				// Outside edit mode the button is always hidden.
				view.setVisibility(View.GONE);
			}
			
			return true;
		}
		
		/* BINDER CAN BIND VIEW FALSE*/
		else{
			//HIDE AUTHOR TEXT FOR FAILED UPLOADS IN EDIT MODE
			if (view.getId() == R.id.postItemList_authorTextView) {
				if (mTalrizaPostListController.context.isEditMode) {
					// A failed upload's author text is made INVISIBLE, which keeps its layout
					// space.
					if (cursor.getString(cursor.getColumnIndex("vAuthor")).equalsIgnoreCase("Upload failed - tap to restart")) {
						view.setVisibility(View.INVISIBLE);
					}
					else
						view.setVisibility(View.VISIBLE);
				}
				else
					view.setVisibility(View.VISIBLE);
			}
			//DID NOT BIND VIEW
			return false;
		}
    }
	
	/**DELETE POST ON POST ID
	 * 
	 * @param postId
	 */
	private void deletePost(String postId) {
    	// Sends the server delete when a network is available; otherwise it shows a toast and ends
    	// the progress indicator the caller started.
    	if (TalrizaMiscellaneous.isNetworkConnAvailable(mTalrizaPostListController.context)) {
        	Delete_MyPost mDelete_MyPost = new Delete_MyPost(postId, GlobalDataSource.getInstance().apiToken);
        	// This binder is passed to the request, and onComplete below is its public result
        	// handler.
        	HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(3, mDelete_MyPost.getRequestParams(), this);
        	httpRequestResponseBinder.execute();
    	}
    	else {
    		Toast.makeText(mTalrizaPostListController.context, "No Network connection available", Toast.LENGTH_SHORT).show();
    		mTalrizaPostListController.cancelProgress();
    	}
    }
	
	/**SHOW DELETE DIALOG
	 * 
	 * @param postListId
	 */
	private void showDeleteAlert(final String postListId) {
		// Runs the same delete steps as OnDialogDeleteListener.doLeftButtonClick, but through a
		// standard AlertDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mTalrizaPostListController.context);
		
		builder.setTitle("Please Register");
		builder.setMessage("Delete Post");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (postListId.contains("-")) {
					// For an id such as "-12", the dash is stripped and the number is used as the
					// tempposts rowid "12".
					Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl.select("SELECT media FROM tempposts WHERE rowid = '"+postListId.replace("-", "")+"' ");
					if ((result != null) && (result.get("media").size() > 0)) {
						removeFiles(result.get("media").get(0));
					}
					GlobalDataSource.getInstance().databaseControl.db.execSQL("DELETE from  tempposts WHERE rowid = '"+postListId.replace("-", "")+"'");
					mTalrizaPostListController.onRestart();
				}
				else {
					mTalrizaPostListController.showProgressIndicator();
					if (DatabaseService.isRunning) {
						mTalrizaPostListController.deletingMode = true;
						mTalrizaPostListController.deletingPostId = postListId;
					}
					else {
						if (TalrizaMiscellaneous.isNetworkConnAvailable(mTalrizaPostListController.context))
							GlobalDataSource.getInstance().databaseControl.db.delete("posts", "iPostId = '"+postListId+"'", null);
						deletePost(postListId);
					}
				}
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		// The dialog is shown only while the activity is not finishing, and any failure from show
		// is ignored.
		if(!mTalrizaPostListController.context.isFinishing()) {
			try {
				alert.show();
			}
			catch (Exception ex) {
			}
		}
	}
	
	/** On HTTP REQUEST COMPLETE
	 * 
	 */
	public void onComplete(Object response) {
		// Ends progress and hands a null result to the controller's onComplete, whatever the
		// response was.
		if (mTalrizaPostListController != null) {
			mTalrizaPostListController.cancelProgress();
			mTalrizaPostListController.onComplete(null);
		}
	}
	
	/** CALL WORKER THREAD TO GET IMAGES
	 * 
	 */
	private void getImages(String imgUrl) {
		// The worker receives the URL, the controller and the app's files directory path.
		mTalrizaPostListController.threadpool.execute(new TalrizaWorkerThread(imgUrl, mTalrizaPostListController, mTalrizaPostListController.context.getFilesDir().getPath()));  
	}
	
	/**REMOVE FILES ON A BACKGROUND THREAD
	 * 
	 * @param data file paths separated by '|'
	 */
	private void removeFiles(final String data) {
		
		// A null media value deletes nothing.
		if (data != null) {
			Runnable runnable = new Runnable() {
				
				public void run() {
					// Paths are separated by a literal pipe, so "a.jpg|b.mp4" deletes two files,
					// one by one on a new thread, and each failure is ignored.
					String[] filestoRemove = data.split("\\|");
					for (String file : filestoRemove) {
						try {
							(new File(file)).delete();
						}
						catch (Exception e) {
						}
					}
				}
			};
			Thread th = new Thread(runnable);
			th.start();
		}
	}
	
	//DAILOG BUTTON HANDLES
	private class OnDialogDeleteListener implements TalrizaCustomDialog.IDialogButtonClickListener {	
		
		/**
		 * The id of the row that was bound when the dialog was created.
		 */
		private String postId = null;
		
		public OnDialogDeleteListener(String postId) {
			this.postId = postId;
		}
		
		public void doLeftButtonClick() {
			
			// A "-" in the id marks a temporary post, which is handled locally with no network
			// call.
			if (postId.contains("-")) {
				Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl.select("SELECT media FROM tempposts WHERE rowid = '"+postId.replace("-", "")+"' ");
				if ((result != null) && (result.get("media").size() > 0)) {
					removeFiles(result.get("media").get(0));
				}
				GlobalDataSource.getInstance().databaseControl.db.execSQL("DELETE from  tempposts WHERE rowid = '"+postId.replace("-", "")+"'");
				mTalrizaPostListController.onRestart();
			}
			
			else {
				mTalrizaPostListController.showProgressIndicator();
				// While DatabaseService runs, deletion is deferred by recording the id on the
				// controller, and the progress indicator stays shown.
				if (DatabaseService.isRunning) {
					mTalrizaPostListController.deletingMode = true;
					mTalrizaPostListController.deletingPostId = postId;
				}
				else {
					// The local row is deleted before deletePost runs, and only when the request
					// can be sent.
					if (TalrizaMiscellaneous.isNetworkConnAvailable(mTalrizaPostListController.context))
						GlobalDataSource.getInstance().databaseControl.db.delete("posts", "iPostId = '"+postId+"'", null);
					deletePost(postId);
				}
			}
		}

		/**
		 * The right button takes no action here.
		 */
		public void doRightButtonClick() {			
		}
	}
}
