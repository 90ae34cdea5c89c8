package com.belsalix.xsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Joins the plugins to the activity: threads, developer info, life-cycle listeners and the result
 * callback.
 */
public class PluginWrapper {
    private static final String LOG_TAG = "PluginWrapper";

    private static Context sContext = null;
    private static ActionCallback sCallback = null;
    private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();

    public static void init(Context context) {
        sContext = context;
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The project has no GL view of its own, so GL-thread work runs on the main thread.
     */
    public static void runOnGLThread(Runnable r) {
        runOnMainThread(r);
    }

    /**
     * Every Param name/value of assets plugins/DeveloperInfo.xml; empty when the file can't be
     * read.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        Hashtable<String, String> info = new Hashtable<String, String>();
        try (InputStream is = sContext.getAssets().open("plugins/DeveloperInfo.xml")) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(is, "UTF-8");
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && "Param".equals(xpp.getName())) {
                    String name = xpp.getAttributeValue(null, "name");
                    String value = xpp.getAttributeValue(null, "value");
                    if (name != null && value != null) {
                        info.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
            PluginHelper.logE(LOG_TAG, "reading DeveloperInfo.xml failed", e);
        }
        return info;
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    public static void onDestroy() {
        for (PluginListener listener : sListeners) {
            listener.onDestroy();
        }
    }

    public static void setCallback(ActionCallback callback) {
        sCallback = callback;
    }

    /**
     * Gives a plugin's result to the callback; callers are on the GL thread. Without a callback
     * the result is dropped.
     */
    public static void onActionResult(Object from, int code, String msg) {
        if (sCallback != null) {
            sCallback.onActionResult(from, code, msg);
        }
    }
}
