/*
 * Tests DateTimeNormalizer against the fixed base MSG_TIME, a Tuesday at 12:03:41. Each expected
 * string is the Arrays.toString of the returned units, so it shows only the parts the text named.
 * The tests also check getDataTimeLong's result for texts and map options, and that impossible
 * dates and times give nothing.
 */
package cn.com.xy.sms.sdk.Iservice;

import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.MSG_TIME;
import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.at;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DateTimeNormalizerTest {
	private static String read(String text, boolean relative, boolean strict, boolean forward) {
		return Arrays.toString(DateTimeNormalizer.parse(text, new Date(MSG_TIME), relative, strict, forward));
	}

	private static String read(String text) {
		return read(text, true, false, true);
	}

	private static String timeLong(String text, String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return ParseSimpleBubbleUtil.getDataTimeLong(text, MSG_TIME, map);
	}

	@Test
	public void getDataTimeLongReadsTheText() {
		assertEquals(String.valueOf(at(2016, 5, 3, 15, 30, 0)), timeLong("2016年5月3日 15:30"));
		assertEquals(String.valueOf(at(2016, 4, 20, 15, 0, 0)), timeLong("明天下午3点"));
		// 4月1日 is before the base's 19 April, so forward reading moves it to the next year; with
		// false as the last argument, 2016 is expected.
		assertEquals(String.valueOf(at(2017, 4, 1, 0, 0, 0)), timeLong("4月1日"));
		assertEquals(String.valueOf(at(2016, 4, 1, 0, 0, 0)),
				ParseSimpleBubbleUtil.getDataTimeLong("4月1日", MSG_TIME, null, false));
		// With timeQuantum set, 上午 without an hour is expected at 9:00; defaultTime supplies the
		// time only when the text names no hour.
		assertEquals(String.valueOf(at(2016, 4, 20, 9, 0, 0)), timeLong("明天上午", "timeQuantum", null));
		assertEquals(String.valueOf(at(2016, 5, 3, 8, 30, 0)), timeLong("5月3日", "defaultTime", "08:30:00"));
		assertEquals(String.valueOf(at(2016, 5, 3, 10, 0, 0)), timeLong("5月3日 10点", "defaultTime", "08:30:00"));
		assertEquals("", timeLong("每月5日", "noEach", null));
		assertEquals("", timeLong("无"));
	}

	@Test
	public void dateForms() {
		assertEquals("[2015年5月3日]", read("2015年5月3号"));
		assertEquals("[2015年5月3日]", read("2015/5/3"));
		assertEquals("[2016年5月3日]", read("16.5.3"));
		assertEquals("[2016年5月3日]", read("5月3日"));
		assertEquals("[2016年12月25日]", read("12/25"));
		assertEquals("[2016年5月3日]", read("5-3"));
		assertEquals("[2016年4月25日]", read("25号"));
		// impossible dates
		assertEquals("[]", read("2月30日"));
		assertEquals("[]", read("2015年2月29日"));
		assertEquals("[]", read("13月1日"));
		assertEquals("[]", read("25:00"));
	}

	@Test
	public void relativeDaysAndWeekdays() {
		// Weekdays count Monday 1 to Sunday 7 from the base Tuesday (2): 周五 is 5 − 2 = +3 days; 下
		// adds 7 and 上 takes 7 away.
		assertEquals("[2016年4月22日]", read("大后天"));
		assertEquals("[2016年4月18日]", read("昨天"));
		assertEquals("[2016年4月20日20时]", read("明晚8点"));
		assertEquals("[2016年4月22日]", read("周五"));
		assertEquals("[2016年4月25日]", read("下周一"));
		assertEquals("[2016年4月17日]", read("上星期日"));
		assertEquals("[2016年4月20日]", read("本礼拜3"));
		assertEquals("[2016年4月24日]", read("这周天"));
		// relative off: the words are not read
		assertEquals("[2016年4月19日15时]", read("明天下午3点", false, false, true));
		assertEquals("[]", read("下周一", false, false, true));
	}

	@Test
	public void clockTimes() {
		assertEquals("[2016年5月3日15时30分5秒]", read("5月3日 15：30:05"));
		assertEquals("[2016年5月3日9时5分7秒]", read("5月3日9点5分7秒"));
		assertEquals("[2016年5月3日20时30分]", read("5月3日晚上8点半"));
		// 中午 adds 12 only to hours 1 to 3, and 下午 only to hours 1 to 11, so both 12点 forms stay at
		// noon.
		assertEquals("[2016年5月3日13时]", read("5月3日中午1点"));
		assertEquals("[2016年5月3日12时]", read("5月3日中午12点"));
		assertEquals("[2016年5月3日12时]", read("5月3日下午12点"));
		assertEquals("[2016年5月3日5时]", read("5月3日凌晨5点"));
		// a period word with no hour names no time
		assertEquals("[2016年4月20日]", read("明天上午"));
		assertEquals("[2016年4月19日]", read("下午"));
		// a clock time with no date takes the date of the unit before it
		assertEquals("[2016年5月3日, 2016年5月3日8时]", read("5月3日出发，8点集合"));
	}

	@Test
	public void forwardMovesWhatFallsBeforeBase() {
		// Day 5 is before the 19th, so it moves to May; Monday is before Tuesday, so the next
		// Monday is used; 9点 is before 12:03:41, so the next day; 13点 and the base day itself stay
		// put.
		assertEquals("[2016年5月5日]", read("5日"));
		assertEquals("[2016年4月5日]", read("5日", true, false, false));
		assertEquals("[2016年4月25日]", read("周一"));
		assertEquals("[2016年4月18日]", read("周一", true, false, false));
		assertEquals("[2016年4月20日9时]", read("9点"));
		assertEquals("[2016年4月19日9时]", read("9点", true, false, false));
		assertEquals("[2016年4月19日13时]", read("13点"));
		assertEquals("[2016年4月19日]", read("4月19日"));
	}

	@Test
	public void strictNeedsTheWholeText() {
		assertEquals("[2016年5月3日]", read("请于5月3日前还款"));
		assertEquals("[]", read("请于5月3日前还款", true, true, true));
		assertEquals("[2016年5月3日10时]", read(" 5月3日 10点 ", true, true, true));
		assertEquals("[2016年5月3日, 2016年5月5日]", read("5月3日至5月5日"));
		assertEquals(-1, DateTimeNormalizer.convertDateLong("无", new Date(MSG_TIME), true, false, true));
	}
}
