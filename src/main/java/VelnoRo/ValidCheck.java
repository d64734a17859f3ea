package VelnoRo;

import java.text.SimpleDateFormat;

public class ValidCheck {

	/*
	 * 检查一个字符串是不是IP地址，(0.0.0.0-255.255.255.255) true： 是， false： 不是
	 */
	static boolean isIPAddressString(String ad) {
		String a, b, c, d;
		int index;

		// Splits on the first three dots; the remainder must be one number, so a fifth part fails.
		index = ad.indexOf(".");
		if (index == -1) {
			return false;
		}

		a = ad.substring(0, index);
		ad = ad.substring(index + 1);
		// Parsing accepts a leading sign, so a part like +0 or -0 passes the range check.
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
	static boolean isTCPPortString(String ip) {
		return ValidCheck.isIntegerStringBetweenAB(ip, 0, 65535);
	}

	/*
	 * 检查一个字符串是不是数字 true： 是， false： 不是
	 */
	static boolean isIntegerString(String s) {
		Integer c;
		try {
			// True for any value in int range, negative ones included.
			c = new Integer(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/*
	 * 检查一个字符串是不是a-b之间的一个数字 true： 是， false： 不是
	 */
	static boolean isIntegerStringBetweenAB(String s, int a, int b) {
		Integer c;
		try {
			c = new Integer(s);
		} catch (Exception e) {
			return false;
		}

		if (c.intValue() < a || c.intValue() > b) {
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
	static boolean isIntegerBetweenAB(int port, int a, int b) {
		return (port >= a && port <= b);
	}

	/*
	 * 检查一个字符串是不是时间规范的字符串(yyyy/mm/dd hh:mm:ss) true： 是， false： 不是
	 */
	static boolean isTimeString(String ts) {
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		try {
			// The format is lenient and parse(String) ignores trailing text, so month 13 or extra
			// characters still pass.
			bartDateFormat.parse(ts);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	static boolean isValidNodeNo(String s) {
		return (ValidCheck.isIntegerStringBetweenAB(s, 30, 200));
	}

	static boolean isValidLength(String s, int a, int b) {
		int l = s.length();
		return (l >= a && l <= b);
	}

	/**
	 * ASCII digits only; an empty string returns true.
	 */
	static boolean isNumberString(String sr) {
		int i = 0;
		char c;
		do {
			if (i >= sr.length())
				break;
			c = sr.charAt(i);
			if (c > '9' || c < '0')
				break;
			i++;
		} while (true);
		return i == sr.length();
	}

}
