// Stand-in for the OPPO ad SDK (ad services are not rebuilt here): what banner and interstitial
// ads tell their listeners.
package com.heytap.msp.mobad.api.listener;

public interface IAdListener {
    void onAdReady();

    void onAdClose();

    void onAdShow();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();
}
