/*
 * Shows a login dialog with a custom background and font, whose fields may be prefilled from the
 * constructor's email and password. Its links and buttons either act locally or hand off to the
 * CustomDialogDelegate. Registration opens an activity, and the password reminder runs a
 * ReminderTask and reports the outcome in a new alert. Activation picks SMS or email depending on
 * BaseMainActivity.getSmsEnabled(), and login passes the typed credentials and the autologin
 * choice to the delegate. Registration, activation and login dismiss this dialog before calling
 * the delegate.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import misc.BaseMainActivity;

import objects.UserData;

import prirodex.client.library.R;

import tasks.ReminderTask;
import tasks.ReminderTaskResult;

public class LoginDialog extends AlertDialog{
	
	private CustomDialogDelegate delegate;
	private String title;
	
	private View.OnClickListener possitive_action;
	private View.OnClickListener more_action;
	private EditText login_d_edttct;
	private DialogBG dialog_bg;
	private String email;
	private String password;
	
	/**
	 * The delegate is needed before the dialog is shown, because onCreate takes the activity, the
	 * layout inflater and all actions from it. A null email or password leaves the matching field
	 * empty.
	 */
	public LoginDialog(Context context, String title, String email, String password, CustomDialogDelegate delegate){
		super(context);
		this.title = title;
		this.email = email;
		this.password = password;
		this.delegate = delegate;
	}
	
	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}
	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}

	protected LoginDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	protected LoginDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        final Activity act = delegate.customDialogDelegate_getActivity();
        View v = act.getLayoutInflater().inflate(R.layout.login_dialog_view, null);
        
        setContentView(v);
        FrameLayout top = ((FrameLayout) v.findViewById(R.id.login_d_top_fl));
        LinearLayout bottom = ((LinearLayout) v.findViewById(R.id.login_d_bottom_fl));
        // DialogBG is built from the top and bottom sections and then drawn behind the whole main
        // layout.
        dialog_bg = new DialogBG(top, bottom, getContext());

        
        v.findViewById(R.id.login_d_main_ll).setBackgroundDrawable(dialog_bg);
        ((TextView)v.findViewById(R.id.login_d_title_textview)).setTypeface(Typeface.createFromAsset(act.getAssets(), "fonts/myriad/MyriadPro-Bold.otf"));
        
        final EditText usernameEdtTxt = (EditText) v.findViewById(R.id.loginUsernameEditText);
        final EditText passwordEdtTxt =(EditText) v.findViewById(R.id.loginPasswordEditText);
        TextView notRegistered = (TextView) v.findViewById(R.id.notRegisteredTextView);
        TextView reminder = (TextView) v.findViewById(R.id.forgotPasswordTextView);
        TextView enterCode = (TextView) v.findViewById(R.id.activationCodeTextView);
        final CheckBox autologin = (CheckBox) v.findViewById(R.id.autologinCheckbox);
        
        if (email != null) {
            	
            usernameEdtTxt.setText(email);
        }
        if (password != null) {
            passwordEdtTxt.setText(password);
        }
        
        notRegistered.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg1) {	
				LoginDialog.this.dismiss();
				// The delegate's string is used as the Intent action, and request code 10
				// identifies the result when it returns to the activity. A new empty UserData is
				// then handed to the delegate.
				act.startActivityForResult(new Intent(delegate.customDialogDelegate_getRegisterAccountClassName()), 
						10);
				delegate.customDialogDelegate_setUserData(new UserData());
			}
		});
        
        reminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg1) {	
				final String usrnm = usernameEdtTxt.getText().toString();
				// With no username, the hint is changed instead of starting a request; the hint is
				// visible because the field is empty.
				if(usrnm.length() == 0) {
					usernameEdtTxt.setHint(R.string.provide_username);
				}else{
					String[] params = {usrnm};
					ReminderTask rmndr = new ReminderTask(
							usrnm, 
							delegate.customDialogDelegate_getServerID(), 
							new ReminderTask.ReminderTaskDelegate() {
								
								@Override
								public void onReminderTaskCompleted(ReminderTaskResult result, String email) {
									AlertDialog.Builder b = new Builder(getContext());
									
									// Only OK gets the success title. For the message,
									// INVALID_LOGIN and ERROR get their own texts, and every other
									// result, OK included, gets the success message with the email
									// the task returned.
									b.setTitle(result == ReminderTaskResult.OK ? R.string.successful_reminder : R.string.unsuccessful_reminder);
									if(result == ReminderTaskResult.INVALID_LOGIN) {
										b.setMessage(R.string.reminder_invalid_login);
									}else if(result == ReminderTaskResult.ERROR) {
										b.setMessage(R.string.reminder_error);
									}else {
										b.setMessage(getContext().getString(R.string.successful_reminder_msg, email));
									}
									b.setPositiveButton(R.string.OK, null);
									b.create().show();
									
									
								}
								
								@Override
								public String reminder_ttl() {
									return getContext().getString(R.string.reminder);
								}
								
								@Override
								public String reminder_msg(String email) {
									// The message is formatted with the typed username captured
									// above, not with the email argument.
									return getContext().getString(R.string.reminder_msg, usrnm);
								}
								
								@Override
								public Context ReminderTaskDelegateGetContext() {
									return getContext();
								}
							});
					rmndr.execute(params);
				}
			}
		});
        
        enterCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg1) {	
				// The setting is compared case-insensitively with "true", so "TRUE" also offers
				// the choice between SMS and email; any other value goes straight to email
				// activation.
				if(BaseMainActivity.getSmsEnabled().equalsIgnoreCase("true")){
					String[] items = {
							act.getString(R.string.activate_by_sms),
							act.getString(R.string.activate_by_email)
					};
					Builder b = new Builder(act);
					b.setTitle(R.string.activate_account);
					b.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Item 0 is the SMS entry and item 1 the email entry, following the
							// order of the items array.
							if(which == 0) {
								LoginDialog.this.dismiss();
								delegate.customDialogDelegate_showDialogForRegistrationCodeBySMS();
							}else{
								showEmailActivation(usernameEdtTxt,
										passwordEdtTxt);
							}
						}
					});
					b.setNegativeButton(R.string.cancel, null);
					b.create().show();
				}else{
					showEmailActivation(usernameEdtTxt,
							passwordEdtTxt);
				}
				
				
			}

			public void showEmailActivation(final EditText usernameEdtTxt,
					final EditText passwordEdtTxt) {
				String usrnm = usernameEdtTxt.getText().toString();			
				String passwrd = passwordEdtTxt.getText().toString();
				
				// An empty username makes this do nothing, leaving the dialog open with no hint.
				// The password is passed on even if it is empty.
				if(usrnm.length() > 0) {
					LoginDialog.this.dismiss();
					delegate.customDialogDelegate_showDialogForRegistrationCode(usrnm, passwrd);
				}
			}
		});
        
        v.findViewById(R.id.login_d_accept_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String usrnm = usernameEdtTxt.getText().toString();			
				String passwrd = passwordEdtTxt.getText().toString();
				// The username is checked before the password, so with both empty only the
				// username hint changes on this click.
				if(usrnm.length() == 0) {
					usernameEdtTxt.setHint(R.string.provide_username);
				}else if(passwrd.length() == 0) {
					passwordEdtTxt.setHint(R.string.provide_password);
				}else {
					// The dialog is dismissed before the login call, so it is gone whether or not
					// the login then succeeds.
					LoginDialog.this.dismiss();
					delegate.customDialogDelegate_executeLogin(usrnm, passwrd, autologin.isChecked());
				}
			}
        });
        
        // allow the soft keyboard to show for the edit texts
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	
	
	public View.OnClickListener getMore_action() {
		return more_action;
	}
	public void setMore_action(View.OnClickListener more_action) {
		this.more_action = more_action;
	}
	public EditText getlogin_d_edttct() {
		return login_d_edttct;
	}
	public void setlogin_d_edttct(EditText login_d_edttct) {
		this.login_d_edttct = login_d_edttct;
	}
}
