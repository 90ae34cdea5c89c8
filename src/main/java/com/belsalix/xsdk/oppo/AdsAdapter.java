/*
 * Shows banner, interstitial and rewarded video ads through the MobAdManager SDK and reports each
 * ad event as an integer code through AdsWrapper. The constructor fetches the developer info and
 * schedules initSDK on the main thread. preloadAds and showAds also run there; while mInited is
 * false, they call initSDK and call themselves again once its listener reports success. Banner
 * views are attached to the activity content and kept in viewTable under their ad code, so later
 * requests only make them visible again and the hide methods set them GONE. A PluginListener,
 * registered once during init, frees the ads when the activity is destroyed.
 */
package com.belsalix.xsdk.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

public class AdsAdapter implements InterfaceAds {

    private final static String LOG_TAG = "OPPO.AdsAdapter";

    /**
     * Passed to InitParams only on the adapter's own MobAdManager init path, so a change after
     * that init has run has no effect.
     */
    private boolean mDebugMode = false;
    private Activity mActivity = null;

    /**
     * Set by each constructor call to the newest adapter. adsResult reports every event as coming
     * from it, and configDeveloperInfo and the retry paths pass it to initSDK.
     */
    private static AdsAdapter mInstance = null;

    /**
     * Taken from the OPPOAdsAppID entry of the developer info, only when initSDK runs its own
     * init.
     */
    private String mAppId;

    /**
     * Kept by configDeveloperInfo so that preloadAds and showAds can rerun initSDK with the same
     * info.
     */
    private Hashtable<String, String> mCurDevInfo;

    /**
     * Banner views keyed by their BannerAdCode. A key being present is what makes a later banner
     * request reuse the view instead of building a new BannerAd; entries are only ever added.
     */
    private Hashtable<String, View> viewTable = new Hashtable<String, View>();

    /**
     * Latest ad of each kind; each new request replaces the reference. destroyAds releases the
     * banner and interstitial held here, and the onDestroy handler releases the rewarded video.
     */
    private BannerAd mBannerAd;
    private InterstitialAd mInterstitialAd;
    private RewardVideoAd mRewardVideoAd;

    /**
     * Banner placement taken from the Position setting: 0 center, 1 bottom (also used when
     * Position is unset), 2 top.
     */
    private int mPosition;

    /**
     * Set true by initSDK: at once when the application-level init succeeded, else by the
     * MobAdManager init success callback.
     */
    private boolean mInited;

    /**
     * Guards setPluginListener so the lifecycle listener is added to PluginWrapper at most once
     * per adapter.
     */
    private boolean mPluginListenerSet;

