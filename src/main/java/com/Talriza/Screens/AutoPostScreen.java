/*
 * Shows the AutoPost explanation layout and wires no listeners to it.
 */
package com.Talriza.Screens;

import android.os.Bundle;

import com.Talriza.R;

/*
 * Explains AutoPost.
 */
public class AutoPostScreen extends BaseScreen {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autopostscreen);
	}
}
