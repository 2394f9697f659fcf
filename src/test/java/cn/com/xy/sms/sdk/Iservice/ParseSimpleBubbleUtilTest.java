/*
 * Tests the rule engine of ParseSimpleBubbleUtil: single ~【...】~ expressions through
 * getRexValueByMap, whole action arrays through executeActionService, and the date, masking and
 * string helpers. Fixtures fix the message time at MSG_TIME and build smsResult maps from key and
 * value pairs. Setup turns isTest on so action_data stays JSON that JSONObject can read, and
 * teardown turns it off again.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ParseSimpleBubbleUtilTest {
	static final long MSG_TIME = at(2016, 4, 19, 12, 3, 41);

	/**
	 * clear() zeroes the milliseconds and the other unset fields; the fields are read in the local
	 * time zone.
	 */
	static long at(int year, int month, int day, int hour, int minute, int second) {
		Calendar ca = Calendar.getInstance();
		ca.clear();
		ca.set(year, month - 1, day, hour, minute, second);
		return ca.getTimeInMillis();
	}

	// "key", "value", ... as a smsResult
	static Map<String, Object> fields(String... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static Map<String, String> msgTime() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("msgTime", String.valueOf(MSG_TIME));
		return map;
	}

	// the first action of ADACTION after executeActionService
	private static JSONObject firstAction(String rule, String prefix, Map<String, Object> smsResult) {
		assertTrue(ParseSimpleBubbleUtil.executeActionService(rule, smsResult, prefix, msgTime()));
		return new JSONArray((String) smsResult.get("ADACTION")).getJSONObject(0);
	}

	private static String rule(String rule, String... keysAndValues) {
		return ParseSimpleBubbleUtil.getRexValueByMap("p_", rule, fields(keysAndValues), 0);
	}

	@Before
	public void plainActionData() {
		ParseSimpleBubbleUtil.isTest = true;
	}

	@After
	public void hexActionData() {
		ParseSimpleBubbleUtil.isTest = false;
	}

	@Test
	public void executeActionServiceGivesFirstRowsAndAllRows() {
		Map<String, Object> smsResult = fields("title_num", "9", "p_item", "1次__ARR__2次", "p_name", "n");
		assertTrue(ParseSimpleBubbleUtil.executeActionService("[{\"action_type_key\":\"OPEN\",\"isGroup\":\"item\","
				+ "\"btn_name\":\"~【item】~\"},{\"action_type_key\":\"CALL\",\"name\":\"~【name】~\"}]", smsResult, "p_",
				msgTime()));
		// The isGroup field item splits on __ARR__ into two rows, each with its 1-based place in
		// groupValue. ADACTION keeps the first row of each action (2), and NEW_ADACTION keeps
		// every row (2 + 1 = 3). title_num fills sceneNum and action_data.titleNo.
		JSONArray first = new JSONArray((String) smsResult.get("ADACTION"));
		JSONArray all = new JSONArray((String) smsResult.get("NEW_ADACTION"));
		assertEquals(2, first.length());
		assertEquals(3, all.length());
		assertEquals("1次", first.getJSONObject(0).getString("btn_name"));
		assertEquals("1", first.getJSONObject(0).getString("groupValue"));
		assertEquals("2次", all.getJSONObject(1).getString("btn_name"));
		assertEquals("2", all.getJSONObject(1).getString("groupValue"));
		JSONObject call = first.getJSONObject(1);
		assertEquals("CALL", call.getString("action"));
		assertEquals("9", call.getString("sceneNum"));
		assertEquals("n", call.getJSONObject("action_data").getString("name"));
		assertEquals("9", call.getJSONObject("action_data").getString("titleNo"));

		// a group whose field is absent gives no row, and the groups after it keep their place
		smsResult = fields("p_a", "A", "p_c", "C");
		assertTrue(ParseSimpleBubbleUtil.executeActionService("[{\"isGroup\":\"a;b;c\",\"name\":\"~【a;b;c】~\"}]",
				smsResult, "p_", msgTime()));
		// With a;b;c, b has no value and so gives no row, and the row from c carries its value C
		// as groupValue.
		all = new JSONArray((String) smsResult.get("NEW_ADACTION"));
		assertEquals(2, all.length());
		assertEquals("C", all.getJSONObject(1).getString("groupValue"));
	}

	@Test
	public void executeActionServiceLeavesResultWhenNothingResolves() {
		Map<String, Object> smsResult = fields("p_a", "x");
		// Text that is not a JSON array, or an action with an unresolved field, gives false and
		// adds nothing to smsResult.
		assertFalse(ParseSimpleBubbleUtil.executeActionService("not json", smsResult, "p_", msgTime()));
		// one field failing drops the whole action
		assertFalse(ParseSimpleBubbleUtil.executeActionService("[{\"a\":\"~【a】~\",\"b\":\"~【b】~\"}]", smsResult,
				"p_", msgTime()));
		assertEquals(fields("p_a", "x"), smsResult);
	}

	@Test
	public void alternativesAndLiteralFallback() {
		// 或 takes the first field that has a value, #...# is literal text, and no value at all
		// gives null. A trailing * turns that null into "", and an __ARR__ list gives its first
		// element.
		assertEquals("B", rule("~【a】或【b】~", "p_b", "B"));
		assertEquals("A", rule("~【a】或【b】~", "p_a", "A", "p_b", "B"));
		assertEquals("无", rule("~【a】或#无#~"));
		assertNull(rule("~【a】或【b】~"));
		assertEquals("", rule("~【a】~*"));
		assertEquals("A", rule("~【a】~", "p_a", "A__ARR__B"));
	}

	@Test
	public void andNeedsEveryFieldAndOrTakesTheFirst() {
		// & joins every field and fails if one is missing; | takes the first field present;
		// ifEmpty=continue lets a missing field drop out of an &.
		assertEquals("AB", rule("~【a&b】~", "p_a", "A", "p_b", "B"));
		assertNull(rule("~【a&b】~", "p_a", "A"));
		assertEquals("B", rule("~【a|b】~", "p_b", "B"));
		assertEquals("A", rule("~【a|b】~", "p_a", "A", "p_b", "B"));
		assertEquals("B", rule("~【a(ifEmpty=continue)&b】~", "p_b", "B"));
	}

	@Test
	public void conditions() {
		// A condition keeps the value only when it holds; a non-number fails >, and noChins
		// rejects Chinese characters.
		assertNull(rule("~【m>100】~", "p_m", "50"));
		assertEquals("150", rule("~【m>100】~", "p_m", "150"));
		assertNull(rule("~【m>100】~", "p_m", "many"));
		assertNull(rule("~【t==x】~", "p_t", "y"));
		assertEquals("x", rule("~【t==x】~", "p_t", "x"));
		assertNull(rule("~【c:noChins】~", "p_c", "中文"));
		assertEquals("abc", rule("~【c:noChins】~", "p_c", "abc"));
		// a failing condition is not rescued by "*"
		assertNull(rule("~【m>100】~*", "p_m", "50"));
	}

	@Test
	public void backFillAndWrapping() {
		// a=有 puts 有 in place of any value present; #尾号#a#元# wraps the value in the text between
		// the #s.
		assertEquals("有", rule("~【a=有】~", "p_a", "x"));
		assertNull(rule("~【a=有】~"));
		assertEquals("尾号1234元", rule("~【#尾号#a#元#】~", "p_a", "1234"));
	}

	@Test
	public void formats() {
		// With no currency, 元 follows the amount; a currency goes before it. __ARR__ lists pair
		// element by element and join with commas, and an empty currency element again gives 元.
		// replaceKeyValue=,:n turns those commas into newlines.
		assertEquals("100元", rule("~【currency-money-symbol(formateMoney=def)】~", "p_money", "100"));
		assertEquals("USD100", rule("~【currency-money-symbol(formateMoney=def)】~", "p_money", "100", "p_currency",
				"USD"));
		assertEquals("100元,5美元", rule("~【currency-money-symbol(formateMoney=def)】~", "p_money", "100__ARR__5",
				"p_currency", "__ARR__美元"));
		assertEquals("100元\n5美元", rule("~【currency-money-symbol(formateMoney=def)(replaceKeyValue=,:n)】~", "p_money",
				"100__ARR__5", "p_currency", "__ARR__美元"));
		// addend=0<20:4:* keeps the last four characters of 123456 and appends *; minAdd=30 adds
		// 30 × 60000 ms, so 1000 becomes 1801000.
		assertEquals("3456*", rule("~【c(addend=0<20:4:*)】~", "p_c", "123456"));
		assertEquals("1801000", rule("~【t(minAdd=30)】~", "p_t", "1000"));
		assertNull(rule("~【c(isMatch=noChins)】~", "p_c", "中文"));
		assertEquals("abc", rule("~【c(isMatch=[a-c]+)】~", "p_c", "abc"));
		assertEquals("a\tb", rule("~【x(replaceKeyValue=;:t)】~", "p_x", "a__ARR__b"));
		// a midnight date under a pattern of only HH:mm formats to nothing: isF 1 keeps the text
		assertNull(rule("~【d(formateTime=HH:mm)】~", "p_d", "2016-05-03"));
		assertEquals("2016-05-03", ParseSimpleBubbleUtil.getRexValueByMap("p_", "~【d(formateTime=HH:mm)】~",
				fields("p_d", "2016-05-03"), 1));
	}

	@Test
	public void replaceKeyValueMapsNewlineAndTab() {
		assertEquals("a\nb", rule("~【x(replaceKeyValue=;:n)】~", "p_x", "a;b"));
		assertEquals("a\tb", rule("~【x(replaceKeyValue=;:t)】~", "p_x", "a;b"));
	}

	@Test
	public void repaymentBankCodeAndCardNumber() {
		String repay = "[{\"action_type_key\":\"REPAYMENT\",\"cardNumber\":\"~【cardNumber】~\"}]";
		JSONObject data = firstAction(repay, "p_", fields("p_bankname", "中国工商银行", "p_cardNumber", "1234*"))
				.getJSONObject("action_data");
		// The bank name maps to a bankCode and an appName. A trailing * marks a tail number, which
		// is given back without the * and typed TAIL. An unknown bank gets an empty code, and an
		// eight-digit number is cut to its last four digits.
		assertEquals("ICBC", data.getString("bankCode"));
		assertEquals("com.eg.android.AlipayGphone", data.getString("appName"));
		assertEquals("1234", data.getString("cardNumber"));
		assertEquals("TAIL", data.getString("cardNumberType"));
		data = firstAction(repay, "p_", fields("p_bankname", "某银行", "p_cardNumber", "62251234"))
				.getJSONObject("action_data");
		assertEquals("", data.getString("bankCode"));
		assertEquals("1234", data.getString("cardNumber"));
	}

	@Test
	public void reminderTimeMovesToEightOnlyAtMidnight() {
		String remind = "[{\"action_type_key\":\"SDK_TIME_REMIND\",\"startTime\":\"~【deadline】~\"},"
				+ "{\"action_type_key\":\"OPEN\",\"sTime\":\"~【deadline】~\"}]";
		Map<String, Object> smsResult = fields("p_deadline", "2016年5月3日");
		firstAction(remind, "p_", smsResult);
		JSONArray actions = new JSONArray((String) smsResult.get("ADACTION"));
		// Only the SDK_TIME_REMIND startTime moves a midnight time to 08:00. The OPEN action's
		// sTime, read at the action's top level, stays at midnight, and 15:30 is left alone.
		assertEquals(String.valueOf(at(2016, 5, 3, 8, 0, 0)),
				actions.getJSONObject(0).getJSONObject("action_data").getString("startTime"));
		assertEquals(String.valueOf(at(2016, 5, 3, 0, 0, 0)), actions.getJSONObject(1).getString("sTime"));
		assertEquals(String.valueOf(at(2016, 5, 3, 15, 30, 0)), firstAction(remind, "p_",
				fields("p_deadline", "2016年5月3日 15:30")).getJSONObject("action_data").getString("startTime"));
	}

	@Test
	public void formateDateAndTitleValue() {
		// A date-only text gets a blank where the time would go; unreadable text comes back as it
		// is.
		assertEquals("2016-05-03 18:20", ParseSimpleBubbleUtil.getFormateDate("2016-05-03 18:20", "yyyy-MM-dd HH:mm",
				MSG_TIME));
		assertEquals("2016-05-03 ", ParseSimpleBubbleUtil.getFormateDate("2016-05-03", "yyyy-MM-dd HH:mm", MSG_TIME));
		assertEquals("无", ParseSimpleBubbleUtil.getFormateDate("无", "yyyy-MM-dd HH:mm", MSG_TIME));

		Map<String, String> format = new HashMap<String, String>();
		format.put("format", "yyyy年MM月dd日");
		assertEquals("2016年05月03日", ParseSimpleBubbleUtil.getTitleValue("2016年5月3日", "date", MSG_TIME,
				new HashMap<String, String>(format)));
		// The year is read from the clock so the test holds in any year: a date in the current
		// year loses its year, and another year keeps it.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("05月03日", ParseSimpleBubbleUtil.getTitleValue(year + "年5月3日", "date", MSG_TIME,
				new HashMap<String, String>(format)));
		assertEquals("", ParseSimpleBubbleUtil.getTitleValue("无", "date", MSG_TIME, new HashMap<String, String>(format)));
		assertEquals("2016年5月3日", ParseSimpleBubbleUtil.getTitleValue("2016年5月3日", "title", MSG_TIME, format));
	}

	@Test
	public void parseTimeStrAndMsgTime() {
		// Parts the text names replace those of MSG_TIME. In each case here the seconds (41) come
		// from MSG_TIME, the hour 12 does too when no time is named, and the minutes fall to 0.
		HashMap<String, Integer> parts = ParseSimpleBubbleUtil.parseTimeStr("16年5月3日", "9点30");
		assertEquals(Long.valueOf(at(2016, 5, 3, 9, 30, 41)), ParseSimpleBubbleUtil.getMsgTime(MSG_TIME, parts));
		parts = ParseSimpleBubbleUtil.parseTimeStr("16-05-03", null);
		assertEquals(Long.valueOf(at(2016, 5, 3, 12, 0, 41)), ParseSimpleBubbleUtil.getMsgTime(MSG_TIME, parts));
		assertEquals(Long.valueOf(at(2016, 4, 19, 12, 0, 41)),
				ParseSimpleBubbleUtil.getMsgTime(MSG_TIME, new HashMap<String, Integer>()));
		assertEquals(MSG_TIME, ParseSimpleBubbleUtil.getMsgTime(msgTime()));
		long before = System.currentTimeMillis();
		assertTrue(ParseSimpleBubbleUtil.getMsgTime(new HashMap<String, String>()) >= before);
	}

	@Test
	public void cardMasking() {
		// The range 0<20 lets 123456 through, masked to **** plus its last four; a number already
		// holding * is left alone; under 6<20 a six-character number is not masked.
		assertEquals("**** 3456", ParseSimpleBubbleUtil.getStartOrEndAdd("123456", "0<20:4:****", "addstart"));
		assertEquals("6225****1234", ParseSimpleBubbleUtil.getStartOrEndAdd("6225****1234", "0<20:4:****", "addstart"));
		assertEquals("123456", ParseSimpleBubbleUtil.getStartOrEndAdd("123456", "6<20:4:****", "addstart"));
	}

	@Test
	public void smallHelpers() {
		// getFirstValue skips empty elements; for a COPY_CODE code, a list of several codes gives
		// "" instead.
		assertEquals("12", ParseSimpleBubbleUtil.getFirstValue("__ARR__12__ARR__34"));
		assertEquals("", ParseSimpleBubbleUtil.getFirstValue("12__ARR__34", "COPY_CODE", "code", null));
		// addADACTION puts its value first inside the array brackets, and null gives ""; encode
		// writes each byte of the text as two uppercase hex digits.
		assertEquals("[7,{..}]", ParseSimpleBubbleUtil.addADACTION("[{..}]", "7"));
		assertEquals("", ParseSimpleBubbleUtil.addADACTION(null, "7"));
		assertEquals("E4B8AD", ParseSimpleBubbleUtil.encode("中"));
		long midnight = at(2016, 5, 3, 0, 0, 0);
		// A midnight time gets its period's hour, 14:00 for 下午 and 19:00 for 今晚; any other time
		// comes back unchanged.
		assertEquals(String.valueOf(at(2016, 5, 3, 14, 0, 0)), ParseSimpleBubbleUtil.timeQuantum("下午", "" + midnight));
		assertEquals(String.valueOf(at(2016, 5, 3, 19, 0, 0)), ParseSimpleBubbleUtil.timeQuantum("今晚", "" + midnight));
		assertEquals("" + MSG_TIME, ParseSimpleBubbleUtil.timeQuantum("下午", "" + MSG_TIME));
	}
}
