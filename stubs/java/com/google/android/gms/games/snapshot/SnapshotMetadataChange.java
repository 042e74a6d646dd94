// Stand-in for Google Play services (a sign-in service that can't be had here): a change of a saved
// game's description; the stand-in keeps no description, so only the empty change exists.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
