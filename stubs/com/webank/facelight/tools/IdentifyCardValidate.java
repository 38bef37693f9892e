// Stand-in for the WeBank face verification SDK (not served here): checks a resident ID number.
package com.webank.facelight.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdentifyCardValidate {
	/** ISO 7064 MOD 11-2 weights of the first 17 digits: 2^(17-i) mod 11. */
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** The check character for each remainder of the weighted sum mod 11. */
	private static final String CHECK_CHARS = "10X98765432";

	/**
	 * Checks an 18-character ID number: 17 digits, a real birth date at 7-14 (yyyyMMdd, from
	 * 1800 and not in the future) and the check character. Returns id when valid, else why not.
	 */
	public static String validate_effective(String id) {
		if (id == null || id.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9') {
				return "身份证号码前17位应该都为数字";
			}
			sum += (c - '0') * WEIGHTS[i];
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(id.substring(6, 14));
			if (birth.after(new Date()) || id.substring(6, 8).compareTo("18") < 0) {
				return "身份证出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		if (id.charAt(17) != CHECK_CHARS.charAt(sum % 11)) {
			return "身份证校验码无效";
		}
		return id;
	}
}
