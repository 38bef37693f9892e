package com.LansaLix.plugins.MLMedia.network;

import com.LansaLix.plugins.MLMedia.model.LFBankCardViewData;
import com.linkface.ocr.bankcard.BankCard;

/**
 * Turns the bank card the linkface scan recognised into the view data the pages read. The
 * callback runs on the calling thread.
 */
public class LFBankResultPresenter {

	public interface ICardResultCallback {
		void callback(LFBankCardViewData cardViewData);

		void fail(String error);
	}

	public void getCardViewData(BankCard card, ICardResultCallback callback) {
		if (card == null) {
			callback.fail("没有识别到银行卡");
			return;
		}
		callback.callback(new LFBankCardViewData(card.getNumber(), card.getBankName(),
				card.getBankIdentificationNumber(), card.getCardType()));
	}
}
