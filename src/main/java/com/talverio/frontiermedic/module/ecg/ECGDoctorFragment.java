/*
 * Declares an empty fragment subclass of BaseFragment with no members.
 */
package com.talverio.frontiermedic.module.ecg;

import com.talverio.frontiermedic.base.BaseFragment;

public class ECGDoctorFragment extends BaseFragment {
}
