// Stand-in for Google Play services (a sign-in service that can't be had here): a client connects on
// the main thread when the services are installed and fails with their status otherwise.
// APIs and scopes are plain names.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final Set<String> apisAndScopes = new HashSet<String>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;
        private String accountName = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder addApi(String api) {
            apisAndScopes.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            apisAndScopes.add(scope);
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public boolean has(String apiOrScope) {
        return builder.apisAndScopes.contains(apiOrScope);
    }

    public String getAccountName() {
        return builder.accountName;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(builder.context);
                // Connection succeeds with no sign-in step, and a failure carries no resolution,
                // whereas the real client with the Games API fails with SIGN_IN_REQUIRED and a
                // resolution until the user signs in.
                if (status == ConnectionResult.SUCCESS) {
                    connected = true;
                    if (builder.callbacks != null) builder.callbacks.onConnected(null);
                } else if (builder.failedListener != null) {
                    builder.failedListener.onConnectionFailed(
                            new ConnectionResult(status, null, "Google Play services is not available"));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
