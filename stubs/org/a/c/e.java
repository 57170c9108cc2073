// Stand-in for AChartEngine's XYSeriesRenderer: keeps what the app sets; no real renderer.
package org.a.c;

import android.graphics.Color;
import android.graphics.Paint;

public class e {
	private int color = Color.BLACK;
	private float lineWidth = 1f;
	private org.a.a.e pointStyle = org.a.a.e.CIRCLE;
	private boolean fillPoints;
	private boolean showValues;
	private float valuesTextSize = 10f;
	private Paint.Align valuesAlign = Paint.Align.CENTER;

	/** Series colour. */
	public void a(int color) {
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
	public void a(org.a.a.e style) {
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

	public org.a.a.e getPointStyle() {
		return pointStyle;
	}
}
