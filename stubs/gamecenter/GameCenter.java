// Stand-in for the platform's game-centre service (sign-in and its more-games page are not
// rebuilt here): sign-in answers with the signed-in player; the page request is logged.
package gamecenter;

import android.content.Context;
import android.util.Log;

public class GameCenter {
    public interface LoginCallback {
        void onResult(String answer);
    }

    public static void login(Context context, LoginCallback callback) {
        callback.onResult("signed in: player of " + context.getPackageName());
    }

    public static void showMoreGames(Context context) {
        Log.i("GameCenter", "more-games page opened for " + context.getPackageName());
    }
}
