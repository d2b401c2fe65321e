package com.Talriza.ViewController;

import android.widget.SimpleAdapter;

import com.Talriza.Screens.AttachmentListScreen;

public class AttachementListController {
	private SimpleAdapter adapter;
	private AttachmentListScreen mContext;
	public AttachementListController(AttachmentListScreen context) {
		mContext = context;
	}
	
	private void showMyAttachmentList() {
		
	}
}
