// Stand-in for the OPPO ad SDK (ad services are not rebuilt here): init answers success for a
// non-empty app id and failure otherwise; exit drops the app id.
package com.heytap.msp.mobad.api;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager sInstance = new MobAdManager();

    private String mAppId;

    public static MobAdManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onFailed("empty app id");
            return;
        }
        mAppId = appId;
        listener.onSuccess();
    }

    public void exit(Context context) {
        mAppId = null;
    }
}
