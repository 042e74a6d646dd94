// Stand-in for the InTouch payment platform SDK's app registration (a billing service that can't be had here).
package com.sdk.commplatform.entry;

import android.content.Context;

public class AppInfo {
    public int appId;
    public String appKey;
    public Context ctx;
    public int versionCheckStatus;

    public void setAppId(int appId) { this.appId = appId; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setCtx(Context ctx) { this.ctx = ctx; }
    public void setVersionCheckStatus(int versionCheckStatus) { this.versionCheckStatus = versionCheckStatus; }
}
