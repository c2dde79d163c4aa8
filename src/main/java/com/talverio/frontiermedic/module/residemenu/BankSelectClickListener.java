/*
 * Reads the tapped entry of banks as a JSONObject and returns its bankid and name through
 * returnBankResult.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.adapter.BankSelectItemListener;

import org.json.JSONObject;

/** A tapped bank is the answer of SelectBankActivity. */
class BankSelectClickListener implements BankSelectItemListener {
    private final SelectBankActivity activity;

    BankSelectClickListener(SelectBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        JSONObject bank = (JSONObject) activity.banks.get(position);
        // optInt and optString tolerate missing fields, passing defaults on instead of failing.
        activity.returnBankResult(bank.optInt("bankid"), bank.optString("name"));
    }
}
