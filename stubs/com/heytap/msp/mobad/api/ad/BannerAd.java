// Stand-in for the OPPO ad SDK (ad services are not rebuilt here): the banner's view is a solid
// placeholder; once loaded it is ready and shown.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IAdListener;

public class BannerAd extends Ad<IAdListener> {
    private View mView;

    public BannerAd(Activity activity, String adId) {
        super(adId);
        mView = new View(activity);
        mView.setBackgroundColor(Color.rgb(255, 152, 0));
        mView.setMinimumHeight(50);
    }

    public void setAdListener(IAdListener listener) {
        mListener = listener;
    }

    public View getAdView() {
        return mView;
    }

    public void loadAd() {
        load();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        mView = null;
    }

    @Override
    protected void onLoaded() {
        mListener.onAdReady();
        mListener.onAdShow();
    }

    @Override
    protected void onLoadFailed(int code, String msg) {
        mListener.onAdFailed(code, msg);
    }
}
