// Stand-in for the OPPO ad SDK (ad services are not rebuilt here): an interstitial is shown once
// it has loaded.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IAdListener;

public class InterstitialAd extends Ad<IAdListener> {
    public InterstitialAd(Activity activity, String adId) {
        super(adId);
    }

    public void setAdListener(IAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        load();
    }

    public void showAd() {
        if (mListener == null) {
            return;
        }
        if (mReady) {
            mReady = false;
            mListener.onAdShow();
        } else {
            mListener.onAdFailed(ERROR_NO_AD_UNIT, "interstitial not loaded");
        }
    }

    @Override
    protected void onLoaded() {
        mListener.onAdReady();
    }

    @Override
    protected void onLoadFailed(int code, String msg) {
        mListener.onAdFailed(code, msg);
    }
}
