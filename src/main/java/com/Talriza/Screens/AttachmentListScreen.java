/*
 * Shows the attachment list layout and hands this screen to a new AttachmentListController, which
 * this class does not keep.
 */
package com.Talriza.Screens;

import android.os.Bundle;

import com.Talriza.R;
import com.Talriza.ViewController.AttachmentListController;

/*
 * Lists the attachments of a post.
 */
public class AttachmentListScreen extends BaseScreen {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachement_list);
		new AttachmentListController(this);
	}
}
