/*
 * Turns a tap on a city row into the district screen for that province and city. The district
 * screen is started for a result, so the final pick can come back.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;

import com.talverio.frontiermedic.adapter.CityItemListener;

/** A tapped city opens its districts (request code 1). */
class CityClickListener implements CityItemListener {
    private final LocCityActivity activity;

    CityClickListener(LocCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, LocDistinctActivity.class);
        // The province index comes from the city screen itself, so the district screen gets both
        // indexes, e.g. province 3 and city 5.
        intent.putExtra("province_position", activity.provincePosition);
        intent.putExtra("city_position", position);
        activity.startActivityForResult(intent, 1);
    }
}
