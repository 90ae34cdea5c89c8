package com.belsalix.xsdk;

/**
 * Holds the result codes voice plugins report and the hook that hands a result over to the GL
 * thread.
 */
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

    public static void onActionResult(InterfaceVoice obj, final int ret, final String msg) {
        // Copied into a final local so the Runnable posted to the GL thread can capture it.
        final InterfaceVoice curAdapter = obj;
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Turns the adapter's class name into slash form, so "a.b.C" becomes "a/b/C".
                String classStr = curAdapter.getClass().getName().replace('.', '/');
                PluginWrapper.onActionResult(curAdapter, ret, msg);
            }
        });
    }
}
