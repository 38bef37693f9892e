package com.LansaLix.plugins.MLMedia.model;

/**
 * The fields of a scanned ID card as the pages show them: the front gives name, number, address,
 * sex, nation and birth date; the back gives the issuing authority and the validity period.
 */
public class IDCardViewData {
	private String strName;
	private String strID;
	private String strAddress;
	private String strSex;
	private String strNation;
	private String strDate;
	private String strAuthority;
	private String strValidity;

	public IDCardViewData(String strName, String strID, String strAddress, String strSex, String strNation,
			String strDate, String strAuthority, String strValidity) {
		this.strName = strName;
		this.strID = strID;
		this.strAddress = strAddress;
		this.strSex = strSex;
		this.strNation = strNation;
		this.strDate = strDate;
		this.strAuthority = strAuthority;
		this.strValidity = strValidity;
	}

	public String getStrName() {
		return strName;
	}

	public String getStrID() {
		return strID;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public String getStrSex() {
		return strSex;
	}

	public String getStrNation() {
		return strNation;
	}

	public String getStrDate() {
		return strDate;
	}

	public String getStrAuthority() {
		return strAuthority;
	}

	public String getStrValidity() {
		return strValidity;
	}
}
