package com.belsalix.xsdk;

import android.content.Intent;

/**
 * Activity life-cycle events that PluginWrapper passes on to the plugins.
 */
public interface PluginListener {
    void onDestroy();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRestart();

    void onStop();
}
