package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.adapter.AddressItemListener;

import org.json.JSONObject;

/** A tapped address opens the dialog on it. */
class EditClickListener implements AddressItemListener {
    private final MyAddressManageActivity activity;

    EditClickListener(MyAddressManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        JSONObject address = (JSONObject) activity.addresses.get(position);
        activity.showAddressDialog(activity, address.optString("content"), address.optInt("id"));
    }
}
