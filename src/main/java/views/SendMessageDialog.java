/*
 * Message-entry dialog built in onCreate from the delegate's Activity, with the DialogBG
 * background, a bold title font and a cancel button that dismisses it. The accept button gets the
 * listener set through setPossitive_action before the dialog is shown, and that listener can read
 * the typed text through getMessageEditText. Several inner views are kept in public fields after
 * onCreate so code outside the class can reach them.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import prirodex.client.library.R;

public class SendMessageDialog extends AlertDialog{
	
	private DialogBG dialog_bg;
	private CustomDialogDelegate delegate;
	private View.OnClickListener possitive_action;
	private EditText messageEditText;
	/**
	 * These public view fields are assigned only in onCreate and stay null until the dialog has
	 * been created.
	 */
	public View view;
	public View send_message_main_ll;
	public View messageFront;
	public View messageCap;
	public View messageBack;
	

	public SendMessageDialog(Context context,CustomDialogDelegate delegate) {
		super(context);
		this.delegate=delegate;
	}
	
	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}


	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}


	protected SendMessageDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	protected SendMessageDialog(Context context, int theme) {
		super(context, theme);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity act=delegate.customDialogDelegate_getActivity();
		
		view=act.getLayoutInflater().inflate(R.layout.send_message_view, null);
		
		this.setContentView(view);
		
		FrameLayout top=(FrameLayout)view.findViewById(R.id.send_message_top_fl);
		LinearLayout bottom=(LinearLayout)view.findViewById(R.id.send_message_bottom_fl);
		
		dialog_bg=new DialogBG(top, bottom, getContext());
		
		view.findViewById(R.id.send_message_main_ll).setBackgroundDrawable(dialog_bg);
		
		TextView title=(TextView)view.findViewById(R.id.send_message_title_textview);
		title.setTypeface(Typeface.createFromAsset(act.getAssets(),
				"fonts/myriad/MyriadPro-Bold.otf"));
		
		view.findViewById(R.id.send_message_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendMessageDialog.this.dismiss();
			}
		});
		
		// This is the same container that received the DialogBG background above, now kept in a
		// field for outside access.
		send_message_main_ll=view.findViewById(R.id.send_message_main_ll);
		
		messageFront=view.findViewById(R.id.messageFront);
		messageCap=view.findViewById(R.id.message_cap);
		messageBack=view.findViewById(R.id.messageBack);
		
		
		// The front, cap and back views start fully transparent, and nothing in this class raises
		// their alpha again, so making them visible is left to code that uses the public fields.
		ViewHelper.setAlpha(messageBack, 0.f);
		ViewHelper.setAlpha(messageCap, 0.f);
		ViewHelper.setAlpha(messageFront, 0.f);
		
		// Stored through the setter so getMessageEditText returns this inflated instance.
		setMessageEditText((EditText)view.findViewById(R.id.messageEditText));
		
		// The listener is read only here, so setPossitive_action must be called before the dialog
		// is created.
		view.findViewById(R.id.send_message_accept_btn).setOnClickListener(possitive_action);
		
		// Allow the soft keyboard to appear for the message field
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		
		
	}


	public EditText getMessageEditText() {
		return messageEditText;
	}


	public void setMessageEditText(EditText messageEditText) {
		this.messageEditText = messageEditText;
	}
	
	
}
