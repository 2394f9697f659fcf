import java.util.HashMap;
import java.util.Map;

import cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtil;

/**
 * Plays the SDK part that calls this library: the fields of a parsed credit-card bill SMS go in,
 * the buttons come out.
 */
public class Example {
	public static void main(String[] args) {
		Map<String, Object> smsResult = new HashMap<String, Object>();
		smsResult.put("title_num", "10002");
		smsResult.put("title_name", "信用卡账单");
		smsResult.put("creditcard_bankname", "招商银行");
		smsResult.put("creditcard_cardNumber", "6225880112345678");
		smsResult.put("creditcard_money", "3,200.00");
		smsResult.put("creditcard_deadline", "2016年5月3日");

		Map<String, String> matchMap = new HashMap<String, String>();
		matchMap.put("msgTime", String.valueOf(System.currentTimeMillis()));

		ParseSimpleBubbleUtil.isTest = true; // action_data as plain JSON, not hex
		ParseSimpleBubbleUtil.handleAd("95555", "您的信用卡本期账单3,200.00元，到期还款日2016年5月3日。", matchMap, smsResult);
		System.out.println(smsResult.get("ADACTION"));
	}
}
