/*
 * Formats epoch milliseconds as dd-MMM-yyyy text, using the JVM's default time zone and locale.
 */
package com.zallavia.paracloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getDateInddMMMyyyy(long time) {
		return new SimpleDateFormat("dd-MMM-yyyy").format(new Date(time));
	}
}
