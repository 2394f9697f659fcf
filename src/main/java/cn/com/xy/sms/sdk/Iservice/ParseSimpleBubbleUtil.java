/*
 * Turns action templates (a JSON array of rule objects) plus the fields already pulled out of one
 * SMS into ready action objects, and writes them back into the same field map. The path runs
 * handleAd → executeActionService → getParseFieldKey → getParseFieldKeyDiGui → getParseFieldValue
 * → getParseSimpleValue. The last step reads a field through getSmsResult, flattens it with
 * formateValueBefore, applies the "(name=value)" actions in
 * getValueToMoreRuleGroup/getValueToGroupByKey, and tests conditions with isMatch. A field with
 * several values travels as one string joined by SPLIT. All state is static: regexMap,
 * dateAndTimeGroup, actionObjSet and ignoreObjSet are filled once, while regex and isTest are
 * public and can be changed at run time.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; callers use it without creating instances.
 */
public class ParseSimpleBubbleUtil {
	public static final String version = "2016-04-19 12:03:41";

	/**
	 * Charset that encode uses to turn text into bytes before hex output.
	 */
	private static final String CHARSETNAME = "UTF-8";

	/**
	 * Digit lookup for encode, indexed by a 4-bit value from 0 to 15.
	 */
	private static final String hexString = "0123456789ABCDEF";

	/**
	 * Joins the several values of one field into a single string. arrToJsonArray, getFirstValue
	 * and splitString split on it, and formateValueBefore and getSmsResult join with it.
	 * String.split reads it as a regex, which works because it holds no special characters.
	 */
	public static final String SPLIT = "__ARR__";

	/**
	 * Applied to one rule alternative; group 1 is the field expression written between the corner
	 * brackets at its start.
	 */
	public static final String group = "^【(.+)】";

	/**
	 * Separates the alternatives inside a "~...~" rule; getParseFieldValue tries them left to
	 * right until one yields text.
	 */
	public static final String groupSplit = "或";
	/**
	 * Marks a template value as a rule: group 1 is the text between the first "~" and the last
	 * "~". It is public and not final, so reassigning it changes how every template value is read.
	 */
	public static String regex = "^~(.+)~";
	/**
	 * When true, getParseFieldKey stores the slave object itself under action_data instead of its
	 * hex text.
	 */
	public static boolean isTest = false;

	/**
	 * Named patterns used by a ":" condition in isMatch, by the isMatch action and by the noEach
	 * and timeQuantum flags in getDataTimeLong. Each is tested with matches(), so it must cover
	 * the whole value.
	 */
	public static final Map<String, String> regexMap = new HashMap<>();
	static{
		// At least three characters, whose first two are letters or digits with at least one
		// letter among them.
		regexMap.put("startWithTwoLetter", "(^[a-zA-Z][a-zA-Z\\d]|^[a-zA-Z\\d][a-zA-Z]).+");
		// Three groups in a fixed order (morning words, afternoon words, evening words).
		// timeQuantum turns the number of the last group that matched into the hour 9, 14 or 19.
		regexMap.put("timeQuantum", "(上午|早上|白天)|(下午|午后)|(今晚|晚[上间])");
		// Each character is checked with a negative lookahead, so the value matches only when the
		// character 每 appears nowhere in it.
		regexMap.put("noEach", "^((?!每).)*$");
		// Matches only values with no "*" anywhere.
		regexMap.put("noXing", "^((?!\\*).)*$");
		// Matches only values with no character in the CJK range.
		regexMap.put("noChins", "^((?![\u4e00-\u9FA5]).)*$");
	}

	public static final int TYPE_ACTION = 0;

	public static final int TYPE_MAP = 1;
	/**
	 * Date and time field pairs. replaceDateTimeGroup rewrites "&" to "-" in these pairs, so
	 * getSmsResult reads each pair as one combined date-time field instead of an "&" condition on
	 * two fields.
	 */
	private static List<String> dateAndTimeGroup = new ArrayList<String>();

	static {
		dateAndTimeGroup.add("date&time");
		dateAndTimeGroup.add("departuredate_arr&departuretime_arr");
		dateAndTimeGroup.add("bookdate&booktime");
		dateAndTimeGroup.add("expdateend&exptime");
		dateAndTimeGroup.add("date&starttime");
		dateAndTimeGroup.add("expdate&exptime");
	}

