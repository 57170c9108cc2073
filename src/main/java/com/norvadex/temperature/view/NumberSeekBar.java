/*
 * Draws a SeekBar that shows its progress, read as tenths, as a number next to the thumb on each
 * draw. The setters only store the paint, padding and offsets and then call invalidate, so the
 * next onDraw uses them. Subclasses change the number shown by overriding getValue.
 */
package com.norvadex.temperature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar of the alarm thresholds, whose progress is in tenths of a degree Celsius. It shows its
 * value as text by the thumb.
 */
public class NumberSeekBar extends SeekBar {

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textPadding = new Rect();
	/**
	 * Both offsets are zero until set, so by default the text sits centred on the thumb.
	 */
	private int textOffsetX, textOffsetY;
	private int thumbOffsetX, thumbOffsetY;

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The value shown by the thumb.
	 */
	protected double getValue() {
		// Integer progress divided by 10.0 gives one decimal place: progress 375 reads as 37.5.
		return getProgress() / 10.0;
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setTextPadding(int left, int top, int right, int bottom) {
		textPadding.set(left, top, right, bottom);
		invalidate();
	}

	public void setTextOffset(int x, int y) {
		textOffsetX = x;
		textOffsetY = y;
		invalidate();
	}

	public void setThumbOffset(int x, int y) {
		thumbOffsetX = x;
		thumbOffsetY = y;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = String.valueOf(getValue());
		Rect thumb = getThumb().getBounds();
		// Half the measured text width is subtracted so the text is centred on the thumb's centre.
		// Left padding moves the text right and right padding moves it back.
		float x = getPaddingLeft() + thumb.centerX() + thumbOffsetX + textOffsetX
				+ textPadding.left - textPadding.right - textPaint.measureText(text) / 2;
		// The text size is added because drawText places the baseline, so the glyphs start below
		// the top padding instead of above the view.
		float y = textPadding.top + textPaint.getTextSize() + thumbOffsetY + textOffsetY
				- textPadding.bottom;
		canvas.drawText(text, x, y, textPaint);
	}
}
