package com.norvadex.temperature.view;

/**
 * Notified by a WheelView when its current item changes.
 */
public interface WheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * Metóda sa zavolá pri udalosti scroolovania wheelwiewu
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
