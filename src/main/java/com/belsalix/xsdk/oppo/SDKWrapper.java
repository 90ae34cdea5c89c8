/*
 * Answers the ads plugin's name and version queries from one lazily created instance that is
 * shared by every caller.
 */
package com.belsalix.xsdk.oppo;

import com.yd.klkgmnq.net.nearme.gamecenter.BuildConfig;

/**
 * Names and versions the OPPO ads plugin reports.
 */
public class SDKWrapper {
    private static SDKWrapper mInstance = null;

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public String getSDKVersion() {
        return "stub-1.0";
    }

    public String getPluginVersion() {
        // The plugin version is the app's build version name, which AppTest expects to be 2.0.
        return BuildConfig.VERSION_NAME;
    }

    public String getPluginName() {
        return "OPPO";
    }
}
