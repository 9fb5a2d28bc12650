/*
 * Defines the achievement calls and their result types. Each update exists twice: a void form that
 * returns nothing and an Immediate form that returns a PendingResult of UpdateAchievementResult.
 * load returns a PendingResult of LoadAchievementsResult, whose callback AchievementsActivity uses
 * to fill its list. Both result interfaces are implemented by Games.BaseGamesApiMethodImpl, which
 * returns null from getters its request does not fill.
 */
package com.renlavel.android.gms.games.achievement;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Status;

/**
 * The achievements of the current game.
 */
public interface Achievements {

    public interface LoadAchievementsResult {
        public AchievementBuffer getAchievements();

        public Status getStatus();
    }

    public interface UpdateAchievementResult {
        public String getAchievementId();

        public Status getStatus();
    }

    public Intent getAchievementsIntent(RenlavelClient client);

    public PendingResult<LoadAchievementsResult> load(RenlavelClient client, boolean forceReload);

    /**
     * Reveal, unlock, increment and setSteps each pair with an Immediate variant that takes the
     * same arguments and adds a result.
     */
    public void reveal(RenlavelClient client, String id);

    public PendingResult<UpdateAchievementResult> revealImmediate(RenlavelClient client, String id);

    public void unlock(RenlavelClient client, String id);

    public PendingResult<UpdateAchievementResult> unlockImmediate(RenlavelClient client, String id);

    public void increment(RenlavelClient client, String id, int numSteps);

    public PendingResult<UpdateAchievementResult> incrementImmediate(RenlavelClient client, String id, int numSteps);

    public void setSteps(RenlavelClient client, String id, int numSteps);

    public PendingResult<UpdateAchievementResult> setStepsImmediate(RenlavelClient client, String id, int numSteps);
}
