package com.belsalix.xsdk;

/**
 * Hands an ads plugin's result over to the GL thread, where the callback set with
 * PluginWrapper.setCallback receives it.
 */
public class AdsWrapper {
    public static void onAdsResult(final InterfaceAds adapter, final int code, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PluginWrapper.onActionResult(adapter, code, msg);
            }
        });
    }
}