    /**
     * The context must be an Activity: it is cast directly, and later banner views are added to
     * its content.
     */
    public AdsAdapter(Context context) {
        this.mActivity = (Activity) context;
        mInstance = this;

        // Init starts at once, since configDeveloperInfo schedules initSDK on the main thread.
        this.configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    /**
     * cpInfo must not be null, as its toString is logged first. The init itself runs later on the
     * main thread; success reports code 0 and failure code 1.
     */
    @Override
    public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        logD("configDeveloperInfo invoked " + cpInfo.toString());
        this.mCurDevInfo = cpInfo;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!initSDK(AdsAdapter.this.mActivity, cpInfo, mInstance, new ILoginCallback() {
                    @Override
                    public void onSuccessed(int resultCode, String msg) {
                        adsResult(0, msg);
                    }

                    @Override
                    public void onFailed(int resultCode, String msg) {
                        adsResult(1, "initSDK failed! " + msg);
                    }
                })) {
                    adsResult(1, "initSDK return false");
                }
            }
        });
    }

    /**
     * Only type 2 (banner) is acted on; once initialised, any other type does nothing.
     */
    @Override
    public void preloadAds(final int type, final Hashtable<String, String> adConf) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Before init completes, the request waits: initSDK is started with the stored
                // developer info and, on success, preloadAds is called again with the same
                // arguments, which posts a fresh run to the main thread. On failure, code 1 is
                // reported and the request is dropped.
                if (!mInited) {
                    initSDK(mActivity, mCurDevInfo, mInstance, new ILoginCallback() {
                        @Override
                        public void onSuccessed(int resultCode, String msg) {
                            adsResult(0, msg);
                            preloadAds(type, adConf);
                        }

                        @Override
                        public void onFailed(int resultCode, String msg) {
                            adsResult(1, "initSDK failed! " + msg);
                        }
                    });
                    return;
                }

                if (type == 2) {
                    // banner ads
                    final String bannerAdID = adConf.get("BannerAdCode");

                    // A banner already built for this ad code is reused: it is made visible, code
                    // 10 is reported and no new load starts.
                    if (viewTable.get(bannerAdID) != null && viewTable.get(bannerAdID) instanceof View) {
                        viewTable.get(bannerAdID).setVisibility(View.VISIBLE);
                        adsResult(10, "");
                        return;
                    }

                    // An absent or empty Position means bottom. Any other text must parse as an
                    // int, or Integer.valueOf throws NumberFormatException.
                    if (adConf.get("Position") == null || adConf.get("Position").isEmpty()) {
                        mPosition = 1;
                    } else {
                        mPosition = Integer.valueOf(adConf.get("Position"));
                    }

                    int bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (adConf.get("BannerAdsWidth") == null || adConf.get("BannerAdsWidth").isEmpty()) {
                        bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        // The configured width is in pixels. With no width set, the banner fills the
                        // parent.
                        bannerWidth = Integer.parseInt(adConf.get("BannerAdsWidth"));
                    }

                    int bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (adConf.get("BannerAdsHeight") == null || adConf.get("BannerAdsHeight").isEmpty()) {
                        bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        // The height is in pixels too. With no height set, it wraps content.
                        bannerHeight = Integer.parseInt(adConf.get("BannerAdsHeight"));
                    }


                    // Builds a banner for this ad code; mBannerAd keeps only the latest one for
                    // destroyAds.
                    mBannerAd = new BannerAd(mActivity, bannerAdID);
                    // Banner codes: 3 closed, 10 shown, 11 clicked, 12 failed, 13 loaded. Both onAdFailed
                    // overloads map to 12.
                    mBannerAd.setAdListener(new IBannerAdListener() {

                        @Override
                        public void onAdReady() {
                            adsResult(13, "");
                        }

						@Override
						public void onAdClose() {
							adsResult(3, "");
						}

						@Override
						public void onAdShow() {
							adsResult(10, "");
						}

						@Override
						public void onAdFailed(String msg) {
							adsResult(12, msg);
						}

						@Override
						public void onAdFailed(int code, String msg) {
							adsResult(12, msg);
						}

						@Override
						public void onAdClick() {
							adsResult(11, "");
						}
                    });

                    // The view is attached before loadAd is called. If getAdView returns null,
                    // nothing is stored in viewTable, so the next request for this code builds a
                    // fresh BannerAd.
                    View bannerView = mBannerAd.getAdView();
                    if (bannerView != null) {
                        // Example: width "720", no height and Position "2" give a 720 px by
                        // WRAP_CONTENT view pinned to the top. A Position outside 0 to 2 leaves
                        // gravity unset, so FrameLayout uses its default of top and start.
                        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);

                        if (mPosition == 0) {
                            bannerParams.gravity = Gravity.CENTER;
                        } else if (mPosition == 1) {
                            bannerParams.gravity = Gravity.BOTTOM;
                        } else if (mPosition == 2) {
                            bannerParams.gravity = Gravity.TOP;
                        }

                        // Stored under the ad code before being added to the activity, so the hide
                        // methods can find it and two requests with the same code share one view.
                        viewTable.put(bannerAdID, bannerView);
                        mActivity.addContentView(bannerView, bannerParams);
                        // Code 10 is reported here on attach, before the ad has loaded, and again
                        // later by onAdShow.
                        adsResult(10, "");
                    }

                    mBannerAd.loadAd();
                }
            }
        });
    }

    /**
     * Hides by ad code, not by type. The view stays attached and is only set GONE, so a later
     * banner request with the same code makes it visible again; unknown codes and views with no
     * parent are ignored.
     */
    @Override
    public void hideAds(final String adID) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View view = viewTable.get(adID);
                if (view != null) {
                    if (view.getParent() != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Handles type 2 banner the same way as preloadAds, type 3 interstitial and type 7 rewarded
     * video; any other type does nothing once initialised. Before init completes, it waits for
     * initSDK and calls itself again on success, as preloadAds does.
     */
    @Override
    public void showAds(final int type, final Hashtable<String, String> adConf) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!mInited) {
                    initSDK(mActivity, mCurDevInfo, mInstance, new ILoginCallback() {
                        @Override
                        public void onSuccessed(int resultCode, String msg) {
                            adsResult(0, msg);
                            showAds(type, adConf);
                        }

                        @Override
                        public void onFailed(int resultCode, String msg) {
                            adsResult(1, "initSDK failed! " + msg);
                        }
                    });
                    return;
                }

                // Same banner flow as in preloadAds.
                if (type == 2) {
                    // banner ads
                    final String bannerAdID = adConf.get("BannerAdCode");

                    if (viewTable.get(bannerAdID) != null && viewTable.get(bannerAdID) instanceof View) {
                        viewTable.get(bannerAdID).setVisibility(View.VISIBLE);
                        adsResult(10, "");
                        return;
                    }

                    if (adConf.get("Position") == null || adConf.get("Position").isEmpty()) {
                        mPosition = 1;
                    } else {
                        mPosition = Integer.valueOf(adConf.get("Position"));
                    }

                    int bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (adConf.get("BannerAdsWidth") == null || adConf.get("BannerAdsWidth").isEmpty()) {
                        bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        bannerWidth = Integer.parseInt(adConf.get("BannerAdsWidth"));
                    }

                    int bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (adConf.get("BannerAdsHeight") == null || adConf.get("BannerAdsHeight").isEmpty()) {
                        bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        bannerHeight = Integer.parseInt(adConf.get("BannerAdsHeight"));
                    }

                    mBannerAd = new BannerAd(mActivity, bannerAdID);
                    mBannerAd.setAdListener(new IBannerAdListener() {

                        @Override
                        public void onAdReady() {
                            adsResult(13, "");
                        }

						@Override
						public void onAdClose() {
							adsResult(3, "");
						}

						@Override
						public void onAdShow() {
							adsResult(10, "");
						}

						@Override
						public void onAdFailed(String msg) {
							adsResult(12, msg);
						}

						@Override
						public void onAdFailed(int code, String msg) {
							adsResult(12, msg);
						}

						@Override
						public void onAdClick() {
							adsResult(11, "");
						}
                    });

                    View bannerView = mBannerAd.getAdView();
                    if (bannerView != null) {
                        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);

                        if (mPosition == 0) {
                            bannerParams.gravity = Gravity.CENTER;
                        } else if (mPosition == 1) {
                            bannerParams.gravity = Gravity.BOTTOM;
                        } else if (mPosition == 2) {
                            bannerParams.gravity = Gravity.TOP;
                        }

                        viewTable.put(bannerAdID, bannerView);
                        mActivity.addContentView(bannerView, bannerParams);
                        adsResult(10, "");
                    }

                    mBannerAd.loadAd();
                }

                // Interstitial codes: 20 shown, 21 clicked, 22 failed. The show is triggered from
                // onAdReady, so this branch only starts a load and the ad appears when loading
                // finishes; closing reports nothing.
                if (type == 3) {
                    final String interactionAdID = adConf.get("InteractionAdCode");
                    // Each request creates a new InterstitialAd and replaces mInterstitialAd.
                    mInterstitialAd = new InterstitialAd(mActivity, interactionAdID);
                    mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                        @Override
                        public void onAdReady() {
                            mInterstitialAd.showAd();
                        }

                        @Override
                        public void onAdClose() {
                        }

                        @Override
                        public void onAdShow() {
                         adsResult(20, "");
                        }

                        @Override
                        public void onAdFailed(String msg) {
                         adsResult(22, msg);
                        }

                        @Override
                        public void onAdFailed(int code, String msg) {
                         adsResult(22, msg);
                        }

                        @Override
                        public void onAdClick() {
                         adsResult(21, "");
                        }

                    });

                    mInterstitialAd.loadAd();
                }

                // Rewarded video codes: 30 loaded or playback started, 31 clicked, 32 load failed
                // or video closed, 33 play error, 35 play complete, and 4 when the reward is
                // granted.
                if (type == 7) {
                    String rewardVideoAdCode                     = adConf.get("RewardVideoAdCode");
                    mRewardVideoAd = new RewardVideoAd(mActivity, rewardVideoAdCode, new IRewardVideoAdListener() {
                        @Override
                        public void onAdSuccess() {
                            // A successful load shows the ad right away through showRewardVideoAd,
                            // which posts showAd to the main thread.
                            showRewardVideoAd();
                            adsResult(30, "");
                        }

                        @Override
                        public void onAdFailed(String reason) {
                         adsResult(32, "");
                        }

                        @Override
                        public void onAdFailed(int ret, String reason) {
                         adsResult(32, "");
                        }

                        @Override
                        public void onAdClick(long duration) {
                         adsResult(31, "");
                        }

                        @Override
                        public void onVideoPlayStart() {
                         adsResult(30, "");
                        }

                        @Override
                        public void onVideoPlayComplete() {
                         adsResult(35, "");
                        }

                        @Override
                        public void onVideoPlayError(String reason) {
                         adsResult(33, reason);
                        }

                        @Override
                        public void onVideoPlayClose(long duration) {
                         adsResult(32, "");
                        }

                        @Override
                        public void onLandingPageOpen() {
                        }

                        @Override
                        public void onLandingPageClose() {
                        }

                        @Override
                        public void onReward(Object... args) {
                         adsResult(4, "");
                        }
                    });

                    // A fetch timeout of 3000 is the only load parameter set.
                    RewardVideoAdParams videoAdParams = new RewardVideoAdParams.Builder()
                            .setFetchTimeout(3000)
                            .build();
                    mRewardVideoAd.loadAd(videoAdParams);

                    // If the ad is already ready just after loadAd, it is shown here. Otherwise
                    // the show waits for onAdSuccess.
                    if(mRewardVideoAd.isReady()) {
                        showRewardVideoAd();
                    }
                }
            }
        });
    }

    /**
     * Sets every banner in viewTable that still has a parent to GONE. As with hideAds(String), the
     * views stay attached for reuse.
     */
    @Override
    public void hideAds() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (viewTable.isEmpty()) {
                    return;
                }

                Iterator<String> iterator = viewTable.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    View view = viewTable.get(key);
                    if (view != null) {
                        if (view.getParent() != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from showAds after mRewardVideoAd has been assigned. The show itself is posted to the
     * main thread.
     */
    public void showRewardVideoAd() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRewardVideoAd.showAd();
            }
        });
    }

    /**
     * Returns true on every path. The outcome reaches callers only through listener, which on the
     * adapter's own init path is called later from the SDK callback.
     */
    public boolean initSDK(Activity act, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener) {
        logD("start init SDK ");

        // Once initialised, returns at once without calling listener, so a caller waiting on
        // listener gets no callback in this case.
        if (this.mInited) {
            return true;
        }

        // Replaces the activity used by later ad requests and by destroyAds.
        this.mActivity = act;

        // If the application-level init succeeded, no init call is made here: the adapter counts
        // as initialised and listener hears success at once.
        if (!OppoApplication.getInitResult()) {
            InitParams initParams = new InitParams.Builder()
                    .setDebug(mDebugMode)
                    .build();
            // cpInfo must be non-null here, since the app ID is read from it.
            this.mAppId = cpInfo.get("OPPOAdsAppID");
            // mInited is set only in onSuccess. A failure leaves it false, so the next preloadAds
            // or showAds tries init again.
            MobAdManager.getInstance().init(this.mActivity, this.mAppId, initParams, new IInitListener() {
                @Override
                public void onSuccess() {
                    mInited = true;
                    listener.onSuccessed(0, "");
                }

                @Override
                public void onFailed(String msg) {
                    listener.onFailed(1, msg);
                }
            });
        } else {
            this.mInited = true;
            listener.onSuccessed(0, "");
        }

        // The PluginListener is registered by the first call that gets past the mInited check.
        this.setPluginListener();

        logD("init SDK finish");
        return true;
    }

    /**
     * Registers lifecycle handling with PluginWrapper. Only onDestroy acts: it releases the
     * rewarded video, then calls destroyAds for the rest.
     */
    private void setPluginListener() {
        if (mPluginListenerSet) {
            return;
        }
        mPluginListenerSet = true;
        logD("setPluginListener");
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onDestroy() {
                if (mRewardVideoAd != null) {
                    mRewardVideoAd.destroyAd();
                }
                destroyAds();
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onStop() {

            }
        });
    }

    /**
     * Calls MobAdManager exit first, then destroys and clears the banner and interstitial. The
     * rewarded video is released separately by the onDestroy handler.
     */
    @Override
    public void destroyAds() {
        MobAdManager.getInstance().exit(mActivity);
        if (mBannerAd != null) {
            mBannerAd.destroyAd();
            mBannerAd = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroyAd();
            mInterstitialAd = null;
        }
    }

    /**
     * Takes effect only for an adapter-run init that has not happened yet.
     */
    @Override
    public void setDebugMode(boolean debug) {
        this.mDebugMode = debug;
    }

    /**
     * The version and name getters delegate to SDKWrapper.
     */
    @Override
    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return SDKWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    /**
     * Logs the code and msg, then passes the code to AdsWrapper.onAdsResult with mInstance as the
     * source adapter and an empty message.
     */
    private void adsResult(int code, String msg) {
        logD("adsResult: " + code + " msg : " + msg);
        AdsWrapper.onAdsResult(mInstance, code, "");
    }

    /**
     * Matches by name only, against every public method of AdsAdapter, including those inherited
     * from Object. So "showAds" returns true, and so does "wait".
     */
    @Override
    public boolean isSupportFunction(String funcName) {
        Method[] methods = AdsAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }
}
