package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * What an ads plugin offers the game. Ad types: 2 banner, 3 interstitial, 7 rewarded video,
 * 8 full-screen video.
 */
public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void preloadAds(int type, Hashtable<String, String> adConf);

    void showAds(int type, Hashtable<String, String> adConf);

    void hideAds(String adID);

    void hideAds();

    void destroyAds();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();

    boolean isSupportFunction(String funcName);
}
