/*
 * Shows an about panel that fades in over half a second, filled with a logo, the app name, a
 * formatted version and an HTML description, all read from a delegate. A tap anywhere on the panel
 * fades it out and then asks MainActivityHelper to remove the fragment. setDelegate has to be
 * called before the view is created, because onCreateView reads every value through the delegate.
 */
package views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import misc.MainActivityHelper;

import prirodex.client.library.R;

public class InfoFragment extends Fragment {
	
	/**
	 * Supplies the panel content, and for dismissal the activity whose fragments
	 * MainActivityHelper changes.
	 */
	public interface InfoFragmentDelegate {
		Drawable infoFragmentDelegate_getSmallLogo();
		String infoFragmentDelegate_getDescriptionText();
		String infoFragmentDelegate_getAppVersion();
		String infoFragmentDelegate_getAppName();
		public FragmentActivity infoFragmentDelegate_getActivity();
	}
	
	private InfoFragmentDelegate delegate;
	
	public void setDelegate(InfoFragmentDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        View view = inflater.inflate(R.layout.info_fragment, container, false);
        TextView appNameTextView = (TextView) view.findViewById(R.id.TextView01);
        appNameTextView.setText(delegate.infoFragmentDelegate_getAppName());
        TextView appVersionTextView = (TextView) view.findViewById(R.id.appVersionTextView);
        // The version is inserted as the argument of the app_version_desc format string rather
        // than shown on its own.
        appVersionTextView.setText(getActivity().getString(R.string.app_version_desc, 
        		delegate.infoFragmentDelegate_getAppVersion()));
        
        // Kept in a variable because inside the anonymous listener below, this refers to the
        // listener, not the fragment.
        final InfoFragment infoFragment = this;
        
        view.setOnClickListener(
        		new View.OnClickListener() {
        			
					@Override
					public void onClick(View v) {
						dismissThis(infoFragment);
					}
				});
        Animator showFr = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        showFr.setDuration(500);
        showFr.start();
        
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView2.setImageDrawable(delegate.infoFragmentDelegate_getSmallLogo());
        
        TextView infot = (TextView) view.findViewById(R.id.infoTextView);
        String t = delegate.infoFragmentDelegate_getDescriptionText();
        // The description is parsed as HTML, so tags in it render as formatting instead of
        // appearing as text.
        infot.setText(Html.fromHtml(t));
        return view;
	}
	
	protected void dismissThis(final InfoFragment fragment) {
    	Animator showFr = ObjectAnimator.ofFloat(fragment.getView(), "alpha", 1, 0);
        showFr.setDuration(500);
        showFr.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {	
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Removal waits for the fade to end, so the panel is seen fading out before it
				// disappears. The delegate's activity is read at this moment, not when the fade
				// started.
				MainActivityHelper.dismissFragment(delegate.infoFragmentDelegate_getActivity(), 
						fragment);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {	
			}
		});
        showFr.start();
    }
	
	
}
