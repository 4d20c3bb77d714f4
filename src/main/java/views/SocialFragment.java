/*
 * Overlay fragment that offers to share a message on Facebook or Google Plus, taking both its
 * title and its message from a delegate. The view fades in over 500 ms when created. Tapping
 * cancel, either share button or the background calls dismissThis, which fades the view out over
 * 500 ms and only then asks MainActivityHelper to remove the fragment. setDelegate must be called
 * before the view is created, because onCreateView reads the title immediately.
 */
package views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import misc.MainActivityHelper;
import misc.SocialNetworksHandler;

import prirodex.client.library.R;

public class SocialFragment extends Fragment{

	private SocialFragmentDelegate delegate;

	public void setDelegate(SocialFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final View view=inflater.inflate(R.layout.social, container, false);

		TextView title=(TextView)view.findViewById(R.id.socialTextView);

		title.setText(this.delegate.socialFragment_getTitle());

		view.findViewById(R.id.socialCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissThis(SocialFragment.this);
			}
		});

		view.findViewById(R.id.socialFB).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is fetched from the delegate at tap time, not when the view is
				// built, and the fade-out starts as soon as the share call returns.
				SocialNetworksHandler.shareOnFacebook(SocialFragment.this.getActivity(), true, null, SocialFragment.this.delegate.socialFragment_getMessage());
				dismissThis(SocialFragment.this);
			}
		});

		view.findViewById(R.id.socialGPlus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialNetworksHandler.shareOnGooglePlus(SocialFragment.this.getActivity(), true, null, SocialFragment.this.delegate.socialFragment_getMessage());
				dismissThis(SocialFragment.this);
			}
		});

		// Taps on the root view that no child button handles also dismiss, so tapping outside the
		// buttons closes the overlay.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismissThis(SocialFragment.this);

			}
		});

		// Animating from an explicit 0 makes the overlay start invisible whatever the view's alpha
		// was before.
		final Animator showFr=ObjectAnimator.ofFloat(view, "alpha",0f,1f);
		showFr.setDuration(500);

		showFr.start();

		return view;
	}

	/**
	 * Removal waits for onAnimationEnd so the fade completes before the fragment leaves;
	 * getActivity is evaluated at that point, 500 ms after the tap, not when dismissThis is
	 * called.
	 */
	protected void dismissThis(final SocialFragment socialFragment) {

		// Fade out, then remove the fragment
		final Animator showFr=ObjectAnimator.ofFloat(socialFragment.getView(), "alpha",1f,0f);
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
				MainActivityHelper.dismissFragment(getActivity(), socialFragment);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		showFr.start();

	}

	public interface SocialFragmentDelegate{

		public String socialFragment_getTitle();
		public String socialFragment_getMessage();

	}
}
