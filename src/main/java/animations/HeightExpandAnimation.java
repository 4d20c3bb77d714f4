/*
 * Grows a view's layout height from 0 to a target as the animation runs, setting the height and
 * requesting layout on each frame.
 */
package animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightExpandAnimation extends Animation
{
	
	private View v;
	private float targetheight;

	public HeightExpandAnimation(View view, float targetheight)
	{
		this.v = view;
		this.targetheight = targetheight;
	}
	   
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		// At exactly 1 the target is used directly, so the last frame lands on it. Otherwise the
		// value is truncated: a target of 200 at 0.5 gives 100.
		int newHeight = (interpolatedTime == 1) ? (int)targetheight : (int) (targetheight * interpolatedTime);
	    
		v.getLayoutParams().height = newHeight;
	    v.requestLayout();
	}
	   
	@Override
	public boolean willChangeBounds() 
	{
		return true;
	}
	  
}
