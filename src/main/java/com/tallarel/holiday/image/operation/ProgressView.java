/*
 * Draws a dimming layer over its whole area, then a faint full ring, a white progress arc and the
 * percentage centred in the ring. setProgress clamps the value to 0–100 and uses postInvalidate,
 * so it can be called from any thread.
 */
package com.tallarel.holiday.image.operation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在图片上的上传进度圈, 中间显示百分比
 */
public class ProgressView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;
	private int mProgress;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		// 半透明遮罩
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x88000000);
		canvas.drawRect(0, 0, width, height, mPaint);
		// 进度圈
		float radius = Math.min(width, height) / 4;
		mRect.set(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * mDensity);
		mPaint.setColor(0x55FFFFFF);
		canvas.drawOval(mRect, mPaint);
		mPaint.setColor(Color.WHITE);
		// The arc starts at -90 degrees, which is the top, and sweeps clockwise. A progress of 25
		// sweeps 90 degrees.
		canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mPaint);
		// 百分比
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(12 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Subtracting half of descent plus ascent shifts the baseline so the text's vertical
		// middle sits on the centre line.
		canvas.drawText(mProgress + "%", width / 2, height / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
