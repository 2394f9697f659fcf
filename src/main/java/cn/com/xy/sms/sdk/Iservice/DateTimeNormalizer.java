package cn.com.xy.sms.sdk.Iservice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Chinese time expressions of a text against a base time. One unit is a date, a period
 * word (上午, 下午, ...) and a clock time, each optional but not all missing, in that order.
 */
public class DateTimeNormalizer {
	private static final String DATE = "(?<y1>\\d{4}|\\d{2})年(?<m1>\\d{1,2})月(?<d1>\\d{1,2})[日号]"
			+ "|(?<y2>\\d{4}|\\d{2})(?<sep>[-/.])(?<m2>\\d{1,2})\\k<sep>(?<d2>\\d{1,2})(?!\\d)"
			+ "|(?<m3>\\d{1,2})月(?<d3>\\d{1,2})[日号]|(?<m4>\\d{1,2})[-/](?<d4>\\d{1,2})(?!\\d)"
			+ "|(?<d5>\\d{1,2})[日号]";

	// Days and weekdays; "(?!)" in front keeps them from matching when relative is off.
	private static final String RELATIVE = "(?<rel>大后天|后天|今天|今日|明天|明日|昨天|前天|今晚|今早|明晚|明早)"
			+ "|(?<wp>[本这下上])?(?:周|星期|礼拜)(?<wd>[一二三四五六日天1-7])";

	private static final String PERIOD = "(?<per>上午|早上|凌晨|中午|下午|午后|晚上|傍晚|今晚|明晚)";

	private static final String CLOCK = "(?<h1>\\d{1,2}):(?<n1>\\d{2})(?::(?<s1>\\d{2}))?(?!\\d)"
			+ "|(?<h2>\\d{1,2})[点时](?:(?<half>半)|(?<n2>\\d{1,2})分(?:(?<s2>\\d{1,2})秒)?)?";

	private static final Pattern WITH_RELATIVE = unitPattern("");

	private static final Pattern WITHOUT_RELATIVE = unitPattern("(?!)");

	private static Pattern unitPattern(String relativeGuard) {
		return Pattern.compile("(?<!\\d)(?:" + DATE + "|" + relativeGuard + "(?:" + RELATIVE + "))?\\s*" + PERIOD
				+ "?\\s*(?:" + CLOCK + ")?");
	}

	/**
	 * @param relative
	 *            read 今天, 明晚, 下周一 and the like
	 * @param strict
	 *            the whole text, blanks aside, must be one unit
	 * @param forward
	 *            a unit that left out its larger part and falls before base moves on by that part
	 * @return the units in text order, each read against base; empty when there is none
	 */
	public static TimeUnit[] parse(String text, Date base, boolean relative, boolean strict, boolean forward) {
		if (ParseUtilCommon.isNull(text)) {
			return new TimeUnit[0];
		}
		List<TimeUnit> units = new ArrayList<TimeUnit>();
		text = text.replace("：", ":");
		Matcher m = (relative ? WITH_RELATIVE : WITHOUT_RELATIVE).matcher(strict ? text.trim() : text);
		boolean found = strict ? m.matches() : m.find();
		while (found) {
			TimeUnit unit = resolve(m, base, forward, units.isEmpty() ? null : units.get(units.size() - 1));
			if (unit != null) {
				units.add(unit);
			}
			found = !strict && m.find();
		}
		return units.toArray(new TimeUnit[units.size()]);
	}

	/**
	 * @return the time in ms of the last unit that parse gives, or -1 when there is none
	 */
	public static long convertDateLong(String text, Date base, boolean relative, boolean strict, boolean forward) {
		TimeUnit[] units = parse(text, base, relative, strict, forward);
		return (units.length == 0) ? -1 : units[units.length - 1].getTime().getTime();
	}

