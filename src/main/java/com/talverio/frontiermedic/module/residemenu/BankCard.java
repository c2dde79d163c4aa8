/*
 * Immutable value built from one card object of the server's list.
 */
package com.talverio.frontiermedic.module.residemenu;

import org.json.JSONObject;

/** One of the doctor's bank cards: its id, its bank's name and its number. */
public class BankCard {
    private final int cardId;
    private final String cardName;
    private final String cardNum;

    /**
     * The opt getters never throw; missing fields fall back to defaults, such as 0 for cardid.
     */
    BankCard(JSONObject json) {
        cardId = json.optInt("cardid");
        cardName = json.optString("bankname");
        cardNum = json.optString("cardnum");
    }

    public int getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNum() {
        return cardNum;
    }

    @Override
    public String toString() {
        // Two spaces separate bank name and number, so bank A with number 6222 prints "A  6222".
        return cardName + "  " + cardNum;
    }
}
