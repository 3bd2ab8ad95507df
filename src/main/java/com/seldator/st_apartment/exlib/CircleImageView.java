/*
 * Draws an ImageView's picture clipped to the largest circle that fits the view, with an optional
 * ring of border_width in border_color. onDraw clips the canvas, lets ImageView draw, restores the
 * canvas and then strokes the ring. The border_overlay attribute decides whether the picture
 * shrinks inside the ring or runs under it. The one-argument constructor reads no attributes and
 * keeps the defaults: no border, black, no overlay.
 */
package com.seldator.st_apartment.exlib;

import com.seldator.st_apartment.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its drawable inside a circle, with an optional border ring.
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mBorderOverlay = false;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// All three values are read once here; nothing changes them later.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Example for a 100x80 view with a 4 px border and no overlay: radius 40 and picture
		// radius 36; the stroke is centred at 38, so the 4 px ring covers 36 to 40.
		float radius = Math.min(cx, cy);
		// Without overlay the picture sits inside the ring; with it the ring is drawn over the picture.
		float imageRadius = mBorderOverlay ? radius : radius - mBorderWidth;
		mClipPath.reset();
		// Clamped at 0 so a border wider than the radius does not give a negative circle.
		mClipPath.addCircle(cx, cy, Math.max(imageRadius, 0), Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring before the ring is drawn keeps the ring out of the clip.
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
