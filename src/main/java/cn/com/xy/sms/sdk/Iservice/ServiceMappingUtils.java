package cn.com.xy.sms.sdk.Iservice;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceMappingUtils {
	// N天后, N日后, N天内, N日内: N days counted from the message
	private static final Pattern DAY_OFFSET = Pattern.compile("(\\d+)[天日][后内]");

	/**
	 * Replaces each day offset in value by the date msgTime + N days written with format, and
	 * keeps the rest of value, so "3天后下午2点" gives "2016-04-22下午2点" for a message of
	 * 2016-04-19.
	 * 
	 * @return the changed value, or "" when value holds no day offset
	 */
	public static String parseTimeToStr(String value, long msgTime, String format) {
		if (ParseUtilCommon.isNull(value)) {
			return "";
		}
		Matcher m = DAY_OFFSET.matcher(value);
		StringBuffer sb = new StringBuffer();
		boolean found = false;
		while (m.find()) {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(msgTime);
			ca.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
			m.appendReplacement(sb, new SimpleDateFormat(format).format(ca.getTime()));
			found = true;
		}
		if (!found) {
			return "";
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
