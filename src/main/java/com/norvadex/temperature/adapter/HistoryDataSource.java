/*
 * Contract for a history source that supplies a text label for each index, along with two integer
 * counts.
 */
package com.norvadex.temperature.adapter;

public interface HistoryDataSource {

	String getLabel(int index);

	int getCount();

	int getSize();

}
