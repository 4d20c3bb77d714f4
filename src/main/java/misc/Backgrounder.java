/*
 * Draws the background for a tab bar: a rounded panel whose raised tab sits above the selected
 * view, filled with a color and outlined in white, each with a soft dark shadow. tabBG builds two
 * outlines with createPath, one on the edge and one inset by half the stroke width. It fills the
 * first, clips to it, then strokes the second. index and max decide whether the panel gets rounded
 * shoulders to the left and right of the tab.
 */
package misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class Backgrounder {
	public static Bitmap tabBG (View bg_view, View sender, int index, int max, int color, int endColor)
	{
		// Measured sizes are used, so both views must already be measured; a zero width or height
		// makes createBitmap throw.
		int height = bg_view.getMeasuredHeight();
    	int width = bg_view.getMeasuredWidth();
    	int sender_height = sender.getMeasuredHeight();
    	// The tab is drawn one third of the panel width wide, starting at the sender's left edge.
    	int sender_width = width/3;

		Bitmap output = Bitmap.createBitmap(width,
    			height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		float radius = 50f;
		int strokeWidth = 4;
		
	    Path path = createPath(sender, index, max, height, width, sender_height, sender_width, radius, 0);
	    Path strokePath = createPath(sender, index, max, height, width, sender_height, sender_width, radius, strokeWidth/2);

	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
        
	    // Clears the new bitmap to fully transparent so only the panel shows.
	    canvas.drawARGB(0, 0, 0, 0);

        // Alpha 191 of 255 is about 75% opaque black. The fill is drawn before clipping, so its
        // shadow can spread outside the shape.
        paint.setShadowLayer(10, 0, 0, Color.argb(191, 0, 0, 0));
        paint.setColor(color);
	    canvas.drawPath(path, paint);
        // Clipping to the fill keeps the white stroke and its shadow inside the panel.
        canvas.clipPath(path);
	    
        
	    Paint strokePaint = new Paint();
	    strokePaint.setAntiAlias(true);
	    strokePaint.setStyle(Paint.Style.STROKE);
	    strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setShadowLayer(5, 0, 0, Color.argb(191, 0, 0, 0));
        strokePaint.setColor(Color.WHITE);
        canvas.drawPath(strokePath, strokePaint);
        return output;
	}
	
	/**
	 * Traces clockwise from the bottom-left of the tab: up its left side, across its top, down its
	 * right side, then along the panel's right, bottom and left edges and back. Each arcTo uses a
	 * box radius by radius in size, so corners curve with half of radius. A positive strokeOffset
	 * pulls each edge that many pixels into the shape.
	 */
	public static Path createPath(View sender, int index, int max, int height, int width, 
			int sender_height, int sender_width, float radius, int strokeOffset)
	{
	    Path path = new Path();        
	    path.moveTo(sender.getLeft() + strokeOffset, sender_height + strokeOffset);
	    path.lineTo(sender.getLeft() + strokeOffset, 0 + radius + strokeOffset);
	    
	    RectF r1 = new RectF();
	    r1.left = sender.getLeft() + strokeOffset;
	    r1.top = 0 + strokeOffset;
	    r1.bottom = 0 + radius + strokeOffset;
	    r1.right = sender.getLeft() + radius + strokeOffset;
	    path.arcTo(r1, 180, 90);        
	    
	    path.lineTo(sender.getLeft() + sender_width - radius - strokeOffset, 0 + strokeOffset);

	    RectF r2 = new RectF();
	    r2.left = sender.getLeft() + sender_width - radius - strokeOffset;
	    r2.top = 0 + strokeOffset;
	    r2.bottom = 0 + radius + strokeOffset;
	    r2.right = sender.getLeft() + sender_width - strokeOffset;
	    path.arcTo(r2, 270, 90);
	    
	    path.lineTo(sender.getLeft() + sender_width - strokeOffset, sender_height + strokeOffset);

	    // For any tab but the last, the panel continues right of the tab with a rounded shoulder.
	    // For the last tab the line runs straight to the right edge at the tab's base.
	    if(index != max)
	    {
		    
		    path.lineTo(width - radius - strokeOffset, sender_height + strokeOffset);

		    RectF r2a = new RectF();
		    r2a.left = width - radius - strokeOffset;
		    r2a.top = sender_height + strokeOffset;
		    r2a.bottom = sender_height + radius + strokeOffset;
		    r2a.right = width - strokeOffset;
		    path.arcTo(r2a, 270, 90);

		    path.lineTo(width - strokeOffset, sender_height + radius - strokeOffset);
	    }
	    else
	    {
		    path.lineTo(width - strokeOffset, sender_height + strokeOffset);
	    }

	    
	    path.lineTo(width - strokeOffset, height - radius - strokeOffset);

	    RectF r3 = new RectF();
	    r3.left = width - radius - strokeOffset;
	    r3.top = height - radius - strokeOffset;
	    r3.bottom = height - strokeOffset;
	    r3.right = width - strokeOffset;
	    path.arcTo(r3, 0, 90);
	    
	    path.lineTo(0 + radius + strokeOffset, height - strokeOffset);

	    RectF r4 = new RectF();
	    r4.left = 0 + strokeOffset;
	    r4.top = height - radius - strokeOffset;
	    r4.bottom = height - strokeOffset;
	    r4.right = 0 + radius + strokeOffset;
	    path.arcTo(r4, 90, 90);
	    

	    // The first tab gets no left shoulder: close() joins the bottom-left corner straight back
	    // to the start point.
	    if(index != 0)
	    {
	    
		    path.lineTo(0 + strokeOffset, sender_height + radius + strokeOffset);
		    
		    RectF r5 = new RectF();
		    r5.left = 0 + strokeOffset;
		    r5.top = sender_height + strokeOffset;
		    r5.bottom = sender_height + radius + strokeOffset;
		    r5.right = 0 + radius + strokeOffset;
		    path.arcTo(r5, 180, 90);
		    
		    path.lineTo(sender.getLeft() + strokeOffset, sender_height + strokeOffset);
	    }
	    path.close();
	    return path;
	}
}
