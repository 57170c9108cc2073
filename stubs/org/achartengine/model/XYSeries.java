// Stand-in for AChartEngine's XYSeries: a titled list of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<>();
	private final List<Double> ys = new ArrayList<>();

	public XYSeries(String title) {
		this.title = title;
	}

	/** Adds the point (x, y). */
	public synchronized void add(double x, double y) {
		xs.add(x);
		ys.add(y);
	}

	/** Removes every point. */
	public synchronized void clear() {
		xs.clear();
		ys.clear();
	}

	public String getTitle() {
		return title;
	}

	public synchronized int getItemCount() {
		return xs.size();
	}

	public synchronized double getX(int index) {
		return xs.get(index);
	}

	public synchronized double getY(int index) {
		return ys.get(index);
	}
}
