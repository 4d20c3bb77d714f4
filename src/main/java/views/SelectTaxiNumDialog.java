/*
 * Dialog for choosing a taxi count between 1 and 5, shown with plus and minus buttons and a label
 * such as "x3". onCreate inflates the layout through the delegate's Activity, applies the DialogBG
 * background and fonts, and wires the buttons. The accept and more buttons receive whatever
 * listeners were set beforehand. Both step buttons share one listener that clamps num_of_cabs and
 * calls update_taxi_num, which either sets the label at once or fades it out and back in around
 * the change. Callers read the final count through getNum_of_cabs.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import prirodex.client.library.R;

public class SelectTaxiNumDialog extends AlertDialog{
	
	private DialogBG dialog_bg;
	private CustomDialogDelegate delegate;
	private TextView num;
	/**
	 * Current selection, kept within 1..5 by change_num_of_cabs; it starts at 1, so the first
	 * label reads "x1".
	 */
	private int num_of_cabs=1;
	/**
	 * Both listeners are attached in onCreate, so they must be set before the dialog is first
	 * shown.
	 */
	private View.OnClickListener possitive_action,more_action;
	

	protected SelectTaxiNumDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectTaxiNumDialog(Context context,CustomDialogDelegate delegate) {
		super(context);
		this.delegate=delegate;
	}

	protected SelectTaxiNumDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public int getNum_of_cabs() {
		return num_of_cabs;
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
		
		Activity act=delegate.customDialogDelegate_getActivity();
		
		View v=act.getLayoutInflater().inflate(R.layout.select_taxi_view, null);
		
		this.setContentView(v);
		
		FrameLayout top=(FrameLayout)v.findViewById(R.id.sel_top_fl);
		LinearLayout bottom=(LinearLayout)v.findViewById(R.id.sel_bottom_fl);
		
		dialog_bg=new DialogBG(top, bottom, getContext());
		
		v.findViewById(R.id.sel_main_ll).setBackgroundDrawable(dialog_bg);
		
		Typeface tf=Typeface.createFromAsset(act.getAssets(), "fonts/myriad/MyriadPro-Regular.otf");
		
		num=(TextView)v.findViewById(R.id.num_taxis_sel_taxi_textview);
		num.setTypeface(tf);
		
		
		TextView title=(TextView)v.findViewById(R.id.sel_title_textview);
		title.setTypeface(Typeface.createFromAsset(act.getAssets(),
				"fonts/myriad/MyriadPro-Bold.otf"));
		
		// The initial label is set without animation because the view has only just been inflated.
		update_taxi_num(false);
		
		v.findViewById(R.id.plus_sel_taxi_btn).setOnClickListener(change_num_of_cabs);
		v.findViewById(R.id.minus_sel_taxi_btn).setOnClickListener(change_num_of_cabs);
		
		v.findViewById(R.id.sel_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectTaxiNumDialog.this.dismiss();
			}
		});
		v.findViewById(R.id.sel_accept_btn).setOnClickListener(possitive_action);
		
		v.findViewById(R.id.sel_more_btn).setOnClickListener(more_action);
		
		
	}
	
	
	
	/**
	 * Refreshes the label from num_of_cabs; callers pass animated as true only when the count
	 * actually changed.
	 */
	private void update_taxi_num(boolean animated){
		
		if(animated){
			// Fade out, swap the number, then fade back in
			final Animator anim=ObjectAnimator.ofFloat(num, "alpha",0.f);
			
			// With a single target value the fade starts from the label's current alpha and
			// reaches 0 in 250 ms.
			anim.setDuration(250);
			
			anim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					
					// The text is swapped only after the fade-out ends, so the old number fades
					// away before the new one fades in; going from 2 to 3, "x2" vanishes, then
					// "x3" appears over another 250 ms.
					SelectTaxiNumDialog.this.num.setText(String.format("x%d",num_of_cabs));
					final Animator anim2=ObjectAnimator.ofFloat(SelectTaxiNumDialog.this.num, "alpha",1f);
					anim2.setDuration(250);
					anim2.start();
					
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			
			anim.start();
		}else{
			num.setText(String.format("x%d",num_of_cabs));
		}
	}
	
	
	/**
	 * Shared by both step buttons: the plus button is matched by id, and any other view is treated
	 * as minus.
	 */
	View.OnClickListener change_num_of_cabs=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			boolean animated=false;
			
			if(v.getId()==R.id.plus_sel_taxi_btn){
				
				// At the upper bound the count is held at 5 and animated stays false, so pressing
				// plus at 5 just rewrites "x5" with no fade.
				if (num_of_cabs+1>5){
					num_of_cabs=5;
				}else{
					num_of_cabs++;
					animated=true;
				}
				
			}else{
				
				// Same clamp at the lower bound: pressing minus at 1 keeps 1 and skips the
				// animation.
				if (num_of_cabs-1<1){
					num_of_cabs=1;
				}else{
					
					animated=true;
					num_of_cabs--;
				}
				
			}
			update_taxi_num(animated);
		}
	};

	public View.OnClickListener getMore_action() {
		return more_action;
	}

	public void setMore_action(View.OnClickListener more_action) {
		this.more_action = more_action;
	}
}
