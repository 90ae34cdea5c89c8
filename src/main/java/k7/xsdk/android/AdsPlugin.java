/*
 * Static entry points that take a JSON request, read its "adUnitId" and forward it to the
 * AdsActivity singleton, or call MainActivity for login and the more-games screen. If adUnitId is
 * missing, getString throws JSONException; it is caught and printed, so the ad call is skipped and
 * no error reaches the caller.
 */
package k7.xsdk.android;

import android.util.Log;

import demo.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsPlugin {

    public static void createRewardedVideoAd(JSONObject obj) {
        try {
            String adId = obj.getString("adUnitId");
            AdsActivity.getInstance().createRewardedVideo(adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void createFullVideoAd(JSONObject obj) {
        try {
            String adId = obj.getString("adUnitId");
            AdsActivity.getInstance().createFullVideoAd(adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void createInterstitialAd(JSONObject obj) {
        try {
            Log.v("tag","createInterstitialAd");
            String adId = obj.getString("adUnitId");
            AdsActivity.getInstance().createInsertAd(adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void preloadBannerAd(JSONObject obj) {
        try {
            String adId = obj.getString("adUnitId");
            // Banner height is fixed at "200" and becomes BannerAdsHeight; the request cannot
            // change it.
            String height = "200";
            Log.v("tag","preloadBannerAd");
            AdsActivity.getInstance().preloadBannerAd(adId,height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showBannerAd(JSONObject obj) {
        try {
            String adId = obj.getString("adUnitId");
            String height = "200";
            Log.v("tag","showBannerAd");
            AdsActivity.getInstance().showBannerAd(adId,height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON argument is ignored; hiding takes no ad id.
     */
    public static void hideBannerAd(JSONObject obj) {
        Log.v("tag","hideBannerAd");
        AdsActivity.getInstance().hideBannerAd();
    }



    /**
     * The show methods have no separate show step; each one logs and then runs a create method
     * with the same JSON.
     */
    public static void showInterstitialAd(JSONObject obj) {
        Log.v("tag","showInterstitialAd");
        createInterstitialAd(obj);
    }

    public static void showRewardedVideoAd(JSONObject obj) {
        Log.v("tag","showRewardedVideoAd");
        Log.v("tagggo",String.valueOf(obj.keys()));
        createRewardedVideoAd(obj);
    }

    public static void showFullVideoAd(JSONObject obj) {
        Log.v("tag","showFullVideoAd");
        createInterstitialAd(obj);
    }

    /**
     * This is the only entry point here that takes no JSON argument.
     */
    public static void jumpLeisureSubject(){
        MainActivity.getInstance().showMoreGame();
    }

    /**
     * The JSON argument is ignored; login is delegated entirely to MainActivity.
     */
    public static void login(JSONObject obj){
        Log.v("tag","login");
        MainActivity.getInstance().Login();
    }
}
