/*
 * Looks up the tapped position in cards and passes the BankCard's id, bank name and number to
 * returnCardResult, so the caller gets all three without another request.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.adapter.BankCardItemListener;

/** A tapped card is the answer of MyBankCardListActivity. */
class CardSelectCallback implements BankCardItemListener {
    private final MyBankCardListActivity activity;

    CardSelectCallback(MyBankCardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        BankCard card = (BankCard) activity.cards.get(position);
        activity.returnCardResult(card.getCardId(), card.getCardName(), card.getCardNum());
    }
}
