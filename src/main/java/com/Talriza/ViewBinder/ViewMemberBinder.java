package com.Talriza.ViewBinder;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.Talriza.R;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.ViewController.ViewMemberController;

/** Binder class for Member ListView view
 * 
 * 
 *
 */
public class ViewMemberBinder implements SimpleCursorAdapter.ViewBinder {

	private ViewMemberController controller = null;
	private TalrizaMiscellaneous talrizaMiscellaneous = null;

	/** BINDER CONSTRUCTOR
	 * 
	 * @param controller
	 */
	public ViewMemberBinder(ViewMemberController controller) {
		this.controller = controller;
		talrizaMiscellaneous = new TalrizaMiscellaneous(this.controller.context);
	}
	
	/* VIEW BINDER INTERFACE'S METHOD
	 * 
	 * @param view View to bind
	 * @param cursor Cursor positioned on the current row
	 * @param columnIndex Column index of the bound data
	 * @return boolean True if the data was bound to the view.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		/* ID FOR MEMBER IMAGE VIEW */
		if (view.getId() == R.id.viewmemberImage) {
			
			// A null, blank or literal "null" value clears the image. Unlike the post list, the
			// view is never hidden.
			String url = cursor.getString(cursor.getColumnIndex("profilepicurl35"));
			if (url != null && url.trim().length() >0 && !url.trim().equalsIgnoreCase("null")) {
				
				((ImageView) view).setImageBitmap(null);
			
				// Lookup order is memory cache, then local file (cached once loaded), then a
				// background download. The download does not set this view.
				if (controller.memberImages.get(url) != null) {
					((ImageView) view).setImageBitmap(controller.memberImages.get(url));
				}
				else if(talrizaMiscellaneous.isFileExists(url)) {
					controller.memberImages.put(url ,talrizaMiscellaneous.getImageFromLocal(url));
					((ImageView) view).setImageBitmap(controller.memberImages.get(url));
				}
				else
					getImages(url);
			}
			else
				((ImageView) view).setImageBitmap(null);
			
			return true;
		}
		// Every other view is bound by the adapter.
		return false;
	}
	
	/** CALL WORKER TO GET IMAGES
	 * 
	 * @param imgUrl
	 */
	private void getImages(String imgUrl) {
		// The worker gets the controller and a path under the app's files directory, not this
		// view.
		controller.threadpool.execute(new TalrizaWorkerThread(imgUrl, controller, controller.context.getFilesDir().getPath()));  
	}
}
