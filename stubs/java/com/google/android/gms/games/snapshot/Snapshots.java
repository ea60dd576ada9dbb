package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the saved-games
 * calls (Games.Snapshots), answered by the in-process games server.
 */
public interface Snapshots {

    PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName, boolean createIfNotFound);

    PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient apiClient, Snapshot snapshot,
            SnapshotMetadataChange metadataChange);

    void discardAndClose(GoogleApiClient apiClient, Snapshot snapshot);

    PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot);

    interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    interface CommitSnapshotResult extends Result {
        SnapshotMetadata getSnapshotMetadata();
    }
}
