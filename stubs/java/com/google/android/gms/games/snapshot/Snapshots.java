// Stand-in for Google Play services (a sign-in service that can't be had here): saved games kept in
// memory for the process, by account and name. Only a connected client with the Games API and the
// Drive app folder may open or commit them.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {
    public static class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    public static class CommitSnapshotResult {
        private final Status status;

        CommitSnapshotResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final Map<String, byte[]> saved = new HashMap<String, byte[]>();

    private static Status check(GoogleApiClient client) {
        boolean ok = client != null && client.isConnected() && client.has(Games.API) && client.has(Drive.SCOPE_APPFOLDER);
        return new Status(ok ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
    }

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
        Status status = check(client);
        Snapshot snapshot = null;
        if (status.isSuccess()) {
            String key = client.getAccountName() + "/" + name;
            byte[] bytes = saved.get(key);
            if (bytes == null && create) bytes = new byte[0];
            if (bytes == null) status = new Status(Status.SNAPSHOT_NOT_FOUND);
            else snapshot = new Snapshot(key, bytes);
        }
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        Status status = check(client);
        // The last commit wins; the real service can report a conflict between commits of the same
        // saved game, which never happens here.
        if (status.isSuccess()) saved.put(snapshot.key, snapshot.getSnapshotContents().bytes);
        snapshot.getSnapshotContents().closed = true;
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(status));
    }
}
