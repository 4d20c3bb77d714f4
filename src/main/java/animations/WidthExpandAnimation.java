/*
 * Grows a view's layout width from 0 to a target as the animation runs, re-laying it out on each
 * frame.
 */
package animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthExpandAnimation extends Animation
{
	private View v;
	private float targetWidth;

	public WidthExpandAnimation(View v, float targetWidth)
	{
		this.v = v;
		this.targetWidth = targetWidth;
	}
	   
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		// At exactly 1 the target is used directly. Otherwise the value is truncated: a target of
		// 300 at 0.5 gives 150.
		int newWidth = (interpolatedTime == 1) ? (int)targetWidth : (int) (targetWidth * interpolatedTime);
		
		v.getLayoutParams().width = newWidth;
	    v.requestLayout();
	}
	   
	@Override
	public boolean willChangeBounds() 
	{
		return true;
	}
	  
}
