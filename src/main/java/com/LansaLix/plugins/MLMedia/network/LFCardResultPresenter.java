package com.LansaLix.plugins.MLMedia.network;

import com.LansaLix.plugins.MLMedia.model.IDCardViewData;
import com.linkface.ocr.idcard.IDCard;

/**
 * Turns the ID card the linkface scan recognised into the view data the pages read. The callback
 * runs on the calling thread.
 */
public class LFCardResultPresenter {

	public interface ICardResultCallback {
		void callback(IDCardViewData cardViewData);

		void fail(String error);
	}

	public void getCardViewData(IDCard card, ICardResultCallback callback) {
		if (card == null) {
			callback.fail("没有识别到身份证");
			return;
		}
		// The birth date comes as year, month and day, joined here with "-". A back side has none.
		String date = card.getYear() == null ? null : card.getYear() + "-" + card.getMonth() + "-" + card.getDay();
		callback.callback(new IDCardViewData(card.getName(), card.getNumber(), card.getAddress(), card.getSex(),
				card.getNation(), date, card.getAuthority(), card.getTimeLimit()));
	}
}
