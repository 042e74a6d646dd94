// Stand-in for Google Play services (a sign-in service that can't be had here): a call's status code.
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SNAPSHOT_NOT_FOUND = 4000;

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getStatusCode() {
        return code;
    }
}
