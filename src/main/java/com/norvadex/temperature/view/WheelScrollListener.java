package com.norvadex.temperature.view;

/**
 * Notified when scrolling of a WheelView starts and when it ends.
 */
public interface WheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * Metóda sa zavolá pri udalosti začala scroolovanie wheelwiewu
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * Metóda sa zavolá pri udalosti ukončila scroolovanie wheelwiewu
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
