// Stand-in for AChartEngine's GraphicalView: a plain View that draws the dataset's series as lines
// within the renderer's x/y range, plus the renderer's x and y text labels. No real chart engine.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;
import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final float smoothness; // kept only; lines are drawn straight
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = smoothness;
	}

	/** Repaints the chart; may be called from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dataset == null || renderer == null) {
			return;
		}
		int[] m = renderer.getMargins(); // top, left, bottom, right
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		double[] xr = range(renderer.getXMin(), renderer.getXMax(), true);
		double[] yr = range(renderer.getYMin(), renderer.getYMax(), false);
		if (right <= left || bottom <= top || xr == null || yr == null) {
			return;
		}
		float sx = (float) ((right - left) / (xr[1] - xr[0]));
		float sy = (float) ((bottom - top) / (yr[1] - yr[0]));

		// Only the text labels and series lines are drawn; there are no axes or legend, which
		// AChartEngine's XY charts draw by default.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> l : renderer.getXTextLabels().entrySet()) {
			if (l.getKey() >= xr[0] && l.getKey() <= xr[1]) {
				canvas.drawText(l.getValue(), left + (float) (l.getKey() - xr[0]) * sx, getHeight() - 2, paint);
			}
		}
		paint.setTextAlign(Paint.Align.LEFT);
		for (Map.Entry<Double, String> l : renderer.getYTextLabels().entrySet()) {
			if (l.getKey() >= yr[0] && l.getKey() <= yr[1]) {
				canvas.drawText(l.getValue(), 2, bottom - (float) (l.getKey() - yr[0]) * sy, paint);
			}
		}

		List<XYSeriesRenderer> styles = renderer.getSeriesRenderers();
		List<XYSeries> all = dataset.getSeries();
		paint.setStyle(Paint.Style.STROKE);
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int k = 0; k < all.size(); k++) {
			XYSeries s = all.get(k);
			XYSeriesRenderer style = k < styles.size() ? styles.get(k) : null;
			paint.setColor(style != null ? style.getColor() : Color.BLACK);
			paint.setStrokeWidth(style != null ? style.getLineWidth() : 1f);
			Path path = new Path();
			for (int i = 0; i < s.getItemCount(); i++) {
				float px = left + (float) (s.getX(i) - xr[0]) * sx;
				float py = bottom - (float) (s.getY(i) - yr[0]) * sy;
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}

	/** The renderer's range; a side left unset (NaN) is taken from the data. Null if empty. */
	private double[] range(double min, double max, boolean xAxis) {
		double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
		for (XYSeries s : dataset.getSeries()) {
			for (int i = 0; i < s.getItemCount(); i++) {
				double v = xAxis ? s.getX(i) : s.getY(i);
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
		}
		lo = Double.isNaN(min) ? lo : min;
		hi = Double.isNaN(max) ? hi : max;
		if (Double.isInfinite(lo) || Double.isInfinite(hi) || lo > hi) {
			return null;
		}
		return lo == hi ? new double[] { lo - 1, hi + 1 } : new double[] { lo, hi };
	}
}
