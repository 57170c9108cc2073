// Stand-in for AChartEngine's PointStyle: only the point styles the app uses.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE,
	TRIANGLE
}
