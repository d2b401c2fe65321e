package com.Talriza.ViewBinder;

import android.view.View;
import android.widget.SimpleAdapter;

import com.Talriza.ViewController.AttachementListController;

public class TalrizaAttachmentListViewBinder implements SimpleAdapter.ViewBinder {

	public AttachementListController mAttachementListController;

	public TalrizaAttachmentListViewBinder(AttachementListController obj) {
		mAttachementListController = obj;
	}

	@Override
	public boolean setViewValue(View arg0, Object arg1, String arg2) {
		return false;
	}
}
