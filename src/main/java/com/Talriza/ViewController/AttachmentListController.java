/*
 * Keeps the AttachmentListScreen that creates it in mContext; the constructor does nothing more.
 */
package com.Talriza.ViewController;

import android.widget.SimpleAdapter;

import com.Talriza.Screens.AttachmentListScreen;

public class AttachmentListController {
	private SimpleAdapter adapter;
	private AttachmentListScreen mContext;
	public AttachmentListController(AttachmentListScreen context) {
		mContext = context;
	}
	
	private void showMyAttachmentList() {
		
	}
}
