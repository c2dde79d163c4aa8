/*
 * Turns a tapped position in the wallet's card list into a ChangeBankCardActivity launch. The
 * card's id, name and number travel as the card_id, card_name and card_num extras.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;

import com.talverio.frontiermedic.adapter.BankCardItemListener;

/** A tapped card of the wallet opens it for changing. */
class BankCardClickListener implements BankCardItemListener {
    private final MyWealthActivity activity;

    BankCardClickListener(MyWealthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        // position indexes bankCards directly, so bankCards must hold BankCard objects in the
        // order the list shows them.
        BankCard card = (BankCard) activity.bankCards.get(position);
        Intent intent = new Intent(activity, ChangeBankCardActivity.class);
        intent.putExtra("card_id", card.getCardId());
        intent.putExtra("card_name", card.getCardName());
        intent.putExtra("card_num", card.getCardNum());
        activity.startActivity(intent);
    }
}
