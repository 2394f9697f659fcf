package cn.com.xy.sms.sdk.Iservice;

import java.util.Calendar;
import java.util.Date;

/**
 * One time expression read by DateTimeNormalizer: its resolved time, and which of hour, minute
 * and second the text named.
 */
public class TimeUnit {
	private final Date time;
	private final boolean hasHour;
	private final boolean hasMinute;
	private final boolean hasSecond;

	TimeUnit(Date time, boolean hasHour, boolean hasMinute, boolean hasSecond) {
		this.time = time;
		this.hasHour = hasHour;
		this.hasMinute = hasMinute;
		this.hasSecond = hasSecond;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * "2016年5月3日", then "15时", "30分", "0秒" for each part that the text named.
	 */
	@Override
	public String toString() {
		Calendar ca = Calendar.getInstance();
		ca.setTime(time);
		StringBuilder sb = new StringBuilder();
		sb.append(ca.get(Calendar.YEAR)).append("年").append(ca.get(Calendar.MONTH) + 1).append("月")
				.append(ca.get(Calendar.DAY_OF_MONTH)).append("日");
		if (hasHour) {
			sb.append(ca.get(Calendar.HOUR_OF_DAY)).append("时");
		}
		if (hasMinute) {
			sb.append(ca.get(Calendar.MINUTE)).append("分");
		}
		if (hasSecond) {
			sb.append(ca.get(Calendar.SECOND)).append("秒");
		}
		return sb.toString();
	}
}
