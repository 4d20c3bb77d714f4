/*
 * Turns any Drawable into a Bitmap.
 */
package misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImagesHelper {

	public static Bitmap drawableToBitmap (Drawable drawable, Integer w, Integer h) {
	    Bitmap bitmap = null;

	    // A BitmapDrawable's own bitmap is returned as it is, and w and h are ignored.
	    if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        return bitmapDrawable.getBitmap();
	    }
	    
	    // A null size falls back to the intrinsic size, and a non-positive intrinsic size falls
	    // back to 1 pixel.
	    if(w == null)
	    {
	        w = drawable.getIntrinsicWidth();
	        w = w > 0 ? w : 1; //Single color bitmap will be created of 1x1 pixel
	    }
	    
	    if(h == null)
	    {
	        h = drawable.getIntrinsicHeight();
	        h = h > 0 ? h : 1;
	    }

	    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    // Resets the drawable's bounds to the whole bitmap so that draw fills it.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
}
