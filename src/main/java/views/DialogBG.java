/*
 * Draws a dialog backdrop as a Drawable: a rounded rectangle inset by SHADOW_RADIUS, filled first
 * with a tiled bitmap pattern and then with a half-transparent colour that casts a shadow. Darker
 * bands cover a header that ends at the lower edge of the top view and a footer that starts at the
 * top of the bottom view. Each band is edged by a faint white line, and a white outline is drawn
 * last. The band edges are read from the two views on every draw, so they follow those views'
 * current layout.
 */
package views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import prirodex.client.library.R;

public class DialogBG extends Drawable {

	private static final int CORNER_RADIUS = 20;
	private static final int LINE_WIDTH = 2;
	private static final int SHADOW_RADIUS = 10;
	private Paint pattern_paint;
	private FrameLayout top;
	private LinearLayout bottom;
	private Paint top_paint;
	private Paint line_paint;
	private Paint bg_paint;
	private Paint stroke_paint;

	public DialogBG(FrameLayout top, LinearLayout bottom, Context cont, int color) {
		init(top, bottom, cont, color);
	}
	
	public void init(FrameLayout top, LinearLayout bottom, Context cont, int color) {
		this.top = top;
		this.bottom = bottom;

		bg_paint = new Paint();
        bg_paint.setAntiAlias(true);
        // Keeps the colour's RGB but fixes alpha at about half, so the argument's own alpha is
        // ignored.
        bg_paint.setARGB(0x7f, Color.red(color), Color.green(color), Color.blue(color));
        bg_paint.setStyle(Paint.Style.FILL);
        bg_paint.setShadowLayer(5, 0, 0, Color.argb(0xe5, 0x00, 0x00, 0x00));
        
		stroke_paint = new Paint();
        stroke_paint.setAntiAlias(true);
        stroke_paint.setColor(Color.WHITE);
        stroke_paint.setStrokeWidth(LINE_WIDTH);
        stroke_paint.setStyle(Paint.Style.STROKE);

        top_paint = new Paint();
        top_paint.setAntiAlias(true);
        top_paint.setARGB(0x3f, 0x00, 0x00, 0x00);
        top_paint.setStyle(Paint.Style.FILL);

        line_paint = new Paint();
        line_paint.setAntiAlias(true);
        line_paint.setARGB(0x3f, 0xff, 0xff, 0xff);
        line_paint.setStrokeWidth(LINE_WIDTH);
        
        pattern_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        pattern_paint.setAlpha(0x3f);
        // The pattern bitmap repeats in both directions, and the paint's alpha makes it faint.
        Shader pattern_shader = new BitmapShader( BitmapFactory.decodeResource(cont.getResources(), R.drawable.taxi_pattern), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        pattern_paint.setShader(pattern_shader); 
        
	}
	/**
	 * The fill colour defaults to black.
	 */
	public DialogBG(FrameLayout top, LinearLayout bottom, Context cont) {
		init(top, bottom, cont, Color.BLACK);
	}

	@Override
	public void draw(Canvas canvas) {
        // All shapes are sized from the canvas, not from the drawable's bounds.
        int w = canvas.getWidth(), h = canvas.getHeight();
        Path p = main_path(w, h); 
        // The outline path is built at the start and stroked last, so it sits above all fills and
        // lines.
        Path st = main_path(w, h);
        
        canvas.drawPath(p, pattern_paint);
        p = main_path(w, h);
        canvas.drawPath(p, bg_paint);
        canvas.drawPath(top_path(w), top_paint);
        canvas.drawPath(bottom_path(w, h), top_paint);
        
        int top_b = calc_top_b();
        canvas.drawLine(SHADOW_RADIUS, top_b, w-SHADOW_RADIUS, top_b, line_paint);

        
        int bottom_b = calc_bottom_t(h);
        canvas.drawLine(SHADOW_RADIUS, bottom_b, w-SHADOW_RADIUS, bottom_b, line_paint);
        
        
        canvas.drawPath(st, stroke_paint);
	}
	private Path top_path(int w) {
		Path p = new Path();
        p.moveTo(SHADOW_RADIUS, SHADOW_RADIUS+CORNER_RADIUS);
        RectF r = new RectF();
        r.left = SHADOW_RADIUS;
        r.right = w-SHADOW_RADIUS;
        r.top = SHADOW_RADIUS;
        r.bottom = calc_top_b();
        // radii holds x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so only the top corners are rounded here.
        float radii[] = new float[8];
        int i;
        for(i=0;i<4;i++) radii[i] = CORNER_RADIUS;
        for(;i<8;i++) radii[i] = 0;
        p.addRoundRect(r, radii, Path.Direction.CW);
        p.close();
		return p;
	}
	private int calc_top_b() {
		// E.g. a top view at 10 with a height of 50 gives 10+50-10+10 = 60.
		return (top.getTop()+top.getHeight()-SHADOW_RADIUS)+top.getTop();
	}
	private Path bottom_path(int w, int h) {
		Path p = new Path();
        p.moveTo(SHADOW_RADIUS, -(h-bottom.getBottom())+bottom.getTop()+SHADOW_RADIUS+CORNER_RADIUS);
        RectF r = new RectF();
        r.left = SHADOW_RADIUS;
        r.right = w-SHADOW_RADIUS;
        r.top = calc_bottom_t(h);
        r.bottom = bottom.getTop()+bottom.getHeight() +(h-bottom.getBottom()) -SHADOW_RADIUS;
        float radii[] = new float[8];
        int i;
        for(i=0;i<4;i++) radii[i] = 0;
        // Only the two bottom corners are rounded.
        for(;i<8;i++) radii[i] = CORNER_RADIUS;
        p.addRoundRect(r, radii, Path.Direction.CW);
        p.close();
		return p;
	}
	private int calc_bottom_t(int h) {
		// E.g. h of 400 and a bottom view spanning 340 to 390 give -(10)+340+10 = 340; the footer
		// then ends at 340+50+10-10 = 390, the main shape's lower edge at h-10.
		return -(h-bottom.getBottom())+bottom.getTop()+SHADOW_RADIUS;
	}
	private Path main_path(int w, int h) {
		Path p = new Path();
        p.moveTo(SHADOW_RADIUS, SHADOW_RADIUS+CORNER_RADIUS);
        RectF r = new RectF();
        r.left = SHADOW_RADIUS;
        r.right = w-SHADOW_RADIUS;
        r.top = SHADOW_RADIUS;
        r.bottom = h-SHADOW_RADIUS;
        float radii[] = new float[8];
        for(int i=0;i<8;i++) radii[i] = CORNER_RADIUS;
        p.addRoundRect(r, radii, Path.Direction.CW);
        p.close();
		return p;
	}
	@Override
	public int getOpacity() {
		// Translucent because the fills are half transparent and the rounded corners leave parts
		// of the canvas uncovered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}
}
