// Stand-in for the LinkFace SDK (not served here): the fields recognised on an ID card.
package com.linkface.ocr.idcard;

/**
 * Holds ten ID card text fields, each fixed by the constructor and returned as given; nothing is
 * parsed or checked.
 */
public class IDCard {
	private final String name;
	private final String sex;
	private final String nation;
	private final String year;
	private final String month;
	private final String day;
	private final String address;
	private final String number;
	private final String authority;
	private final String timeLimit;

	public IDCard(String name, String sex, String nation, String year, String month, String day,
			String address, String number, String authority, String timeLimit) {
		this.name = name;
		this.sex = sex;
		this.nation = nation;
		this.year = year;
		this.month = month;
		this.day = day;
		this.address = address;
		this.number = number;
		this.authority = authority;
		this.timeLimit = timeLimit;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getNation() {
		return nation;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getAddress() {
		return address;
	}

	public String getNumber() {
		return number;
	}

	public String getAuthority() {
		return authority;
	}

	public String getTimeLimit() {
		return timeLimit;
	}
}
