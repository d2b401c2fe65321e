/*
 * Loading dialog in the SettingsDialogTheme style that shows the activity-loader layout with one
 * line of text; the two-argument constructor decides whether back cancels it, and onCreate applies
 * that choice.
 */
package com.Talriza.Screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.Talriza.R;

public class TalrizaProgressScreen extends Dialog
{
	private TextView	progressTextView;
	private boolean		isCancelable	= true;

	public TalrizaProgressScreen(Context context)
	{
		super(context, R.style.SettingsDialogTheme);
	}

	public TalrizaProgressScreen(Context context, boolean isCancelOnBackButton)
	{
		super(context, R.style.SettingsDialogTheme);
		isCancelable = isCancelOnBackButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCancelable(isCancelable);
		setContentView(R.layout.talriza_activityloader);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
	}

	/**
	 * progressTextView is set only in onCreate, so call this after the dialog exists, e.g. after
	 * show().
	 */
	public final void setText(String text)
	{
		progressTextView.setText(text);
	}
}
