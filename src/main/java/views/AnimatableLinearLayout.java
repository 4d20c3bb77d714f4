/*
 * A LinearLayout whose width and height can be changed through setters. Each setter stores the
 * value, writes it into the current layout params and requests a new layout. The getters return
 * the last values set, not measured sizes. setWxH packs both dimensions into one float: the
 * integer part is the width and the fractional digits are the height.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AnimatableLinearLayout extends LinearLayout{

	private int myHeight;
	private int myWidth;
	private float WxH;
	
	
	@SuppressLint("NewApi")
	public AnimatableLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AnimatableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	
	 public AnimatableLinearLayout(Context context) {
	        super(context);
	    }
	
	public int getMyHeight() {
		return myHeight;
	}
	public void setMyHeight(int myHeight) {
		this.myHeight = myHeight;
		// getLayoutParams is null until the view has layout params, for example from being added
		// to a parent. These setters need them to be present.
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		lps.height = myHeight;
		this.setLayoutParams(lps);
		this.requestLayout();
	}
	public int getMyWidth() {
		return myWidth;
	}
	public void setMyWidth(int myWidth) {
		this.myWidth = myWidth;
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		lps.width = myWidth;
		this.setLayoutParams(lps);
		this.requestLayout();
	}



	public float getWxH() {
		return WxH;
	}

	public void setWxH(float newWxH) {
		this.WxH = newWxH;
		Log.d("", "New dims:" + newWxH);
		// Splits the float's decimal text. For example, 120.45f prints as "120.45", which gives
		// width 120 and height 45. Trailing zeros are not kept, so 120.5f gives height 5 and
		// 120.0f gives height 0.
		String[] comps = String.valueOf(WxH).split("\\.");
		this.myWidth = Integer.parseInt(comps[0]);
		this.myHeight = Integer.parseInt(comps[1]);
		Log.d("", "New dims" + myWidth + "," + myHeight);
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		lps.width = myWidth;
		lps.height = myHeight;
		this.setLayoutParams(lps);
		this.requestLayout();
	}

}
