/*
 * Static helpers that convert between date strings, Date objects and epoch milliseconds, plus a
 * few string-to-number and display helpers used alongside them. Parsers turn null, empty, "0" and
 * unparseable input into Date(0). Most Date formatters turn Date(0) back into "0", and the
 * Chinese-day forms turn it into "", so the epoch instant serves as the "no date" value in both
 * directions. Each SimpleDateFormat is created inside the call that uses it, so no formatter is
 * shared between calls or threads. All of them use the default time zone. String-to-string
 * converters parse with one pattern and print with another, returning "" when the input does not
 * fit.
 */
package com.galmetra.bus.consumer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import com.galmetra.bus.consumer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Returns true for null and for length 0. With trimEnabled, leading and trailing characters up
	 * to the space code are dropped first, so "  " counts as blank; with trimEnabled false it does
	 * not.
	 */
	public static boolean isBlankString(String string, boolean trimEnabled) {
		if (string == null) {
			return true;
		} else {
			int len = trimEnabled ? string.trim().length() : string.length();
			return (len <= 0);
		}
	}

	/** Same as isBlankString. */
	public static boolean isEmpty(String string, boolean trimEnabled) { return isBlankString(string, trimEnabled); }

	/** Same as compareDates. */
	public static int compareDate(Date date1, Date date2) { return compareDates(date1, date2); }

	/** Same as formatChineseYearMonth. */
	public static String formatYearMonth(Date date) { return formatChineseYearMonth(date); }

	/**
	 * 校验字符对象是否为空
	 * 
	 * @param str
	 * @return boolean true表示为空
	 */
	public static boolean isNullOrEmpty(String str) {
		// Besides null and "", the literal text "null" also counts as empty, so a null that was
		// turned into text, for example by string concatenation, is caught too.
		if (str == null || "".equals(str) || str.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将字符串用"yyyy-MM-dd HH:mm"格式化为java.util.Date类型
	 * 若字符串为null，返回Data(0)，则null强制等于0
	 * 
	 * @param date
	 * @return Date
	 */
	public static Date parseDateTime(String date) {
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over: month 13
		// becomes month 1 of the next year. Text after the minutes is ignored, so a string with
		// seconds also parses. A string without the minutes fails and yields Date(0).
		Date result;
		// The "0" check matches the "0" that formatDateTime writes for Date(0), so that value
		// round-trips back to Date(0).
		if (date == null || date.equals("") || date.equals("0")) {
			result = new Date(0);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				result = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure is logged and mapped to the same Date(0) as empty input, so callers
				// cannot tell bad text from no date.
				result = new Date(0);
			}
		}
		return result;
	}

	/**
	 * 将字符串用"yyyy-MM-dd"格式化为java.util.Date类型
	 * 若字符串为null，返回Data(0)，则null强制等于0
	 * 
	 * @param date
	 * @return Date
	 */
	public static Date parseDate(String date) {
		// Empty and failure handling are the same as in parseDateTime. Because trailing text is
		// ignored, a "yyyy-MM-dd HH:mm:ss" string also parses, keeping only its day at local
		// midnight.
		Date result;
		if (date == null || date.equals("") || date.equals("0")) {
			result = new Date(0);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				result = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
				result = new Date(0);
			}
		}
		return result;
	}

	/**
	 * 将字符串用"yyyy年MM月dd日"格式化为java.util.Date类型
	 * 若字符串为null，返回Data(0)，则null强制等于0
	 * 
	 * @param date
	 * @return Date
	 */
	public static Date parseChineseDate(String date) {
		// The 年, 月 and 日 characters must appear literally; a dash-separated date fails and yields
		// Date(0).
		Date result;
		if (date == null || date.equals("") || date.equals("0")) {
			result = new Date(0);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			try {
				result = sdf.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
				result = new Date(0);
			}
		}
		return result;
	}

	/**
	 * 将字符串用"HH:mm"格式化为java.util.Date类型
	 * 
	 * @param time
	 * @return Date
	 */
	public static Date parseTime(String time) {
		// Missing date fields default to the epoch day in the default time zone, so the result
		// carries only hours and minutes. In a zone at UTC offset zero, "00:00" parses to exactly
		// Date(0), the same value returned for empty or bad input.
		Date result;
		if (time == null || time.equals("") || time.equals("0")) {
			result = new Date(0);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				result = sdf.parse(time);
			} catch (Exception e) {
				e.printStackTrace();
				result = new Date(0);
			}
		}
		return result;
	}

	/**
	 * 将"yyyy-MM-dd HH:mm:ss"格式的字符串格式化为仅有日期部分"yyyy-MM-dd"（若null，默认""）
	 * 
	 * @param date
	 * @return String
	 */
	public static String toDateOnly(String date) {
		// The input must contain seconds: a "yyyy-MM-dd HH:mm" string fails the first pattern and
		// returns "". The text "0" is treated like null and also returns "" without parsing.
		String result;
		SimpleDateFormat sdf1 = null;
		SimpleDateFormat sdf2 = null;
		if (date == null || date.equals("") || date.equals("0")) {
			result = "";
		} else {
			sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				result = sdf2.format(sdf1.parse(date));
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}

	/**
	 * 将"yyyy-MM-dd HH:mm:ss"格式的字符串格式化为仅有日期部分"yyyy/MM/dd"（若null，默认""）
	 * 
	 * @param date
	 * @return String
	 */
	public static String toSlashDate(String date) {
		// Same input rules as toDateOnly; only the separator in the output differs.
		String result;
		SimpleDateFormat sdf1 = null;
		SimpleDateFormat sdf2 = null;
		if (date == null || date.equals("") || date.equals("0")) {
			result = "";
		} else {
			sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf2 = new SimpleDateFormat("yyyy/MM/dd");
			try {
				result = sdf2.format(sdf1.parse(date));
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}

	/**
	 * 将"yyyy-MM-dd HH:mm"格式的字符串格式化为"yyyy/MM/dd HH:mm"（若null，默认""）
	 * 
	 * @param date
	 * @return String
	 */
	public static String toSlashDateMinute(String date) {
		// Seconds after the minutes are ignored by the parser and are dropped from the output.
		String result;
		SimpleDateFormat sdf1 = null;
		SimpleDateFormat sdf2 = null;
		if (date == null || date.equals("") || date.equals("0")) {
			result = "";
		} else {
			sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			try {
				result = sdf2.format(sdf1.parse(date));
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}

	/**
	 * 将"yyyy/MM/dd HH:mm"格式的字符串格式化为"yyyy-MM-dd HH:mm"（若null，默认""）
	 * 
	 * @param date
	 * @return String
	 */
	public static String toDashDateMinute(String date) {
		// This is the reverse of toSlashDateMinute: a dash-separated input fails the slash pattern
		// and returns "".
		String result;
		SimpleDateFormat sdf1 = null;
		SimpleDateFormat sdf2 = null;
		if (date == null || date.equals("") || date.equals("0")) {
			result = "";
		} else {
			sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				result = sdf2.format(sdf1.parse(date));
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy-MM-dd HH:mm"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatDateTime(Date date) {
		// date must not be null, because equals is called on it. Date(0) gives "0", which
		// parseDateTime maps back to Date(0).
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"HH:mm"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatTime(Date date) {
		// The "0" check compares the millisecond value, not the printed time, so another instant
		// whose time reads 00:00 still prints normally.
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("HH:mm");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy-MM-dd"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatDate(Date date) {
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy/MM/dd HH:mm"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatSlashDateTime(Date date) {
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy/MM/dd"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatSlashDate(Date date) {
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("yyyy/MM/dd");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy年MM月dd日 HH:mm:ss"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatChineseDateTime(Date date) {
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy年MM月"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatChineseYearMonth(Date date) {
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "0";
		} else {
			sdf = new SimpleDateFormat("yyyy年MM月");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy年MM月dd日 HH时mm分"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatChineseDateTimeMinute(Date date) {
		// Unlike the dash and slash formatters, Date(0) yields "" here and in formatChineseDate,
		// so a missing date shows as nothing.
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "";
		} else {
			sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将Date类型用"yyyy年MM月dd日"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatChineseDate(Date date) {
		String result;
		SimpleDateFormat sdf = null;
		if (date.equals(new Date(0))) {
			result = "";
		} else {
			sdf = new SimpleDateFormat("yyyy年MM月dd日");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * 将字符串格式化为"yyyy年MM月dd日"中文日期格式
	 * 若字符串为null，返回空字符串，则null强制等于""
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatChineseDateOf(String date) {
		// The string goes through parseDateTime, so it needs "yyyy-MM-dd HH:mm". A date-only
		// string fails, becomes Date(0), and formatChineseDate turns that into "".
		Date dateTime = parseDateTime(date);
		return formatChineseDate(dateTime);
	}

	/**
	 * 将Long整型用"yyyy-MM-dd kk:mm"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatMillisDateTime(long date) {
		// Takes epoch milliseconds and formats them in the device's default time zone through
		// Android's DateFormat rather than SimpleDateFormat.
		return DateFormat.format("yyyy-MM-dd kk:mm", date).toString();
	}

	/**
	 * 将Long整型用"yyyy-MM-dd"格式化为String格式
	 * 
	 * @param date
	 * @return String
	 */
	public static String formatMillisDate(long date) {
		return DateFormat.format("yyyy-MM-dd", date).toString();
	}

	/**
	 * 将年、月、日用"yyyy年MM月dd日"格式化为String格式
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return String
	 */
	public static String formatDateOf(int year, int month, int day) {
		// Calendar months start at 0, so month 0 prints as 01 and month 12 rolls into the next
		// year. The current time of day stays in the Calendar but is not shown.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return formatChineseDate(calendar.getTime());
	}

	/**
	 * 将年、月、日、时、分转换为Long整型
	 * 
	 * @param year
	 * @param month
	 *            起始0
	 * @param day
	 * @param hourOfDay
	 * @param minute
	 * @return long
	 */
	public static long toMillis(int year, int month, int day, int hourOfDay, int minute) {
		// Calendar.getInstance starts at the current instant, so seconds and milliseconds are
		// zeroed to make equal inputs give equal results. The Calendar is lenient, so minute 60
		// carries into the next hour.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 将字符串转为int
	 * 
	 * @param str
	 * @return 若字符串格式异常，则返回0
	 */
	public static int parseIntSafe(String str) {
		int result;
		try {
			// Null, non-numeric text and values outside the int range all throw here. Each is
			// logged and mapped to 0, which looks the same as a real "0".
			result = Integer.valueOf(Integer.parseInt(str));
		} catch (Exception e) {
			e.printStackTrace();
			result = new Integer(0);
		}
		return result;
	}

	/**
	 * 将字符串转为Long
	 * 
	 * @param str
	 * @return 若字符串格式异常，则返回时Long(0)
	 */
	public static long parseLongSafe(String str) {
		long result;
		try {
			result = Long.valueOf(Long.parseLong(str));
		} catch (Exception e) {
			e.printStackTrace();
			result = new Long(0);
		}
		return result;
	}

	/**
	 * 将字符串转为Double
	 * 
	 * @param str
	 * @return double
	 */
	public static double parseDoubleSafe(String str) {
		// result starts at 0 and keeps that value for null, "", the text "null" and anything
		// Double.parseDouble rejects. Unlike the int and long versions, failures are not logged.
		double result = 0;
		try {
			if (!isNullOrEmpty(str)) {
				result = Double.parseDouble(str);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 比较两个日期大小
	 * 
	 * @param date1
	 * @param date2
	 * @return int 0(date1 = date2)、-1(date1 < date2)、1（date1 > date2）、异常（0）
	 */
	public static int compareDates(Date date1, Date date2) {
		// Compares epoch milliseconds. A null argument throws NullPointerException inside the try,
		// which is logged and leaves result at 0, so null compares as equal to any date.
		int result = 0;
		try {
			if (date1.getTime() > date2.getTime()) {
				result = 1;
			} else if (date1.getTime() < date2.getTime()) {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 当前时间
	 * 
	 * @return String 如（01-15 10:10）
	 */
	public static String nowMonthDayTime() {
		// Locale.CHINA is fixed here, while the time zone is still the device default.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * 今天日期
	 * 
	 * @return String 如（1990-01-15）
	 */
	public static String today() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * 是否在当前时间之前
	 * 
	 * @param date
	 * @return boolean
	 */
	public static boolean isBeforeNow(Date date) {
		// Because compareDates returns 0 when a date is null, a null date is never before now.
		return compareDates(date, new Date()) == -1;
	}

	/**
	 * 将号码按前3位、中间4位、其余位用空格分隔，格式异常时原样返回
	 * 
	 * @param number
	 * @return String
	 */
	public static String formatSpacedNumber(String number) {

		try {
			// Example: "12345678901" becomes "123 4567 8901". Input shorter than 7 characters, or
			// null, throws inside substring; the exception is logged and the input is returned
			// unchanged. Input of exactly 7 characters ends with a trailing space.
			number = number.substring(0, 3) + ' ' + number.substring(3, 7) + ' ' + number.substring(7, number.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return number;
	}

	/**
	 * 创建带颜色的高亮
	 * 
	 * @param context
	 * @param txtAnyTime
	 * @param txtAnyDistance
	 * @return
	 */
	public static SpannableString buildHighlightedDistance(Context context, String txtAnyTime, String txtAnyDistance) {
		// Both arguments are inserted into the string resource and then located again in the
		// result to colour them. Each must appear verbatim in the formatted text.
		String pattern = context.getString(R.string.line_detail_distance_time, txtAnyTime, txtAnyDistance);
		SpannableString sp = new SpannableString(pattern);

		// The first argument is matched at its first occurrence and the second at its last, so if
		// both texts are equal they colour two different places.
		int distanceStart = pattern.indexOf(txtAnyTime);
		int distanceEnd = distanceStart + txtAnyTime.length();
		int spanFlag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		// Each highlight needs its own ForegroundColorSpan instance, because setting the same span
		// object again moves it rather than adding a second one.
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_text_red)), distanceStart,
				distanceEnd, spanFlag);

		int timeStart = pattern.lastIndexOf(txtAnyDistance);
		int timeEnd = timeStart + txtAnyDistance.length();
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_text_red)), timeStart,
				timeEnd, spanFlag);

		return sp;
	}

}
