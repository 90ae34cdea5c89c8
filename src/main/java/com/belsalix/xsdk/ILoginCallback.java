/*
 * Carries a login outcome, success or failure, with code and message.
 */
package com.belsalix.xsdk;

public interface ILoginCallback {
    void onSuccessed(int resultCode, String msg);

    void onFailed(int resultCode, String msg);
}
