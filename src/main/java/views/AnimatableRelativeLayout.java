package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height can be set through a setter, for the "myHeight" animation of the
 * search bar. The setter writes the layout params and requests a new layout.
 */
public class AnimatableRelativeLayout extends RelativeLayout {

	private int myHeight;

	public AnimatableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMyHeight() {
		return myHeight;
	}

	public void setMyHeight(int myHeight) {
		this.myHeight = myHeight;
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		lps.height = myHeight;
		this.setLayoutParams(lps);
		this.requestLayout();
	}
}
