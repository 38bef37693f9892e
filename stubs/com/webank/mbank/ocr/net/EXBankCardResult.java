// Stand-in for the WeBank OCR SDK (not served here): what a scan read from a bank card.
package com.webank.mbank.ocr.net;

public class EXBankCardResult {
	public String bankcardNo;
	public String bankcardValidDate;
	/** Path of the picture of the whole card. */
	public String bankcardFullPhoto;

	@Override
	public String toString() {
		return "EXBankCardResult{bankcardNo=" + bankcardNo + ", bankcardValidDate=" + bankcardValidDate
				+ ", bankcardFullPhoto=" + bankcardFullPhoto + "}";
	}
}
