// Stand-in for the OPPO ad SDK (ad services are not rebuilt here): what every ad shares. Loading
// answers later on the main looper, as a real SDK does; an empty ad-unit id fails. A destroyed ad
// tells nothing more.
package com.heytap.msp.mobad.api.ad;

import android.os.Handler;
import android.os.Looper;

abstract class Ad<L> {
    static final int ERROR_NO_AD_UNIT = 1;

    protected final String mAdId;
    protected L mListener;
    protected boolean mReady;

    Ad(String adId) {
        this.mAdId = adId;
    }

    protected void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mAdId == null || mAdId.isEmpty()) {
                    onLoadFailed(ERROR_NO_AD_UNIT, "empty ad unit id");
                } else {
                    mReady = true;
                    onLoaded();
                }
            }
        });
    }

    public void destroyAd() {
        mListener = null;
        mReady = false;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(int code, String msg);
}
