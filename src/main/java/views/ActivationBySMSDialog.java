/*
 * Shows a non-cancelable dialog where the user enters a mobile number and an SMS code, then starts
 * an ActivationTaskBySMS with those two values. The delegate supplies the layout inflater, the
 * context used for the background and the task, and the task's own delegate. onCreate wires both
 * buttons. The back button dismisses the dialog and then calls the delegate's onBackPressed. The
 * accept button validates the fields before anything is submitted.
 */
package views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import prirodex.client.library.R;

import tasks.ActivationTaskBySMS;

public class ActivationBySMSDialog extends AlertDialog {
	
	/**
	 * Set only by the public constructor. onCreate and executeActivationBySMS both call it, so it
	 * must be non-null before the dialog is shown.
	 */
	private ActivationBySMSDialogDelegate delegate;
	private View.OnClickListener more_action;
	private View.OnClickListener possitive_action;
	private DialogBG dialog_bg;
	
	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}
	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}
	protected ActivationBySMSDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	protected ActivationBySMSDialog(Context context, int theme) {
		super(context, theme);
	}
	public ActivationBySMSDialog(Context context, ActivationBySMSDialogDelegate delegate) {
		super(context);
		this.delegate = delegate;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = delegate.ActivationBySMSDialogDelegate_getLayoutInflater().inflate(
				R.layout.confirm_by_registration_by_sms_view, null);
		setContentView(v);
		
		FrameLayout top = (FrameLayout) v.findViewById(R.id.confirm_reg_sms_d_top_fl);
		LinearLayout bottom = (LinearLayout) v.findViewById(R.id.confirm_reg_sms_d_bottom_fl);
		// DialogBG is given the top frame and bottom layout of the inflated view, so it has to be
		// built after setContentView and the two lookups.
		dialog_bg = new DialogBG(top, bottom, delegate.ActivationBySMSDialogDelegate_getContext());
		v.findViewById(R.id.confirm_reg_sms_d_main_ll).setBackgroundDrawable(dialog_bg);
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/myriad/MyriadPro-Bold.otf");
		TextView title = (TextView) v.findViewById(R.id.confirm_reg_sms_d_title_textview);
		title.setTypeface(tf);
		
		final EditText reg_code_field = (EditText) v.findViewById(R.id.reg_code_field);
		final EditText reg_mobile_field = (EditText) v.findViewById(R.id.reg_mobile_edittext);
		
		// The dialog dismisses itself first, then lets the delegate handle the back navigation.
		v.findViewById(R.id.confirm_reg_sms_d_back_btn).setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View view) {
				dismiss();
				delegate.onBackPressed();
						
			}
		});
				
		v.findViewById(R.id.confirm_reg_sms_d_accept_btn).setOnClickListener(new View.OnClickListener() {
		@Override
				public void onClick(View view) {
				String code = reg_code_field.getText().toString();
				String mobile = reg_mobile_field.getText().toString();
				// The mobile number is checked before the code. With both fields empty, only the
				// mobile hint changes. With mobile "555" and an empty code, the code hint changes
				// instead. In either case nothing is submitted and the dialog stays open.
				if(mobile.length() == 0){
					reg_mobile_field.setHint(R.string.provide_mobile);
				}
				else if(code.length() == 0){
					reg_code_field.setHint(R.string.provide_code_sms);
				}
				//then accept
				else{
			 		// The dialog is not dismissed here, so each further tap starts another task.
			 		executeActivationBySMS(code, mobile);
				}
				
			}
		});
		
		// The back key and outside touches no longer close the dialog, so the back button is the
		// only way out.
		setCancelable(false);
		// Any exception from getWindow or clearFlags is swallowed so that onCreate still
		// completes.
		try{
			// lets the soft keyboard show up for the text fields
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}catch(Exception e){}
		

		
	}
	
	public View.OnClickListener getMore_action() {
		return more_action;
	}
	public void setMore_action(View.OnClickListener more_action) {
		this.more_action = more_action;
	}
	
	
	/**
	 * Host-side callbacks. The first three are read at creation and on each accept tap.
	 */
	public interface ActivationBySMSDialogDelegate {

		public LayoutInflater ActivationBySMSDialogDelegate_getLayoutInflater();

		public Context ActivationBySMSDialogDelegate_getContext();

		public ActivationTaskBySMS.ActivationTaskBySMSDelegate ActivationBySMSDialogDelegate_getActivationTaskBySMSDelegate();

		public void onBackPressed();
		
	}
	
	

	
	/**
	 * Execute activation BY SMS
	 */
	public void executeActivationBySMS(String code, String mobile) {

		// A new task is built on every call from the delegate's context and task delegate, then
		// executed with a single empty-string argument.
		ActivationTaskBySMS atsk = new ActivationTaskBySMS(delegate.ActivationBySMSDialogDelegate_getContext(), code, mobile, delegate.ActivationBySMSDialogDelegate_getActivationTaskBySMSDelegate());
		
		atsk.execute("");
	}

}
