/*
 * Checks that relative time phrases are resolved against a fixed message time and returned as the
 * string form of the value from at, while a plain date with no day offset gives an empty string.
 */
package cn.com.xy.sms.sdk.Iservice;

import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.MSG_TIME;
import static cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtilTest.at;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class ServiceMappingUtilsTest {
	@Test
	public void dayOffsetIsReadFromTheMessageTime() {
		assertEquals(String.valueOf(at(2016, 4, 22, 14, 0, 0)),
				ParseSimpleBubbleUtil.getDataTimeLong("3天后下午2点", MSG_TIME, new HashMap<String, String>()));
	}

	@Test
	public void valueWithoutOffsetGivesEmpty() {
		// A month-and-day date with no relative part produces an empty string rather than a
		// formatted date.
		assertEquals("", ServiceMappingUtils.parseTimeToStr("5月3日", MSG_TIME, "yyyy-MM-dd"));
	}
}