	// null when the match is empty or names an impossible date or time
	private static TimeUnit resolve(Matcher m, Date base, boolean forward, TimeUnit prev) {
		Calendar ca = midnight(base);
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH) + 1;
		int baseKey = dayKey(year, month, ca.get(Calendar.DAY_OF_MONTH));
		String rel = m.group("rel");
		boolean dated = true;
		if (group(m, "y1", "y2") != null) {
			year = number(m, "y1", "y2");
			if (!setDate(ca, (year < 100) ? 2000 + year : year, number(m, "m1", "m2"), number(m, "d1", "d2"))) {
				return null;
			}
		} else if (group(m, "m3", "m4") != null) {
			int mon = number(m, "m3", "m4");
			int day = number(m, "d3", "d4");
			if (forward && dayKey(year, mon, day) < baseKey) {
				year++;
			}
			if (!setDate(ca, year, mon, day)) {
				return null;
			}
		} else if (m.group("d5") != null) {
			int day = Integer.parseInt(m.group("d5"));
			if (forward && dayKey(year, month, day) < baseKey) {
				month = month % 12 + 1;
				year += (month == 1) ? 1 : 0;
			}
			if (!setDate(ca, year, month, day)) {
				return null;
			}
		} else if (rel != null) {
			// 前 -2, 昨 -1, 今 0, 明 1, 后 2, 大后天 3
			ca.add(Calendar.DAY_OF_MONTH, rel.startsWith("大") ? 3 : "前昨今明后".indexOf(rel.charAt(0)) - 2);
		} else if (m.group("wd") != null) {
			char c = m.group("wd").charAt(0);
			int weekday = "一二三四五六日".indexOf(c) + 1;
			weekday = (weekday > 0) ? weekday : (c == '天') ? 7 : c - '0';
			// Monday 1 to Sunday 7 in base's week
			int shift = weekday - ((ca.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
			String wp = m.group("wp");
			if ("下".equals(wp) || (forward && wp == null && shift < 0)) {
				shift += 7;
			} else if ("上".equals(wp)) {
				shift -= 7;
			}
			ca.add(Calendar.DAY_OF_MONTH, shift);
		} else {
			// a clock time with no date takes the date of the unit before it, or base's date
			dated = false;
			if (prev != null) {
				ca = midnight(prev.getTime());
			}
		}

		String hourText = group(m, "h1", "h2");
		String period = (m.group("per") != null) ? m.group("per") : rel;
		if (hourText == null) {
			// a period word with no hour names no time: the unit stays at midnight
			return (dated || m.group("per") != null) ? new TimeUnit(ca.getTime(), false, false, false) : null;
		}
		int hour = Integer.parseInt(hourText);
		String minuteText = group(m, "n1", "n2");
		String secondText = group(m, "s1", "s2");
		int minute = (m.group("half") != null) ? 30 : (minuteText == null) ? 0 : Integer.parseInt(minuteText);
		int second = (secondText == null) ? 0 : Integer.parseInt(secondText);
		if (period != null && (("中午".equals(period) && hour >= 1 && hour <= 3)
				|| (period.matches("下午|午后|晚上|傍晚|今晚|明晚") && hour >= 1 && hour <= 11))) {
			hour += 12;
		}
		if (hour > 23 || minute > 59 || second > 59) {
			return null;
		}
		ca.set(Calendar.HOUR_OF_DAY, hour);
		ca.set(Calendar.MINUTE, minute);
		ca.set(Calendar.SECOND, second);
		if (forward && !dated && prev == null && ca.getTime().before(base)) {
			ca.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new TimeUnit(ca.getTime(), true, minuteText != null || m.group("half") != null, secondText != null);
	}

	// the text of whichever of the two groups matched
	private static String group(Matcher m, String name, String otherName) {
		return (m.group(name) != null) ? m.group(name) : m.group(otherName);
	}

	private static int number(Matcher m, String name, String otherName) {
		return Integer.parseInt(group(m, name, otherName));
	}

	private static int dayKey(int year, int month, int day) {
		return year * 10000 + month * 100 + day;
	}

	private static Calendar midnight(Date time) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(time);
		ca.set(Calendar.HOUR_OF_DAY, 0);
		ca.set(Calendar.MINUTE, 0);
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);
		return ca;
	}

	// sets ca to midnight of that day, or gives false when the month has no such day
	private static boolean setDate(Calendar ca, int year, int month, int day) {
		if (month < 1 || month > 12) {
			return false;
		}
		ca.set(year, month - 1, 1);
		if (day < 1 || day > ca.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		ca.set(Calendar.DAY_OF_MONTH, day);
		return true;
	}
}
