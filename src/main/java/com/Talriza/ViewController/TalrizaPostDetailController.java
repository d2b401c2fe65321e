/*
 * Shows one post's details from the local database, fetches its thumbnail, and lets the user open,
 * autopost or delete the post. showPostDetail reads the row, from tempposts when the id is "-1"
 * and from posts otherwise, and fills the views. It takes the thumbnail from memory, then a local
 * file, then a background download. A finished download calls onComplete, whose message reruns
 * showPostDetail with the bitmap now cached. Autopost and delete each pass a confirmation dialog
 * and then send an HTTP request with this controller attached. onAutoPostFinish and onDeletePost
 * report the outcome.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.AutoPost_MyPost;
import com.Talriza.HttpRequestCreator.Delete_MyPost;
import com.Talriza.R;
import com.Talriza.Screens.TalrizaCustomDialog;
import com.Talriza.Screens.TalrizaPostDetailScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.TabGroupActivity;
import com.Talriza.Screens.WebScreen;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.Util.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Hashtable;
import java.util.List;

public class TalrizaPostDetailController implements View.OnClickListener, com.Talriza.DataBinder.Callback {
	
	private TalrizaPostDetailScreen context;
	
	private DatabaseControl databaseControl;
	private ImageView postImgImageView;
	/**
	 * Cached thumbnail, set by onComplete or by a local file load, and cleared in onStop so
	 * onRestart loads it again.
	 */
	private Bitmap postImage;
	private TalrizaMiscellaneous talrizaMiscellaneous;
	private ThreadPool threadpool;
	/**
	 * Set by showPostDetail and used by viewPostInWeb; it stays null until a row has been read.
	 */
	private String postUrl;
	private String title;
	
	/**
	 * Reruns the whole detail display; onComplete sends it a message after caching the bitmap, so
	 * the second pass shows the image from postImage.
	 */
	private Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showPostDetail();
		}
	};
	
	public TalrizaPostDetailController(TalrizaPostDetailScreen context) {
		
		GlobalDataSource.getInstance().callback = this;
		this.context = context;
		
		if(threadpool == null)
			threadpool = ThreadPool.getNewInstance(4);
		
		postImgImageView = (ImageView) context.findViewById(R.id.postItemList_postImgImageView);
		talrizaMiscellaneous = new TalrizaMiscellaneous(context);
		context.findViewById(R.id.postDetail_viewPostButton).requestFocus();
		showPostDetail();
	}
	
	private void showPostDetail() {
		databaseControl = DatabaseControl.getInstance(context, "Talriza");
		
		// Counts the externals of the post's site; when there are none the autopost button is
		// hidden, and nothing here makes it visible again.
		int count  = databaseControl.getTotalCount("SELECT iExternalId " +
				"FROM externals" +
				" WHERE iSiteId =  (SELECT iSiteId FROM posts WHERE iPostId = "+DatabaseUtils.sqlEscapeString(context.iPostId)+")");
		
		if(count == 0)
			context.findViewById(R.id.postDetail_autopstButton).setVisibility(View.GONE);
		
		Hashtable<String, List<String>> postRow;
		
		// An id of "-1", after trimming, reads from tempposts instead of posts.
		if ( context.iPostId.trim().equalsIgnoreCase("-1")) {
			
			postRow = databaseControl.select("SELECT iPostId AS _id, iSiteId, iViews, vTitle, vThumbnailUrlSmall, vUrl,dDate, vAuthor, iComments,iReplies " +					
					" FROM tempposts WHERE iPostId = "+DatabaseUtils.sqlEscapeString(context.iPostId)+" ");
		}else {
			
			// An author stored as the text 'null' reads "Posted by you", others read "Posted by
			// <author>"; the tempposts query returns the author without this prefix.
			postRow = databaseControl.select("SELECT iPostId AS _id, iSiteId, iViews, vTitle, vThumbnailUrlSmall, vUrl,dDate, ('Posted by ' || (CASE WHEN vAuthor == 'null' THEN  'you' ELSE vAuthor END) ) AS vAuthor, iComments,iReplies " +					
					" FROM posts WHERE iPostId = "+DatabaseUtils.sqlEscapeString(context.iPostId)+" ");

		}
		
		// select returns column names mapped to lists of values, and only the first row is used;
		// an empty result or a row without titles shows an error toast and closes the screen.
		if (postRow != null && !postRow.isEmpty()) {
			
			if (postRow.get("vTitle").size() > 0) {
				
				((TextView) context.findViewById(R.id.postListItem_postTitle)).setText(postRow.get("vTitle").get(0));
				((TextView) context.findViewById(R.id.postItemList_authorTextView)).setText(postRow.get("vAuthor").get(0));
				
				// Replies take precedence: iReplies "3" shows 3, while iReplies "0" shows the
				// iComments value instead.
				if(!"0".equals(postRow.get("iReplies").get(0))) {
					((TextView) context.findViewById(R.id.postItemList_commentsTextView)).setText(postRow.get("iReplies").get(0));
				} else {
					((TextView) context.findViewById(R.id.postItemList_commentsTextView)).setText(postRow.get("iComments").get(0));
				}
				
				((TextView) context.findViewById(R.id.postListItem_viewsTextView)).setText(postRow.get("iViews").get(0));	
				
				postUrl = postRow.get("vUrl").get(0);
				title = postRow.get("vTitle").get(0);
				
				try {
					
					// The server's day and month names are English, whatever the device's locale. A
					// parse failure leaves the date view unchanged.
					SimpleDateFormat formatter =  new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
					Date date = formatter.parse(postRow.get("dDate").get(0));
					((TextView) context.findViewById(R.id.postItemList_dateTextView)).setText(talrizaMiscellaneous.getTimeDifferenceString(date));
					
				} catch (Exception e) {
				}
				
				String url = postRow.get("vThumbnailUrlSmall").get(0);
				
				
				// Empty, blank or literal "null" URLs hide the image view and clear its bitmap.
				if (url != null && url.trim().length() > 0 && !url.trim().equalsIgnoreCase("null")) {
					
					postImgImageView.setVisibility(View.VISIBLE);
					
					if (postImage != null) {
						postImgImageView.setImageBitmap(postImage);
						
					}else {

						// Without a cached bitmap, a local file for this URL is used before a
						// download is started.
						if (talrizaMiscellaneous.isFileExists(url)) {
							
							postImage = talrizaMiscellaneous.getImageFromLocal(url);
							postImgImageView.setImageBitmap(postImage);
							
						}else {
							getImages(url);
						}
					}
				}
				else {
					postImgImageView.setImageBitmap(null);
					postImgImageView.setVisibility(View.GONE);
				}
				
			}else {
				Toast.makeText(context, "Some error occured", Toast.LENGTH_SHORT).show();
				context.finish();
			}	
		}else {
			Toast.makeText(context, "Some error occured", Toast.LENGTH_SHORT).show();
			context.finish();
		}
		
	}
	
	private void getImages(String url) {
		
		// The pool is null after onStop, so it is recreated on demand.
		if(threadpool == null) {
			threadpool = ThreadPool.getNewInstance(4);
		}
		
		if (context != null) {
			// The worker gets the app's files directory path along with the URL and this
			// controller as its callback.
			threadpool.execute(new TalrizaWorkerThread(url, this, context.getFilesDir().getPath()));	
		}
	}
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.postDetail_viewPostButton:
				
				// Metrics errors, OutOfMemoryError included, are swallowed so the button action
				// still runs.
				try {
					
					if (GlobalDataSource.getInstance().mMPMetrics != null) {
						GlobalDataSource.getInstance().mMPMetrics.event("View Post");
					}
					
				}catch(OutOfMemoryError e) {
					
				}catch (Exception e) {
				}
				
				viewPostInWeb();
				break;
					
			case R.id.postDetail_autopstButton:
				
				try {
					
					if (GlobalDataSource.getInstance().mMPMetrics != null) {
						GlobalDataSource.getInstance().mMPMetrics.event("Autopost Post");
					}
					
				}catch(OutOfMemoryError e) {
					
				}catch (Exception e) {
				}
				
				// The dialog is parented to the enclosing TabGroupActivity, so this cast fails if
				// the screen's parent is of another type.
				TalrizaCustomDialog autopostDialog = new TalrizaCustomDialog((TabGroupActivity) context.getParent(), "AutoPost","Sure you want to autopost?", new OnDialogAutoPostListener(),false);
				autopostDialog.show();
				break;
			case R.id.postDetail_deletePostButton:
				
				try {
					
					if (GlobalDataSource.getInstance().mMPMetrics != null) {
						GlobalDataSource.getInstance().mMPMetrics.event("Delete Post");
					}
					
				}catch(OutOfMemoryError e) {
					
				}catch (Exception e) {
				}
				
				TalrizaCustomDialog deleteDialog = new TalrizaCustomDialog((TabGroupActivity) context.getParent(), "Delete Post","Sure you want to delete?", new OnDialogDeleteListener(),false);
				deleteDialog.show();
				
				break;
		}
		
	}
	
	private void viewPostInWeb() {
		
		Intent intent = new Intent(context, WebScreen.class);
		intent.putExtra("url", postUrl); 
		intent.putExtra("title", title);
		context.startActivity(intent);
		
	}
	
	/**
	 * events fired when `Autopost` button is clicked 
	 */
	 private class OnDialogAutoPostListener implements TalrizaCustomDialog.IDialogButtonClickListener {

		/**
		 * The right button takes no action for autopost.
		 */
		public void doRightButtonClick() {

		}

		public void doLeftButtonClick() {
			doAutoPost();
		}
	}
	 
	 /**
	  * Checks the network first, then re-reads the post's iSiteId from posts; without a row no
	  * request is sent and an error toast appears.
	  */
	 private void doAutoPost() {
			if(TalrizaMiscellaneous.isNetworkConnAvailable(context)) {
				
				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context,"Talriza"); 
				
				Hashtable<String, List<String>> data = GlobalDataSource.getInstance().databaseControl.select("SELECT iSiteId FROM posts WHERE iPostId = "+DatabaseUtils.sqlEscapeString(context.iPostId)+" ");
				
				if (data.get("iSiteId").size() > 0) {
					
					AutoPost_MyPost mAutoPost_MyPost = new AutoPost_MyPost(context.iPostId, GlobalDataSource.getInstance().apiToken, data.get("iSiteId").get(0));
					// The request is built from the post id, the global API token and the site id,
					// with this controller passed as the callback.
					HttpRequestResponseBinder httpRequestResponseBinder  = new HttpRequestResponseBinder(7, mAutoPost_MyPost.getRequestParams(), this);
					httpRequestResponseBinder.execute();
					
				}else {
					Toast.makeText(context, "Some error occurred. Please try again ...", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(context, "No Network connection available", Toast.LENGTH_SHORT).show();
			}
	}
	 
	 /**
	  * events fired when `Delete` button is clicked 
	  */
	 private class OnDialogDeleteListener implements TalrizaCustomDialog.IDialogButtonClickListener {

		public void doRightButtonClick() {

		}

		/**
		 * Progress is shown before the request. deletePost closes it when offline, and
		 * onDeletePost closes it on the server's answer.
		 */
		public void doLeftButtonClick() {
			// Progress is shown before deletePost runs.
			showProgressIndicator();	
			deletePost();
		}
	}
	 
	 private void deletePost() {
			if(TalrizaMiscellaneous.isNetworkConnAvailable(context)) {
				
				// The delete request carries only the post id and the global API token.
				Delete_MyPost mDelete_MyPost = new Delete_MyPost(context.iPostId, GlobalDataSource.getInstance().apiToken);
			
				HttpRequestResponseBinder httpRequestResponseBinder  = new HttpRequestResponseBinder(3, mDelete_MyPost.getRequestParams(), this);
				httpRequestResponseBinder.execute();
			}
			else {
				 Toast.makeText(context, "No Network connection available", Toast.LENGTH_SHORT).show();									
					// Closes the progress that doLeftButtonClick opened, since no request will be
					// sent.
					cancelProgress();
			}
	}

	/**
	 * Unregisters the callback and cancels pending downloads; the cached thumbnail is dropped so
	 * it is reloaded on restart.
	 */
	public void onStop() {
		GlobalDataSource.getInstance().callback = null;
		postImage = null;
		
		if(threadpool != null) {
			threadpool.cancelTasks();
			threadpool = null;
		}
	}
	
	public void onRestart() {
		GlobalDataSource.getInstance().callback = this;
		
		// If redisplaying fails for any reason, the screen is closed instead.
		try {
			
			showPostDetail();
			
		} catch (Exception e) {
			context.finish();
		}
		
	}

	// This method is useful for first time downloading the post image
	public void onComplete(Object object) {
		// Null results are ignored; a non-null result must be a UrlBitmap.
		if(object != null) {
			Message msg = new Message();
			msg.obj = object;
			TalrizaWorkerThread.UrlBitmap urlBitmap = (TalrizaWorkerThread.UrlBitmap) object;
			postImage = urlBitmap.mBitmap;
			handler.sendMessage(msg);
		}
	}

	public void onDeletePost(Object result) {
	
		// A non-null result is an error message: it is shown and the screen stays open. Null means
		// success: the local row is removed and the screen closes.
		if (result != null) {
			Toast.makeText(context, (String)result, Toast.LENGTH_SHORT).show();
			cancelProgress();
		}
		else {
			Toast.makeText(context, "Post deleted successfully.", Toast.LENGTH_SHORT).show();
			
			try {
				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context,"Talriza"); 
				// The id is bound as a parameter, and a failed delete is swallowed so the screen
				// still closes.
				DatabaseControl.db.delete("posts", "iPostId = ? ", new String[] {context.iPostId});	
			} catch (Exception e) {
			}
			
			cancelProgress();
			context.finish();
		}
	}

	/**
	 * Only a non-null result is shown, as a toast; null produces no feedback.
	 */
	public void onAutoPostFinish(Object result) {
		if (result != null) {
			Toast.makeText(context, (String)result, Toast.LENGTH_SHORT).show();
		}
	}
	
	private final void showProgressIndicator(){
		
		TabGroupActivity tabGroupActivity = (TabGroupActivity) context.getParent();
		// A progress screen already on the parent is closed before a new one replaces it.
		if(tabGroupActivity.talrizaProgressScreen != null) {
			cancelProgress();
		}
		
		tabGroupActivity.talrizaProgressScreen  = new TalrizaProgressScreen(tabGroupActivity);		
		tabGroupActivity.talrizaProgressScreen.show();
		tabGroupActivity.talrizaProgressScreen.setText("Deleting...");
	}

	/**
	 * Closes the parent's progress screen if it is showing and clears the field; any exception,
	 * such as a failed cast, is swallowed.
	 */
	public final void cancelProgress(){
		
		try {
			TabGroupActivity tabGroupActivity = (TabGroupActivity) context.getParent();

			if (tabGroupActivity.talrizaProgressScreen != null && tabGroupActivity.talrizaProgressScreen.isShowing()) {
				tabGroupActivity.talrizaProgressScreen.cancel();
				tabGroupActivity.talrizaProgressScreen.dismiss();
				tabGroupActivity.talrizaProgressScreen = null;
			}
		} 
		catch (Exception e) {
		}
	}
}
