/*
 * Builds a fresh 500 ms slide or spin animation on each call, all using the interpolator given at
 * construction, which is linear by default. Slides use RELATIVE_TO_PARENT, so every offset is a
 * fraction of the parent's size, where 1.0 is a whole parent width or height. In-animations start
 * offset and end in place; out-animations start in place and end offset.
 */
package animations;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class MyAnimations
{
	/**
	 * This interpolator is set on every animation this object returns.
	 */
	private Interpolator interpolator;
	
	public MyAnimations()
	{
		this.interpolator = new LinearInterpolator();
	}
	
	public MyAnimations(Interpolator interpolator)
	{
		this.interpolator = interpolator;
	}
	
	  public Animation inFromRightAnimation() 
	  {
		  // Starts one full parent width to the right (+1.0) and slides to 0.
		  Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		  );
		  
		  inFromRight.setDuration(500);
		  inFromRight.setInterpolator(interpolator);
		  return inFromRight;
	  }
	  
	  public Animation outToLeftAnimation() 
	  {
		  // Ends one full parent width to the left, the same as outToLeftAnimation(1.0f).
		  Animation outtoLeft = new TranslateAnimation(
			  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		  );
		  
		  outtoLeft.setDuration(500);
		  outtoLeft.setInterpolator(interpolator);
		  return outtoLeft;
	  }
	  
	  public Animation outToLeftAnimation(float percent) 
	  {
		  // The argument is negated, so callers pass a positive fraction: 0.5 ends half a parent
		  // width to the left.
		  Animation outtoLeft = new TranslateAnimation(
			  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -percent,
			  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		  );
		  
		  outtoLeft.setDuration(500);
		  outtoLeft.setInterpolator(interpolator);
		  return outtoLeft;
	  }
	  
	  public Animation inFromLeftAnimation() 
	  {
		  Animation inFromLeft= new TranslateAnimation(
		  Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		  );
		  
		  inFromLeft.setDuration(500);
		  inFromLeft.setInterpolator(interpolator);
		  return inFromLeft;
	  }
	  
	  public Animation inFromLeftAnimation(float percent) 
	  {
		  // As with outToLeftAnimation(float), the fraction is negated: 0.25 starts a quarter
		  // parent width to the left.
		  Animation inFromLeft= new TranslateAnimation(
		  Animation.RELATIVE_TO_PARENT,  -percent, Animation.RELATIVE_TO_PARENT,  0.0f,
		  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		  );
		  
		  inFromLeft.setDuration(500);
		  inFromLeft.setInterpolator(interpolator);
		  return inFromLeft;
	  }
	  
	  public Animation outToRightAnimation() 
	  {
		  Animation outtoRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		  );
		  outtoRight.setDuration(500);
		  outtoRight.setInterpolator(interpolator);
		  return outtoRight;
	  }
	  
	  public Animation inFromUpAnimation()
	  {
		  // Only the Y values move, and a negative Y is above, so this enters from one parent
		  // height above.
		  Animation inFromUp= new TranslateAnimation(
		  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
          Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		  );
		  
		  inFromUp.setDuration(500);
		  inFromUp.setInterpolator(interpolator);
		  return inFromUp;
	  }
	  
	  public Animation outToUpAnimation()
	  {
		  Animation outToUp= new TranslateAnimation(
		  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
          Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   -1.0f
		  );
		  
		  outToUp.setDuration(500);
		  outToUp.setInterpolator(interpolator);
		  return outToUp;
	  }
	  
	  public Animation inFromDownAnimation()
	  {
		  // Starts one parent height below (+1.0) and slides up into place.
		  Animation inFromDown= new TranslateAnimation(
		  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
          Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		  );
		  
		  inFromDown.setDuration(500);
		  inFromDown.setInterpolator(interpolator);
		  return inFromDown;
	  }
	  
	  public Animation outToDownAnimation()
	  {
		  // Ends one parent height below, the reverse of inFromDownAnimation.
		  Animation outToDown= new TranslateAnimation(
		  Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
          Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   1.0f
		  );
		  
		  outToDown.setDuration(500);
		  outToDown.setInterpolator(interpolator);
		  return outToDown;
	  }
	  
	  public Animation rotateAnimation()
	  {
		  // The spin pivots on the view's left edge at half its height.
		  Animation rotateAnim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF, 0.5f);
		 
		  // Makes one full turn, from 0 to 360 degrees, which in Android's rotation direction is
		  // clockwise.
		  rotateAnim.setDuration(500);
		  rotateAnim.setInterpolator(interpolator);
		  
		  return rotateAnim;
	  }
	  
	  public Animation outToRightAnimation(float animationPercentage) 
	  {
	      // Unlike the left-side variants, this value is used as given: a positive fraction such
	      // as 0.5 moves half a parent width to the right, and a negative one would move left.
	      Animation outtoRight = new TranslateAnimation(
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   animationPercentage,
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	      );
	      outtoRight.setDuration(500);
	      outtoRight.setInterpolator(interpolator);
	      return outtoRight;
	  }
	  
	  public Animation inFromRightAnimation(float animationPercentage) 
	  {
	      // Also uses the start offset as given, so 0.5 starts half a parent width to the right.
	      // The no-argument form is the same as passing 1.0.
	      Animation inFromRight = new TranslateAnimation(
	      Animation.RELATIVE_TO_PARENT,  animationPercentage, Animation.RELATIVE_TO_PARENT,  0.0f,
	      Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	      );
	      inFromRight.setDuration(500);
	      inFromRight.setInterpolator(interpolator);
	      return inFromRight;
	  }
}
