/*
 * Shows an overlay that fades in, then slides each of the adapter's item images, except the
 * selected one, from the anchor's position into a grid below the anchor. Tapping an item reports
 * it to the listener and fades the overlay out, while tapping the background only fades it out.
 * setAdapter must be called before the view is created, because onCreateView reads the adapter,
 * anchor and layout params it stored. The anchor must be in a window to give its position.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import misc.MainActivityHelper;

import prirodex.client.library.R;

public class SpinnerSelectionFragment extends Fragment {

	/**
	 * Pixels between the anchor's bottom edge and the first grid row.
	 */
	private static final int VERTICAL_OFFSET = 50;
	protected static final String TITLE_KEY = "title";
	private ViewGroup.LayoutParams layoutParams;
	private View anchorView;
	private int layout_id;
	private int imageId;
	private int selectedPosition;
	private Adapter adapter;
	private OnItemSelectedListener onItemSelectedListener;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.spinner_selection, container, false);
        
        view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismissThis(SpinnerSelectionFragment.this);
			}
		});

        Animator[] anims = null;
        
        if(adapter!= null){
			
        	TextView ttl = (TextView)view.findViewById(R.id.spinnerSelectionTitle);
        	ttl.setText(getArguments().getString(TITLE_KEY));
        	
			int[] loc = new int[2];
			anchorView.getLocationInWindow(loc);
			int x = loc[0];
			int y = loc[1];
			
			// The layout params' width and height must be fixed pixel sizes for the grid
			// arithmetic below to hold.
			float width = layoutParams.width;
			float height = layoutParams.height;
			
			float dim = Math.max(width,height);
			
			float margin = 10;
			
			int available_width = MainActivityHelper.getScreenWidth(getActivity());
			
			// For example, a screen 1080 wide with dim 100 gives (1080 - 10) / 110 = 9.7, so 9
			// images per row.
			int ivs_per_row = (int) ((available_width - margin)/(dim + margin));

			int start = 0;
			// Holds one translationX and one translationY animator per item other than the
			// selected one. This requires selectedPosition to be a valid adapter position, or the
			// last pair would index past the array.
			anims = new Animator[(adapter.getCount() - 1) * 2];
			int counter = 0;
			for (int i = 0; i < adapter.getCount();i++) {

				// Each image is taken out of its row view and added to the overlay at the anchor's
				// x, raised by half the anchor's height, so every item starts over the anchor.
				View vi = adapter.getView(i, null, null);
				ImageView iv = (ImageView) vi.findViewById(imageId);
				ViewGroup vg = (ViewGroup)vi;
				vg.removeView(iv);
				
				ViewGroup current_layout = (ViewGroup)view;
				current_layout.addView(iv);

				ViewHelper.setX(iv, x);
				ViewHelper.setY(iv, y - height / 2);
				
				// counter steps by two animators, so counter / 2 is the item's place in the grid
				int row = (counter / 2) / ivs_per_row;
				int column = (counter / 2) % ivs_per_row;
				
				// The selected item stays over the anchor with no listener. The others get grid
				// targets: with 9 per row, the tenth animated item (counter 18) lands in row 1,
				// column 0.
				if(i != selectedPosition){
					final int pos = i;
					
					int last_x = (int) ((int) (column * (dim + margin)) + start + dim / 2f);
					int last_y = (int) (y + height + VERTICAL_OFFSET + (int)(row * (dim + margin)));
				
					anims[counter] = ObjectAnimator.ofFloat(iv, "translationX", last_x);
					anims[counter + 1] = ObjectAnimator.ofFloat(iv, "translationY", last_y);
					
					counter+=2;
					
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onItemSelectedListener.onItemSelected(adapter.getItem(pos));
							dismissThis(SpinnerSelectionFragment.this);
						}
					});
				}
			}
        }
        
        final Animator[] finalAnims = anims;
        
        // The grid animations start only once this 500 ms fade-in has ended.
        Animator showFr = ObjectAnimator.ofFloat(view, "alpha", 0,1);
        showFr.setDuration(500);
        showFr.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				if(finalAnims != null){
					AnimatorSet set = new AnimatorSet();
					set.playTogether(finalAnims);
					set.start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
        showFr.start();
        
        return view;
    }

	/**
	 * Fades the fragment's view out over 500 ms, and only afterwards asks MainActivityHelper to
	 * dismiss the fragment, so the overlay stays attached while it fades.
	 */
	protected void dismissThis(final SpinnerSelectionFragment fragment) {
		
		Animator showFr = ObjectAnimator.ofFloat(fragment.getView(), "alpha", 1,0);
		showFr.setDuration(500);
		showFr.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				MainActivityHelper.dismissFragment(getActivity(), fragment);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		showFr.start();
	}

	/**
	 * Stores everything onCreateView needs, including the anchor's current layout params and the
	 * position that stays in place.
	 */
	public void setAdapter(Adapter adapter, View anchorView, int layout_id, int id, int selectedPosition, OnItemSelectedListener listener) {

		this.adapter = adapter;
		this.layoutParams = anchorView.getLayoutParams();
		this.anchorView = anchorView;
		this.layout_id = layout_id;
		this.imageId = id;
		this.selectedPosition = selectedPosition;
		this.onItemSelectedListener = listener;
	}
	
	
	public static interface OnItemSelectedListener{
		public void onItemSelected(Object item);
	}
}
