/*
 * Starts MainActivity under Robolectric, then runs a fixed sequence of AdsPlugin calls, each
 * through step, and prints what each call left behind. For each call, step clears the toast
 * record, runs the call and drains the main looper. It then prints the new log lines tagged
 * ConchJNI or GameCenter, the latest toast and every view under the activity's content frame. The
 * steps run in order and share only logsSeen.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import k7.xsdk.android.AdsPlugin;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example: Android starts the app from its manifest, then this plays the game's script
 * calling AdsPlugin through the engine, and prints what came back. Run by the README's start
 * command; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Count of ShadowLog entries already printed, so each step shows only the lines its own call
     * added.
     */
    private int logsSeen = 0;

    @Test
    public void run() throws Exception {
        // setup() moves the activity through create, start and resume before any call runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started: " + activity.getApplication().getClass().getName() + ", "
                + activity.getClass().getName());
        JSONObject banner = new JSONObject("{\"adUnitId\":\"banner-1\"}");
        step("preloadBannerAd", () -> AdsPlugin.preloadBannerAd(banner));
        step("showBannerAd", () -> AdsPlugin.showBannerAd(banner));
        step("hideBannerAd", () -> AdsPlugin.hideBannerAd(banner));
        step("showInterstitialAd", () -> AdsPlugin.showInterstitialAd(new JSONObject("{\"adUnitId\":\"inter-1\"}")));
        step("showRewardedVideoAd", () -> AdsPlugin.showRewardedVideoAd(new JSONObject("{\"adUnitId\":\"video-1\"}")));
        // The empty-id and missing-id steps exercise AdsPlugin's handling of bad input.
        step("showRewardedVideoAd with an empty id", () -> AdsPlugin.showRewardedVideoAd(new JSONObject("{\"adUnitId\":\"\"}")));
        step("createInterstitialAd without adUnitId", () -> AdsPlugin.createInterstitialAd(new JSONObject("{}")));
        step("login", () -> AdsPlugin.login(new JSONObject()));
        step("jumpLeisureSubject", AdsPlugin::jumpLeisureSubject);
    }

    private interface Call {
        void run() throws Exception;
    }

    private void step(String name, Call call) throws Exception {
        System.out.println("== " + name);
        // Without this reset, a toast from an earlier step would be printed again here.
        ShadowToast.reset();
        call.run();
        // Runs the work posted to the main looper, so that answers posted after the call are
        // logged before the logs are read rather than in the next step.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The log list grows across the whole run: with 5 entries before the call and 8 after,
        // only entries 5 to 7 are scanned.
        for (ShadowLog.LogItem item : logs.subList(logsSeen, logs.size())) {
            if (item.tag.equals("ConchJNI") || item.tag.equals("GameCenter")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        logsSeen = logs.size();
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ViewGroup content = MainActivity.getInstance().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            // The cast assumes FrameLayout params on every child and throws ClassCastException
            // otherwise.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            System.out.println("  banner view: " + (view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE")
                    + ", gravity " + params.gravity + ", " + params.width + "x" + params.height);
        }
    }
}
