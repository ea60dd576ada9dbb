package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the bytes of an
 * open saved game, in memory.
 */
public class SnapshotContents {

    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }
}
