/*
 * Shows the member list layout, hands this screen to a new ViewMemberController without keeping a
 * reference, and logs a "List Members" metrics event.
 */
package com.Talriza.Screens;

import android.os.Bundle;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewController.ViewMemberController;

public class ViewMemberScreen extends BaseScreen {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmemberlistview);
		init();
	}

	private void init() {
		new ViewMemberController(this);
		try
		{
			// A null metrics object is skipped, and any failure, even an OutOfMemoryError, is
			// swallowed so the screen still opens.
			if (GlobalDataSource.getInstance().mMPMetrics!=null){
				GlobalDataSource.getInstance().mMPMetrics.event("List Members");
			}
		} 
		catch (OutOfMemoryError ex) {
		}catch (Exception ex) {
		}
	}
}
