/*
 * A drawable for an approaching taxi. It draws a centre bitmap, then an arrow bitmap rotated by
 * the current angle, then the taxi id as text along a small rectangular path. The bitmaps are
 * decoded in the constructor and scaled to the fixed width and height on the first draw. setAngle
 * changes only the rotation and requests a redraw.
 */
package objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ComingTaxi extends Drawable{
	/**
	 * Text positions are given in units out of 100 and scaled to the real width by calculate_dim.
	 */
	private int base_dim = 100;
	private int angle;
	private Bitmap arrow, center, sc_arrow, sc_center;
	private Integer width, height;
	
	/**
	 * Corners of the text box in 0–100 units, from (34,60) to (66,74). At a width of 200 pixels
	 * this becomes (68,120) to (132,148).
	 */
	private final int txt_x = 34, txt_y = 60,
			txt_x_w = 66,
			txt_y_h = 74;
	
	private String taxi_id;
	
	private Paint paint, text_paint;
	private Matrix matrix;
	
	public ComingTaxi(int start_angle, Integer w, Integer h, String taxi_id, Context context,
			int coming_taxi_arrow_id, int coming_taxi_center_id){
		this.taxi_id = taxi_id;
		angle = start_angle;
		
		arrow = BitmapFactory.decodeResource(context.getResources(), coming_taxi_arrow_id);
		center = BitmapFactory.decodeResource(context.getResources(), coming_taxi_center_id);
		
		matrix = new Matrix();
		
		width = w;
		height = h;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		text_paint = new Paint();
		text_paint.setAntiAlias(true);
		text_paint.setARGB(255, 255, 199, 74);
		text_paint.setShadowLayer(2, 0, -1, Color.GRAY);
		text_paint.setTextSize(calculate_text_size(taxi_id));
	}
	
	private float calculate_text_size(String id){
		// The size shrinks as the id gets longer: a 4-character id gets 12, a 6-character id gets
		// 8. It does not depend on the drawable's width.
		return 48f/id.length();
	}
	
	@Override
	public void draw(Canvas canvas) {
		int w = width, h = height;
		// The scaled copies are made once and reused on later draws, since width and height are
		// fixed at construction.
		if(sc_arrow == null)
			sc_arrow = Bitmap.createScaledBitmap(arrow, w, h, true);
		if(sc_center == null)
			sc_center = Bitmap.createScaledBitmap(center, w, h, true);
		
		canvas.drawBitmap(sc_center, 0, 0, paint);
		
		// The pivot is the centre of the scaled arrow, so it spins in place over the centre
		// bitmap.
		matrix.setRotate(angle, sc_arrow.getWidth()/2, sc_arrow.getHeight()/2);
		
		canvas.drawBitmap(sc_arrow, matrix, paint);
		
		Path path = new Path();
		path.moveTo(calculate_dim(txt_x), calculate_dim(txt_y));
		path.addRect(calculate_dim(txt_x), calculate_dim(txt_y),
				calculate_dim(txt_x_w), calculate_dim(txt_y_h),
				Path.Direction.CW);
		// The horizontal offset is 2.5 units and the vertical offset is 14/2+5 = 12 units. At a
		// width of 100 that is 2.5 and 12 pixels.
		canvas.drawTextOnPath(taxi_id, path, calculate_dim(2.5f), calculate_dim(14f)/2+calculate_dim(5),
				text_paint);
	}
	
	/**
	 * Computes width*value/100 in float, for example width 80 and value 34 give 27.2.
	 */
	private float calculate_dim(float value){
		return width*value/base_dim;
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
	
	/**
	 * @return the angle
	 */
	public int getAngle() {
		return angle;
	}
	/**
	 * @param angle the angle to set
	 */
	public void setAngle(int angle) {
		this.angle = angle;
		invalidateSelf();
	}
}
