/*
 * Asks the user to confirm a taxi request. It shows the request's confirmation message and an edit
 * field. When the distance passed in exceeds MAX_DISTANCE_TO_WARN, it tints the background and
 * makes the warning text visible. The text watcher and positive action must be set before the
 * dialog is shown, because onCreate attaches them once. After creation, the message view and edit
 * field are exposed through their getters.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import prirodex.client.library.R;

public class ConfirmReqDialog extends AlertDialog {

	private CustomDialogDelegate delegate;
	private View.OnClickListener more_action;
	private View.OnClickListener possitive_action;
	private TextView msg;
	private DialogBG dialog_bg;
	private TextWatcher watcher;
	private EditText conf_req_edttct;
	/**
	 * The comparison is strictly greater: a distance of 100.0 shows no warning, while 100.1 does.
	 */
	private double MAX_DISTANCE_TO_WARN = 100.0;
	private double distance;
	
	protected ConfirmReqDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ConfirmReqDialog(Context context, CustomDialogDelegate delegate, double distance) {
		super(context);
		this.delegate = delegate;
		this.distance = distance;
	}

	protected ConfirmReqDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}

	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity act = delegate.customDialogDelegate_getActivity();

		View v = act.getLayoutInflater().inflate(R.layout.confirm_request_view,
				null);
		setContentView(v);

		FrameLayout top = (FrameLayout) v.findViewById(R.id.conf_req_top_fl);
		LinearLayout bottom = (LinearLayout) v.findViewById(R.id.conf_req_bottom_fl);
		// The tint is the reddish color above the threshold and black otherwise, matching the
		// warning's visibility below.
		dialog_bg = new DialogBG(top, bottom, getContext(), (distance > MAX_DISTANCE_TO_WARN) ? Color.parseColor("#B22400") : Color.BLACK);
				
		v.findViewById(R.id.conf_req_main_ll).setBackgroundDrawable(dialog_bg);

		TextView title = (TextView) v.findViewById(R.id.conf_req_title_textview);
		title.setTypeface(Typeface.createFromAsset(act.getAssets(),
				"fonts/myriad/MyriadPro-Bold.otf"));
		
		v.findViewById(R.id.conf_req_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dismiss();

					}
				});

		Typeface tf = Typeface.createFromAsset(act.getAssets(),
				"fonts/myriad/MyriadPro-Bold.otf");
		TextView distanceWarning = (TextView) v.findViewById(R.id.distanceWarningTextView);
		distanceWarning.setTypeface(tf);
		// Alpha 0 only hides the warning; it still takes up its space in the layout.
		ViewHelper.setAlpha(distanceWarning, (distance > MAX_DISTANCE_TO_WARN) ? 1 : 0);
		
		setMsg((TextView) v.findViewById(R.id.conf_req_msg));
		// The text is taken from the delegate's current TaxiRequest when the dialog is created and
		// is not refreshed afterwards.
		getMsg().setText(delegate.customDialogDelegate_getTaxiRequest().hailConfirmationMessage(act));
		getMsg().setTypeface(
				tf);

		setConf_req_edttct((EditText) v.findViewById(R.id.conf_req_edttct));
		// Attaches the watcher held at this point; calling setWatcher later does not reach the
		// field.
		getConf_req_edttct().addTextChangedListener(watcher);

		v.findViewById(R.id.conf_req_accept_btn).setOnClickListener(
				possitive_action);
		
		// lets the soft keyboard show up for the text field
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}

	public View.OnClickListener getMore_action() {
		return more_action;
	}

	public void setMore_action(View.OnClickListener more_action) {
		this.more_action = more_action;
	}

	public void setWatcher(TextWatcher textWatcher) {
		this.watcher = textWatcher;
	}

	public TextView getMsg() {
		return msg;
	}

	public void setMsg(TextView msg) {
		this.msg = msg;
	}

	public EditText getConf_req_edttct() {
		return conf_req_edttct;
	}

	public void setConf_req_edttct(EditText conf_req_edttct) {
		this.conf_req_edttct = conf_req_edttct;
	}
}
