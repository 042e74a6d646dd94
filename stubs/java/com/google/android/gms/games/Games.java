// Stand-in for Google Play services (a sign-in service that can't be had here): the Games API, its
// scope, its saved games and its sign-out.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

public class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games.scope";
    public static final Snapshots Snapshots = new Snapshots();

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
