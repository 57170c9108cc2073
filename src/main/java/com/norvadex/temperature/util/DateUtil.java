/*
 * Static helpers that convert between epoch milliseconds and date strings using SimpleDateFormat
 * patterns in the default time zone. They also build a date string offset from today and count the
 * days between two instants.
 */
package com.norvadex.temperature.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * Every method except getDateOffset replaces this shared field with a new formatter before
	 * using it.
	 */
	private static SimpleDateFormat formatter = null;

	/**
	 * 格式化至秒
	 */
	public static String formatDateTime(long milliseconds) {
		Date date = new Date(milliseconds);
		formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return formatter.format(date);
	}

	/**
	 * 格式化至分钟
	 */
	public static String formatTime(long milliseconds) {
		Date date = new Date(milliseconds);
		formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(date);
	}
	
	/**
	 * 格式化成时钟
	 */
	public static String formatClock(long milliseconds){
		Date date = new Date(milliseconds);
		formatter = new SimpleDateFormat("HH-mm-ss");
		return formatter.format(date);
	}

	/**
	 * 格式化至日
	 */
	public static String formatDate(long milliseconds) {
		Date date = new Date(milliseconds);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public static long parseDateTime(String date) {
		formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// The result defaults to the current time, so an unparseable string returns now instead of
		// failing; parseDate below behaves the same way.
		Date result = new Date();

		try {
			result = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result.getTime();
	}

	public static long parseDate(String date) {
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date result = new Date();

		try {
			result = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result.getTime();
	}

	/**
	 * 获取相对今天偏移i天的日期，i = -1为昨天的日期，i = 0为今天的日期，i = 1为明天的日期
	 */
	public static String getDateOffset(int i) {
		Date date = new Date();
		GregorianCalendar gCal = new GregorianCalendar();
		gCal.setTime(date);
		// Calendar.DATE arithmetic carries across month and year ends, so an offset of -1 on a
		// month's first day yields the previous month's last day.
		gCal.add(Calendar.DATE, i);
		date = gCal.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public static long daysBetween(long start, long end) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date(start));
		long dayCount1 = calendar.getTimeInMillis();
		calendar.setTime(new Date(end));
		long dayCount2 = calendar.getTimeInMillis();
		// Each instant becomes a whole day count since the epoch by dividing by 86,400,000, so
		// days break at UTC midnight, not local midnight. For example, start = 176,400,000 gives 2
		// and end = 0 gives 0, so the result is 2; it is negative when end is later.
		dayCount1/= (1000 * 3600 * 24);
		dayCount2/= (1000 * 3600 * 24);
		Log.e("day1 === ",""+dayCount1);
		Log.e("day2 === ",""+dayCount2);

		return (dayCount1 - dayCount2);
	}

}
