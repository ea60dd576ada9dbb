package com.google.android.gms.games.snapshot;

/**
 * Stand-in for the Play Games service, which the registry does not serve: what the games
 * server keeps about a saved game besides its bytes.
 */
public class SnapshotMetadata {

    private final String uniqueName;
    private final String description;
    private final long playedTime;

    public SnapshotMetadata(String uniqueName, String description, long playedTime) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.playedTime = playedTime;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getPlayedTime() {
        return playedTime;
    }
}
