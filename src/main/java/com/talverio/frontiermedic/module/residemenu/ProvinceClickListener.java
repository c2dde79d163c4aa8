/*
 * Opens LocCityActivity for the tapped province, passing its list position as province_position.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;

import com.talverio.frontiermedic.adapter.ProvinceItemListener;

/** A tapped province opens its cities (request code 1). */
class ProvinceClickListener implements ProvinceItemListener {
    private final LocProvinceActivity activity;

    ProvinceClickListener(LocProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, LocCityActivity.class);
        intent.putExtra("province_position", position);
        // The city screen's result returns to LocProvinceActivity's onActivityResult under request
        // code 1.
        activity.startActivityForResult(intent, 1);
    }
}
