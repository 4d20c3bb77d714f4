/*
 * Draws one string centred in the canvas, resizing the text on every draw so that the text's wider
 * or taller side matches the canvas's shorter side.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DistanceDrawble extends Drawable {

	private String text;

	private Paint paint;


	public DistanceDrawble(String distance, int color) {
		super();
		text = distance;

		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		// Only a starting size: draw() overwrites it on every call, so it just sets the first
		// measurement.
		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.CENTER);

	}

	@Override
	public void draw(Canvas canvas) {
		// Scale the text so that its largest dimension fits the smaller canvas side
		Rect bounds = new Rect();
		float canvas_min_dim = Math.min(canvas.getWidth(), canvas.getHeight());
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Example: text measuring 40x12 at size 16 on a 100x80 canvas gives ratio 40/80 = 0.5, so
		// the size becomes 32. The paint keeps that size, and the next draw measures from 32.
		float ratio = (float) Math.max(bounds.width(), bounds.height()) / canvas_min_dim;
		paint.setTextSize(paint.getTextSize() / ratio);
		// The y argument is the text baseline, so the glyphs sit just above the vertical centre.
		canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

}
