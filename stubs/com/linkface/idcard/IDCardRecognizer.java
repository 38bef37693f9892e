// Stand-in for the LinkFace SDK (not served here): the side of the ID card a scan reads.
package com.linkface.idcard;

public class IDCardRecognizer {
	public enum Mode {
		FRONT, BACK
	}
}
