package demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginWrapper;

import gamecenter.GameCenter;
import k7.xsdk.android.AdsActivity;

/**
 * The launcher: sets up the plugin framework and the ads callback, and serves the game's login and
 * more-games calls.
 */
public class MainActivity extends Activity {
    private static MainActivity mInstance = null;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        PluginWrapper.init(this);
        AgentManger.getInstance().init(this);
        AdsActivity.getInstance().initAdsSetting();
    }

    @Override
    protected void onDestroy() {
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    /**
     * The rewarded video failed or was closed before its end: no reward.
     */
    public void showT() {
        Toast.makeText(this, "Video not finished: no reward", Toast.LENGTH_SHORT).show();
    }

    public void Login() {
        GameCenter.login(this, new GameCenter.LoginCallback() {
            @Override
            public void onResult(String answer) {
                Toast.makeText(MainActivity.this, answer, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showMoreGame() {
        GameCenter.showMoreGames(this);
    }
}
