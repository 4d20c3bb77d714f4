/*
 * Draws a round button whose label comes from the view's tag. The constructors read the tag into
 * text and install a StateListDrawable holding two instances of the inner drawable. One fills the
 * circle for the pressed or selected state, and the other draws the outline only in every other
 * state.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import prirodex.client.library.R;

public class PlainButtonImageView extends ImageView {

	private String text = "Error";
	
	public PlainButtonImageView(Context context){
		super(context);
		initThis(null);
	}
	
	public PlainButtonImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		initThis(attrs);
	}
	
	public PlainButtonImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initThis(attrs);
	}
	
	private void initThis(AttributeSet attrs) {
		try {
			// An android:tag from the layout XML is already applied by the View constructor. A
			// missing tag, or one that is not a String, falls back to "Error", with the failed
			// cast being caught.
			text = (String)getTag();
			if(text == null) {
				text = "Error";
			}
			
		}catch(Exception e) {
			text = "Error";
		}
		StateListDrawable states = new StateListDrawable();
		PlainButtonDrawble dr_sel = new PlainButtonDrawble(getContext(), true);
		PlainButtonDrawble dr_unsel = new PlainButtonDrawble(getContext(), false);
		states.addState(new int[]{android.R.attr.state_pressed}, 
				dr_sel);
		states.addState(new int[]{android.R.attr.state_selected}, 
				dr_sel);
		// The empty state set matches every state, so it must stay last or it would hide the
		// pressed and selected entries.
		states.addState(new int[]{}, 
				dr_unsel);
		
		this.setImageDrawable(states);
	}
	
	protected class PlainButtonDrawble extends Drawable {

		public static final int STROKE_CIRCLE = 5;
		
		
		private boolean selected = true;
		private Paint circle_paint = new Paint();
		private Paint inner_circle_paint;
		private Paint label_paint;
		
		public PlainButtonDrawble(Context context, boolean selected) {
			circle_paint.setColor(Color.WHITE);
			circle_paint.setAntiAlias(true);
			circle_paint.setStyle(Paint.Style.STROKE);
			circle_paint.setStrokeWidth(STROKE_CIRCLE);
			inner_circle_paint = new Paint();
			inner_circle_paint.setColor(context.getResources().getColor(R.color.bl_trans));
			inner_circle_paint.setAntiAlias(true);
			
			
			label_paint = new Paint();
			label_paint.setColor(Color.WHITE);
			label_paint.setAntiAlias(true);
			label_paint.setTextAlign(Paint.Align.CENTER);
			label_paint.setTextSize(16);
			
			this.selected = selected;
		}
		
		@Override
		public void draw(Canvas canvas) {
			float w = canvas.getWidth();
			float h = canvas.getHeight();
			// Half the stroke lies outside the radius, so subtracting the stroke width keeps the
			// ring inside the bounds. For example, a 100 by 80 canvas gives r = 37.5, and the
			// ring's outer edge reaches 40, half of 80.
			float r = (Math.min(w, h) - STROKE_CIRCLE)/2;
			if(selected) {
				canvas.drawCircle(w/2, h/2, r, inner_circle_paint);
			}
			canvas.drawCircle(w/2, h/2, r, circle_paint);
			Rect text_bounds = new Rect();
			
			
			label_paint.getTextBounds(text, 0, text.length(), text_bounds);
			// The y value is the text baseline, so the label sits just above the centre.
			canvas.drawText(text, w/2, h/2,label_paint);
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
		
	}
}
