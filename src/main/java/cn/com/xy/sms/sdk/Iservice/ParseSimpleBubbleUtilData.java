/*
 * Holds a fixed table from a message's title_num to two strings: the action rule JSON and the key
 * prefix of that scene's fields in smsResult. callAction looks a scene up in the table. Inside a
 * rule, each ~【...】~ names fields to read under that prefix. A trailing * turns a missing field
 * into an empty value instead of a failure.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.HashMap;
import java.util.Map;

public class ParseSimpleBubbleUtilData {
	// title_num => {action rule JSON, prefix of the scene's keys in smsResult}
	private static final Map<String, String[]> SCENES = new HashMap<String, String[]>();

	static {
		SCENES.put("10001", new String[] {
				"[{\"action_type_key\":\"COPY_CODE\",\"btn_name\":\"复制验证码\",\"code\":\"~【code】~\"}]",
				"verifycode_" });
		// Two buttons, repayment and a reminder on the deadline. The reminder's cardNumber ends in
		// *, so an absent card number gives that field "" rather than failing the action.
		SCENES.put("10002", new String[] {
				"[{\"action_type_key\":\"REPAYMENT\",\"btn_name\":\"还款\",\"cardNumber\":\"~【cardNumber】~\","
						+ "\"money\":\"~【currency-money-symbol(formateMoney=def)】~\"},"
						+ "{\"action_type_key\":\"SDK_TIME_REMIND\",\"btn_name\":\"还款提醒\",\"title\":\"~【bankname】~\","
						+ "\"startTime\":\"~【deadline】~\",\"cardNumber\":\"~【cardNumber】~*\"}]",
				"creditcard_" });
		SCENES.put("10003", new String[] {
				"[{\"action_type_key\":\"RECHARGE\",\"btn_name\":\"充值\",\"balance\":\"~【balance】~\","
						+ "\"remainFlow\":\"~【remainflow(flow=m)】~*\"}]",
				"phonebill_" });
		SCENES.put("10004", new String[] {
				"[{\"action_type_key\":\"SDK_TIME_REMIND\",\"btn_name\":\"会议提醒\",\"title\":\"~【theme】~\","
						+ "\"startTime\":\"~【date&time】~\",\"place\":\"~【place】~*\"}]",
				"company_meetingreminder_" });
	}

	/**
	 * 根据场景编号取动作规则
	 * 
	 * @param titleNum
	 * @param smsResult
	 * @param matchMap
	 * @return {ruleJson, prefix}, or null for an unknown title_num
	 */
	public static String[] callAction(String titleNum, Map<String, Object> smsResult, Map<String, String> matchMap) {
		// A null titleNum gives null before the table is consulted.
		return (titleNum == null) ? null : SCENES.get(titleNum);
	}
}
