// Stand-in for AChartEngine's PointStyle: only the point styles the app uses.
package org.a.a;

public enum e {
	CIRCLE,
	TRIANGLE
}
