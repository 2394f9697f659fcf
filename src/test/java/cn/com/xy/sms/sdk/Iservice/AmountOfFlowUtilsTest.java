/*
 * Checks the data-amount conversion in two ways: directly through AmountOfFlowUtils.parse, and
 * through a flow(flow=m) rule that is expected to give megabytes.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AmountOfFlowUtilsTest {
	private static String flowRule(String flow) {
		Map<String, Object> smsResult = new HashMap<String, Object>();
		smsResult.put("p_flow", flow);
		return ParseSimpleBubbleUtil.getRexValueByMap("p_", "~【flow(flow=m)】~", smsResult, 0);
	}

	@Test
	public void flowRuleConvertsToMegabytes() {
		// 1.5G is 1.5 × 1024 = 1536 MB; text with no number comes back as written.
		assertEquals("1536", flowRule("1.5G"));
		assertEquals("不限量", flowRule("不限量"));
	}

	@Test
	public void parseAddsUnitsRoundsAndFindsNoNumber() {
		// compareTo ignores scale, which stripTrailingZeros may change; 300M in GB is 300 / 1024 =
		// 0.29296875, rounded to 0.29.
		assertEquals(0, new BigDecimal("1224").compareTo(AmountOfFlowUtils.parse("1GB200MB", 3)));
		assertEquals(new BigDecimal("0.29"), AmountOfFlowUtils.parse("300M", 4));
		assertEquals(new BigDecimal("0.5"), AmountOfFlowUtils.parse("512kb", 3));
		assertEquals(0, new BigDecimal("2048").compareTo(AmountOfFlowUtils.parse("2兆", 2)));
		assertEquals(0, new BigDecimal("5").compareTo(AmountOfFlowUtils.parse("剩余5", 2)));
		assertNull(AmountOfFlowUtils.parse("剩余流量", 3));
		assertNull(AmountOfFlowUtils.parse(null, 3));
	}
}
