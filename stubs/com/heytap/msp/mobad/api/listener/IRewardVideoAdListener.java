// Stand-in for the OPPO ad SDK (ad services are not rebuilt here).
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String reason);

    void onAdFailed(int ret, String reason);

    void onAdClick(long duration);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String reason);

    void onVideoPlayClose(long duration);

    void onLandingPageOpen();

    void onLandingPageClose();

    void onReward(Object... args);
}
