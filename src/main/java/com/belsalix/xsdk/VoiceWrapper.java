/*
 * Holds the integer result codes for voice actions (init, login, reconnect, record, upload and
 * play) and relays a voice plugin's result to PluginWrapper. The result is not passed on directly;
 * it is posted to the GL thread first.
 */
package com.belsalix.xsdk;

public class VoiceWrapper {
    public final static int ACTION_RET_INIT_SUCCESS = 0;
    public final static int ACTION_RET_INIT_FAIL = 1;
    public final static int ACTION_RET_LOGIN_SUCCESS = 2;
    public final static int ACTION_RET_LOGIN_FAIL = 3;
    public final static int ACTION_RET_RECONNECT_SUCCESS = 4;

    public final static int ACTION_RET_RECORD_ERROR = 5;		//录音错误
    public final static int ACTION_RET_UPLOAD_SUCCESS = 6;		//上传成功
    public final static int ACTION_RET_UPLOAD_FAIL = 7; //上传失败

    public final static int ACTION_RET_PLAY_SUCCESS = 8;
    public final static int ACTION_RET_PLAY_FAIL = 9;

    public final static int ACTION_RET_USEREXTENSION = 90000;

    /**
     * Returns at once. The result arrives later, when PluginWrapper runs the posted task on the GL
     * thread, and adapter, ret and msg are passed through unchanged.
     */
    public static void onActionResult(final InterfaceVoice adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PluginWrapper.onActionResult(adapter, ret, msg);
            }
        });
    }
}
