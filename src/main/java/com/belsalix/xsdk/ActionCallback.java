package com.belsalix.xsdk;

/**
 * Receives every plugin result: the plugin that sent it, its code and its message.
 */
public interface ActionCallback {
    void onActionResult(Object from, int callbackcode, String msg);
}
