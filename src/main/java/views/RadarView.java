/*
 * Animates a radar pulse. init makes the view transparent, startAnimating fades it in over 300 ms
 * and then loops the drawable's percentage from 0 to 1 every second, and stopAnimating cancels the
 * loop and fades the view back out. Each percentage change redraws a tinted background with a ring
 * that grows from the centre and fades as it grows.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class RadarView extends ImageView {

	private RadarViewDrawable dr;
	private ObjectAnimator anim;
	
	public void startAnimating() {
		ObjectAnimator a = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
		a.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// once faded in, loop the expanding circle
				anim = ObjectAnimator.ofFloat(dr, "percentage", 0f, 1.0f);
				anim.setRepeatMode(ObjectAnimator.RESTART);
				anim.setRepeatCount(ObjectAnimator.INFINITE);
				anim.setDuration(1000);
				anim.start();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		a.setDuration(300);
		a.start();
	}
	
	public void stopAnimating() {
		// Does nothing unless the loop is running, so calling it during the 300 ms fade-in leaves
		// the fade and the later loop running.
		if(anim != null && anim.isRunning()) {
			anim.cancel();
			ObjectAnimator a = ObjectAnimator.ofFloat(this, "alpha", 0f);
			a.setDuration(300);
			a.start();
		}
		
	}
	
	public RadarView(Context context) {
		super(context);
		init();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		dr = new RadarViewDrawable();
		setImageDrawable(dr);
		ViewHelper.setAlpha(this, 0.0f);
	}
	
	
	public class RadarViewDrawable extends Drawable {

		private Paint bgPaint = new Paint();
		private Paint circlePaint;
		private float percentage;

		public RadarViewDrawable() {
			bgPaint.setColor(Color.argb(25, 0, 0, 0));
			bgPaint.setAntiAlias(true);
			circlePaint = new Paint();
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeWidth(2);
			circlePaint.setAntiAlias(true);
			
		}
		
		@Override
		public void draw(Canvas canvas) {
			
			
			float width = canvas.getWidth();
			float height = canvas.getHeight();
			// Using the longer side lets the ring reach the far edges. On a 200 by 100 canvas the
			// radius is 100, so at percentage 1 the ring touches the left and right sides.
			float radius = Math.max(width, height) / 2;
			
			canvas.drawPaint(bgPaint);
			
			// Alpha falls from 255 at percentage 0 to 127 at percentage 1, because 0.5 times 255
			// is 127.5, which is truncated to 127.
			circlePaint.setColor(Color.argb((int)((1-(percentage / 2)) * 255), 255, 255, 255));
			canvas.drawCircle(width / 2, height / 2, radius * percentage, circlePaint);
			
			
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		public float getPercentage() {
			return percentage;
		}

		public void setPercentage(float percentage) {
			this.percentage = percentage;
			
			invalidateSelf();
		}

		
		

	}
	
}
