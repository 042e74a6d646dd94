// Stand-in for Google Play services (a sign-in service that can't be had here): the bytes of an open
// saved game, closed by commitAndClose.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    volatile byte[] bytes;
    volatile boolean closed;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] readFully() throws IOException {
        if (closed) throw new IllegalStateException("contents already closed");
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (closed) throw new IllegalStateException("contents already closed");
        bytes = content.clone();
        return true;
    }
}
