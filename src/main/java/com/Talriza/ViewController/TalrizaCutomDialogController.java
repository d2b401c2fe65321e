package com.Talriza.ViewController;

import android.view.View;

import com.Talriza.R;
import com.Talriza.Screens.TalrizaCustomDialog;

/**
 * Passes dialog button clicks to the listener and closes the dialog. The left button runs the
 * listener before dismissing; the right button dismisses first.
 */
public class TalrizaCutomDialogController implements View.OnClickListener {

	private TalrizaCustomDialog mTalrizaCustomDialog;
	
	private TalrizaCustomDialog.IDialogButtonClickListsner _IOKCLICK;
	
	public TalrizaCutomDialogController(
			TalrizaCustomDialog mTalrizaCustomDialog,
			TalrizaCustomDialog.IDialogButtonClickListsner iOkClickListsner) {
		_IOKCLICK = iOkClickListsner;
		this.mTalrizaCustomDialog = mTalrizaCustomDialog;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbutton:
			_IOKCLICK.doLeftButtonClick();
			mTalrizaCustomDialog.dismiss();
			mTalrizaCustomDialog.cancel();
			break;
			
		case R.id.rightbutton:
			mTalrizaCustomDialog.dismiss();
			_IOKCLICK.doRightButtonClick();
			mTalrizaCustomDialog.cancel();
			break;
		}		
	}
}
