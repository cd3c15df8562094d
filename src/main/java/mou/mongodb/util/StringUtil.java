package mou.mongodb.util;

public class StringUtil {
	/**
	 * Empty means null, or nothing but blanks after trim().
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

}
