package com.norvadex.temperature.view;

import java.io.Serializable;

/**
 * One chart point: time in hours on the x axis, and the temperature.
 */
public class ChartPoint implements Serializable {

	double time;
	double temperature;

	public ChartPoint() {

	}

	public ChartPoint(double time, double temperature) {
		this.time = time;
		this.temperature = temperature;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
}
