// Stand-in for Firebase instance ids (a Google service that can't be had here): one random token
// per install, made on first use and kept in SharedPreferences; null until a context is known.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static Context context;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    static synchronized void setContext(Context appContext) {
        context = appContext;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (token == null && context != null) {
                SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
                token = prefs.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    prefs.edit().putString("token", token).apply();
                }
            }
            return token;
        }
    }
}
