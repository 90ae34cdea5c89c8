package k7.xsdk.android;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;

public class AdsPluginBack {
    private static AdsPluginBack _instance = null;

    public static AdsPluginBack getInstance() {
        if (_instance == null) {
            _instance = new AdsPluginBack();
        }
        return _instance;
    }

    /**
     * Builds e.g. platformClass.BannerAd.on({eventName:'onLoad', res:'{"onLoaded":"true"}'}). Only
     * res is escaped, so moduleName and type must not contain quotes.
     */
    public static void emit(String moduleName, String type, JSONObject res) {
        // Escape so the JSON text stays inside the single-quoted JS string literal
        String resText = res.toString().replace("\\", "\\\\").replace("'", "\\'");
        StringBuffer sbSend = new StringBuffer();
        sbSend.append("platformClass");
        sbSend.append(".");
        sbSend.append(moduleName);
        sbSend.append(".on({eventName:\'");
        sbSend.append(type);
        sbSend.append("\', res:\'");
        sbSend.append(resText);
        sbSend.append("\'})");
        ConchJNI.RunJS(sbSend.toString());
    }
}
