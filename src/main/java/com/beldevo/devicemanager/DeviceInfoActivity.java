package com.beldevo.devicemanager;

import com.beldevo.network.BaseActivity;

/**
 * Stand-in for the first commit's DeviceInfoActivity (outside-build/), which is not yet in the
 * build: it holds the members the files in the build use. The real screen replaces this file when
 * it comes into the build.
 */
public class DeviceInfoActivity extends BaseActivity {
    public static boolean cloudUpgradeFlag = false;
}
