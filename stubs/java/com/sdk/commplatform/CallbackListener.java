// Stand-in for the InTouch payment platform SDK's result callback (a billing service that can't be had here).
package com.sdk.commplatform;

public interface CallbackListener<T> {
    void callback(int code, T result);
}
