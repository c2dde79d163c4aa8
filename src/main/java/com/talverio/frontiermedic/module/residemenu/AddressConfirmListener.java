/*
 * Routes the dialog's confirmed text to the address API. editMode picks editAddress with the given
 * addressId; otherwise addAddress creates a new entry and addressId is ignored. Both answers go to
 * a fresh ResponseCallback with 202 for the activity's handler, where AddressHandler closes the
 * dialog and reloads the list.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.dialog.AddressDialogListener;

/** Saves the address confirmed in MyAddressManageActivity's dialog as one of the doctor's addresses, or in edit mode as the one it edits. */
class AddressConfirmListener implements AddressDialogListener {
    private final MyAddressManageActivity activity;

    AddressConfirmListener(MyAddressManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddressConfirmed(String address, int addressId, boolean editMode) {
        if (editMode) {
            AppointmentApi.editAddress(new ResponseCallback(activity.handler, 202), activity, null, 0, addressId, address);
        } else {
            AppointmentApi.addAddress(new ResponseCallback(activity.handler, 202), activity, null, 0, 1, address, 0);
        }
    }
}
