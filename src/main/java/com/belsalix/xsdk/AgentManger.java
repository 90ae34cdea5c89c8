package com.belsalix.xsdk;

import android.app.Activity;

import com.belsalix.xsdk.oppo.AdsAdapter;

/**
 * Holds the plugins the game uses; here the one ads plugin, OPPO's AdsAdapter.
 */
public class AgentManger {
    private static AgentManger mInstance = null;

    private InterfaceAds mAdsPlugin = null;

    public static AgentManger getInstance() {
        if (mInstance == null) {
            mInstance = new AgentManger();
        }
        return mInstance;
    }

    /**
     * Creates the ads plugin for the activity; PluginWrapper.init must have run first.
     */
    public void init(Activity activity) {
        mAdsPlugin = new AdsAdapter(activity);
    }

    public InterfaceAds getAdsPlugin() {
        return mAdsPlugin;
    }
}