	/**
	 * Puts smsId and a comma right after the first character of ACTION: "[{...}]" with smsId "7"
	 * becomes "[7,{...}]". A blank or "null" ACTION gives "".
	 */
	public static String addADACTION(String ACTION, String smsId) {
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
			if (!ParseUtilCommon.isNull(ACTION)) {
				sb.append(ACTION);
				sb.insert(1, smsId + ",");
			}
			result = sb.toString();
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Overload with no filter arguments, so the more-than-one-value filter below never applies.
	 */
	private static JSONArray arrToJsonArray(String arrStr) {
		return arrToJsonArray(arrStr, null, null, null);
	}

	/**
	 * A blank or "null" text gives an empty array; otherwise the text is split on SPLIT.
	 */
	private static JSONArray arrToJsonArray(String arrStr, String action_type_key, String key, String smsid) {
		return isNull(arrStr) ? new JSONArray() : arrToJsonArray(arrStr.split(SPLIT), action_type_key, key, smsid);
	}

	private static JSONArray arrToJsonArray(String[] arr) {
		return arrToJsonArray(arr, null, null, null);
	}

	/**
	 * Builds an array in two passes. The backward pass skips trailing blank entries and keeps
	 * everything from the last non-blank one down to index 0. The second pass reverses back to the
	 * original order. So ["a","","b","",""] becomes ["a","","b"]: blanks between values keep their
	 * slots, which keeps item j of one field aligned with item j of another.
	 */
	private static JSONArray arrToJsonArray(String[] arr, String action_type_key, String key, String smsid) {
		JSONArray array = new JSONArray();
		boolean isBegin = false;
		for (int i = arr.length - 1; i >= 0; i--) {

			if (isBegin || !isNull(arr[i])) {
				array.put(arr[i]);
				isBegin = true;
			}
		}
		JSONArray newArray = new JSONArray();
		for (int i = array.length() - 1; i >= 0; i--) {
			newArray.put(array.optString(i));
		}
		// A copy-code field, or either meeting template id passed as smsid, with more than one
		// value is treated as ambiguous, and the empty array makes the rule see no value at all.
		int count = newArray.length();

		// 如果KEY = COPY_CODE可能有多个，那么去掉本条数据
		if (("COPY_CODE".equalsIgnoreCase(action_type_key) && "code".equalsIgnoreCase(key))
				|| ("company_meetingreminder_".equalsIgnoreCase(smsid))
				|| ("company_meetinginvitation_".equalsIgnoreCase(smsid))) {
			if (count > 1) {
				return new JSONArray();
			}
		}

		return newArray;
	}

	/**
	 * 字符串编码成十六进制字符串
	 * 
	 * @param str
	 * @return 十六进制字符串
	 */
	public static String encode(String str) {

		// Writes the UTF-8 bytes of str as upper-case hex, two digits per byte. "A" gives "41",
		// and a character that takes three bytes in UTF-8 gives six digits. The result is null
		// only when the charset is unsupported.
		String result = null;
		try {
			byte[] bytes = str.getBytes(CHARSETNAME);
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xf0 before the shift keeps a negative byte from sign-extending, so
				// the index stays within 0..15.
				sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
				sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
			}
			result = sb.toString();
		} catch (UnsupportedEncodingException e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 执行解析的方法
	public static boolean executeActionService(String ruleAction, Map<String, Object> smsResult, String prefix,
			Map<String, String> mapMap) {
		// Parses ruleAction as a JSON array of templates. For each template, getMaxCount gives an
		// item count per isGroup group, and one result is built for every (group g, item j) pair.
		// ADACTION collects only the (0,0) result of each template, while NEW_ADACTION collects
		// every result. Both keys are written, and true is returned, only when at least one
		// template produced its (0,0) result; otherwise smsResult is left unchanged. mapMap is
		// passed down as extendRule.
		boolean isHasAction = false;
		// Text that is not a JSON array gives null here, and the method returns false at once.
		JSONArray actionsArr = getJsonArray(ruleAction);
		if (actionsArr == null) {
			return false;
		}
		int actionCount = actionsArr.length();
		if (actionCount > 0) {
			JSONArray actionArray = new JSONArray();
			JSONArray allActionArray = new JSONArray();
			JSONObject actionObj = null;
			for (int i = 0; i < actionCount; i++) {
				try {
					actionObj = actionsArr.getJSONObject(i);
				} catch (JSONException e) {
					if (ParseUtilCommon.debug) {
						e.printStackTrace();
					}
				}
				// Example: isGroup "a;b" where field a has three values and b has two gives [3,2].
				// That builds up to five results, and only the first can reach ADACTION.
				List<Integer> countList = getMaxCount(smsResult, prefix, actionObj);

				// 判断各个组的条数
				for (int g = 0; g < countList.size(); g++) {
					int groupCount = countList.get(g);
					for (int j = 0; j < groupCount; j++) {
						JSONObject actionFinalObj = new JSONObject();
						try {
							// Each item works on its own re-parsed copy of the template, so
							// results built for different items never share a JSON object.
							actionFinalObj = new JSONObject(actionObj.toString());
						} catch (JSONException e) {
							if (ParseUtilCommon.debug) {
								e.printStackTrace();
							}
						}
						JSONObject resultObj = getParseFieldKey(actionFinalObj, smsResult, prefix, mapMap, 0, g, j);
						if (resultObj != null) {
							// Every result that is kept is marked with group "1".
							putValue(resultObj, "group", "1");
							if (g == 0 && j == 0) {
								actionArray.put(resultObj);
							}
							allActionArray.put(resultObj);
						}
					}
				}
			}
			if (actionArray.length() > 0) {
				smsResult.put("ADACTION", actionArray.toString());
				smsResult.put("NEW_ADACTION", allActionArray.toString());
				isHasAction = true;
			} else {
				isHasAction = false;
			}
		}
		return isHasAction;
	}

	/**
	 * Copies title_num into both objects. When the template has isGroup, it reads group i of that
	 * list and stores item j of that field's values as groupValue, with the character 次 and spaces
	 * removed. It then adds extras chosen by action_type_key. It always returns the actionObj it
	 * was given.
	 */
	private static JSONObject formatSpecial(JSONObject actionObj, JSONObject slave,
			Map<String, Object> smsResult, String prefix, JSONObject actionResultObj, int i, int j) {
		String title_num = (String) smsResult.get("title_num");
		putValue(slave, "titleNo", title_num);
		putValue(actionResultObj, "sceneNum", title_num);

		String isGroup = actionObj.optString("isGroup");

		if (!isNull(isGroup)) {
			String[] isGroupArr = isGroup.split(";");
			if (isGroupArr.length > i) {
				String groupName = isGroupArr[i];
				Object result = smsResult.get(prefix + groupName);

				// The three shapes a field value can take in smsResult: a LinkedHashMap whose keys
				// are the values in insertion order, a String array, or a SPLIT-joined String. For
				// the map, j counts entries.
				if (result instanceof LinkedHashMap) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<String, String> linkedMap = (LinkedHashMap<String, String>) result;
					int jc = 0;
					for (Map.Entry<String, String> entry : linkedMap.entrySet()) {
						String value = entry.getKey();
						if (jc == j) {
							value = value.replaceAll("[次 ]", "");
							putValueToActionObj(slave, actionResultObj, "groupValue", value);
							break;
						}
						jc++;
					}
				} else if (result instanceof String[]) {
					String[] temp = (String[]) result;
					if (temp.length > j) {
						String value = temp[j];
						value = value.replaceAll("[次 ]", "");
						putValueToActionObj(slave, actionResultObj, "groupValue", value);
					}
				} else if (result instanceof String) {
					String temp = (String) result;
					if (!isNull(temp)) {
						String value = arrToJsonArray(temp).optString(j, "");
						if (!isNull(value)) {
							value = value.replaceAll("[次 ]", "");
							putValueToActionObj(slave, actionResultObj, "groupValue", value);
						}
					}
				}
			}
		}

		// 按动作类型特殊处理
		String action_type_key = actionObj.optString("action_type_key");
		// Both of these action types get a fixed package name as appName in the slave object.
		if ("RECHARGE".equalsIgnoreCase(action_type_key) || "REPAYMENT".equalsIgnoreCase(action_type_key)) {
			putValue(slave, "appName", "com.eg.android.AlipayGphone");

		}

		if ("REPAYMENT".equalsIgnoreCase(action_type_key)) {
			// The bankname field is mapped to its short code; an unknown or missing name stores
			// "".
			String bankCode = getCodeByBankName((String) smsResult.get(prefix + "bankname"));
			putValue(slave, "bankCode", bankCode);
		}

		if ("SDK_TIME_REMIND".equalsIgnoreCase(action_type_key)) {
			// For time reminders, the scene name comes from the title_name field.
			putValue(actionResultObj, "sceneName", (String) smsResult.get("title_name"));
		}

		return actionObj;
	}

	/**
	 * Picks the first value out of a field value: the first key of a LinkedHashMap, the part
	 * before ";" of the first array element, or a String as it is. A null field gives "".
	 */
	private static String formateValue(String formate, Object result) {
		String resultTxt = "";

		if (result == null) {
			return resultTxt;
		}
		if (result instanceof LinkedHashMap) {
			LinkedHashMap<?, ?> linkedMap = (LinkedHashMap<?, ?>) result;
			resultTxt = (String) linkedMap.keySet().iterator().next();
		} else if (result instanceof String[]) {
			String[] temp = (String[]) result;
			if (temp.length > 0 && temp[0] != null) {
				String[] tmp = temp[0].split(";");
				resultTxt = tmp[0];
			}
		} else if (result instanceof String) {
			resultTxt = (String) result;
		}

		return resultTxt;
	}

	private static String formateValueAfter(JSONObject actionObj, String actionKey, String formate, String resultText,
			JSONObject actionResultObj, JSONObject slave, Object result, Map<String, String> matchMap) {
		// 如果是闹钟，就默认早上八点
		try {
			// Only start and end times of a time reminder are touched. resultText must be epoch
			// milliseconds; text that is not a number throws, the catch below absorbs it, and the
			// text comes back unchanged.
			String actionKeyType = actionObj.optString("action_type_key");
			if ("SDK_TIME_REMIND".equalsIgnoreCase(actionKeyType)
					&& ("startTime".equalsIgnoreCase(actionKey) || "endTime".equalsIgnoreCase(actionKey))) {

				Calendar ca = Calendar.getInstance();
				long l = Long.valueOf(resultText);
				ca.setTimeInMillis(l);

				// The three fields are never negative, so their sum is zero only at exactly
				// 00:00:00 local time. Only then is the hour moved to 8, so midnight becomes
				// 08:00:00 on the same day. Milliseconds are not checked.
				if (ca.get(Calendar.HOUR_OF_DAY) + ca.get(Calendar.MINUTE) + ca.get(Calendar.SECOND) == 0) {
					ca.set(Calendar.HOUR_OF_DAY, 8);
					resultText = ca.getTimeInMillis() + "";
				}
			}
		} catch (Throwable e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return resultText;
	}

	private static String formateValueBefore(JSONObject actionObj, String actionKey, String formate, Object result,
			JSONObject actionResultObj, JSONObject slave, Map<String, String> matchMap, Map<String, String> extendRule,
			int isF) {
		// Flattens a field value into one SPLIT-joined text. String values also get per-action
		// conversions, such as date text to epoch milliseconds and card numbers to a tail. msgTime
		// comes from extendRule's msgTime, or from the clock when that is missing or "0".
		String resultText = "";
		if (result == null) {
			// matchMap here is the rule's "(name=value)" map, so writing "(default=x)" yields x
			// when the field is absent.
			resultText = matchMap.get("default");
			resultText = (resultText == null) ? "" : resultText;
		} else {
			long msgTime = getCurrentTime();
			if (extendRule != null) {
				String time = extendRule.get("msgTime");
				if (!isNull(time) && !"0".equals(time)) {
					msgTime = Long.valueOf(time);
				}
			}

			String action_type_key = actionObj.optString("action_type_key");
			if (result instanceof LinkedHashMap) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, String> linkedMap = (LinkedHashMap<String, String>) result;
				// A LinkedHashMap contributes its keys, in order, joined with SPLIT.
				for (Map.Entry<String, String> entry : linkedMap.entrySet()) {
					String value = entry.getKey();
					if (resultText.length() == 0) {
						resultText += value;
					} else {
						resultText += SPLIT + value;
					}
				}
			} else if (result instanceof String[]) {
				String[] temp = (String[]) result;
				for (int i = 0; i < temp.length; i++) {
					String value = temp[i];
					if (value != null) {
						if (resultText.length() == 0) {
							// Array elements contribute the part before their first ";"; null
							// elements are skipped without leaving a slot.
							resultText += value.split(";")[0];
						} else {
							resultText += SPLIT + value.split(";")[0];
						}
					}
				}
			} else if (result instanceof String) {
				String resultArrTxt = (String) result;

				// A String value is split on SPLIT with no filter, and each piece is converted and
				// re-joined in order.
				JSONArray temp = arrToJsonArray(resultArrTxt);
				for (int i = 0; i < temp.length(); i++) {
					String value = temp.optString(i);
					// For time reminders, startTime and endTime become epoch milliseconds, and the
					// title goes through getTitleValue. That reformats it only when the field name
					// is one of its date fields and the rule map has a format entry.
					if ("SDK_TIME_REMIND".equalsIgnoreCase(action_type_key)) {
						if (!"startTime".equalsIgnoreCase(actionKey) && !"endTime".equalsIgnoreCase(actionKey)) {
							if ("title".equalsIgnoreCase(actionKey) && matchMap != null) {
								// 让标题也处理下时间
								value = getTitleValue(value, formate, msgTime, matchMap);
							}
						} else {
							value = getDataTimeLong(value, msgTime, matchMap);
						}
					}
					// sTime and eTime are turned into epoch milliseconds for every action type.
					if ("sTime".equals(actionKey) || "eTime".equals(actionKey)) {
						value = getDataTimeLong(value, msgTime, matchMap);
					}

					// 卡号：16位为CARDNO，否则取后四位为TAIL
					if (("SDK_TIME_REMIND".equalsIgnoreCase(action_type_key)
							|| "REPAYMENT".equalsIgnoreCase(action_type_key)) && "cardNumber".equalsIgnoreCase(actionKey)) {
						// The regex "\*$" removes a single trailing star, so "1234**" becomes
						// "1234*". Exactly 16 characters left gives CARDNO. Four or more gives
						// TAIL and keeps the last four, so "xx1234" becomes "1234". Fewer than
						// four keeps the value and sets no type.
						value = value.trim().replaceAll("\\*$", "");
						int valLen = value.length();
						String cardType = null;
						if (valLen == 16) {
							cardType = "CARDNO";

						} else if (valLen >= 4) {
							cardType = "TAIL";
							value = value.substring(valLen - 4);

						}
						if (!isNull(cardType)) {
							// The type is written once per value, so with several card numbers the
							// last one decides cardNumberType.
							putValue(slave, "cardNumberType", cardType);
						}
					}

					if (resultText.length() == 0) {
						resultText += value;
					} else {

						resultText += SPLIT + value;
					}
				}
			}
		}
		return resultText;
	}

	/**
	 * Maps a bank name to its short code. Most names must match exactly, while four are found as
	 * substrings, and since the chain stops at the first hit, an earlier branch wins. A blank or
	 * unlisted name gives "".
	 */
	private static String getCodeByBankName(String bankName) {
		String skey = "";
		if (isNull(bankName))
			return skey;
		if (bankName.equals("招商银行")) {
			skey = "CMB";
		} else if (bankName.indexOf("工商银行") != -1) {
			skey = "ICBC";
		} else if (bankName.indexOf("建设银行") != -1) {
			skey = "CCB";
		} else if (bankName.equals("中国银行")) {
			skey = "BOC";
		} else if (bankName.equals("中国农业银行")) {
			skey = "ABC";
		} else if (bankName.equals("交通银行")) {
			skey = "COMM";
		} else if (bankName.equals("广发银行")) {
			skey = "GDB";
		} else if (bankName.equals("中信银行")) {
			skey = "CITIC";
		} else if (bankName.equals("兴业银行")) {
			skey = "CIB";
		} else if (bankName.indexOf("民生银行") != -1) {
			skey = "CMBC";
		} else if (bankName.equals("平安银行")) {
			skey = "SPABANK";
		} else if (bankName.equals("浦发银行")) {
			skey = "SPDB";
		} else if (bankName.indexOf("光大银行") != -1) {
			skey = "CEBBANK";
		} else if (bankName.equals("华夏银行")) {
			skey = "HXBANK";
		} else if (bankName.equals("宁波银行")) {
			skey = "NBBANK";
		} else if (bankName.equals("北京银行")) {
			skey = "BJBANK";
		} else if (bankName.equals("江苏银行")) {
			skey = "JSBANK";
		} else if (bankName.equals("上海农商银行")) {
			skey = "SHRCB";
		} else if (bankName.equals("包商银行")) {
			skey = "BSB";
		} else if (bankName.equals("杭州银行")) {
			skey = "HZCB";
		} else if (bankName.equals("南京银行")) {
			skey = "NJCB";
		} else if (bankName.equals("河北银行")) {
			skey = "BHB";
		} else if (bankName.equals("重庆农村商业银行")) {
			skey = "CQRCB";
		} else if (bankName.equals("盛京银行")) {
			skey = "SJBANK";
		} else if (bankName.equals("成都农商银行")) {
			skey = "CDRCB";
		} else if (bankName.equals("上饶银行")) {
			skey = "SRBANK";
		} else if (bankName.equals("尧都农村商业银行")) {
			skey = "YDRCB";
		} else if (bankName.equals("商丘市商业银行")) {
			skey = "SCBBANK";
		} else if (bankName.equals("广州银行")) {
			skey = "GZCB";
		} else if (bankName.equals("温州银行")) {
			skey = "WZCB";
		} else if (bankName.equals("天津银行")) {
			skey = "TCCB";
		} else if (bankName.equals("乌鲁木齐市商业银行")) {
			skey = "WCCB";
		} else if (bankName.equals("威海市商业银行")) {
			skey = "WHCCB";
		} else if (bankName.equals("哈尔滨银行")) {
			skey = "HRBANK";
		} else if (bankName.equals("重庆银行")) {
			skey = "CQBANK";
		} else if (bankName.equals("汉口银行")) {
			skey = "HKB";
		} else if (bankName.equals("南昌银行")) {
			skey = "NCCB";
		} else if (bankName.equals("徽商银行")) {
			skey = "HSBANK";
		} else if (bankName.equals("上海银行")) {
			skey = "SHBANK";
		}
		return skey;

	}

	/**
	 * Clock used whenever no usable message time was given.
	 */
	private static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String getDataTimeLong(String value, long msgTime, Map<String, String> matchMap) {
		// Defaults forward to true for DateTimeNormalizer.parse.
		return getDataTimeLong(value, msgTime, matchMap, true);
	}

	/**
	 * Turns date/time text into epoch milliseconds, as a string, relative to msgTime. It returns
	 * "" when no time unit is found, the last unit is null, or its time is not positive. Three
	 * one-shot flags in matchMap are then applied. Each is removed when read, so a later call with
	 * the same map no longer sees it. A flag is only read once a time has been found.
	 */
	public static String getDataTimeLong(String value, long msgTime, Map<String, String> matchMap, boolean forward) {
		String result = "";

		try {
			// First tries to normalise the text to a yyyy-MM-dd date. Any failure or blank output
			// keeps the original text.
			String str = ServiceMappingUtils.parseTimeToStr(value, msgTime, "yyyy-MM-dd");
			if (!isNull(str)) {
				value = str;
			}
		} catch (Throwable e) {
		}

		TimeUnit[] timeUnits = DateTimeNormalizer.parse(value, new Date(msgTime), true, false, forward);
		// A null map becomes an empty one, so the flag checks below need no null test.
		if (matchMap == null) {
			matchMap = new HashMap<String, String>();
		}
		if (timeUnits.length < 1) {
			return result;
		}
		// When the text yields several time units, the last one is used.
		TimeUnit timeUnit = timeUnits[timeUnits.length - 1];
		if (timeUnit == null) {
			return result;
		}
		String timeString = timeUnit.toString();
		long timeLong = timeUnit.getTime().getTime();
		if (timeLong <= 0) {
			return result;
		}

		// With noEach, text that contains 每 anywhere gives "", even though a time was parsed.
		if (matchMap.keySet().contains("noEach")) {
			matchMap.remove("noEach");
			if (!isMatchStringData(value, regexMap.get("noEach"))) {
				return "";
			}

		}

		long resultLong;
		if (matchMap.keySet().contains("timeQuantum")) {
			matchMap.remove("timeQuantum");
			// With timeQuantum, a midnight result is moved to 09:00, 14:00 or 19:00 by the
			// time-of-day words in the text.
			resultLong = Long.valueOf(timeQuantum(value, timeLong + ""));
		} else {
			resultLong = timeLong;
		}

		try {
			// With defaultTime, a date with no hour, minute or second unit in its parsed form,
			// still at exactly midnight and not moved by timeQuantum, gets the clock time from
			// defaultTime. For example, "09:30:00" turns a midnight date into 09:30:00 on that
			// date. A bad defaultTime is caught and the midnight value is kept.
			if (matchMap.keySet().contains("defaultTime")) {
				String defaultTime = matchMap.remove("defaultTime");

				if (timeString.indexOf("时") == -1 && timeString.indexOf("分") == -1 && timeString.indexOf("秒") == -1) {
					if (resultLong == timeLong) {
						Calendar ca = Calendar.getInstance();
						ca.setTimeInMillis(resultLong);
						if (ca.get(Calendar.HOUR_OF_DAY) + ca.get(Calendar.MINUTE) + ca.get(Calendar.SECOND) == 0) {
							SimpleDateFormat outf = new SimpleDateFormat("HH:mm:ss");
							Calendar ca3 = Calendar.getInstance();
							ca3.setTime(outf.parse(defaultTime));
							ca.set(Calendar.HOUR_OF_DAY, ca3.get(Calendar.HOUR_OF_DAY));
							ca.set(Calendar.MINUTE, ca3.get(Calendar.MINUTE));
							ca.set(Calendar.SECOND, ca3.get(Calendar.SECOND));
							return ca.getTimeInMillis() + "";
						}

					}
				}
			}
		} catch (Throwable e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}

		result = resultLong + "";
		return result;
	}

	public static String getFirstValue(String value) {
		// Overload with no filter arguments, so the result is simply the first non-blank part.
		return getFirstValue(value, null, null, null);
	}

	/**
	 * Returns the first non-blank part of a SPLIT-joined value, so "a__ARR__b" gives "a". For a
	 * copy-code field, or either meeting template id, a second non-blank part makes the result "",
	 * matching the filter in arrToJsonArray. A value without SPLIT comes back as it is, and a
	 * blank one gives "".
	 */
	public static String getFirstValue(String value, String action_type_key, String key, String smsid) {
		String result = "";

		if (!isNull(value)) {
			if (value.contains(SPLIT)) {
				String[] temp = value.split(SPLIT);
				int k = 0;
				for (int i = 0; i < temp.length; i++) {
					if (!isNull(temp[i])) {

						// 如果KEY = COPY_CODE可能有多个，那么去掉本条数据
						if (("COPY_CODE".equalsIgnoreCase(action_type_key) && "code".equalsIgnoreCase(key))
								|| ("company_meetingreminder_".equalsIgnoreCase(smsid))
								|| ("company_meetinginvitation_".equalsIgnoreCase(smsid))) {
							if (k == 0) {
								result = temp[i];
							}
							k++;
							if (k > 1) {
								return "";
							}

						} else {
							result = temp[i];
							break;
						}
					}
				}
			} else {
				result = value;
			}
		}
		return result;
	}

	public static String getFormateDate(String value, String formate, long msgTime) {
		String timeStr = "";
		if (isNull(value)) {
			return timeStr;
		}
		// A doubled dash becomes "-" and a full-width colon becomes ":" before parsing. This
		// normalised text is also what comes back when no time can be parsed.
		value = value.replaceAll("——", "-").replaceAll("：", ":");
		timeStr = value;

		Map<String, String> matchMap = new HashMap<String, String>();
		String timeLongStr = getDataTimeLong(value, msgTime, matchMap);

		long timeL = -1;
		try {
			// getDataTimeLong returns "" on failure, and parsing that throws here, so timeL stays
			// -1 and the text is returned unformatted.
			timeL = Long.parseLong(timeLongStr);
		} catch (Throwable e) {
		}
		if (timeL != -1) {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(timeL);
			int hourAndMinute = ca.get(Calendar.HOUR_OF_DAY) + ca.get(Calendar.MINUTE);
			int second = ca.get(Calendar.SECOND);
			// At exactly midnight, "HH:mm" is removed from the pattern, so "yyyy-MM-dd HH:mm"
			// prints as "yyyy-MM-dd " with a trailing space.
			formate = (hourAndMinute + second <= 0) ? formate.replace("HH:mm", "") : formate;
			timeStr = new SimpleDateFormat(formate).format(timeL);
		}
		return timeStr;
	}

	/**
	 * 获取json解析规则JSONArray对象
	 * 
	 * @param actionRule
	 * @return 解析失败时为null
	 */
	private static JSONArray getJsonArray(String actionRule) {
		JSONArray actionArr = null;
		try {
			actionArr = new JSONArray(actionRule);
		} catch (JSONException e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return actionArr;
	}

	/**
	 * 正则匹配
	 * 
	 * @param keyregrex
	 * @param stringToMatch
	 * @return (.+)
	 */
	private static String getMatchStringData(String keyregrex, String stringToMatch) {
		// keyregrex is the text searched and stringToMatch is the pattern. It returns group 1 of
		// the first match, or "" when nothing matches, the pattern is invalid, or the pattern has
		// no group, since group(1) then throws and the catch keeps "".
		String resultTxt = "";
		try {
			Pattern p = Pattern.compile(stringToMatch);
			Matcher m = p.matcher(keyregrex);
			while (m.find()) {
				resultTxt = m.group(1);
				break;
			}
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return resultTxt;
	}

	/**
	 * 正则匹配
	 * 
	 * @param keyregrex
	 * @param stringToMatch
	 * @return 前三个分组 => {"1","2","3"}
	 */
	private static String[] getMatchStringDataArr(String keyregrex, String stringToMatch) {
		// Returns groups 1 to 3 of the first match, with null groups as "". When nothing matches,
		// all three stay "". A pattern with fewer groups throws at the first missing group, and
		// the slots filled before it keep their values.
		String[] tempArr = { "", "", "" };
		try {
			Pattern p = Pattern.compile(stringToMatch);
			Matcher m = p.matcher(keyregrex);
			while (m.find()) {
				tempArr[0] = (m.group(1) == null) ? "" : m.group(1);
				tempArr[1] = (m.group(2) == null) ? "" : m.group(2);
				tempArr[2] = (m.group(3) == null) ? "" : m.group(3);
				break;
			}
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return tempArr;
	}

	/**
	 * 正则匹配
	 * 
	 * @param keyregrex
	 * @param stringToMatch
	 * @return {key,value}
	 */
	private static Map<String, String> getMatchStringGroupArr(String keyregrex, String stringToMatch) {
		// Every match's group 1 is split at its first "=": "(format=MM-dd)(default=x)" gives
		// {format: "MM-dd", default: "x"}, and a bare "(noArr)" gives noArr mapped to null. A
		// repeated key keeps its last value, and being a HashMap, the result keeps no order of
		// entries.
		Map<String, String> groupMap = new HashMap<String, String>();
		try {
			Pattern p = Pattern.compile(stringToMatch);
			Matcher m = p.matcher(keyregrex);
			while (m.find()) {
				String strType = m.group(1);
				int q = strType.indexOf("=");
				if (q != -1) {
					String keys = strType.substring(0, q);
					String values = strType.substring(q + 1, strType.length());
					groupMap.put(keys, values);
				} else {
					groupMap.put(strType, null); // 只有键，没有值
				}
			}
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return groupMap;
	}

	/**
	 * 特殊字段isGroup，获取每组的条数
	 * 
	 * @param smsResult
	 * @param prefix
	 * @param actionObj
	 * @return
	 */
	private static List<Integer> getMaxCount(Map<String, Object> smsResult, String prefix, JSONObject actionObj) {
		// Holds one entry per ";"-separated isGroup name: the number of values of that field. The
		// first group counts at least 1 even when its field is absent. A later group whose field
		// is absent counts 0.
		List<Integer> countList = new ArrayList<Integer>();
		String isGroup = actionObj.optString("isGroup", "");
		List<String> listGroup = Arrays.asList(isGroup.split(";")); // 变成了List之后，不能再操作里面的内容，只能替换和删除
		// Example: isGroup "a;b" where field a has three values and b is absent gives [3, 0].
		// Sizes are counted after arrToJsonArray, so trailing blank values do not count.
		for (int j = 0; j < listGroup.size(); j++) {
			Object result = getSmsResult(smsResult, prefix, isGroup, j);
			if (j == 0) {
				countList.add(1); // 第一组至少特殊一条
			} else {
				countList.add(0);
			}
			if (result != null) {

				int size = 0;
				if (result instanceof LinkedHashMap) {
					size = ((LinkedHashMap<?, ?>) result).size();
				} else if (result instanceof String[]) {
					String[] temp = (String[]) result;
					JSONArray array = arrToJsonArray(temp);
					size = array.length();
				} else if (result instanceof String) {
					String temp = (String) result;
					JSONArray array = arrToJsonArray(temp);
					size = array.length();
				}
				if (size > countList.get(j)) {
					countList.set(j, size);
				}
			}
		}
		return countList;
	}

	/**
	 * 处理多个字段拼接问题，主要用于金额和币种对应问题
	 * 
	 * @param concat
	 * @param currencyF
	 * @param moneyF
	 * @param symbolF
	 * @return
	 */
	private static String getMoney(String concat, String currencyF, String moneyF, String symbolF) {
		// Pairs the i-th amount with the i-th currency, or else the i-th symbol, and joins the
		// pieces with concat, never before the first piece and never around an empty one. Amount
		// "50" with no currency or symbol gives "50元". Amount "100" with currency "USD" puts the
		// code first, giving "USD100". A blank amount list gives "", and so does any exception.
		try {
			if (isNull(moneyF)) {
				return "";
			}

			StringBuffer allResult = new StringBuffer();

			String[] money = splitString(moneyF, SPLIT);
			String[] dollarSymbol = splitString(currencyF, SPLIT);
			String[] symbol = splitString(symbolF, SPLIT);
			String currencyUnit = "";
			String dsymbol = "";
			for (int i = 0; i < money.length; i++) {
				String dollar = money[i];
				if (isNull(dollar)) {
					continue;
				}
				StringBuffer tempResult = new StringBuffer();

				// With no currency at this index, the unit is the symbol at the same index, or "元"
				// by default.
				if (dollarSymbol == null || dollarSymbol.length <= i || isNull(dollarSymbol[i])) {
					if (symbol == null || symbol.length <= i || isNull(symbol[i])) {
						currencyUnit = "元";
					} else {
						currencyUnit = symbol[i];
					}
				} else {
					dsymbol = dollarSymbol[i].trim();
					// The currency is wrapped in dots before the lookup, so only a whole token in
					// the dot-separated list matches.
					if (RMB_STRING.indexOf("." + dsymbol + ".") != -1) {
						currencyUnit = "元";
					} else if (DOLLAR_STRING.indexOf("." + dsymbol + ".") != -1) {
						currencyUnit = "美元";
					}
				}
				boolean isSpecialMoney = false;
				for (String temp_s : MONEY_TEXT_ARRAY) {
					if (dollar.contains(temp_s)) {
						isSpecialMoney = true;
						break;
					}
				}
				// Amounts that carry descriptive words get no unit when they have no digit,
				// already contain "元", or contain one of hasSpecialChinese's words. A plain amount
				// drops the unit only when it already contains "元".
				if (isSpecialMoney) {
					if (!hasDigit(dollar) || dollar.indexOf("元") != -1 || hasSpecialChinese(dollar)) {
						currencyUnit = "";
					}
				} else {
					if (dollar.indexOf("元") != -1) {
						currencyUnit = "";
					}
				}
				if (isNull(dollar) || isNull(dsymbol)) {
					if (!isNull(dollar) && !isNull(currencyUnit)) {
						tempResult.append(dollar.trim());
						tempResult.append(currencyUnit.trim());
					}
				} else if (Pattern.compile("^.*[A-Za-z]+.*$").matcher(dsymbol).find()
						|| MONEY_UNIT.contains(dsymbol)) {
					tempResult.append(dsymbol.trim());
					tempResult.append(dollar.trim());
				} else {
					tempResult.append(dollar.trim());
					tempResult.append(dsymbol.trim());
				}
				if (concat != null && allResult.length() > 0 && tempResult.length() > 0) {
					allResult.append(concat);
				}
				allResult.append(tempResult);

			}
			return allResult.toString();
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static long getMsgTime(Map<String, String> extendRule) {
		// Reads msgTime from extendRule. A missing value, "0", non-numeric text or a value that is
		// not positive all fall back to the clock, so the result is always positive.
		long msgTime = 0;
		if (extendRule != null) {
			String time = extendRule.get("msgTime");
			if (!isNull(time) && !"0".equals(time)) {
				try {
					msgTime = Long.valueOf(time);
				} catch (Exception e) {
					if (ParseUtilCommon.debug) {
						e.printStackTrace();
					}
				}

			}
		}
		if (msgTime <= 0) {
			msgTime = getCurrentTime();
		}
		return msgTime;

	}

	public static Long getMsgTime(Long msgTime, HashMap<String, Integer> timeMap) {
		// Sets msgTime's calendar to the date and time in timeMap, whose keys are those
		// parseTimeStr writes. A missing year, month or day comes from msgTime, a missing hour
		// becomes 12 and a missing minute 0. For {mon: 3, day: 5}, the result is 3/5 of msgTime's
		// year at 12:00. Seconds and milliseconds are kept from msgTime. A null timeMap, or a
		// month or day of 0, returns msgTime unchanged.
		try {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(msgTime);
			HashMap<String, Integer> curMap = new HashMap<String, Integer>();
			curMap.put("year", ca.get(Calendar.YEAR));
			curMap.put("mon", ca.get(Calendar.MONTH) + 1);
			curMap.put("day", ca.get(Calendar.DAY_OF_MONTH));
			curMap.put("hour", ca.get(Calendar.HOUR));
			curMap.put("min", ca.get(Calendar.MINUTE));

			if (timeMap != null) {
				// { "year": 2016, "mon": 10, "day": 10, "hour": 10, "min": 36 }
				int year = (timeMap.get("year") == null) ? curMap.get("year") : timeMap.get("year");
				int mon = (timeMap.get("mon") == null) ? curMap.get("mon") : timeMap.get("mon");
				int day = (timeMap.get("day") == null) ? curMap.get("day") : timeMap.get("day");

				int hour = (timeMap.get("hour") == null) ? 12 : timeMap.get("hour");
				int minute = (timeMap.get("min") == null) ? 0 : timeMap.get("min");
				if (mon == 0 || day == 0) {
					return msgTime;
				}
				ca.set(year, mon - 1, day, hour, minute);
				return ca.getTimeInMillis();
			}
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return msgTime;
	}

	/**
	 * 处理逻辑
	 * 
	 * @param actionObj
	 * @param smsResult
	 * @param prefix
	 * @param extendRule
	 * @param isF
	 * @param i
	 * @param j
	 * @return
	 */
	private static JSONObject getParseFieldKey(JSONObject actionObj, Map<String, Object> smsResult, String prefix,
			Map<String, String> extendRule, int isF, int i, int j) {
		// Fills two objects for one item: actionResultObj for outer fields, and slave for business
		// parameters that end up hex-encoded. formatSpecial adds group details first, then the
		// recursive walk resolves every template key. Any failed rule makes the whole item null.
		// An item whose outer object stayed empty is also null, and the caller skips it.
		JSONObject actionResultObj = new JSONObject();
		JSONObject slave = new JSONObject();
		String isGroup = actionObj.optString("isGroup", "");

		// 获取特殊 分组信息
		JSONObject resultObj = formatSpecial(actionObj, slave, smsResult, prefix, actionResultObj, i, j);
		if (resultObj == null) {
			return null;
		}

		// 获取解析结果
		String parseResult = getParseFieldKeyDiGui(actionObj, smsResult, prefix, extendRule, actionResultObj, slave, isF,
				i, j, isGroup);
		if (parseResult == null) {
			return null;
		}
		if (actionResultObj.length() > 0) {
			// When slave carries action_type_key equal to sdk_time_remind in any case, each slave
			// key is also written to the outer object, using the template's raw value for that
			// key.
			if ("sdk_time_remind".equalsIgnoreCase(slave.optString("action_type_key"))) {
				Iterator<String> iteratorDetail = slave.keys();
				while (iteratorDetail.hasNext()) {
					String key = iteratorDetail.next();
					putValue(actionResultObj, key, actionObj.optString(key));
				}
			}
			// The slave object is serialised to JSON and stored as its UTF-8 hex text.
			putValue(actionResultObj, "action_data", encode(slave.toString()));
			// 测试工具
			if (isTest) {
				try {
					actionResultObj.put("action_data", slave);
				} catch (JSONException e) {
				}
			}
			putValue(actionResultObj, "action_type", "1");
		} else {
			actionResultObj = null;
		}
		return actionResultObj;
	}

	/**
	 * 自动最里层到最外层解析规则
	 * 
	 * @param actionObj
	 * @param smsResult
	 * @param prefix
	 * @param extendRule
	 * @param resultObj
	 * @param slave
	 * @return 不满足时为null
	 */
	private static String getParseFieldKeyDiGui(JSONObject actionObj, Map<String, Object> smsResult, String prefix,
			Map<String, String> extendRule, JSONObject resultObj, JSONObject slave, int isF, int i, int j,
			String isGroup) {
		// Walks the template's keys in the order JSONObject gives them. A nested object is
		// resolved into a fresh object that serves as both outer and slave target, and is then
		// stored in slave under its key. A leaf is resolved by getParseFieldValue. The first null
		// stops the walk and returns null; otherwise the result is "".
		Iterator<String> iterator = actionObj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONObject actionObjSub = null;
			try {
				actionObjSub = actionObj.getJSONObject(key);
			} catch (Throwable e) {
			}
			String result;
			if (actionObjSub == null) {
				result = getParseFieldValue(actionObj, key, smsResult, prefix, extendRule, resultObj, slave, isF, i, j,
						isGroup);
			} else {
				JSONObject newResultObj = new JSONObject();
				result = getParseFieldKeyDiGui(actionObjSub, smsResult, prefix, extendRule, newResultObj, newResultObj,
						isF, i, j, isGroup);
				try {
					slave.put(key, newResultObj);
				} catch (JSONException e) {
				}
			}
			// 如果最终还不满足，就判定没解析，返回null
			if (result == null) {
				return null;
			}
		}
		return "";
	}

	/**
	 * 最小层解析规则
	 * 
	 * @param actionObj
	 * @param actionKey
	 * @param smsResult
	 * @param prefix
	 * @param extendRule
	 * @param actionResultObj
	 * @param slave
	 * @return 不满足时为null
	 */
	private static String getParseFieldValue(JSONObject actionObj, String actionKey, Map<String, Object> smsResult,
			String prefix, Map<String, String> extendRule, JSONObject actionResultObj, JSONObject slave, int isF, int i,
			int j, String isGroup) {
		// A value that does not match the tilde rule pattern is a literal and is stored as it is.
		// A rule value ending in "*" may resolve to empty text without dropping the action.
		String key = actionObj.optString(actionKey).trim();

		int isSpecial = 1;
		if (key.endsWith("*")) {
			isSpecial = 0;
		} else {
			isSpecial = 1;
		}

		String simpleRule = getMatchStringData(key, regex);
		if (!isNull(simpleRule)) { // 多个规则判定模式

			Boolean isResultAbs = null; // 最近一次条件判断的结果

			// Example: "~【price】或#free#~" tries the price field first. If that gives no text, the
			// "#free#" alternative stores the literal "free" and ends the search.
			String[] ruleGroupArr = simpleRule.split(groupSplit);
			StringBuffer ruleResult = new StringBuffer();
			for (int f = 0; f < ruleGroupArr.length; f++) {
				String groupKeyRuleSimpleTemp = ruleGroupArr[f];
				if (groupKeyRuleSimpleTemp.startsWith("#") && groupKeyRuleSimpleTemp.endsWith("#")) {
					ruleResult.append(groupKeyRuleSimpleTemp.replace("#", ""));
					break;
				}
				// The field expression is taken from inside the corner brackets, and listed
				// date&time pairs become one "-" field.
				String groupKeyName = replaceDateTimeGroup(getMatchStringData(groupKeyRuleSimpleTemp, group)
						.replace("(^)", "").replace("^", ""));

				String splitType = null;
				int ruleType = 0;
				// "&" requires every part to succeed and joins their texts; "|" takes the first
				// part that yields text.
				if (groupKeyName.indexOf("&") != -1) {
					splitType = "&";
					ruleType = 1;
				} else if (groupKeyName.indexOf("|") != -1) {
					splitType = "\\|";
					ruleType = 2;
				}

				String[] groupKeyArr = null;
				if (ruleType == 0) {
					groupKeyArr = new String[] { groupKeyName };
				} else {
					groupKeyArr = groupKeyName.split(splitType);
				}

				for (int l = 0; l < groupKeyArr.length; l++) {

					String singleGroup = groupKeyArr[l];
					// Used only as a holder for the two flags getParseSimpleValue hands back: the
					// condition result, and whether ifEmpty=continue was set.
					ThreadLocal<Boolean[]> tl = new ThreadLocal<Boolean[]>();
					// 处理单条
					String v = getParseSimpleValue(actionObj, actionKey, singleGroup, smsResult, prefix, extendRule,
							actionResultObj, slave, isF, i, j, tl, isGroup);
					ruleResult.append(v);

					Boolean[] isSpecialExp = tl.get();
					isResultAbs = isSpecialExp[0];
					Boolean isContinue = isSpecialExp[1];

					// A part fails when its condition is false, or when it has no condition and
					// gave no text. Under "|" the text is cleared and the next part is tried.
					// Under "&" or a single part, the alternative stops, unless the value was
					// merely empty and ifEmpty=continue lets it go on.
					if ((isResultAbs != null && !isResultAbs) || (isResultAbs == null && isNull(v))) {
						if (ruleType == 2) { // 逻辑或：清空后继续尝试下一个
							ruleResult.delete(0, ruleResult.length());
						} else if (isResultAbs != null || !isContinue) { // 逻辑与或单条：不满足则整体失败
							ruleResult.delete(0, ruleResult.length());
							break;
						}
					} else if (ruleResult.length() > 0 && ruleType == 2) {
						break;
					}

				}

				// The first alternative that produced text ends the search.
				if (ruleResult.length() > 0) {
					break;
				}
			}
			// isResultAbs holds the condition of the last part tried. The action is dropped when
			// that condition is false, or when nothing was produced, no condition decided and the
			// rule did not end in "*".
			if ((ruleResult.length() == 0 && isSpecial != 0 && isResultAbs == null) || (isResultAbs != null && !isResultAbs)) {
				// 条件不满足，或结果为空且规则不以*结尾时，整条不显示
				return null;
			}

			// putValueToActionObj decides whether the key lands in the outer object, the slave,
			// both, or neither.
			putValueToActionObj(slave, actionResultObj, actionKey, ruleResult.toString());
			return ruleResult.toString();
		}
		putValueToActionObj(slave, actionResultObj, actionKey, key);
		return key;
	}

	private static String getParseSimpleValue(JSONObject actionObj, String actionKey, String keyrule,
			Map<String, Object> smsResult, String prefix, Map<String, String> extendRule, JSONObject actionResultObj,
			JSONObject slave, int isF, int i, int j, ThreadLocal<Boolean[]> tl, String isGroup) {
		// -----------匹配括号中的格式化规则------------
		String format = getMatchStringData(keyrule, "(\\(.+\\))");
		if (!isNull(format)) {
			keyrule = keyrule.replace(format, "");
		}
		Map<String, String> formatRuleMap = getMatchStringGroupArr(format, ".*?\\((.+?)\\)");
		// -----------结束------------

		// 匹配规则 如：#startrule#rule#endrule#
		String[] simpleRuleArr = getMatchStringDataArr(keyrule, "^(?:#(.+?)#)?(.+?)(?:#(.+)#)?$");
		if (!isNull(simpleRuleArr[1])) {
			keyrule = simpleRuleArr[1];
		}
		// ---------- 匹配结束 ----------------

		// 为匹配规则的等号:
		String[] strTypeGroup = getMatchStringDataArr(keyrule, "^(.*?)(?<!=|>|<|!)(=(?!=))(.+)$");
		if (!isNull(strTypeGroup[0])) {
			keyrule = strTypeGroup[0];
		}
		boolean isBackField = "=".equals(strTypeGroup[1]);
		// ---------- 结束 ----------------

		// 比较运算符
		String[] matchRuleArr = getMatchStringDataArr(keyrule, "^(.*?)([<>]=?|[!=]=)(.+)$");
		if (!isNull(matchRuleArr[0])) {
			keyrule = matchRuleArr[0];
		}

		// ---------- 结束 ----------------

		// 单条匹配
		String[] singleRuleArr = getMatchStringDataArr(keyrule, "^(.+?)(:)(.+)$");
		String rule;
		if (isNull(singleRuleArr[0])) {
			rule = keyrule;
		} else {
			rule = singleRuleArr[0];
		}
		// The field name may be a ";" list, from which index i is taken, or "a-b", which joins two
		// fields pairwise.
		Object result = getSmsResult(smsResult, prefix, rule, i);
		String formateBefore = formateValueBefore(actionObj, actionKey, rule, result, actionResultObj, slave,
				formatRuleMap, extendRule, j);// 先单独处理最基本时间格式

		// prefix is passed as the smsid filter, so the meeting template ids take part in the
		// more-than-one-value check.
		JSONArray formateBeforeArr = arrToJsonArray(formateBefore, actionObj.optString("action_type_key"), actionKey,
				prefix);
		// 处理函数
		JSONArray formateAfter = getValueToMoreRuleGroup(actionKey, rule, formateBeforeArr, formatRuleMap, isF,
				extendRule, formateBefore, smsResult, prefix);

		// Without isGroup, or with noArr=1, a missing item j falls back to item 0. With values
		// ["a","b"], j=1 gives "b", and j=2 gives "a" under fallback or "" without it.
		boolean isGroupGlobal = true;
		if (!isNull(isGroup)) {
			isGroupGlobal = "1".equals(formatRuleMap.get("noArr"));
		}
		String formateLast = formateAfter.optString(j, "");
		if (isGroupGlobal && isNull(formateLast)) {
			formateLast = formateAfter.optString(0, "");
		}
		formateLast = formateValueAfter(actionObj, actionKey, rule, formateLast, actionResultObj, slave, result,
				formatRuleMap);
		// A comparison is checked first; the ":" regex test runs only when no comparison is
		// written. null means no condition at all.
		Boolean isResult = isMatch(formateLast, matchRuleArr, formatRuleMap);
		isResult = (isResult == null) ? isMatch(formateLast, singleRuleArr, formatRuleMap) : isResult;

		Boolean isNotNeedResultSpecial = "continue".equals(formatRuleMap.get("ifEmpty"));

		tl.set(new Boolean[] { isResult, isNotNeedResultSpecial });

		// The condition was tested on the real value. The "=" form then replaces a non-empty value
		// with its fixed text and leaves an empty one empty.
		if (isBackField) {
			if (isNull(formateLast)) {
				formateLast = "";
			} else {
				formateLast = strTypeGroup[2];
			}
		}

		String resultString;
		// The #prefix# and #suffix# texts are added only around a non-empty result.
		if (!isNull(formateLast)) {
			resultString = simpleRuleArr[0] + formateLast + simpleRuleArr[2];
		} else {
			resultString = formateLast;
		}
		return resultString;
	}

	/**
	 * Resolves one rule string against smsResult outside any template. It wraps the rule in a
	 * throwaway object and returns the resolved text, the literal itself, or null when the rule
	 * fails. Group and item indexes are 0 and there is no isGroup list.
	 */
	public static String getRexValueByMap(String prefix, String value, Map<String, Object> smsResult, int isF) {
		JSONObject actionObj = new JSONObject();
		try {
			actionObj.put("default_key", value);
		} catch (JSONException e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return getParseFieldValue(actionObj, "default_key", smsResult, prefix, new HashMap<String, String>(),
				new JSONObject(), new JSONObject(), isF, 0, 0, "");
	}

	/**
	 * 特殊字段结果
	 * 
	 * @param smsResult
	 * @param prefix
	 * @param isGroup
	 * @param i
	 * @return
	 */
	private static Object getSmsResult(Map<String, Object> smsResult, String prefix, String isGroup, int i) {
		// Picks name i from a ";" list; an index past the end leaves an empty name, which looks up
		// prefix alone. A name with "-" joins two SPLIT fields item by item with a space. Start
		// ["d1","d2"] with end ["t1"] gives "d1 t1__ARR__d2 ", and start ["d1"] with end
		// ["t1","t2"] gives "d1 t1__ARR__d1 t2". Either side empty gives null.
		Object result = null;
		if (!isNull(isGroup)) {
			String[] isGroupArr = isGroup.split(";");
			if (isGroupArr.length > i) {
				isGroup = isGroupArr[i];
			} else {
				isGroup = "";
			}
		}
		if (!isNull(isGroup) && isGroup.indexOf("-") != -1) {
			String[] isGroupArr = isGroup.split("-");
			JSONArray aStartData = arrToJsonArray((String) smsResult.get(prefix + isGroupArr[0]));
			JSONArray aEndData = arrToJsonArray((String) smsResult.get(prefix + isGroupArr[1]));

			if (aStartData == null || aStartData.length() == 0 || aEndData == null || aEndData.length() == 0) {
				result = null;
			} else {
				int count = 1;
				StringBuilder temp = new StringBuilder();
				temp.append(aStartData.optString(0, ""));
				temp.append(" ");
				temp.append(aEndData.optString(0, ""));
				while (count < aStartData.length() || count < aEndData.length()) {
					temp.append(SPLIT);
					temp.append(aStartData.optString(count, aStartData.optString(0, "")));
					temp.append(" ");
					temp.append(aEndData.optString(count, ""));
					count++;
				}
				result = temp.toString();
			}

		} else {
			result = smsResult.get(prefix + isGroup);
		}
		return result;
	}

	/**
	 * 尾号前后追加字符
	 * 
	 * @param value
	 * @param rule
	 * @param action
	 * @return
	 */
	public static String getStartOrEndAdd(String value, String rule, String action) {
		// rule has the form "min<max:keep:text". A value whose length without "*" lies strictly
		// between min and max is cut to its last keep characters (0 keeps all), and text is added
		// before it ("addstart") or after it. With "0<20:4:****", "123456" becomes "****3456",
		// then a space every four characters gives "**** 3456". Other forms of rule return value
		// unchanged.
		String[] ruleParts = rule.split(":");
		if (ruleParts.length == 3) {
			// 当前取到的规则是否需要额外追加
			boolean isAdd = true;
			// A value that already ends with "*", or has "*" between characters once its edge
			// stars are ignored, counts as masked and comes back unchanged; "**1234" goes on,
			// while "12**34" does not.
			if (value.startsWith("*") && value.endsWith("*")) {
				isAdd = false;
			} else if (value.endsWith("*")) {
				isAdd = false;
			} else {
				String tempValue = value.replaceAll("^[*]+", "").replaceAll("[*]+$", "");
				if (tempValue.indexOf("*") > 0 && tempValue.indexOf("*") < tempValue.length() - 1) {
					isAdd = false;
				}
			}
			if (!isAdd) {
				return value;
			}
			// 判断是否需要加前面的字符
			if (value
					.matches("^[*]*[\\[,\\{,\u3010,\\(,\uFF08][\\d]*.*$")) {
				if (!value.startsWith("*")) {// 如果包含*，就一定是要去掉的
					return value;
				}
				value = value.replaceAll("^[*]*[\\[,\\{,\u3010,\\(,\uFF08]+", "").replaceAll("[\\],\\},\u3011,\\),\uFF09][*]*+$",
						"");
			}

			value = value.replaceAll("[*]", "");

			// min and max come from the part before the first ":" split on "<", and both bounds
			// are exclusive.
			String[] lengthRange = ruleParts[0].split("<");
			if (value.length() > Integer.parseInt(lengthRange[0])
					&& value.length() < Integer.parseInt(lengthRange[1])) {
				if (Integer.parseInt(ruleParts[1]) > 0) {
					if (value.length() > Integer.parseInt(ruleParts[1])) {
						value = value.substring(value.length() - Integer.parseInt(ruleParts[1]), value.length());
					}

				}
				if ("addstart".equals(action)) {
					value = ruleParts[2] + value;
				} else {
					value = value + ruleParts[2];
				}
				// 每四位插入一个空格
				if (ruleParts[2].length() > 1) {
					StringBuilder ex = new StringBuilder(value);
					int length = ex.length();
					int plus = 0;
					for (int l = 0; l < length; l++) {
						if ((l % 4) == 0 && l != 0) {
							ex.insert(l + plus, " ");
							plus++;
						}
					}
					value = ex.toString();
				}
			}
		}
		return value;
	}

	/**
	 * 根据时间段匹配得到最早的时间
	 * 
	 * @param getRule
	 * @param value
	 * @param defaultTime
	 * @param addMinutes
	 * @param getParam
	 * @param smsResult
	 * @param timeMsgTime
	 * @return
	 */
	private static String getTimeLine(String getRule, String value, String defaultTime, String addMinutes,
			String getParam, Map<String, Object> smsResult, long timeMsgTime) {
		// getRule names "dateField-timeField". For each row the date and time are combined: a row
		// with a time but no date gives msgTime plus addMinutes, and a date without a time uses
		// defaultTime unless that is "0". The smallest epoch millisecond value wins, so rows at
		// 10:00 and 08:30 on one date give the 08:30 one. With no rows the result is "0". A
		// shorter array keeps its previous row's value, since the row variables are not reset.
		String curDateDefault = "";
		String curTimeDefault = "";

		long earliestTime = 0, rowTime = 0;

		String[] tempFieldArr = getRule.split("-");
		JSONArray curDateArr = arrToJsonArray((String) smsResult.get(getParam + tempFieldArr[0]));
		JSONArray curTimeArr = arrToJsonArray((String) smsResult.get(getParam + tempFieldArr[1]));
		int maxGroupCount = curDateArr.length() > curTimeArr.length() ? curDateArr.length() : curTimeArr.length();
		for (int i = 0; i < maxGroupCount; i++) {
			try {
				if (i < curDateArr.length()) {
					curDateDefault = curDateArr.getString(i);
				}
				if (i < curTimeArr.length()) {
					curTimeDefault = curTimeArr.getString(i);
				}
			} catch (JSONException e) {
				if (ParseUtilCommon.debug) {
					e.printStackTrace();
				}
			}

			if (isNull(curDateDefault)) {
				String timeText = getValueToGroupByKey(null, "minAdd", getRule, "" + timeMsgTime, addMinutes, null, null,
						0, smsResult, getParam, null);
				rowTime = Long.parseLong(timeText);
			} else {
				if (isNull(curTimeDefault) && !defaultTime.equals("0")) {
					curTimeDefault = defaultTime;
				}
				String dateTime = curDateDefault + " " + curTimeDefault;
				String timeText = getValueToGroupByKey(null, "formateTime", getRule, dateTime, "longTime", null, null,
						0, smsResult, getParam, null);
				rowTime = Long.parseLong(timeText);
			}
			// earliestTime 0 stands for no row yet, so the first row's time is always taken.
			earliestTime = ((earliestTime == 0) ? rowTime : ((rowTime < earliestTime) ? rowTime : earliestTime));
		}
		return earliestTime + "";
	}

	/**
	 * Consumes the "format" entry and reformats only the listed date fields. It converts the text
	 * to a date and prints it with that pattern. When the date is in the current clock year, the
	 * pattern is cut to start at its first "M", so "yyyy-MM-dd" prints as "MM-dd". An unparseable
	 * date or any exception gives "". Other fields keep their text.
	 */
	public static String getTitleValue(String value, String field, long msgTime, Map<String, String> matchMap) {
		try {
			if (matchMap.keySet().contains("format")) {
				String format = matchMap.remove("format");
				if ("date".equals(field) || "curdate".equals(field) 
						|| "departuredate_arr".equals(field) || "bookdate".equals(field) 
						|| "newdeparturedate_arr".equals(field) || "deadline".equals(field)
						|| "date_start_new".equals(field) || "date_repayment".equals(field)
						|| "date_loanrepayment".equals(field)) {
					long dateTem = DateTimeNormalizer.convertDateLong(value, new Date(msgTime), true, false, true);
					if (dateTem == -1) {
						return "";
					}
					Calendar ca1 = Calendar.getInstance();
					Calendar ca2 = Calendar.getInstance();
					ca2.setTime(new Date(dateTem));
					if (ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR)) {
						if (format.contains("M")) {
							format = format.substring(format.indexOf("M"));
						}
					}
					value = new SimpleDateFormat(format).format(dateTem);
				}
			}
		} catch (Exception e) {
			value = "";
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
		return value;
	}

	private static String getValueToGroupByKey(String tab, String action, String key, String tabList, String field,
			Map<String, String> extendRule, Object param, int isF, Map<String, Object> smsResult, String getParam,
			Map<String, String> ruleMap) {
		// Applies one named action to the text. Message time comes from extendRule, or from the
		// clock when absent.
		String tabFirst = formateValue(field, tabList);
		long msgTime = getMsgTime(extendRule);

		if ("replaceKeyValue".equals(action)) {
			// field "old:new" is a regex replacement, where new "n" and "t" stand for a newline
			// and a tab.
			String[] replaceArr = field.split(":");

			if (replaceArr != null && replaceArr.length == 2) {
				if (replaceArr[1].equals("n")) {
					replaceArr[1] = "\n";
				} else if (replaceArr[1].equals("t")) {
					replaceArr[1] = "\t";
				}
				tabFirst = tabFirst.replaceAll(replaceArr[0], replaceArr[1]);
			}
		} else if ("formateMoney".equals(action)) {
			// With field "def", key names three fields as "currency-amount-symbol", and getMoney
			// joins the formatted amounts with ",".
			if (field.equals("def")) {
				String[] connectArr = key.split("-");
				tabFirst = getMoney(",", (String) smsResult.get(getParam + connectArr[0]),
						(String) smsResult.get(getParam + connectArr[1]), (String) smsResult.get(getParam + connectArr[2]));
			}
		} else if ("formateTime".equals(action)) {
			// "longTime" gives epoch milliseconds and passes ruleMap so its one-shot flags take
			// effect. Any other field is a date pattern.
			if (field.equals("longTime")) {
				tabFirst = getDataTimeLong(tabFirst, msgTime, ruleMap);
			} else {
				// getFormateDate gives "" for blank text, and for a midnight time when the pattern
				// holds nothing but HH:mm. With isF == 1 the text is then kept as it is.
				String tempFormateTime = getFormateDate(tabFirst, field, msgTime);
				if (!(isNull(tempFormateTime) && isF == 1)) {
					tabFirst = tempFormateTime;
				}
			}
		} else if ("timeline".equals(action)) {
			// field is "defaultTime,addMinutes", both passed on to getTimeLine.
			String[] actionTimeKey = field.split(",");
			tabFirst = getTimeLine(key, tabFirst, actionTimeKey[0], actionTimeKey[1], getParam, smsResult, msgTime);
		} else if ("addstart".equals(action) || "addend".equals(action)) {
			tabFirst = getStartOrEndAdd(tabFirst, field, action);

		} else if ("minAdd".equals(action)) {
			if (!isNull(tabFirst)) {
				int m = Integer.valueOf(field);
				// field is in minutes, so "30" adds 1,800,000 ms.
				tabFirst = (Long.valueOf(tabFirst) + m * 60 * 1000) + "";
			}
		}
		// 计算流量
		else if ("flow".equals(action)) {
			BigDecimal amountOfFlow = null;
			// The unit code picks the level passed to AmountOfFlowUtils.parse. An unknown code or
			// a null result keeps the text.
			if ("1".equals(field) || "b".equalsIgnoreCase(field)) {
				amountOfFlow = AmountOfFlowUtils.parse(tabFirst, 1);
			} else if ("k".equalsIgnoreCase(field)) {
				amountOfFlow = AmountOfFlowUtils.parse(tabFirst, 2);
			} else if ("m".equalsIgnoreCase(field)) {
				amountOfFlow = AmountOfFlowUtils.parse(tabFirst, 3);
			} else if ("g".equalsIgnoreCase(field)) {
				amountOfFlow = AmountOfFlowUtils.parse(tabFirst, 4);
			}

			if (amountOfFlow != null) {
				tabFirst = amountOfFlow.toPlainString();
			}
		} else if ("isMatch".equals(action)) {
			// field is a regexMap name or a raw pattern. A value that does not fully match becomes
			// "".
			String matchRule = regexMap.get(field);
			matchRule = isNull(matchRule) ? field : matchRule;
			if (!isMatchStringData(tabFirst, matchRule)) {
				tabFirst = "";
			}
		} else if ("timeQuantum".equals(field)) {
			tabFirst = timeQuantum(param.toString(), tabFirst);
		} else {
			// Any other action, and any other bare name, lands here with field used as a date
			// pattern. getTitleValue applies it only when key is one of its date fields.
			Map<String, String> matchMap = new HashMap<String, String>();
			matchMap.put("format", field);
			tabFirst = getTitleValue(tabFirst, key, msgTime, matchMap);
		}
		return tabFirst;
	}

	/**
	 * Applies every rule-map entry to the values. With formateMoney or timeline, the values are
	 * ignored and each entry rewrites a single slot that starts as "". Otherwise each entry
	 * rewrites each value, a bare key being passed as field with an empty action. replaceKeyValue
	 * finally joins all values into one, using its replacement as separator. ["a","b"] with ",:n"
	 * gives ["a\nb"].
	 */
	private static JSONArray getValueToMoreRuleGroup(String tab, String rule, JSONArray formateBeforeArr,
			Map<String, String> ruleMap, int isF, Map<String, String> extendRule, Object param,
			Map<String, Object> smsResult, String getParam) {
		JSONArray formateAfter = formateBeforeArr;
		if (ruleMap.size() != 0) {
			// 如果包括金额或时间段，就以其为主，不理会其他解析过来的结果
			if (ruleMap.containsKey("formateMoney") || ruleMap.containsKey("timeline")) {
				formateAfter = new JSONArray();
				Set<Map.Entry<String, String>> sets = ruleMap.entrySet();
				for (Map.Entry<String, String> entry : sets) {
					String action = entry.getKey();
					String field = entry.getValue();
					try {

						formateAfter.put(0, getValueToGroupByKey(tab, action, rule, formateAfter.optString(0, ""), field,
								null, null, isF, smsResult, getParam, ruleMap));

					} catch (Exception e) {
						if (ParseUtilCommon.debug) {
							e.printStackTrace();
						}
					}
				}
			} else {
				for (int i = 0; i < formateAfter.length(); i++) {
					Set<Map.Entry<String, String>> sets = ruleMap.entrySet();
					for (Map.Entry<String, String> entry : sets) {
						String action = entry.getKey();
						String field = entry.getValue();
						try {
							if (!isNull(action) && (!isNull(field))) {
								formateAfter.put(i, getValueToGroupByKey(tab, action, rule, formateAfter.get(i).toString(),
										field, null, null, isF, smsResult, getParam, ruleMap));
							} else if (!isNull(action)) {
								formateAfter.put(i, getValueToGroupByKey(tab, "", rule, formateAfter.get(i).toString(),
										action, extendRule, param, isF, smsResult, getParam, ruleMap));

							}
						} catch (JSONException e) {
							if (ParseUtilCommon.debug) {
								e.printStackTrace();
							}
						}

					}
				}
			}
			String replaceKeyValue = ruleMap.get("replaceKeyValue");
			if (replaceKeyValue != null) {
				try {
					String[] replaceArr = replaceKeyValue.split(":");
					if (replaceArr != null && replaceArr.length == 2) {
						if (replaceArr[1].equals("n")) {
							replaceArr[1] = "\n";
						} else if (replaceArr[1].equals("t")) {
							replaceArr[1] = "\t";
						}
						StringBuilder sb = new StringBuilder();
						// A separator goes in only once the joined text is non-empty, so blank
						// leading values add no separator.
						if (!isNull(formateAfter.get(0).toString())) {
							sb.append(formateAfter.get(0));
						}
						for (int i = 1; i < formateAfter.length(); i++) {
							if (!isNull(sb.toString())) {
								sb.append(replaceArr[1]);
							}
							sb.append(formateAfter.get(i));
						}
						JSONArray tempArr = new JSONArray();
						tempArr.put(sb.toString());
						formateAfter = tempArr;
					}
				} catch (JSONException e) {
					if (ParseUtilCommon.debug) {
						e.printStackTrace();
					}
				}
			}
		}

		return formateAfter;
	}

	/**
	 * 业务处理
	 * 
	 * @param phoneNum
	 * @param smsContent
	 * @param matchMap
	 * @param smsResult
	 */
	public static void handleAd(String phoneNum, String smsContent, Map<String, String> matchMap,
			Map<String, Object> smsResult) {
		// Entry point for one message. phoneNum is stored when title_num is present.
		// ParseSimpleBubbleUtilData.callAction supplies the template JSON in slot 0 and the field
		// prefix in slot 1, and both must be non-null for anything to run.
		if (smsResult != null) {
			String titleNum = (String) smsResult.get("title_num");
			if (titleNum != null && smsResult != null) {
				smsResult.put("phoneNum", phoneNum);
			}
			String[] callAction = ParseSimpleBubbleUtilData.callAction(titleNum, smsResult, matchMap);
			if (callAction != null && callAction[0] != null && callAction[1] != null) {
				executeActionService(callAction[0], smsResult, callAction[1], matchMap);
			}
		}

	}

	public static void handleMap(Map<String, Object> map) {

	}

	public static boolean hasDigit(String content) {

		// True when content holds at least one digit anywhere.
		boolean flag = false;

		Pattern p = Pattern.compile(".*\\d+.*");

		Matcher m = p.matcher(content);

		if (m.matches())

			flag = true;

		return flag;

	}

	public static boolean hasSpecialChinese(String phoneMatch) {
		// True when any listed word occurs anywhere in the text.
		boolean result = false;
		String[] specialChinese = new String[] { "无早", "有早", "早" };
		for (int j = 0; j < specialChinese.length; j++) {
			if (phoneMatch.indexOf(specialChinese[j]) != -1) {
				result = true;
				break;
			}
		}

		return result;
	}

	// 条件匹配
	private static Boolean isMatch(String formateLast, String[] matcher, Map<String, String> ruleMap) {
		// Returns null when no operator or operand is given, meaning no condition. "<", ">", "<="
		// and ">=" compare as doubles, so with ">=100", "150" gives true and "abc" gives false
		// through the catch. An empty value gives false, or null under ifEmpty=continue. "==" and
		// "!=" compare exact text, and ":" tests the regexMap pattern named by the operand, where
		// an unknown name gives null.
		Boolean isResult = true;
		if (isNull(matcher[1]) || isNull(matcher[2])) {
			return null;
		}
		try {
			if (!isNull(formateLast)) {
				if ("<".equals(matcher[1])) {
					return (Double.parseDouble(formateLast) < Double.parseDouble(matcher[2]));
				} else if (">".equals(matcher[1])) {
					return (Double.parseDouble(formateLast) > Double.parseDouble(matcher[2]));
				} else if ("<=".equals(matcher[1])) {
					return (Double.parseDouble(formateLast) <= Double.parseDouble(matcher[2]));
				} else if (">=".equals(matcher[1])) {
					return (Double.parseDouble(formateLast) >= Double.parseDouble(matcher[2]));
				}
			} else if ("continue".equals(ruleMap.get("ifEmpty"))) {
				return null;
			}

			if ("==".equals(matcher[1])) {
				isResult = formateLast.equals(matcher[2]);
			} else if ("!=".equals(matcher[1])) {
				isResult = !(formateLast.equals(matcher[2]));
			} else if (":".equals(matcher[1])) {
				return isMatchStringData(formateLast, regexMap.get(matcher[2]));
			} else {
				isResult = false;
			}
		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
			isResult = false;
		}
		return isResult;
	}

	// 正则匹配
	private static Boolean isMatchStringData(String keyregrex, String stringToMatch) {
		// Whole-value match. A blank pattern gives null, which callers read as no decision.
		boolean isResults = false;
		if (isNull(stringToMatch)) {
			return null;
		}
		Pattern p = Pattern.compile(stringToMatch);
		Matcher m = p.matcher(keyregrex);
		isResults = m.matches();
		return isResults;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return true 空 false 不为空
	 */
	private static boolean isNull(String str) {
		// Blank text, "null" in any case, and the literal "NULL;NULL;NULL;" in any case all count
		// as empty.
		return (null == str || str.trim().length() == 0 || "null".equalsIgnoreCase(str)
				|| "NULL;NULL;NULL;".equalsIgnoreCase(str));
	}

	public static HashMap<String, Integer> parseTimeStr(String DateStr, String TimeStr) {
		// Spaces and newlines are removed first. A leading year-month-day sets year, mon and day,
		// with a year of at most 100 getting 2000 added. A leading month-day is tried only when no
		// year was found. Times accept "9:05" or "0930" forms, giving hour and min. Any exception
		// gives null instead of a partly filled map.
		HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
		try {
			if (!isNull(DateStr)) {
				DateStr = DateStr.replace("\n", "").replace(" ", "");
				String datestr = "^([0-9]{2,4})[年|\\-|\\.|\\/]([0-9]{1,2})[月|\\-|\\.|\\/]([0-9]{1,2})";
				Pattern p = Pattern.compile(datestr);
				Matcher m = p.matcher(DateStr);
				// The pattern is anchored at the start, so this loop runs at most once.
				while (m.find()) {
					int curYear = Integer.parseInt(m.group(1));
					curYear = (curYear <= 100) ? 2000 + curYear : curYear;
					resultMap.put("year", curYear);
					resultMap.put("mon", Integer.parseInt(m.group(2)));
					resultMap.put("day", Integer.parseInt(m.group(3)));
				}
				// A leading "month-day" is read only when no year-month-day was found above.
				String curDateStr = "^([0-9]{1,2})[月|\\-|\\.|\\/]([0-9]{1,2})";
				p = Pattern.compile(curDateStr);
				m = p.matcher(DateStr);
				while (!resultMap.containsKey("year") && m.find()) {
					resultMap.put("mon", Integer.parseInt(m.group(1)));
					resultMap.put("day", Integer.parseInt(m.group(2)));
				}
			}

			if (!isNull(TimeStr)) {
				TimeStr = TimeStr.replace("\n", "").replace(" ", "").replace("：", ":");
				String timestr = "^([0-9]{1,2})[:|时|点]([0-9]{1,2})";
				Pattern p = Pattern.compile(timestr);
				Matcher m = p.matcher(TimeStr);
				while (m.find()) {
					resultMap.put("hour", Integer.parseInt(m.group(1)));
					resultMap.put("min", Integer.parseInt(m.group(2)));
				}

				// Only an exact four-digit string, such as "0930", matches: hour 9, minute 30.
				String timestr2 = "^([0-9]{2})([0-9]{2})$";
				p = Pattern.compile(timestr2);
				m = p.matcher(TimeStr);
				while (m.find()) {
					resultMap.put("hour", Integer.parseInt(m.group(1)));
					resultMap.put("min", Integer.parseInt(m.group(2)));
				}
			}

		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
			resultMap = null;
		}
		return resultMap;
	}

	public static void putExtendToMap(Map<String, Object> smsResult, Map<String, String> extendRule) {
		try {
			if (smsResult != null && extendRule != null) {
				// Entries from extendRule overwrite fields of the same name.
				smsResult.putAll(extendRule);
			}

		} catch (Exception e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
	}

	private static void putValue(JSONObject master, String key, String value) {
		try {
			// Blank or "null" values are stored as "", so keys are always present.
			master.put(key, isNull(value) ? "" : value);
		} catch (JSONException e) {
			if (ParseUtilCommon.debug) {
				e.printStackTrace();
			}
		}
	}

	private static JSONObject putValueToActionObj(JSONObject slave, JSONObject actionResultObj, String key,
			String value) {
		// Spaces are removed from button names. Remind text goes to both objects unchanged, and
		// action_type_key becomes "action" outside and "type" in slave. Keys in actionObjSet go
		// outside only, keys in ignoreObjSet are dropped, and every other key goes into slave.
		if ("btn_name".equals(key)) {
			value = value.replaceAll(" ", "");
		}
		if ("remind".equals(key)) { // 保持备注都不减少空格
			putValue(actionResultObj, key, value);
			putValue(slave, key, value);
		} else if ("action_type_key".equals(key)) { // 外层放action，slave放type
			putValue(actionResultObj, "action", value);
			putValue(slave, "type", value);
		} else if (actionObjSet.contains(key)) { // 放外面
			putValue(actionResultObj, key, value);
		} else {
			if (!ignoreObjSet.contains(key)) { // 都要放里面去
				// 业务参数
				putValue(slave, key, value);
			}
		}
		return actionResultObj;
	}

	/**
	 * Keys that belong in the outer action object rather than the encoded slave.
	 */
	private static Set<String> actionObjSet = new HashSet<String>();

	/**
	 * Template keys that control parsing and are never written to either object.
	 */
	private static Set<String> ignoreObjSet = new HashSet<String>();

	static {
		actionObjSet.add("btn_name");
		actionObjSet.add("btn_short_name");
		actionObjSet.add("ftName");
		actionObjSet.add("twName");
		actionObjSet.add("krName");
		actionObjSet.add("egName");
		actionObjSet.add("priority");
		actionObjSet.add("groupKey");
		actionObjSet.add("groupValue");
		actionObjSet.add("icon");
		actionObjSet.add("index");
		actionObjSet.add("sTime");
		actionObjSet.add("eTime");
		actionObjSet.add("action_type_id");
		ignoreObjSet.add("trafficRegex");
		ignoreObjSet.add("isGroup");
		ignoreObjSet.add("code_type");
	}

	// 把日期与时间组合的标识由&换成-
	private static String replaceDateTimeGroup(String fieldKey) {
		// Only the first listed pair found in the name is rewritten, so "date&time" becomes
		// "date-time".
		for (String temp : dateAndTimeGroup) {
			if (fieldKey.indexOf(temp) != -1) {
				fieldKey = fieldKey.replace(temp, temp.replace("&", "-"));
				break;
			}
		}
		return fieldKey;

	}

	public static String[] splitString(String value, String split) {
		String[] resultSplit = null;
		// A blank value gives null rather than an empty array, which getMoney tests for.
		if (!isNull(value)) {
			resultSplit = value.split(split);
		}
		return resultSplit;
	}

	/**
	 * Dot-separated token lists, searched with the token wrapped in dots so only whole tokens
	 * match.
	 */
	private static final String DOLLAR_STRING = ".美元.美金.usd.USD.$.外币.";
	private static final String RMB_STRING = ".人民币.rmb.RMB.￥.cny.CNY.";
	/**
	 * Searched with a plain contains, so any substring of this text counts as a sign.
	 */
	private static final String MONEY_UNIT = "￥.¥.＄.$.￡.€";
	/**
	 * Words that mark an amount as descriptive text; getMoney then adds a unit only in narrower
	 * cases.
	 */
	private static final String[] MONEY_TEXT_ARRAY = { "/", "已用完", "尚未还清", "不足", "套餐", "已经缴清", "成功还清", "低于", "小于", "约" };

	/**
	 * 时间段自动过滤
	 * 
	 * @param value
	 * @param msgTime
	 * @return
	 */
	public static String timeQuantum(String value, String msgTime) {
		// Acts only when msgTime is exactly midnight. The last non-empty group of the first match
		// of regexMap's timeQuantum pattern picks 09:00, 14:00 or 19:00 on that day. With no
		// match, the midnight value comes back. A msgTime that is not midnight is returned
		// unchanged, and one that is not a number throws.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(Long.valueOf(msgTime));
		String regex = "";
		if (ca.get(Calendar.HOUR_OF_DAY) + ca.get(Calendar.MINUTE) + ca.get(Calendar.SECOND) <= 0) {
			regex = regexMap.get("timeQuantum");
			if (regex != null) {
				int len = 0;
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(value);
				if (m.find()) {
					for (int i = 0; i < m.groupCount(); i++) {
						if (!isNull(m.group(i + 1))) {
							len = i + 1;
						}
					}
				}
				switch (len) {
					case 1:
						ca.set(Calendar.HOUR_OF_DAY, 9);
						break;
					case 2:
						ca.set(Calendar.HOUR_OF_DAY, 14);
						break;
					case 3:
						ca.set(Calendar.HOUR_OF_DAY, 19);
						break;
					default:
						break;
				}
			}
			msgTime = ca.getTimeInMillis() + "";
		}
		return msgTime;
	}
}
