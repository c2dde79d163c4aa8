/*
 * Handles the three gestures on an address row. A tap opens the edit dialog, and delete or
 * set-default sends a change request for the row's id. The replies come back through the request
 * handlers held by the activity.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.adapter.AddressItemListener;
import com.talverio.frontiermedic.api.AppointmentApi;

import org.json.JSONObject;

/** A tapped address opens the dialog on it; its buttons delete it or make it the default. */
class EditClickListener implements AddressItemListener {
    private final MyAddressManageActivity activity;

    EditClickListener(MyAddressManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        JSONObject address = (JSONObject) activity.addresses.get(position);
        // optString and optInt give an empty string or 0 for a missing field, so a malformed row
        // opens a blank dialog instead of throwing.
        activity.showAddressDialog(activity, address.optString("content"), address.optInt("id"));
    }

    @Override
    public void onDelete(int position) {
        int id = ((JSONObject) activity.addresses.get(position)).optInt("id");
        // Only the action word differs from onSetDefault; both send the id read from the row's
        // JSON at the tapped position.
        AppointmentApi.changeAddress(activity.deleteRequest, activity, null, 0, id, "delete");
    }

    @Override
    public void onSetDefault(int position) {
        int id = ((JSONObject) activity.addresses.get(position)).optInt("id");
        AppointmentApi.changeAddress(activity.setDefaultRequest, activity, null, 0, id, "default");
    }
}
