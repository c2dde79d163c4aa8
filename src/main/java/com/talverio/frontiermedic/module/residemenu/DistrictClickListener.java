/*
 * Turns a tap on a district row into the hospital picker, carrying the district's id and the
 * city's name. The result comes back under request code 100.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;

import com.talverio.frontiermedic.adapter.DistrictItemListener;
import com.talverio.frontiermedic.entities.cities.District;

/** A tapped district opens the hospitals of its area code (request code 100), named after the city. */
class DistrictClickListener implements DistrictItemListener {
    private final LocDistinctActivity activity;

    DistrictClickListener(LocDistinctActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, MyHospitalActivity.class);
        // The district's id is sent as "city_code", so the hospital screen queries by district
        // while its title still shows the city name.
        intent.putExtra("city_code", ((District) activity.districts.get(position)).getId());
        intent.putExtra("city_name", activity.cityName);
        activity.startActivityForResult(intent, 100);
    }
}
