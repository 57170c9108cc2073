// Stand-in for AChartEngine's XYMultipleSeriesRenderer: keeps what the app sets; no real renderer.
// Only the ranges, text labels, margins, series renderers, label text size a(float) and label
// colour c(int) are read (by GraphicalView); every other setter just stores its value in a field
// named after the setter. Setters whose meaning the app's calls don't show keep their one letter.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMin = Double.NaN;
	private double yMax = Double.NaN;
	private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
	private final TreeMap<Double, String> yTextLabels = new TreeMap<>();
	private int[] margins = { 10, 10, 10, 10 };
	private float labelsTextSize = 10f;
	private int labelsColor = Color.GRAY;

	private final Map<Integer, Integer> aIntInt = new HashMap<>();
	private Paint.Align aAlign, bAlign, aIndexedAlign;
	private int aAlignIndex;
	private boolean aBool, bBool, cBool, dBool, eBool, fBool, gBool, hBool, iBool;
	private boolean aPairX, aPairY, bPairX, bPairY;
	private float bFloat, cFloat, eFloat, fFloat, gFloat, hFloat;
	private int bInt, xLabels, rInt, sInt, tInt, xInt;

	/** Adds a series renderer (the n-th one styles the dataset's n-th series). */
	public void addSeriesRenderer(XYSeriesRenderer seriesRenderer) {
		seriesRenderers.add(seriesRenderer);
	}

	/** Minimum x shown. */
	public void setXAxisMin(double xMin) {
		this.xMin = xMin;
	}

	/** Maximum x shown. */
	public void setXAxisMax(double xMax) {
		this.xMax = xMax;
	}

	/** Minimum y shown. */
	public void setYAxisMin(double yMin) {
		this.yMin = yMin;
	}

	/** Maximum y shown. */
	public void setYAxisMax(double yMax) {
		this.yMax = yMax;
	}

	/** Text label drawn at x along the bottom. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** Text label drawn at y along the side. */
	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	/** Clears the y text labels. */
	public void clearYTextLabels() {
		yTextLabels.clear();
	}

	/** Margins: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins.clone();
	}

	/** Text size (used for the labels). */
	public void a(float size) {
		this.labelsTextSize = size;
	}

	/** A colour (used for the labels). */
	public void c(int color) {
		this.labelsColor = color;
	}

	public void a(int index, int color) {
		aIntInt.put(index, color);
	}

	public void a(Paint.Align align) {
		aAlign = align;
	}

	public void a(Paint.Align align, int index) {
		aIndexedAlign = align;
		aAlignIndex = index;
	}

	public void a(boolean value) {
		aBool = value;
	}

	public void a(boolean x, boolean y) {
		aPairX = x;
		aPairY = y;
	}

	public void b(int value) {
		bInt = value;
	}

	public void b(float value) {
		bFloat = value;
	}

	public void b(boolean value) {
		bBool = value;
	}

	public void b(boolean x, boolean y) {
		bPairX = x;
		bPairY = y;
	}

	public void b(Paint.Align align) {
		bAlign = align;
	}

	public void c(float value) {
		cFloat = value;
	}

	public void c(boolean value) {
		cBool = value;
	}

	public void d(boolean value) {
		dBool = value;
	}

	public void e(float value) {
		eFloat = value;
	}

	public void e(boolean value) {
		eBool = value;
	}

	public void f(float value) {
		fFloat = value;
	}

	public void f(boolean value) {
		fBool = value;
	}

	public void g(float value) {
		gFloat = value;
	}

	public void g(boolean value) {
		gBool = value;
	}

	public void h(float value) {
		hFloat = value;
	}

	public void h(boolean value) {
		hBool = value;
	}

	public void i(boolean value) {
		iBool = value;
	}

	/** How many x labels the chart picks itself (0: only the text labels). */
	public void setXLabels(int value) {
		xLabels = value;
	}

	public void r(int value) {
		rInt = value;
	}

	public void s(int value) {
		sInt = value;
	}

	public void t(int value) {
		tInt = value;
	}

	public void x(int value) {
		xInt = value;
	}

	public double getXMin() {
		return xMin;
	}

	public double getXMax() {
		return xMax;
	}

	public double getYMin() {
		return yMin;
	}

	public double getYMax() {
		return yMax;
	}

	public Map<Double, String> getXTextLabels() {
		return Collections.unmodifiableMap(xTextLabels);
	}

	public Map<Double, String> getYTextLabels() {
		return Collections.unmodifiableMap(yTextLabels);
	}

	/** Margins: top, left, bottom, right. */
	public int[] getMargins() {
		return margins.clone();
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public List<XYSeriesRenderer> getSeriesRenderers() {
		return Collections.unmodifiableList(seriesRenderers);
	}
}
