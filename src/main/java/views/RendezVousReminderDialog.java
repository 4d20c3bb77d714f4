/*
 * Shows a read-only reminder that summarizes one scheduled taxi request and closes when the accept
 * button is pressed. onCreate needs the constructor that takes a request and a delegate, since it
 * reads both to inflate the view and fill in the summary. The summary string is formatted with the
 * appointment date, taxi number, address, destination and note. The title and the summary both use
 * a bold font loaded from assets.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import objects.TaxiRequest;

import prirodex.client.library.R;

public class RendezVousReminderDialog extends AlertDialog {

	private DialogBG dialog_bg;
	private View.OnClickListener possitive_action, more_action;
	private CustomDialogDelegate delegate;
	private TaxiRequest request;
	private TextView msg;
	

	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}

	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}

	public RendezVousReminderDialog(Context context, TaxiRequest req, CustomDialogDelegate delegate) {
		super(context);
		this.request = req;
		this.delegate = delegate;
	}

	protected RendezVousReminderDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected RendezVousReminderDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout, font and strings come from the delegate's activity; only DialogBG is given
		// the dialog's own context.
		Activity act = delegate.customDialogDelegate_getActivity();

		View v = act.getLayoutInflater().inflate(R.layout.rendez_vous_reminder_view, null);
		setContentView(v);
		FrameLayout top = (FrameLayout) v.findViewById(R.id.remind_req_top_fl);
		LinearLayout bottom = (LinearLayout) v.findViewById(R.id.remind_req_bottom_fl);
		dialog_bg = new DialogBG(top,bottom,getContext());
		v.findViewById(R.id.remind_req_main_ll).setBackgroundDrawable(dialog_bg);
		Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/myriad/MyriadPro-Bold.otf");

		TextView title = (TextView) v.findViewById(R.id.remind_req_title_textview);
		title.setTypeface(tf);

		v.findViewById(R.id.remind_req_accept_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The accept button only dismisses the dialog; no callback runs.
				dismiss();
			}
		});

		setMsg((TextView)v.findViewById(R.id.remind_req_msg));
		// A null destination appears as " - " so the summary keeps its slot; the note is passed as
		// it is.
		getMsg().setText(	act.getString(	R.string.rendez_vous_summary,
										request.getRendezVousDateString(),
										request.getTaxiNum(),
										request.getAddress(),
										request.getDestination() != null ? request.getDestination() : " - ",
										request.getNote()));
		getMsg().setTypeface(tf);

		// Make the dialog window focusable and allow the input method
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public View.OnClickListener getMore_action() {
		return more_action;
	}

	public void setMore_action(View.OnClickListener more_action) {
		this.more_action = more_action;
	}

	/**
	 * Returns null until onCreate or a setMsg call has stored the view.
	 */
	public TextView getMsg() {
		return msg;
	}

	public void setMsg(TextView msg) {
		this.msg = msg;
	}

}
