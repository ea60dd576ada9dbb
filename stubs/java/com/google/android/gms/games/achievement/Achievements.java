package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the achievement
 * calls (Games.Achievements), answered by the in-process games server.
 */
public interface Achievements {

    PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload);

    void unlock(GoogleApiClient apiClient, String id);

    void increment(GoogleApiClient apiClient, String id, int numSteps);

    /** The achievements screen; it is not rebuilt: the stand-in screen closes at once. */
    Intent getAchievementsIntent(GoogleApiClient apiClient);

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }
}
