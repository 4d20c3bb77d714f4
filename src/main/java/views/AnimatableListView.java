/*
 * A ListView whose height can be set through setMyHeight. That setter writes the value into the
 * layout params and requests a relayout. getMyHeight returns the last value set, not the measured
 * height.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class AnimatableListView extends ListView {

	private int myHeight;

	public AnimatableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimatableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatableListView(Context context) {
		super(context);
	}

	public int getMyHeight() {
		return myHeight;
	}

	/**
	 * Needs layout params to be present, which is the case once the view sits in a parent. The
	 * value goes straight into LayoutParams.height, so it is in pixels or a LayoutParams constant.
	 */
	public void setMyHeight(int myHeight) {
		this.myHeight = myHeight;
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		lps.height = myHeight;
		this.setLayoutParams(lps);
		this.requestLayout();
	}

	

}
