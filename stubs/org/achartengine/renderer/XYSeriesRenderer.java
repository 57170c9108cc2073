// Stand-in for AChartEngine's XYSeriesRenderer: keeps what the app sets; no real renderer.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int color = Color.BLACK;
	private float lineWidth = 1f;
	private PointStyle pointStyle = PointStyle.CIRCLE;
	private boolean fillPoints;
	private boolean showValues;
	private float valuesTextSize = 10f;
	private Paint.Align valuesAlign = Paint.Align.CENTER;

	/** Series colour. */
	public void setColor(int color) {
		this.color = color;
	}

	/** Text size of the values drawn at the points. */
	public void a(float size) {
		this.valuesTextSize = size;
	}

	/** Whether values are drawn at the points. */
	public void a(boolean show) {
		this.showValues = show;
	}

	/** Alignment of the values drawn at the points. */
	public void a(Paint.Align align) {
		this.valuesAlign = align;
	}

	/** Point style. */
	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	/** Whether points are filled. */
	public void b(boolean fill) {
		this.fillPoints = fill;
	}

	/** Line width. */
	public void b(float width) {
		this.lineWidth = width;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}
}
