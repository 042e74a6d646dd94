// Stand-in for the InTouch payment platform SDK's payment callback (a billing service that can't be had here).
package com.sdk.commplatform;

public final class MiscCallbackListener {
    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }
}
