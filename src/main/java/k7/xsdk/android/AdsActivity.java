/*
 * Drives one ad plugin taken from AgentManger and reports its results back to the game. Each ad
 * method builds a Hashtable of string settings and passes it, with an integer ad type, to
 * preloadAds or showAds. initAdsSetting registers the one callback that turns plugin results into
 * JavaScript events through AdsPluginBack.emit, so it must run before those results can reach the
 * game. Banner and interstitial sizes are read from the default display of the MainActivity
 * instance, so that activity must already exist when these methods run.
 */
package k7.xsdk.android;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import demo.MainActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity {
    /**
     * Created lazily by the first getInstance call; every later call returns the same object.
     */
    public static AdsActivity _instance = null;

    public static AdsActivity getInstance(){
        if(_instance == null){
            _instance = new AdsActivity();
        }
        return _instance;
    }

    public void initAdsSetting() {

        // Only one listener is installed here, and every plugin result arrives through it; the
        // callback code selects the reaction.
        PluginWrapper.setCallback(new ActionCallback() {
            @Override
            public void onActionResult(Object from, int callbackcode, String msg) {
                // Code 32 is tested before the sender check, so showT runs whichever plugin
                // reported it.
                if ( callbackcode == 32) {
                    MainActivity.getInstance().showT();

                }

                // Events are forwarded only when the sender is the same object AgentManger returns
                // as the ads plugin; codes other than 35 and 13 are just logged.
                if (from == AgentManger.getInstance().getAdsPlugin()) {
                    Log.d("XSDK DEMO", "=====================>>" + msg);

                    Log.v("tag","当前回调为：" + callbackcode);
                    // Code 35 becomes platformClass.RewardedVideoAd.on with eventName onClose and
                    // res {"isEnded":"true"}; the value is the string "true", not a JSON boolean.
                    if (callbackcode == 35) {
                        Log.v("tag","激励视频广告播放完毕");
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("isEnded", "true");
                            AdsPluginBack.emit("RewardedVideoAd","onClose",obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (callbackcode == 13) {
                        Log.v("tag","Banner广告预加载成功");
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("onLoaded", "true");
                            AdsPluginBack.emit("BannerAd","onLoad",obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds the same table as showBannerAd, but hands it to preloadAds instead of showAds. The
     * width is the full display width in pixels, and height is passed through unchanged as a
     * string; for example, a 1080-pixel-wide display gives BannerAdsWidth "1080".
     */
    public void preloadBannerAd(String adId,String height){
        Log.v("tag","preloadBannerAdIng");
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("BannerAdCode",adId);
        hashtable.put("BannerAdsCount","1");
        hashtable.put("Position","1");
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point size   =   new   Point();
        display.getSize(size);
        hashtable.put("BannerAdsWidth",String.valueOf(size.x));
        hashtable.put("BannerAdsHeight",height);
        hashtable.put("BannerAdsIntervalTime","30");
        // Ad type 2 is the same type that showBannerAd passes to showAds.
        ads.preloadAds(2,hashtable);
    }

    public void showBannerAd(String adId,String height){
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("BannerAdCode",adId);
        hashtable.put("BannerAdsCount","1");
        hashtable.put("Position","1");
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point size   =   new   Point();
        display.getSize(size);
        hashtable.put("BannerAdsWidth",String.valueOf(size.x));
        hashtable.put("BannerAdsHeight",height);
        hashtable.put("BannerAdsIntervalTime","30");
        ads.showAds(2,hashtable);
    }
    /**
     * The interstitial is sized to half the display on each axis using integer division, so a
     * 1080×1920 display gives "540" and "960". Position is "0" here, while the banners use "1".
     * The request goes straight to showAds with type 3.
     */
    public void createInsertAd(String adId){
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("InteractionAdCode",adId);
        hashtable.put("InteractionAdsCount","1");
        hashtable.put("Position","0");
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point size   =   new   Point();
        display.getSize(size);
        hashtable.put("InteractionAdsWidth",String.valueOf(size.x/2));
        hashtable.put("InteractionAdsHeight",String.valueOf(size.y/2));
        hashtable.put("InteractionAdsIntervalTime","30");
        ads.showAds(3,hashtable);
    }

    /**
     * Reward name, amount, user id and orientation are fixed values; only the ad code comes from
     * the caller.
     */
    public void createRewardedVideo(String adId){
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("RewardVideoAdCode", adId);
        hashtable.put("RewardName", "Gold Coin");
        hashtable.put("RewardAmount", "1");
        hashtable.put("UserID", "12312");
        hashtable.put("Orientation", "1");
        ads.showAds(7,hashtable);
    }

    /**
     * Neither this method nor hideBannerAd passes an ad type or id; each forwards the plugin's
     * argument-free call.
     */
    public void destoryBannerAd(){
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        ads.destroyAds();
    }

    public void hideBannerAd(){
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        ads.hideAds();
    }

    /**
     * Sends only the ad code and orientation with type 8; no size entries are added.
     */
    public void createFullVideoAd(String adId){
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("FullScreenVideoAdCode", adId);
        hashtable.put("Orientation", "1");
        ads.showAds(8,hashtable);
    }
}
