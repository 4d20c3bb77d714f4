/*
 * Date-selection dialog that builds its layout, background and title font in onCreate, using the
 * Activity supplied by a delegate. The caller passes a start time in milliseconds through the
 * constructor and a click listener for the accept button through setPossitive_action. Both are
 * read only when onCreate runs, so they must be in place before the dialog is first shown. The
 * embedded DateTimePickerView is exposed through getDt_picker so the accept listener can read the
 * chosen value, and the cancel button just dismisses.
 */
package views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import prirodex.client.library.R;

public class SelectRendeVousDatesDialog extends AlertDialog implements DatePicker.OnDateChangedListener{
	
	/**
	 * Source of the Activity whose inflater and assets onCreate uses; only the public constructors
	 * set it, and it must be non-null before the dialog is shown.
	 */
	private SelectRendeVousDatesDialogDelegate delegate;
	private DialogBG dialog_bg;
	private View.OnClickListener possitive_action;
	private DateTimePickerView dt_picker;
	/**
	 * Start time in milliseconds handed to the picker in onCreate; it stays 0 when the
	 * two-argument public constructor is used.
	 */
	private long initialDate;

	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}


	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}


	protected SelectRendeVousDatesDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	protected SelectRendeVousDatesDialog(Context context, int theme) {
		super(context, theme);
	}


	public SelectRendeVousDatesDialog(Context context,
			SelectRendeVousDatesDialogDelegate delegate) {
		super(context);
		this.delegate=delegate;
	}
	
	/**
	 * currentTimeMillis is stored rather than applied right away, because the picker view does not
	 * exist until onCreate inflates it.
	 */
	public SelectRendeVousDatesDialog(Context context,long currentTimeMillis,
			SelectRendeVousDatesDialogDelegate delegate) {
		super(context);
		this.initialDate=currentTimeMillis;
		this.delegate=delegate;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Activity activity=delegate.selectRendeVousDatesDialogDelegate_getActivity();
		
		View v=activity.getLayoutInflater().inflate(R.layout.select_rendezvous_date_view, null);
		
		this.setContentView(v);
		
		FrameLayout top=(FrameLayout)v.findViewById(R.id.sel_date_top_fl);
		LinearLayout bottom=(LinearLayout)v.findViewById(R.id.sel_date_bottom_fl);
		
		// DialogBG is built from the top and bottom sections and then set as the main container's
		// background on the next line.
		dialog_bg=new DialogBG(top, bottom, getContext());
		
		v.findViewById(R.id.sel_date_main_ll).setBackgroundDrawable(dialog_bg);
		
		TextView title=(TextView)v.findViewById(R.id.sel_date_title_textview);
		title.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"fonts/myriad/MyriadPro-Bold.otf"));
		
		// Stored through the setter so getDt_picker returns this inflated instance to callers, for
		// example from the accept listener.
		setDt_picker((DateTimePickerView)v.findViewById(R.id.sel_date_title_dateTimePickerView));
		
		dt_picker.setDate(initialDate);
		
		v.findViewById(R.id.sel_date_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectRendeVousDatesDialog.this.dismiss();
			}
		});
		// The listener value is read once here, so calling setPossitive_action after the dialog
		// has been created does not change the button; a null listener leaves the accept button
		// with no click action.
		v.findViewById(R.id.sel_date_accept_btn).setOnClickListener(possitive_action);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		
	}


	public interface SelectRendeVousDatesDialogDelegate{
		
		public Activity selectRendeVousDatesDialogDelegate_getActivity();
		
	}


	public DateTimePickerView getDt_picker() {
		return dt_picker;
	}


	public void setDt_picker(DateTimePickerView dt_picker) {
		this.dt_picker = dt_picker;
	}
}
