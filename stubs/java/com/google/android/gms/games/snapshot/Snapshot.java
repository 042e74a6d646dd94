// Stand-in for Google Play services (a sign-in service that can't be had here): an open saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final String key;
    private final SnapshotContents contents;

    Snapshot(String key, byte[] bytes) {
        this.key = key;
        contents = new SnapshotContents(bytes);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
