/*
 * Holds the four bank card fields, set once in the constructor and read only through getters;
 * LFBankResultPresenter builds it from a recognised card.
 */
package com.LansaLix.plugins.MLMedia.model;

/**
 * The fields of a scanned bank card as the pages show them.
 */
public class LFBankCardViewData {
	private String number;
	private String bankName;
	/**
	 * The card's bank identification number, kept as a String just as the scan reported it.
	 */
	private String bankIdentificationNumber;
	private String cardType;

	public LFBankCardViewData(String number, String bankName, String bankIdentificationNumber, String cardType) {
		this.number = number;
		this.bankName = bankName;
		this.bankIdentificationNumber = bankIdentificationNumber;
		this.cardType = cardType;
	}

	public String getNumber() {
		return number;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankIdentificationNumber() {
		return bankIdentificationNumber;
	}

	public String getCardType() {
		return cardType;
	}
}
