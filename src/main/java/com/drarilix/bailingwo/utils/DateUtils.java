/*
 * Parses date strings and formats dates as short Chinese labels relative to the current time. Each
 * call reads the clock and builds fresh Calendar and SimpleDateFormat objects in the device's
 * default time zone and locale, so nothing is shared between calls.
 */
package com.drarilix.bailingwo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * A pattern callers can pass as formatType: four-digit year, month and day, then a 24-hour
	 * time to the second.
	 */
	public static final String FORMAT_TYPE = "yyyy-MM-dd HH:mm:ss";


	// 字符串转成日期
	public static Date stringToDate(String strTime, String formatType)
			throws  ParseException {
	
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		// Throws ParseException when strTime does not fit the pattern.
		return formatter.parse(strTime);
	}

	/**
	 * 以友好的方式显示时间
	 * 
	 * @param date
	 * @return
	 */
	public static String processTime(Date date) {

		Date systemDate = new Date(System.currentTimeMillis());
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		Calendar cSys = Calendar.getInstance();
		c.setTime(date);
		cSys.setTime(systemDate);
		// Fields are compared from the year down, and the first one that differs picks the label.
		// A different year shows year, month and day, while a different month shows only month and
		// day.
		if (cSys.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
			sb.append(c.get(Calendar.YEAR));
			sb.append("年");

			sb.append((c.get(Calendar.MONTH) + 1));
			sb.append("月");
			sb.append(c.get(Calendar.DAY_OF_MONTH));
			sb.append("日 ");

		} else if (cSys.get(Calendar.MONTH) != c.get(Calendar.MONTH)) {
			sb.append((c.get(Calendar.MONTH) + 1));
			sb.append("月");
			sb.append(c.get(Calendar.DAY_OF_MONTH));
			sb.append("日 ");
		} else if (cSys.get(Calendar.DAY_OF_MONTH) != c
				.get(Calendar.DAY_OF_MONTH)) {
			// Within the same month, a date one day earlier gets "昨天 " and other day gaps show
			// only the time. The previous day in another month falls to the month branch instead.
			if (cSys.get(Calendar.DAY_OF_MONTH)
					- c.get(Calendar.DAY_OF_MONTH) == 1) {
				sb.append("昨天 ");
			}

		}
		// Hours are not padded, so a time like 9:05 appears as "9:05".
		sb.append(c.get(Calendar.HOUR_OF_DAY));
		sb.append(":");
		// two digits, as on a clock: 9:05, not 9:5
		sb.append(String.format("%02d", c.get(Calendar.MINUTE)));
		return sb.toString();
	}

	/**
	 * Uses the same year test as processTime but adds no time, so a date this year gives "M月D日 "
	 * with a trailing space.
	 */
	public static String processTimeReturnDate(Date date) {

		Date systemDate = new Date(System.currentTimeMillis());
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		Calendar cSys = Calendar.getInstance();
		c.setTime(date);
		cSys.setTime(systemDate);
		if (cSys.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
			sb.append(c.get(Calendar.YEAR));
			sb.append("年");

			sb.append((c.get(Calendar.MONTH) + 1));
			sb.append("月");
			sb.append(c.get(Calendar.DAY_OF_MONTH));
			sb.append("日 ");

		} else {
			sb.append((c.get(Calendar.MONTH) + 1));
			sb.append("月");
			sb.append(c.get(Calendar.DAY_OF_MONTH));
			sb.append("日 ");
		}

		return sb.toString();
	}

}
