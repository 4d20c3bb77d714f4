/*
 * Shows a taxi management dialog styled like the login dialog, listing the given taxis through a
 * TaxisSelectAdapter. The adapter receives this dialog, the taxi list, a way to reach the
 * delegate's activity and the ManageTaxisDialogDelegate. The cancel button dismisses the dialog,
 * and the accept button runs whatever listener was stored with setPossitive_action. That listener
 * must be set before the dialog is created, because onCreate attaches it once.
 */
package views;

import adapters.TaxisSelectAdapter;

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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import objects.Taxi;

import prirodex.client.library.R;

public class ManageTaxisDialog extends AlertDialog {
	
	
	private CustomDialogDelegate delegate;
	
	private View.OnClickListener possitive_action;
	private DialogBG dialog_bg;
	private ArrayList<Taxi> taxis;
    private ManageTaxisDialogDelegate mtdd;
	
	public ManageTaxisDialog(Context context, CustomDialogDelegate delegate, ArrayList<Taxi> taxis, ManageTaxisDialogDelegate mtdd){
		super(context);
		this.mtdd = mtdd;
		this.delegate = delegate;
		this.taxis = taxis;
	}
	
	public View.OnClickListener getPossitive_action() {
		return possitive_action;
	}
	public void setPossitive_action(View.OnClickListener possitive_action) {
		this.possitive_action = possitive_action;
	}

	protected ManageTaxisDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	protected ManageTaxisDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        final Activity act = delegate.customDialogDelegate_getActivity();
        View v = act.getLayoutInflater().inflate(R.layout.manage_taxis_layout, null);
        
        setContentView(v);
        FrameLayout top = ((FrameLayout) v.findViewById(R.id.manage_taxis_top_fl));
        LinearLayout bottom = ((LinearLayout) v.findViewById(R.id.manage_taxis_bottom_fl));
        // Same background scheme as the login dialog: the top and bottom sections shape a DialogBG
        // that is drawn behind the main layout.
        dialog_bg = new DialogBG(top, bottom, getContext());
        
        v.findViewById(R.id.manage_taxis_main_ll).setBackgroundDrawable(dialog_bg);
        ((TextView)v.findViewById(R.id.manage_taxis_title_textview)).setTypeface(Typeface.createFromAsset(act.getAssets(), "fonts/myriad/MyriadPro-Bold.otf"));
        
        v.findViewById(R.id.manage_taxis_cancel_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ManageTaxisDialog.this.dismiss();	
			}
        	
        });
        
        TaxisSelectAdapter ad = new TaxisSelectAdapter(this, taxis, new TaxisSelectAdapter.TaxisSelectAdapterDelegate() {
			
			@Override
			public Activity TaxisSelectAdapterDelegateGetActivity() {
				// The activity is looked up through the delegate on each call rather than stored,
				// so the adapter gets the delegate's current activity.
				return delegate.customDialogDelegate_getActivity();
			}
		}, mtdd);
        ListView lv = (ListView) v.findViewById(R.id.manage_taxis_listview);
        lv.setAdapter(ad);
        // The listener is read only here. A listener set after onCreate does not reach the button,
        // and a null one leaves the button with no action.
        v.findViewById(R.id.manage_taxis_accept_btn).setOnClickListener(possitive_action);
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	/**
	 * Callbacks for acting on one or several taxis. This dialog only passes the implementation to
	 * the adapter and calls none of them itself.
	 */
	public interface ManageTaxisDialogDelegate {
		public void ManageTaxisDialog_showSendMessage(Taxi taxi);
		public void ManageTaxisDialog_messageTaxis(ArrayList<Taxi> taxis);
		public void ManageTaxisDialog_cancelTaxis(ArrayList<Taxi> taxis);
	}
}
