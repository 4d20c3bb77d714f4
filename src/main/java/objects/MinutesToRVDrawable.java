/*
 * A round badge for a count of minutes, sized from the canvas at draw time. When selected, it
 * first fills a circle in the given colour. Then it draws a white ring and a white wedge from the
 * centre, sweeping clockwise from 12 o'clock by half a degree per minute. Last, it draws the
 * number as white text.
 */
package objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MinutesToRVDrawable extends Drawable{
	public static final int STROKE_CIRCLE = 5;
	
	private boolean selected = true;
	
	private int minutes;
	
	private Paint circle_paint;
	private Paint inner_circle_paint;
	private Paint time_paint;
	
	public MinutesToRVDrawable(int minutes, boolean selected, int color){
		
		circle_paint = new Paint();
		circle_paint.setColor(Color.WHITE);
		circle_paint.setAntiAlias(true);
		circle_paint.setStyle(Paint.Style.STROKE);
		circle_paint.setStrokeWidth(STROKE_CIRCLE);
		
		inner_circle_paint = new Paint();
		inner_circle_paint.setColor(color);
		inner_circle_paint.setAntiAlias(true);
		
		time_paint = new Paint();
		time_paint.setColor(Color.WHITE);
		time_paint.setAntiAlias(true);
		time_paint.setTextAlign(Align.RIGHT);
		time_paint.setTextSize(16);
		
		this.selected = selected;
		this.minutes = minutes;
	}
	
	@Override
	public void draw(Canvas canvas) {
		float w = canvas.getWidth(), h = canvas.getHeight();
		float dim = Math.min(w, h);
		// The radius is shrunk by the stroke width so the ring stays inside the canvas. On a
		// 100×100 canvas, r = (100−5)/2 = 47.5.
		float r = (dim-STROKE_CIRCLE)/2;
		if(selected)
			canvas.drawCircle(w/2, h/2, r, inner_circle_paint);
		canvas.drawCircle(w/2, h/2, r, circle_paint);
		
		Path time = new Path();
		
		// Half a degree per minute: 60 minutes sweep 30°, and 720 minutes sweep a full circle.
		float angle = minutes /2f;
		
		float end_x = w/2+(float)Math.sin(Math.toRadians(angle))*r;
		float end_y = dim/2-(float)Math.cos(Math.toRadians(angle))*r;
		
		RectF oval = new RectF();
		oval.left = 0;
		oval.top = 0;
		oval.bottom = h;
		oval.right = w;
		
		time.moveTo(w/2, h/2);
		// In Android's arc convention 270° is 12 o'clock, and angles grow clockwise. The arc
		// follows an oval spanning the whole canvas, not the ring of radius r. The line from the
		// centre to the arc start closes the wedge.
		time.arcTo(oval, 270, angle);
		
		// time_paint keeps the default fill style, so the wedge is filled white.
		canvas.drawPath(time, time_paint);
		
		String text = minutes+"";
		Rect text_bounds = new Rect();
		time_paint.getTextBounds(text, 0, text.length(), text_bounds);
		// The text is right-aligned, so it ends at the horizontal centre. Its baseline sits one
		// text-height below the centre.
		canvas.drawText(text, w/2, h/2 + text_bounds.height(), time_paint);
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

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		// This only changes the flag. It shows up on the next draw, and nothing here triggers one.
		this.selected = selected;
	}

}
