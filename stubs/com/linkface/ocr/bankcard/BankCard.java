// Stand-in for the LinkFace SDK (not served here): the fields recognised on a bank card.
package com.linkface.ocr.bankcard;

public class BankCard {
	private final String number;
	private final String bankName;
	private final String bankIdentificationNumber;
	private final String cardType;

	public BankCard(String number, String bankName, String bankIdentificationNumber, String cardType) {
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
