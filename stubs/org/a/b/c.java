// Stand-in for AChartEngine's XYMultipleSeriesDataset: an ordered list of series.
package org.a.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {
	private final List<d> series = new ArrayList<>();

	/** Adds a series. */
	public void a(d s) {
		series.add(s);
	}

	public List<d> getSeries() {
		return Collections.unmodifiableList(series);
	}
}
