/*
 * Empty fragment that inherits BaseFragment and adds nothing of its own.
 */
package com.talverio.frontiermedic.module.ecg;

import com.talverio.frontiermedic.base.BaseFragment;

public class ECGUploadFragment extends BaseFragment {
}
