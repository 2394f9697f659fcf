package cn.com.xy.sms.sdk.Iservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountOfFlowUtils {
	// A number and the unit written after it, if any
	private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(GB|G|MB|M|兆|KB|K|B)?",
			Pattern.CASE_INSENSITIVE);

	private static final BigDecimal STEP = new BigDecimal(1024);

	/**
	 * Adds up every amount of data in text, converted to unit (1 = B, 2 = KB, 3 = MB, 4 = GB) at
	 * 1024 a step; a number with no unit counts in unit. "1GB200MB" with 3 gives 1224.
	 * 
	 * @return the sum with at most two decimals, or null when text holds no number
	 */
	public static BigDecimal parse(String text, int unit) {
		if (text == null) {
			return null;
		}
		Matcher m = AMOUNT.matcher(text);
		BigDecimal sum = null;
		while (m.find()) {
			BigDecimal amount = new BigDecimal(m.group(1));
			int from = unitOf(m.group(2), unit);
			if (from > unit) {
				amount = amount.multiply(STEP.pow(from - unit));
			} else if (from < unit) {
				amount = amount.divide(STEP.pow(unit - from), 10, RoundingMode.HALF_UP);
			}
			sum = (sum == null) ? amount : sum.add(amount);
		}
		return (sum == null) ? null : sum.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
	}

	private static int unitOf(String name, int unit) {
		if (name == null) {
			return unit;
		}
		switch (name.toUpperCase().charAt(0)) {
			case 'B':
				return 1;
			case 'K':
				return 2;
			case 'G':
				return 4;
			default:
				return 3; // M, MB, 兆
		}
	}
}
