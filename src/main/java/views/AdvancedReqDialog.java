/*
 * Builds a dialog for extra request options: destination, note and phone number. When previous
 * destinations exist, it also offers them in a spinner. The Activity and UserData come from
 * CustomDialogDelegate, and the phone field is pre-filled from the user data. The three EditText
 * fields are public so that whoever supplies the positive action can read them on the accept tap.
 * setPossitive_action must be called before the dialog is shown, because onCreate attaches that
 * listener to the accept button only once. The cancel button just dismisses.
 */
package views;

import adapters.DestinationsAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import objects.Destination;
import objects.UserData;

import prirodex.client.library.R;

public class AdvancedReqDialog extends AlertDialog {

	private CustomDialogDelegate delegate;
	private View.OnClickListener more_action;
	private View.OnClickListener possitive_action;
	private DialogBG dialog_bg;
	/**
	 * These three fields stay null until onCreate has run.
	 */
	public EditText phoneNumberEditText;
	public EditText edtxt;
	public EditText noteedtxt;

	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}

	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}

	protected AdvancedReqDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected AdvancedReqDialog(Context context, int theme) {
		super(context, theme);
	}

	public AdvancedReqDialog(Context context, CustomDialogDelegate delegate) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity act = delegate.customDialogDelegate_getActivity();

		UserData userData = delegate.customDialogDelegate_getUserData();

		View v = act.getLayoutInflater().inflate(R.layout.advanced_request_taxi_options,
				null);
		setContentView(v);

		FrameLayout top = (FrameLayout) v.findViewById(R.id.adv_req_top_fl);
		LinearLayout bottom = (LinearLayout) v.findViewById(R.id.adv_req_bottom_fl);
		dialog_bg = new DialogBG(top, bottom, getContext());
		v.findViewById(R.id.adv_req_main_ll).setBackgroundDrawable(dialog_bg);

		TextView title = (TextView) v.findViewById(R.id.adv_req_title_textview);
		title.setTypeface(Typeface.createFromAsset(act.getAssets(),
				"fonts/myriad/MyriadPro-Bold.otf"));
		
		v.findViewById(R.id.adv_req_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						dismiss();

					}
				});
		
		
		ArrayList<Destination> prevDests = userData.fetchDestinations();
		Spinner sp = (Spinner) v.findViewById(R.id.prevDestSpinner);
		// The spinner is only populated when saved destinations exist; otherwise the else branch
		// hides it.
		if(prevDests.size()>0){

			sp.setAdapter(new DestinationsAdapter(act, 
					R.layout.destination_row,
					prevDests));
			sp.setSelection(-1); 
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Copies the chosen destination into the destination field. This relies on
					// edtxt having been assigned further down in onCreate by the time a selection
					// callback arrives.
					edtxt.setText((CharSequence) parent.getAdapter().getItem(position));
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
				
			});
			
		}
		else{
			// With no saved destinations, both the spinner and its title are removed from layout,
			// and the add-destination label is relabelled with the plain destination string.
			sp.setVisibility(View.GONE);
			v.findViewById(R.id.adv_req_adv_req_dest_ttl).setVisibility(View.GONE);
			TextView adv_req_add_dest_ttl = (TextView) v.findViewById(R.id.adv_req_add_dest_ttl);
			adv_req_add_dest_ttl.setText( R.string.destination);
		}
		
		
	

		edtxt = (EditText) v.findViewById(R.id.destinationEditText);
		noteedtxt = (EditText) v.findViewById(R.id.noteEdtText);

		phoneNumberEditText = (EditText) v.findViewById(R.id.phoneNumberEditText);
		phoneNumberEditText.setText(userData.getNumber());

		Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/myriad/MyriadPro-Bold.otf");
	
		
		// Every label listed here gets the bold font, including the previous-destination title.
		// findViewById still finds it when it is GONE, so the loop does not hit null in that case.
		int[] ids = new int[]{
				R.id.adv_req_add_dest_ttl, 
				R.id.adv_req_add_note_ttl,
				R.id.adv_req_adv_req_dest_ttl,
				R.id.adv_req_edit_phone_ttl
		};
		int i = 0;
		TextView t;
		for (i = 0; i < ids.length; ++i) {
			t = (TextView) v.findViewById(ids[i]);
			t.setTypeface(tf);
		}

		// Captures whatever possitive_action holds at this moment; a later setter call does not
		// reach the button.
		v.findViewById(R.id.adv_req_accept_btn).setOnClickListener(
				possitive_action);
		
		// lets the soft keyboard show up for the text fields
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public View.OnClickListener getMore_action() {
		return more_action;
	}

	public void setMore_action(View.OnClickListener more_action) {
		this.more_action = more_action;
	}

}
