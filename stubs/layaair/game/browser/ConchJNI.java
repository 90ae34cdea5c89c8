// Stand-in for the game engine's bridge (the engine is not rebuilt here): logs each script the
// app hands to the engine's JS runtime.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
