/*
 * Binds autopost list rows from a cursor, handling only the icon ImageView. For an icon url it
 * looks first in the controller's in-memory autoPostImages map, then in a local file through
 * TalrizaMiscellaneous, caching the loaded bitmap in that map. Otherwise it clears the image and
 * submits a TalrizaWorkerThread to the controller's thread pool. Any other view is left to
 * SimpleCursorAdapter's default binding.
 */
package com.Talriza.ViewBinder;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.Talriza.R;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.TalrizaWorkerThread;
import com.Talriza.ViewController.TalrizaAutoPostListController;

public class TalrizaAutoPostListViewBinder implements SimpleCursorAdapter.ViewBinder {

	private TalrizaAutoPostListController mTalrizaAutoPostListController;

	private TalrizaMiscellaneous talrizaMiscellaneous;

	public TalrizaAutoPostListViewBinder(
			TalrizaAutoPostListController mTalrizaAutoPostListController) {

		this.mTalrizaAutoPostListController = mTalrizaAutoPostListController;
		// The helper is built from the controller's context, so that context must already be set
		// when this binder is created.
		talrizaMiscellaneous = new TalrizaMiscellaneous(
				this.mTalrizaAutoPostListController.context);
	}

	private void getImages(String imageUrl) {
		mTalrizaAutoPostListController.threadpool
				.execute(new TalrizaWorkerThread(imageUrl,
						mTalrizaAutoPostListController,
						mTalrizaAutoPostListController.context.getFilesDir()
								.getPath()));
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		String imageUrl;

		if (view.getId() == R.id.autopostItemList_autopostImgImageView) // for
		// Image
		// View
		// control
		{
			// The column is looked up by name on each call, so the cursor must contain a vIconUrl
			// column.
			imageUrl = cursor.getString(cursor
					.getColumnIndex("vIconUrl"));

			// Check url has icon url or not
			if (imageUrl != null && imageUrl.trim().length() > 0
					&& !imageUrl.trim().equalsIgnoreCase("null")) {
				// A url counts only if it is non-null, non-blank and not the text "null" in any
				// case; for example " NULL " trims to "NULL" and hides the view.
				view.setVisibility(View.VISIBLE);

				if (mTalrizaAutoPostListController.autoPostImages
						.get(imageUrl) != null) {
					((ImageView) view)
							.setImageBitmap(mTalrizaAutoPostListController.autoPostImages
									.get(imageUrl));
				} else if (talrizaMiscellaneous.isFileExists(imageUrl)) {
					mTalrizaAutoPostListController.autoPostImages.put(
							imageUrl, talrizaMiscellaneous
									.getImageFromLocal(imageUrl));
					((ImageView) view)
							.setImageBitmap(mTalrizaAutoPostListController.autoPostImages
									.get(imageUrl));
				} else {
					// A recycled row drops the previous row's icon. The worker gets the url, the
					// controller and the files directory path.
					((ImageView) view).setImageBitmap(null);
					getImages(imageUrl);

				}
			} else {
				((ImageView) view).setImageBitmap(null);
				view.setVisibility(View.GONE);
			}
			// Returning true tells the adapter this view is fully bound and it must not apply its
			// default text binding.
			return true;
		}

		return false;
	}

}
