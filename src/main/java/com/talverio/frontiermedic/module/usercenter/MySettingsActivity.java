package com.talverio.frontiermedic.module.usercenter;

import android.app.Activity;

/**
 * 设置管理
 */
public class MySettingsActivity extends Activity {

}
