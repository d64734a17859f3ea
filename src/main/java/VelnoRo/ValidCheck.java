/*
 * Static checks that tell whether a string or int fits a format or an inclusive range; the parsing
 * checks catch any exception, so null or non-numeric input gives false there.
 */
package VelnoRo;

import java.text.SimpleDateFormat;

public class ValidCheck {

	/*
	 * 检查一个字符串是不是IP地址，(0.0.0.0-255.255.255.255) true： 是， false： 不是
	 */
	static boolean isIPAddressString(String ad) {
		String a, b, c, d;
		int index;

		// Splits on the first three dots only; the fourth part is the whole rest, so "1.2.3.4.5"
		// fails because "4.5" doesn't parse, and "1.2.3" fails at the third dot search.
		index = ad.indexOf(".");
		if (index == -1) {
			return false;
		}

		a = ad.substring(0, index);
		ad = ad.substring(index + 1);
		if (!ValidCheck.isIntegerStringBetweenAB(a, 0, 255)) {
			return false;
		}

		index = ad.indexOf(".");
		if (index == -1) {
			return false;
		}

		b = ad.substring(0, index);
		ad = ad.substring(index + 1);
		if (!ValidCheck.isIntegerStringBetweenAB(b, 0, 255)) {
			return false;
		}

		index = ad.indexOf(".");
		if (index == -1) {
			return false;
		}

		c = ad.substring(0, index);
		ad = ad.substring(index + 1);
		if (!ValidCheck.isIntegerStringBetweenAB(c, 0, 255)) {
			return false;
		}

		d = ad;
		if (!ValidCheck.isIntegerStringBetweenAB(d, 0, 255)) {
			return false;
		}
		return true;

	}

	/*
	 * 检查一个字符串是不是TCP的端口数，(0-65535) true： 是， false： 不是
	 */
	static boolean isTCPPortString(String port) {
		return ValidCheck.isIntegerStringBetweenAB(port, 0, 65535);
	}

	/*
	 * 检查一个字符串是不是数字 true： 是， false： 不是
	 */
	static boolean isIntegerString(String s) {
		try {
			Integer.parseInt(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/*
	 * 检查一个字符串是不是a-b之间的一个数字 true： 是， false： 不是
	 */
	static boolean isIntegerStringBetweenAB(String s, int a, int b) {
		int c;
		try {
			c = Integer.parseInt(s);
		} catch (Exception e) {
			return false;
		}

		if (c < a || c > b) {
			return false;
		}

		return true;
	}

	/*
	 * 检查一个字符串是不是TCP的端口数，(0-65535) true： 是， false： 不是
	 */
	static boolean isTCPPort(int port) {
		return ValidCheck.isIntegerBetweenAB(port, 0, 65535);
	}

	/*
	 * 检查一个int是不是a-b之间的数 true： 是， false： 不是
	 */
	static boolean isIntegerBetweenAB(int number, int a, int b) {
		return (number >= a && number <= b);
	}

	/*
	 * 检查一个字符串是不是时间规范的字符串(yyyy/mm/dd hh:mm:ss) true： 是， false： 不是
	 */
	static boolean isTimeString(String ts) {
		// SimpleDateFormat is lenient by default and parse(String) may stop before the end, so
		// "2020/13/01 00:00:00" rolls into the next year and trailing text is ignored.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		try {
			dateFormat.parse(ts);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	static boolean isValidNodeNo(String s) {
		// Both bounds are inclusive: 30 and 200 pass, 29 and 201 fail.
		return (ValidCheck.isIntegerStringBetweenAB(s, 30, 200));
	}

	static boolean isValidLength(String s, int a, int b) {
		// Inclusive at both ends; a null string throws here instead of returning false.
		int l = s.length();
		return (l >= a && l <= b);
	}

	static boolean isNumberString(String sr) {
		int i = 0;
		char c;
		// Counts leading ASCII digits and returns true only when the count equals the length, so
		// an empty string gives true and signs or spaces give false.
		while (i < sr.length()) {
			c = sr.charAt(i);
			if (c > '9' || c < '0')
				break;
			i++;
		}
		return i == sr.length();
	}

}
