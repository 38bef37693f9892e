/*
 * Base64-encodes bytes with NO_WRAP, so the result is one line with no line breaks.
 */
package com.LansaLix.plugins.MLCryptor;

import android.util.Base64;

public class MYBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
