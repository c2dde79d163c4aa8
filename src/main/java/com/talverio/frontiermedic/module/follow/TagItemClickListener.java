/*
 * Flips the used flag of a tapped tag in PatientsDetailsActivity's shared tag list and redraws the
 * cloud through the activity's tagAdapter.
 */
package com.talverio.frontiermedic.module.follow;

import com.talverio.frontiermedic.entities.follow.PatientsDetailsData;
import com.zenveno.tagcloud.library.TagCloudLayout;

/** Tapping a tag in the cloud uses it or stops using it. */
class TagItemClickListener implements TagCloudLayout.TagItemClickListener {
    private final PatientsDetailsActivity activity;

    TagItemClickListener(PatientsDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void itemClick(int position) {
        PatientsDetailsData.Patient.Tag tag = (PatientsDetailsData.Patient.Tag) activity.tags.get(position);
        // 1 becomes 0, and every other value, 0 included, becomes 1.
        tag.setUsed(tag.getUsed() == 1 ? 0 : 1);
        activity.tagAdapter.notifyDataSetChanged();
    }
}
