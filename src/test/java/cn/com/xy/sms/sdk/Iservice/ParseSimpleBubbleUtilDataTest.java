/*
 * Runs whole messages through handleAd for four title_num scenes and checks the buttons stored
 * under ADACTION. handle turns plain-JSON action_data on only for its own call. It turns the flag
 * off in finally, so a throwing handleAd cannot leave it on for other tests. The calls that expect
 * no ADACTION run without the flag, since they never read action_data.
 */
package cn.com.xy.sms.sdk.Iservice;

import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.at;
import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.fields;
import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.msgTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParseSimpleBubbleUtilDataTest {
	// handleAd with action_data as plain JSON
	private static JSONArray handle(Map<String, Object> smsResult) {
		ParseSimpleBubbleUtil.isTest = true;
		try {
			ParseSimpleBubbleUtil.handleAd("95555", "", msgTime(), smsResult);
		} finally {
			ParseSimpleBubbleUtil.isTest = false;
		}
		return new JSONArray((String) smsResult.get("ADACTION"));
	}

	@Test
	public void creditCardBillGivesRepaymentAndReminder() {
		JSONArray actions = handle(fields("title_num", "10002", "title_name", "信用卡账单", "creditcard_bankname", "招商银行",
				"creditcard_cardNumber", "6225880112345678", "creditcard_money", "3,200.00", "creditcard_deadline",
				"2016年5月3日"));
		// The card-bill fields are expected to give: a bankCode taken from the bank name; 元
		// appended to the money, since no currency is set; the full card number, typed CARDNO; and
		// the date-only deadline moved to 08:00 in the reminder.
		assertEquals(2, actions.length());
		JSONObject repay = actions.getJSONObject(0);
		assertEquals("还款", repay.getString("btn_name"));
		assertEquals("REPAYMENT", repay.getString("action"));
		assertEquals("1", repay.getString("action_type"));
		assertEquals("10002", repay.getString("sceneNum"));
		JSONObject data = repay.getJSONObject("action_data");
		assertEquals("CMB", data.getString("bankCode"));
		assertEquals("3,200.00元", data.getString("money"));
		assertEquals("6225880112345678", data.getString("cardNumber"));
		assertEquals("CARDNO", data.getString("cardNumberType"));
		JSONObject remind = actions.getJSONObject(1);
		assertEquals("SDK_TIME_REMIND", remind.getString("action"));
		assertEquals("信用卡账单", remind.getString("sceneName"));
		assertEquals("招商银行", remind.getJSONObject("action_data").getString("title"));
		assertEquals(String.valueOf(at(2016, 5, 3, 8, 0, 0)), remind.getJSONObject("action_data").getString("startTime"));
	}

	@Test
	public void verifyCodeNeedsOneCode() {
		JSONArray actions = handle(fields("title_num", "10001", "verifycode_code", "385920"));
		assertEquals(1, actions.length());
		assertEquals("COPY_CODE", actions.getJSONObject(0).getString("action"));
		assertEquals("385920", actions.getJSONObject(0).getJSONObject("action_data").getString("code"));
		// Two codes joined by __ARR__ are expected to leave the result with no ADACTION at all.
		Map<String, Object> twoCodes = fields("title_num", "10001", "verifycode_code", "385920__ARR__112233");
		ParseSimpleBubbleUtil.handleAd("95555", "", msgTime(), twoCodes);
		assertFalse(twoCodes.containsKey("ADACTION"));
	}

	@Test
	public void meetingJoinsDateAndTimeAndNeedsOneValue() {
		JSONArray actions = handle(fields("title_num", "10004", "company_meetingreminder_theme", "周会",
				"company_meetingreminder_date", "5月3日", "company_meetingreminder_time", "15:00"));
		// date&time joins the two fields into 5月3日15:00 before it is read as a time; place is
		// absent but ends in *, so it becomes "".
		JSONObject data = actions.getJSONObject(0).getJSONObject("action_data");
		assertEquals(String.valueOf(at(2016, 5, 3, 15, 0, 0)), data.getString("startTime"));
		assertEquals("", data.getString("place"));
		// Two themes make the rule fail, just as two codes do.
		Map<String, Object> twoThemes = fields("title_num", "10004", "company_meetingreminder_theme", "周会__ARR__月会",
				"company_meetingreminder_date", "5月3日");
		ParseSimpleBubbleUtil.handleAd("95555", "", msgTime(), twoThemes);
		assertFalse(twoThemes.containsKey("ADACTION"));
	}

	@Test
	public void unknownSceneGetsNoAction() {
		// With no scene for 99999 there are no buttons, yet the sender number is still stored
		// under phoneNum.
		Map<String, Object> smsResult = fields("title_num", "99999", "verifycode_code", "385920");
		ParseSimpleBubbleUtil.handleAd("95555", "", msgTime(), smsResult);
		assertFalse(smsResult.containsKey("ADACTION"));
		assertEquals("95555", smsResult.get("phoneNum"));
	}
}
