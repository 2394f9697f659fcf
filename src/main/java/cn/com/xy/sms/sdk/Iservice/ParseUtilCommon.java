package cn.com.xy.sms.sdk.Iservice;

public class ParseUtilCommon {
	/**
	 * When true, the catch blocks of the parsing classes print their stack traces.
	 */
	public static boolean debug = false;

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return true 空 false 不为空
	 */
	public static boolean isNull(String str) {
		// Blank text, "null" in any case and "NULL;NULL;NULL;" all count as empty.
		return (null == str || str.trim().length() == 0 || "null".equalsIgnoreCase(str)
				|| "NULL;NULL;NULL;".equalsIgnoreCase(str));
	}
}
