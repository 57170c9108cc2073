/*
 * Draws temperature against time as an AChartEngine cubic line chart and feeds it the hottest of
 * the points collected in the background. Callers run loadData, then initHourlyRenderer or
 * initTemperatureRenderer, then getChartView. addPoint and setItems repaint chartView, so they
 * need all three first. addItem puts points into a static list shared by every instance. A
 * PeakThread started by startWorker repeatedly drains that list, keeps its hottest point and posts
 * it to a Handler, which appends it to the series on the handler's thread.
 */
package com.norvadex.temperature.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvadex.temperature.SettingsAct;
import com.norvadex.temperature.TemperatureActivity;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemperatureChart {

	private Context context;

	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	private XYSeries series;
	private XYSeriesRenderer seriesRenderer;
	private GraphicalView chartView;
	private ArrayList<ChartPoint> items = new ArrayList<ChartPoint>();
	/**
	 * Static, so every instance writes to one pool; the synchronized wrapper guards single calls,
	 * and PeakThread locks the list itself for its scan-and-clear.
	 */
	private static List<ChartPoint> sharedItems = Collections.synchronizedList(new ArrayList<ChartPoint>());

	private int hourCounter = 0;

	/**
	 * Shifts the visible x window by whole days of 24 units: dayOffset 1 shows 24 to 48, dayOffset
	 * -1 shows -24 to 0.
	 */
	public int dayOffset = 0;
	
	private  SettingsAct settings = new SettingsAct();
		
	PeakThread worker;

	public TemperatureChart(TemperatureActivity ctx) {

		context = ctx;
	}
	
	public TemperatureChart() {

	}

	// viz graf ===================================================
	public GraphicalView getChartView() {

		// Built anew on each call, and this new view becomes the one repaint, addPoint and
		// setItems redraw.
		chartView = ChartFactory.getCubeLineChartView(context,this.dataset, this.renderer,0.025f);
		return chartView;
	}

	
	// load data

	public void loadData(String title) {
		// Until this runs, series is null, so clearSeries, addPoint and setItems cannot be used
		// before it.
		dataset = new XYMultipleSeriesDataset();
		series = new XYSeries(title);
		dataset.addSeries(series);
	}

	// Init teplotniho grafu ==========================================================
	public void initHourlyRenderer() {
		renderer = new XYMultipleSeriesRenderer();

		renderer.setXLabels(12);
		renderer.r(0);
		renderer.a(Paint.Align.CENTER);

		renderer.b(Paint.Align.RIGHT);
		renderer.b(false);
		renderer.e(20.0f);
		renderer.a(20.0f);
		renderer.b(24.0f);
		renderer.c(20.0f);
		renderer.h(2.0f);
		renderer.h(true);
		renderer.setMargins(new int[] { 14, 5, 0, 12 });

		renderer.e(false);
		renderer.c(false);
		renderer.d(true);
		renderer.f(true);
		renderer.c(false);
		renderer.i(false);
		renderer.b(false, false);
		renderer.f(0.0f);
		renderer.g(0.0f);
		renderer.x(Color.rgb(205, 0, 0));
		renderer.a(0, Color.RED);
		renderer.a(true);
		renderer.b(0);
		renderer.a(true);

		renderer.s(1);
		renderer.a(false, false);
		renderer.g(false);

		// Both helpers write into renderer, so they must follow its creation above.
		setTimeLabels();
		setTemperatureRange();

		seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(Color.BLACK);
		seriesRenderer.b(true);

		seriesRenderer.b(1.0f);

		seriesRenderer.setPointStyle(PointStyle.CIRCLE);

		renderer.addSeriesRenderer(seriesRenderer);
	}
	
	public void initTemperatureRenderer() {
		renderer = new XYMultipleSeriesRenderer();

		renderer.setXLabels(0);
		renderer.r(0);
		renderer.a(Paint.Align.CENTER);

		renderer.b(Paint.Align.RIGHT);
		renderer.a(Paint.Align.RIGHT,0);
		renderer.b(false);
		renderer.e(20.0f);
		renderer.a(20.0f);
		renderer.b(24.0f);
		renderer.c(0.0f);
		renderer.h(2.0f);
		renderer.h(true);
		renderer.setMargins(new int[] { 17, 60, 10, 0 });

		renderer.e(false);
		renderer.c(false);
		renderer.c(false);
		renderer.i(false);
		renderer.b(false, false);
		renderer.f(0.0f);
		renderer.g(0.0f);
		renderer.x(Color.rgb(205, 0, 0));
		renderer.a(0, Color.RED);
		renderer.a(true);
		renderer.b(0);
		
		renderer.s(Color.argb(0, 255, 0, 0));
		
		renderer.g(false);

		setTemperatureLabels();

		seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(Color.BLACK);
		seriesRenderer.b(2.0f);

		seriesRenderer.setPointStyle(PointStyle.TRIANGLE);
		seriesRenderer.a(true);

		seriesRenderer.a(16.0f);
		seriesRenderer.a(Paint.Align.RIGHT);

		renderer.addSeriesRenderer(seriesRenderer);
	}


	/**
	 * Each call starts a fresh thread, and stopWorker reaches only the one stored last.
	 */
	public void startWorker() {
		worker = new PeakThread();
		worker.start();
	}

	// smaze grafova data
	public void clearSeries() {

		series.clear();

	}

	// prekresli graf
	public void repaint() {

		chartView.repaint();
	}

	// pridani jednoho bodu do grafu
	public void addPoint(double time, double temp) {

		series.add(time, temp);

		chartView.repaint();
	}

	// nastaveni vsech datapointu
	public void setItems(ArrayList<ChartPoint> items) {

		// Points are appended to whatever the series already holds, not substituted for it.
		this.items = items;

		for (int i = 0; i < this.items.size(); i++) {
			series.add(items.get(i).getTime(), items.get(i).getTemperature());
		}

		chartView.repaint();
	}

	public void addItem(ChartPoint item) {

		// Nothing is drawn here; the point waits until PeakThread drains the shared list.
		this.sharedItems.add(item);

	}

	public void setTimeLabels() {

		this.hourCounter = 0;

		renderer.setXAxisMin(0 + this.dayOffset * 24);
		renderer.setXAxisMax(24 + this.dayOffset * 24);

		// Labels every 2 units from 90 days back to 30 days ahead. i=-2160 gets "0", -2158 gets
		// "2" and so on up to "22". The counter then reaches 24 and resets, so each multiple of 24
		// reads "0".
		for (int i = -2160; i <= 720; i += 2) {
			if (hourCounter == 24) {
				hourCounter = 0;
				renderer.addXTextLabel(i, String.valueOf(hourCounter));

				hourCounter += 2;
			} else {
				renderer.addXTextLabel(i, String.valueOf(hourCounter));
				hourCounter += 2;

			}

		}
		
		// Turns off the numeric x labels so only the hour text labels above show.
		renderer.setXLabels(0);

	}

	public void setTemperatureRange() {
		
		// The test scene narrows the axis to 30..43; otherwise it spans -10..90.
		if(TemperatureActivity.testSceneOne){
			renderer.setYAxisMin(30.0);
			renderer.setYAxisMax(43.0);
		}else{
			renderer.setYAxisMin(-10.0);
		renderer.setYAxisMax(90.0);
		}
	}

	public void setTemperatureLabels() {

		setTemperatureRange();

		renderer.clearYTextLabels();
		
		if(TemperatureActivity.testSceneOne){
			// Values 0 to 42 get labels, but with the axis at 30..43 only those from 30 up show.
			for(double i =0; i < 43;i+=1){

			renderer.addYTextLabel(i, ""+settings.convertTemp(i));
		}
		
			// The top of the range gets a blank label, so the highest tick stays unlabelled; 90
			// below does the same.
			renderer.addYTextLabel(43.0,  " ");
		}else{
		for (double i = -10; i < 90; i += 10) {

			renderer.addYTextLabel(i, ""+settings.convertTemp(i));

		}

		renderer.addYTextLabel(90.0,  " ");
		}
	}

	/**
	 * Needs one of the init methods first, as both renderer and seriesRenderer are created there.
	 */
	public void applyStyle(int color, int gridColor, int lineColor) {
		renderer.x(color);
		renderer.a(0, color);
		renderer.c(color);
		renderer.t(gridColor);
		seriesRenderer.setColor(lineColor);
	}

	/**
	 * Handler, ktery do grafu vlozi body poslane z vlakna PeakThread
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 15 and the "itemDatas" key must match what PeakThread sends.
			case 15:
				ArrayList<ChartPoint> itemData = (ArrayList<ChartPoint>) msg
						.getData().getSerializable("itemDatas");
				TemperatureChart.this.setItems(itemData);
				break;
			}
		}
	};

	// vlakno, ktere z nasbiranych bodu vybere bod s nejvyssi teplotou
	private class PeakThread extends Thread {

		/**
		 * Volatile, so the loop sees the flag that stopWorker sets from another thread.
		 */
		volatile boolean stopRequested = false;
		
		@Override
		public void run() {

			while (!this.stopRequested) {
				// pokud prisly nejake body
				if (TemperatureChart.sharedItems.size() > 0) {

					boolean peak = false;

					ArrayList<ChartPoint> itemData = new ArrayList<ChartPoint>();

					ChartPoint pPeak = new ChartPoint();
					// Only points above -20 can become the peak; if none do, nothing is sent, yet
					// the list is still cleared.
					double peakTemp = -20;

					// Held over the scan and the clear, so a point added between them is not lost.
					synchronized (TemperatureChart.sharedItems) {
						for (int j = 0; j < TemperatureChart.sharedItems.size(); j++) {

							if (TemperatureChart.sharedItems.get(j).temperature > peakTemp) {
								peakTemp = TemperatureChart.sharedItems.get(j).temperature;
								pPeak.setTemperature(peakTemp);
								pPeak.setTime(TemperatureChart.sharedItems.get(j).time);
								peak = true;

							}

						}

						TemperatureChart.sharedItems.clear();
					}

					if (peak) {

						itemData.add(pPeak);


						Bundle data = new Bundle();
						data.putSerializable("itemDatas", itemData);

						Message msgUschovna = new Message();
						msgUschovna.what = 15;
						msgUschovna.setData(data);
						// Handler was built with the no-argument constructor, so the message runs
						// on the thread that created this chart.
						handler.sendMessage(msgUschovna);

					}
					
				}

			}
		}

	}
	
	// ukonceni
	public void stopWorker() {

		// Requires startWorker first, since worker is null until then.
		this.worker.stopRequested = true;
		this.worker.interrupt();
	}

	
}
