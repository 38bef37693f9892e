// Stand-in for the WeBank OCR SDK (not served here): what a scan read from an ID card.
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
	/** 1 for the front side, 2 for the back side, 0 when no side was read. */
	public int type;
	public String name;
	public String sex;
	public String address;
	public String cardNum;
	public String validDate;
	/** Path of the picture of the whole front side. */
	public String frontFullImageSrc;
	/** Path of the picture of the whole back side. */
	public String backFullImageSrc;
}
