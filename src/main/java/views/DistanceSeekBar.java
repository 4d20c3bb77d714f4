/*
 * A SeekBar for picking a distance from 50 to 1500: progress runs from 0 to 1450, and
 * calculateProgress adds MIN_DISTANCE to it. The bar is its own change listener and rebuilds its
 * thumb on every change, so the thumb shows the current distance. Each event is then passed on to
 * an optional listener set through setOnSeekBarChanged. The thumb is a state list of two
 * ThumbDrawble instances, the filled one for the pressed or selected state, each drawing a circle
 * with the distance in metres or converted through DCon, depending on Settings.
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
import android.util.Log;
import android.widget.SeekBar;

import java.util.Locale;

import misc.DCon;

import objects.Settings;

import prirodex.client.library.R;

public class DistanceSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	private ThumbDrawble dr_sel;
	private ThumbDrawble dr_unsel;

	public static final int MIN_DISTANCE = 50;
	private static final int MAX_DISTANCE = 1500;
	private static final int STEP_DISTANCE = 50;

	private OnSeekBarChangeListener onSeekBarChanged;

	public DistanceSeekBar(Context context) {
		super(context);
		init(context);
	}

	public DistanceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DistanceSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * E.g. progress 0 gives 50 and the maximum of 1450 gives 1500.
	 */
	public int calculateProgress(int progress) {
		return MIN_DISTANCE + progress;
	}

	private void init(Context context) {

		// Installs this object as the SeekBar listener, so callers should use setOnSeekBarChanged;
		// replacing the listener would stop the thumb from updating.
		changeThumb(context, 0);
		setMax(MAX_DISTANCE - MIN_DISTANCE);
		setOnSeekBarChangeListener(this);
	}
	
	public void redrawTheDrawables() {
		invalidate();
	}

	/**
	 * New drawables are made on each call with the distance fixed in them; a state list uses its
	 * first matching entry, so the empty state set, added last, is the fallback.
	 */
	private void changeThumb(Context context, int progress) {

		StateListDrawable states = new StateListDrawable();

		dr_sel = new ThumbDrawble(context, calculateProgress(progress), true);
		dr_unsel = new ThumbDrawble(context, calculateProgress(progress), false);

		states.addState(
				new int[] { android.R.attr.state_pressed },
				dr_sel);

		states.addState(
				new int[] { android.R.attr.state_selected },
				dr_sel);

		states.addState(
				new int[] {},
				dr_unsel);

		setThumb(states);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The thumb is rebuilt on every change, whether it comes from the user or from code.
		changeThumb(seekBar.getContext(), progress);
		if(onSeekBarChanged != null) 
			onSeekBarChanged.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(onSeekBarChanged != null) 
			onSeekBarChanged.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(onSeekBarChanged != null) 
			onSeekBarChanged.onStopTrackingTouch(seekBar);
	}



	public OnSeekBarChangeListener getOnSeekBarChanged() {
		return onSeekBarChanged;
	}

	public void setOnSeekBarChanged(OnSeekBarChangeListener onSeekBarChanged) {
		this.onSeekBarChanged = onSeekBarChanged;
	}
	
	
    /**
     * Draws the thumb circle across the whole canvas, shifted right by the fraction of the range
     * the progress has covered.
     */
    protected class ThumbDrawble extends Drawable {

        private boolean selected = true;
        private Paint circle_paint = new Paint();
        private Paint time_paint;
        private Paint inner_circle_paint;
        private int progress;
        public static final int STROKE_CIRCLE = 5;

        public ThumbDrawble(Context context, int progress, boolean selected) {

            circle_paint.setColor(Color.WHITE);
            circle_paint.setAntiAlias(true);
            circle_paint.setStyle(Paint.Style.STROKE);
            circle_paint.setStrokeWidth(STROKE_CIRCLE);

            inner_circle_paint = new Paint();
            inner_circle_paint.setColor(context.getResources().getColor(R.color.bl_trans));
            inner_circle_paint.setAntiAlias(true);

            time_paint = new Paint();
            time_paint.setColor(Color.WHITE);
            time_paint.setAntiAlias(true);
            time_paint.setTextAlign(Paint.Align.CENTER);
            time_paint.setTextSize(16);

            this.selected = selected;
            this.progress = progress;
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

        @Override
        public void draw(Canvas canvas) {
        
            float w = canvas.getWidth();
            float h = canvas.getHeight();
            // For example, a width of 100, height of 40 and progress of 775 give 725/1450 * 60 =
            // 30, so the circle centre sits at 20 + 30 = 50.
            float off = ((float)(progress - MIN_DISTANCE) / (float)(MAX_DISTANCE - MIN_DISTANCE)) * (w - Math.min(w, h));
            Log.d("OFSSET", "OFFSET " + off +" "+progress+ " "+((float)(progress - MIN_DISTANCE) / (float)(MAX_DISTANCE - MIN_DISTANCE)));

            // The radius leaves room for half the stroke on each side, e.g. a height of 40 gives
            // 17.5.
            float r = (Math.min(w, h) - STROKE_CIRCLE) / 2.0f;

            // Only the selected variant fills the circle.
            if (selected) {
                canvas.drawCircle(Math.min(w, h) / 2.0f + off, Math.min(w, h) / 2.0f, r, inner_circle_paint);
            }

            canvas.drawCircle(Math.min(w, h) / 2.0f + off, Math.min(w, h) / 2.0f, r, circle_paint);

            Log.d("DISTANCE SEEK BAR", "Is metric" + Settings.isMetric());
            
            // Locale.US fixes '.' as the decimal separator; metric shows whole numbers, otherwise
            // two decimals, and DCon.meterToMiles gets true only when the setting is not metric.
            String text = String.format(Locale.US,(Settings.isMetric() ? "%.0f" : "%.2f"),
                    DCon.meterToMiles(!Settings.isMetric(), progress));
            
            Rect text_bounds = new Rect();
            time_paint.getTextBounds(text, 0, text.length(), text_bounds);
            // The text is centred horizontally, with its baseline on the circle's centre line.
            canvas.drawText(text, Math.min(w, h) / 2.0f + off, Math.min(w, h) / 2.0f, time_paint);
        }
    }

}
