package com.norvadex.temperature.view;

import android.content.Context;
import android.view.View;

/**
 * The wheel that WheelChangedListener and WheelScrollListener report on.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
