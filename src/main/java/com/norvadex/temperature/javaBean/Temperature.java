/*
 * A Serializable record that the afinal @Table annotation maps to a SQLite table named
 * "Tempereture". It holds the summary of one measurement run as strings: maximum, end and average
 * temperature, date and times, and two list strings. A second group of fields (maxid, value, time)
 * is filled from JSON by constructRecd. Every temperature is kept as text, so readers such as the
 * history adapter parse it with Double.parseDouble and fail on non-numeric text.
 */
package com.norvadex.temperature.javaBean;

import net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;

import org.json.JSONObject;

@Table(name = "Tempereture")
public class Temperature implements Serializable {
	
	int id;
	String which;
	String maxtemp;
	String endtemp;
	String averagetemp;
	String sicknessTime;
	String date;
	String startTime;
	String endtime;
	String timelist;
	String temperaturelist;
	/**
	 * The ten-argument constructor does not set these three fields, and toString leaves them out.
	 */
	String maxid;
	String value;
	String time;

	public Temperature() {
		
	}

	public Temperature(int id) {
		this.id = id;
	}
	
	/**
	 * Leaves id at 0 and maxid, value and time null.
	 */
	public Temperature(String which, String maxtemp, String endtemp, String averagetemp, String sicknessTime, 
					   String date, String startTime, String endtime, String timelist, String temperaturelist) {
		this.which = which;
		this.maxtemp = maxtemp;
		this.endtemp = endtemp;
		this.averagetemp = averagetemp;
		this.sicknessTime = sicknessTime;
		this.date = date;
		this.startTime = startTime;
		this.endtime = endtime;
		this.timelist = timelist;
		this.temperaturelist = temperaturelist;
	}
	
	/**
	 * Reads three keys with getString, which throws JSONException when a key is absent; a null
	 * jsonObject also throws here. The catch covers both cases, so callers get null instead of an
	 * exception and must check for it.
	 */
	public static Temperature constructRecd(JSONObject jsonObject) {
		Temperature temperature = new Temperature();
		
		try {
			temperature.setMaxid(jsonObject.getString("maxid"));
			temperature.setValue(jsonObject.getString("value"));
			temperature.setTime(jsonObject.getString("time"));
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any fields already set are discarded with the object, so a result is either complete
			// or null.
			temperature = null;
		}
		return temperature;
	}

	public void setTimelist(String timelist) {
		this.timelist = timelist;
	}

	public String getTimelist() {
		return timelist;
	}

	public String getTemperaturelist() {
		return temperaturelist;
	}

	public void setTemperatureList(String temperaturelist) {
		this.temperaturelist = temperaturelist;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWhich() {
		return which;
	}

	public void setWhich(String which) {
		this.which = which;
	}

	public String getMaxtemp() {
		return maxtemp;
	}

	public void setMaxtemp(String maxtemp) {
		this.maxtemp = maxtemp;
	}

	public String getEndtemp() {
		return endtemp;
	}

	public void setEndtemp(String endtemp) {
		this.endtemp = endtemp;
	}

	public String getAveragetemp() {
		return averagetemp;
	}

	public void setAveragetemp(String averagetemp) {
		this.averagetemp = averagetemp;
	}

	public String getSicknessTime() {
		return sicknessTime;
	}

	public void setSicknessTime(String sicknessTime) {
		this.sicknessTime = sicknessTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getMaxid() {
		return maxid;
	}

	public void setMaxid(String maxid) {
		this.maxid = maxid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// The first field line also starts with ", ". Output leaves out id, maxid, value and time.
		return "Tempereture:\n"
				+ "[\n" + 
				", which =" + which + "\n" + 
				", maxtemp =" + maxtemp + "\n" +
				", endtemp =" + endtemp + "\n" + 
				", averagetemp = " + averagetemp + "\n" + 
				", sicknessTime =" + sicknessTime + "\n" + 
				", date =" + date + "\n" +
				", startTime = " + startTime + "\n" + 
				", endtime =" + endtime + "\n" + 
				", timelist =" + timelist + "\n" +
				", temperaturelist = " + temperaturelist + "\n" +
				"]";
	}
}
