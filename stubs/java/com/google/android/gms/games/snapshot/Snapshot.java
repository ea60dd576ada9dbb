package com.google.android.gms.games.snapshot;

/**
 * Stand-in for the Play Games service, which the registry does not serve: a saved game, its
 * metadata and its contents, as opened from the in-process games server.
 */
public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] data) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
