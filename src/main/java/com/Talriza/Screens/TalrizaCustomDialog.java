/*
 * Builds a dialog with a title, a message and two buttons, either of which can be hidden or
 * relabelled. The constructors only store text, resource ids and flags. The views are created in
 * onCreate, so layout and text choices take effect when the dialog is first shown. Every
 * constructor creates one TalrizaCustomDialogController, and both buttons use it as their click
 * listener.
 */
package com.Talriza.Screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Talriza.R;
import com.Talriza.ViewController.TalrizaCustomDialogController;

/**
 * Dialog with a title, a message and one or two buttons. Button clicks go through
 * TalrizaCustomDialogController to the supplied listener.
 */
public class TalrizaCustomDialog extends Dialog {

	private String title = null;
	private String message = null;
	private String leftButton = null;
	private String rightButton = null;
	private IDialogButtonClickListener buttonClickListener;
	private boolean isSinglebutton = false;
	private boolean isLogin = false;
	private TextView titleView;
	private TextView messageView;
	private Button leftButtonView;
	private Button rightButtonView;
	private TalrizaCustomDialogController customDialogController;
	/**
	 * -1 means no string resource. Only the id constructor sets these; the others leave them at
	 * -1, so only the string fields are used.
	 */
	private int titleId = -1;
	private int messageId = -1;

	public TalrizaCustomDialog(Context context, int titleId, int msgId,
			IDialogButtonClickListener listener, boolean isOnlySinglebutton) {
		super(context);
		this.titleId = titleId;
		this.messageId = msgId;
		this.buttonClickListener = listener;
		this.isSinglebutton = isOnlySinglebutton;
		this.message = null;
		customDialogController = new TalrizaCustomDialogController(this,buttonClickListener);
	}

	public TalrizaCustomDialog(Context context, String title, String message,
			IDialogButtonClickListener listener, boolean isOnlySinglebutton) {
		super(context);
		this.title = title;
		this.message = message;
		this.buttonClickListener = listener;
		this.isSinglebutton = isOnlySinglebutton;
		customDialogController = new TalrizaCustomDialogController(this,buttonClickListener);
	}

	public TalrizaCustomDialog(Context context, String title, String message,
			IDialogButtonClickListener listener, boolean isOnlySinglebutton,
			boolean isLogin) {
		super(context);
		this.title = title;
		this.message = message;
		this.buttonClickListener = listener;
		this.isSinglebutton = isOnlySinglebutton;
		this.isLogin = isLogin;
		customDialogController = new TalrizaCustomDialogController(this,buttonClickListener);
	}

	public TalrizaCustomDialog(Context context, String title, String message,
			IDialogButtonClickListener listener, boolean isOnlySinglebutton,
			boolean isLogin, String positiveButtonText, String neutralButtonText) {
		super(context);
		this.title = title;
		this.message = message;
		this.buttonClickListener = listener;
		this.isSinglebutton = isOnlySinglebutton;
		this.isLogin = isLogin;
		this.leftButton = positiveButtonText;
		this.rightButton = neutralButtonText;
		customDialogController = new TalrizaCustomDialogController(this,buttonClickListener);
	}

	public interface IDialogButtonClickListener {
		public void doRightButtonClick();

		public void doLeftButtonClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before init calls setContentView, because window features must
		// be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init(title, message, buttonClickListener);
	}

	/**
	 * @Purpose initializing the dialog
	 */
	private final void init(final String title, final String message,
			final IDialogButtonClickListener okListener) {

		// The login flag picks one of two layouts. Both must contain the title, message,
		// leftbutton and rightbutton ids, or the lookups below return null.
		if (isLogin) {
			setContentView(R.layout.talriza_logindialog);
		}
		else {
			setContentView(R.layout.talriza_customdialog);
		}
		titleView = (TextView) findViewById(R.id.title);
		titleView.setLineSpacing(1, 1);
	 

		// A title string wins over a title id, and with neither the title view is hidden. The
		// message follows the same order, but when neither is set it keeps the text from the
		// layout.
		if (title != null) {
			titleView.setText(title);
		} else if (titleId != -1) {
			titleView.setText(titleId);
		}

		else {
			 titleView.setVisibility(View.GONE);
		}
		messageView = (TextView) findViewById(R.id.message);
		if (message != null) {
			messageView.setText(message);
		} else if (messageId != -1)
			messageView.setText(messageId);

		leftButtonView = (Button)findViewById(R.id.leftbutton);
		leftButtonView.setOnClickListener(customDialogController);
		rightButtonView = (Button)findViewById(R.id.rightbutton);
		rightButtonView.setOnClickListener(customDialogController);
		buttonClickListener = okListener;

		

		// Single-button mode hides the right button and labels the left one OK. Custom labels are
		// applied afterwards, so a single-button dialog given left text "Yes" shows one button
		// reading Yes.
		if (isSinglebutton) {
			rightButtonView.setVisibility(View.GONE);
			leftButtonView.setText("OK");
		}

		if (leftButton != null)
			leftButtonView.setText(leftButton);
		if (rightButton != null)
			rightButtonView.setText(rightButton);

	}

	/**
	 * @Purpose setting the text of both buttons
	 */
	public final void setButtonText(final String leftButtonText,
			final String rightButtonText) {
		// This works only after onCreate has bound the button views. Before the dialog is first
		// shown they are still null.
		leftButtonView.setText(leftButtonText);
		rightButtonView.setText(rightButtonText);
	}

}
