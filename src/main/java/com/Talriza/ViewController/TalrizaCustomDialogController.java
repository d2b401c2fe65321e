/*
 * Routes the two buttons of a custom dialog to a caller-supplied listener and closes the dialog.
 * The left button runs its action before the dialog is dismissed, the right button dismisses first
 * and then runs its action, and clicks from other views are ignored.
 */
package com.Talriza.ViewController;

import android.view.View;

import com.Talriza.R;
import com.Talriza.Screens.TalrizaCustomDialog;

public class TalrizaCustomDialogController implements View.OnClickListener {

	private TalrizaCustomDialog mTalrizaCustomDialog;
	
	private TalrizaCustomDialog.IDialogButtonClickListener buttonClickListener;
	
	public TalrizaCustomDialogController(
			TalrizaCustomDialog mTalrizaCustomDialog,
			TalrizaCustomDialog.IDialogButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
		this.mTalrizaCustomDialog = mTalrizaCustomDialog;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbutton:
			buttonClickListener.doLeftButtonClick();
			mTalrizaCustomDialog.dismiss();
			mTalrizaCustomDialog.cancel();
			break;
			
		case R.id.rightbutton:
			mTalrizaCustomDialog.dismiss();
			buttonClickListener.doRightButtonClick();
			mTalrizaCustomDialog.cancel();
			break;
		}		
	}
}
