// Stand-in for AChartEngine's XYMultipleSeriesDataset: an ordered list of series.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<>();

	/** Adds a series. */
	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public List<XYSeries> getSeries() {
		return Collections.unmodifiableList(series);
	}
}
