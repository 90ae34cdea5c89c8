// Stand-in for the OPPO ad SDK (ad services are not rebuilt here): a loaded video plays through
// start, reward and complete when shown.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd extends Ad<IRewardVideoAdListener> {
    public RewardVideoAd(Context context, String adId, IRewardVideoAdListener listener) {
        super(adId);
        mListener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        load();
    }

    public boolean isReady() {
        return mReady;
    }

    public void showAd() {
        if (mListener == null) {
            return;
        }
        if (!mReady) {
            mListener.onVideoPlayError("video not loaded");
            return;
        }
        mReady = false;
        mListener.onVideoPlayStart();
        mListener.onReward();
        mListener.onVideoPlayComplete();
    }

    @Override
    protected void onLoaded() {
        mListener.onAdSuccess();
    }

    @Override
    protected void onLoadFailed(int code, String msg) {
        mListener.onAdFailed(code, msg);
    }
}
