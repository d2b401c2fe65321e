/*
 * Binds attachment list rows for a SimpleAdapter; setViewValue returns false for every view, so
 * the adapter applies its own default binding to each one.
 */
package com.Talriza.ViewBinder;

import android.view.View;
import android.widget.SimpleAdapter;

import com.Talriza.ViewController.AttachmentListController;

public class TalrizaAttachmentListViewBinder implements SimpleAdapter.ViewBinder {

	public AttachmentListController mAttachmentListController;

	public TalrizaAttachmentListViewBinder(AttachmentListController controller) {
		mAttachmentListController = controller;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		return false;
	}
}
