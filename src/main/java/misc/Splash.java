/*
 * A fragment that shows a splash screen with an image and a caption, both supplied by a delegate.
 * setDelegate must be called before the view is created, because onCreateView asks the delegate
 * for the drawable and the string as soon as the layout is inflated.
 */
package misc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import prirodex.client.library.R;

public class Splash extends Fragment{
	
	/**
	 * The host implements this to supply the splash content. Each method is called once per view
	 * creation.
	 */
	public static interface SplashFragmentDelegate{
		public Drawable SplashFragmentDelegate_getSplashDrawable();
		public String SplashFragmentDelegate_getSplashString();
	}
	
	private SplashFragmentDelegate delegate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The attach flag is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.splash, container, false);
		
		ImageView iv = (ImageView)view.findViewById(R.id.imageView1);
		
		iv.setImageDrawable(delegate.SplashFragmentDelegate_getSplashDrawable());
		
		TextView txt = (TextView)view.findViewById(R.id.textView1);
		
		txt.setText(delegate.SplashFragmentDelegate_getSplashString());
		
		return view;
	}
	
	/**
	 * @return the delegate
	 */
	public SplashFragmentDelegate getDelegate() {
		return delegate;
	}

	/**
	 * @param delegate the delegate to set
	 */
	public void setDelegate(SplashFragmentDelegate delegate) {
		this.delegate = delegate;
	}
}
