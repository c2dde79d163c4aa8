/*
 * Sets the screen's hospitalName and hospitalId from the tapped row, then returns the result at
 * once without a save request.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.adapter.HospitalItemListener;
import com.talverio.frontiermedic.entities.login.HospitalData;

/** A tapped hospital is the answer: its name and id go back to the caller. */
class HospitalItemClickListener implements HospitalItemListener {
    private final MyHospitalActivity activity;

    HospitalItemClickListener(MyHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        HospitalData.Hospital hospital = (HospitalData.Hospital) activity.hospitals.get(position);
        // The row's toString becomes the name sent back, and the id is sent as a string, e.g. 17
        // becomes "17".
        activity.hospitalName = hospital.toString();
        activity.hospitalId = String.valueOf(hospital.getId());
        activity.returnResult();
    }
}
