/*
 * A drawable for a taxi preview. It draws a centre bitmap with an arrow bitmap on top, rotated by
 * the current angle. The bitmaps are decoded from the given resource ids in the constructor. They
 * are scaled once, on the first draw, to the width and height passed in. setAngle changes only the
 * rotation and calls invalidateSelf so the host redraws.
 */
package objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class PreviewTaxi extends Drawable{
	private int angle;
	private Bitmap arrow, center, sc_arrow, sc_center;
	private Integer width, height;
	
	private Paint paint;
	private Matrix matrix;
	
	public PreviewTaxi(int start_angle, Integer w, Integer h, String taxi_id,
			Context context, int preview_taxi_arrow_id, int preview_taxi_center_id){
		angle = start_angle;
		
		arrow = BitmapFactory.decodeResource(context.getResources(), preview_taxi_arrow_id);
		center = BitmapFactory.decodeResource(context.getResources(), preview_taxi_center_id);
		
		matrix = new Matrix();
		
		width = w;
		height = h;
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	public void draw(Canvas canvas) {
		int w = width, h = height;
		// The scaled bitmaps are cached because the size never changes after construction.
		if(sc_arrow == null)
			sc_arrow = Bitmap.createScaledBitmap(arrow, w, h, true);
		if(sc_center == null)
			sc_center = Bitmap.createScaledBitmap(center, w, h, true);
		
		canvas.drawBitmap(sc_center, 0, 0, paint);
		
		// The pivot uses integer halves of the scaled size: 64 gives 32, and 65 also gives 32.
		matrix.setRotate(angle, sc_arrow.getWidth()/2, sc_arrow.getHeight()/2);
		
		canvas.drawBitmap(sc_arrow, matrix, paint);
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
		// A positive angle turns the arrow clockwise on screen, because the canvas y axis points
		// down.
		this.angle = angle;
		invalidateSelf();
	}
}
