/*
 * Runs the app under Robolectric: setup creates the application and MainActivity as the manifest
 * declares them, and then each test calls the game-facing AdsPlugin methods or the ads plugin
 * directly. Results are posted to the main looper, so they show up only after the test idles it.
 * The checks read results back from the log and the view tree: the ads adapter logs each result
 * code under its tag, every script that reaches the engine is logged under ConchJNI, and banners
 * are the children of the content view.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.InterfaceVoice;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.VoiceWrapper;
import com.belsalix.xsdk.oppo.AdsAdapter;
import com.belsalix.xsdk.oppo.OppoApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import k7.xsdk.android.AdsActivity;
import k7.xsdk.android.AdsPlugin;
import k7.xsdk.android.AdsPluginBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, each from its start: Android creates OppoApplication and MainActivity from the
 * manifest, and the game's script calls AdsPlugin.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The toast MainActivity.showT shows when a rewarded video ends without a reward.
     */
    private static final String NO_REWARD = "Video not finished: no reward";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup drives the activity through creation and start to a resumed, visible state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling first lets start-up work posted to the main looper finish, and clearing the log
        // afterwards keeps its codes and scripts out of each test's checks.
        idle();
        ShadowLog.clear();
    }

    private static void idle() {
        // Runs every task waiting on the main looper, which is where runOnGLThread posts results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject ad(String adUnitId) throws Exception {
        return new JSONObject().put("adUnitId", adUnitId);
    }

    /** The result codes the ads adapter reported, in order. */
    private static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OPPO.AdsAdapter")) {
            // Each result is logged as "adsResult: " followed by the code, so the second word
            // split on spaces is the code; for "adsResult: 13 x" that gives 13.
            if (item.msg.startsWith("adsResult: ")) {
                codes.add(Integer.valueOf(item.msg.split(" ")[1]));
            }
        }
        return codes;
    }

    /** The scripts that reached the engine. */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private List<View> banners() {
        // Banners are added straight into the content view, so its children are the banners.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.add(content.getChildAt(i));
        }
        return views;
    }

    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    private static Hashtable<String, String> conf(String... keysAndValues) {
        Hashtable<String, String> conf = new Hashtable<>();
        // The arguments alternate key and value; an odd count would throw at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            conf.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return conf;
    }

    @Test
    public void appStartReadsDeveloperInfoInitsTheSdkAndCreatesTheAdsPlugin() {
        assertTrue(activity.getApplication() instanceof OppoApplication);
        assertTrue(OppoApplication.getInitResult());
        assertSame(activity, MainActivity.getInstance());
        assertTrue(AgentManger.getInstance().getAdsPlugin() instanceof AdsAdapter);
        // The assets' DeveloperInfo.xml holds exactly one Param.
        assertEquals("{OPPOAdsAppID=30000001}", PluginWrapper.getDeveloperInfo().toString());
    }

    // Also covers the stored view's early return
    @Test
    public void bannerShowsAtTheBottomAndTellsTheScriptItLoaded() throws Exception {
        // A preload adds the banner at the bottom, 200 high, reports 10, 13, 10 and tells the
        // script onLoad.
        AdsPlugin.preloadBannerAd(ad("banner-1"));
        idle();
        View banner = banners().get(0);
        assertEquals(Gravity.BOTTOM, gravity(banner));
        assertEquals(200, banner.getLayoutParams().height);
        assertEquals(Arrays.asList(10, 13, 10), codes());
        assertEquals(Collections.singletonList(
                "platformClass.BannerAd.on({eventName:'onLoad', res:'{\"onLoaded\":\"true\"}'})"), scripts());

        // Showing the same unit again reuses the stored view: no new banner appears, and only one
        // more 10 is reported.
        AdsPlugin.showBannerAd(ad("banner-1"));
        idle();
        assertEquals(1, banners().size());
        assertEquals(Arrays.asList(10, 13, 10, 10), codes());
    }

    @Test
    public void hiddenBannerIsGoneUntilTheNextShow() throws Exception {
        // A show with no preload also loads the banner, so one script reaches the engine.
        AdsPlugin.showBannerAd(ad("banner-1"));
        idle();
        assertEquals(1, scripts().size());
        // Hiding sets the banner GONE instead of removing it, and the next show makes it visible
        // again.
        AdsPlugin.hideBannerAd(null);
        idle();
        assertEquals(View.GONE, banners().get(0).getVisibility());
        AdsPlugin.showBannerAd(ad("banner-1"));
        idle();
        assertEquals(View.VISIBLE, banners().get(0).getVisibility());
    }

    @Test
    public void destroyedAdsReportNothingMore() throws Exception {
        AdsPlugin.showBannerAd(ad("banner-1"));
        // runOneTask runs only the first posted task, so the banner is destroyed before its later
        // results are delivered and only the 10 is reported.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AdsActivity.getInstance().destoryBannerAd();
        idle();
        assertEquals(Collections.singletonList(10), codes());

        AdsPlugin.showRewardedVideoAd(ad("video-1"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Destroying the activity likewise drops the video's later results and sends no script.
        controller.pause().stop().destroy();
        idle();
        assertEquals(Collections.singletonList(10), codes());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void interstitialLoadsThenShows() throws Exception {
        AdsPlugin.showInterstitialAd(ad("inter-1"));
        idle();
        // showFullVideoAd reports the same single 20 that an interstitial does.
        AdsPlugin.showFullVideoAd(ad("inter-2"));
        idle();
        assertEquals(Arrays.asList(20, 20), codes());
    }

    @Test
    public void rewardedVideoPlaysThroughAndTheScriptHearsItEnded() throws Exception {
        AdsPlugin.showRewardedVideoAd(ad("video-1"));
        idle();
        // A complete rewarded video reports 30, 30, 4, 35, tells the script it ended and shows no
        // toast.
        assertEquals(Arrays.asList(30, 30, 4, 35), codes());
        assertEquals(Collections.singletonList(
                "platformClass.RewardedVideoAd.on({eventName:'onClose', res:'{\"isEnded\":\"true\"}'})"), scripts());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fullScreenVideoTypeIsNotHandledByTheAdapter() throws Exception {
        // createFullVideoAd gives no result code and no view.
        AdsPlugin.createFullVideoAd(ad("full-1"));
        idle();
        assertTrue(codes().isEmpty());
        assertTrue(banners().isEmpty());
    }

    @Test
    public void loginShowsTheSignInAnswer() {
        AdsPlugin.login(new JSONObject());
        // The toast appears without idling, so the sign-in answer arrives synchronously through
        // MainActivity.Login.
        assertEquals("signed in: player of com.yd.klkgmnq.net.nearme.gamecenter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreGamesAsksTheGameCentreForItsPage() {
        AdsPlugin.jumpLeisureSubject();
        // jumpLeisureSubject reaches the game centre, which logs exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("GameCenter").size());
    }

    @Test
    public void callWithoutAdUnitIdRequestsNoAd() throws Exception {
        // Without an adUnitId no ad is requested: there are no codes and no banner.
        AdsPlugin.createRewardedVideoAd(new JSONObject());
        AdsPlugin.createInterstitialAd(new JSONObject());
        AdsPlugin.showBannerAd(new JSONObject());
        idle();
        assertTrue(codes().isEmpty());
        assertTrue(banners().isEmpty());
    }

    @Test
    public void pluginQueriesAnswerFromSdkWrapper() {
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        ads.setDebugMode(true);
        assertEquals("OPPO", ads.getPluginName());
        assertEquals("2.0", ads.getPluginVersion());
        assertEquals("stub-1.0", ads.getSDKVersion());
        // isSupportFunction is true for showRewardVideoAd and false for adsResult and
        // showFullVideoAd.
        assertTrue(ads.isSupportFunction("showRewardVideoAd"));
        assertFalse(ads.isSupportFunction("adsResult"));
        assertFalse(ads.isSupportFunction("showFullVideoAd"));
    }

    // Also covers the callback's sender rules: only the ads plugin reaches the script, 32 acts
    // from anyone
    @Test
    public void voiceResultReachesTheCallbackOnTheGlRunner() {
        InterfaceVoice voice = new InterfaceVoice() {
        };
        // Voice results are posted, so nothing shows before idling; then 13 from a voice plugin
        // has no visible effect, while 32 shows the no-reward toast whoever sends it, and neither
        // reaches the script.
        VoiceWrapper.onActionResult(voice, 13, "");
        VoiceWrapper.onActionResult(voice, 32, "");
        assertNull(ShadowToast.getLatestToast());
        idle();
        assertEquals(NO_REWARD, ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().isEmpty());

        final List<Object> got = new ArrayList<>();
        // After the callback is replaced, results go to the lambda instead;
        // ACTION_RET_PLAY_SUCCESS arrives as code 8.
        PluginWrapper.setCallback((from, code, msg) -> got.addAll(Arrays.asList(from, code, msg)));
        VoiceWrapper.onActionResult(voice, VoiceWrapper.ACTION_RET_PLAY_SUCCESS, "played");
        idle();
        assertEquals(Arrays.asList(voice, 8, "played"), got);
    }

    @Test
    public void adFailuresReportTheirCodesAndAFailedVideoToasts() throws Exception {
        AdsPlugin.showBannerAd(ad(""));
        AdsPlugin.showInterstitialAd(ad(""));
        AdsPlugin.showRewardedVideoAd(ad(""));
        idle();
        // These three requests fail: the banner reports 10 then 12, the interstitial 22 and the
        // rewarded video 32, and the failed video shows the no-reward toast.
        assertEquals(Arrays.asList(10, 12, 22, 32), codes());
        assertEquals(NO_REWARD, ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().isEmpty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerPositionAndSizeSetGravityAndLayout() {
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        ads.preloadAds(2, conf("BannerAdCode", "a", "Position", "0"));
        ads.preloadAds(2, conf("BannerAdCode", "b", "Position", "2", "BannerAdsWidth", "300", "BannerAdsHeight", "90"));
        ads.preloadAds(2, conf("BannerAdCode", "c", "Position", "5"));
        ads.preloadAds(2, conf("BannerAdCode", "d"));
        idle();
        List<View> views = banners();
        // Position 0 centres the banner, 2 puts it at the top, 5 leaves gravity at -1, and no
        // Position puts it at the bottom; without a size a banner is full width and wraps its
        // height.
        assertEquals(Gravity.CENTER, gravity(views.get(0)));
        assertEquals(Gravity.TOP, gravity(views.get(1)));
        assertEquals(-1, gravity(views.get(2)));
        assertEquals(Gravity.BOTTOM, gravity(views.get(3)));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, views.get(0).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, views.get(0).getLayoutParams().height);
        assertEquals(300, views.get(1).getLayoutParams().width);
        assertEquals(90, views.get(1).getLayoutParams().height);
    }

    @Test
    public void showOrPreloadBeforeInitIsRetriedOnceInitSucceeds() throws Exception {
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        // Reflection sets the adapter back to not initialised, to exercise the path that waits for
        // init.
        Field inited = AdsAdapter.class.getDeclaredField("mInited");
        inited.setAccessible(true);
        inited.setBoolean(ads, false);
        ads.showAds(3, conf("InteractionAdCode", "inter-1"));
        idle();
        // A 0 comes first, then the interstitial's 20 once the waiting show runs.
        assertEquals(Arrays.asList(0, 20), codes());

        ShadowLog.clear();
        inited.setBoolean(ads, false);
        ads.preloadAds(2, conf("BannerAdCode", "banner-1"));
        // No banner exists before idling, because the preload waits for init to succeed.
        assertTrue(banners().isEmpty());
        idle();
        assertEquals(Arrays.asList(0, 10, 13, 10), codes());
    }

    @Test
    public void emitEscapesBackslashesAndQuotesOfTheResult() throws Exception {
        // JSON already writes the backslash as two, and emit doubles each of those again and puts
        // a backslash before the single quote, so it's with a backslash reaches the script as
        // it\'s with four backslashes inside the single-quoted string.
        AdsPluginBack.emit("BannerAd", "onLoad", new JSONObject().put("k", "it's \\"));
        assertEquals("platformClass.BannerAd.on({eventName:'onLoad', res:'{\"k\":\"it\\'s \\\\\\\\\"}'})",
                scripts().get(0));
    }
}
