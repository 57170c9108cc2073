package com.norvadex.temperature.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calibration bar: its progress is offset by 20, so progress 20 shows 0.0 and progress 0 shows
 * -2.0.
 */
public class NumberSeekPrecisionBar extends NumberSeekBar {

	public NumberSeekPrecisionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected double getValue() {
		return (getProgress() - 20) / 10.0;
	}
}
