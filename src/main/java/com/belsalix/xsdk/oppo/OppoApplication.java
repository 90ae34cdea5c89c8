/*
 * Runs MobAdManager init once when the application starts, using an app ID read from an XML file
 * in assets. A static flag records whether that init reported success. AdsAdapter reads the flag
 * through getInitResult and skips its own init when the flag is true.
 */
package com.belsalix.xsdk.oppo;

import android.app.Application;
import android.util.Log;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OppoApplication extends Application {

    private String mOPPOAdsAppID;

    /**
     * Starts false and is changed only by the init callback. Until onSuccess runs it stays false,
     * so an adapter that initialises earlier runs its own init.
     */
    private static Boolean initResult = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Any exception in this block leaves initResult false, so AdsAdapter falls back to its own
        // init.
        try {
            InitParams initParams = new InitParams.Builder()
                    .setDebug(false)
                    .build();
            // Runs before init so that mOPPOAdsAppID is filled. If the file or the entry is
            // missing, the ID stays null.
            loadxml();
            MobAdManager.getInstance().init(this, mOPPOAdsAppID, initParams, new IInitListener() {
                @Override
                public void onSuccess() {
                    initResult = true;
                }

                @Override
                public void onFailed(String s) {
                    Log.d("OppoApplication", s);
                    initResult = false;
                }
            });
        } catch (Exception e) {

        }
    }

    public static Boolean getInitResult() {
        return initResult;
    }

    /**
     * Scans plugins/DeveloperInfo.xml in assets for a Param tag whose first attribute value is
     * OPPOAdsAppID and takes that tag's second attribute value. For example, <Param
     * name="OPPOAdsAppID" value="123"/> sets the ID to 123. Attributes are read by position, not
     * by name, and a later match overwrites an earlier one.
     */
    public void loadxml() {
        // 打开assets文件
        String devInfo = "plugins/DeveloperInfo.xml";
        try (InputStream is = this.getAssets().open(devInfo)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, "UTF-8");

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        if ("Param".equals(tag) && xpp.getAttributeValue(0).equals("OPPOAdsAppID")) {
                            this.mOPPOAdsAppID = xpp.getAttributeValue(1);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
