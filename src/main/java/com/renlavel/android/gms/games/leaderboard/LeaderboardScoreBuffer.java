/*
 * Wraps a list of score rows for counting and indexed access; it keeps the given list itself.
 */
package com.renlavel.android.gms.games.leaderboard;

import java.util.ArrayList;

public final class LeaderboardScoreBuffer {

    private final ArrayList<LeaderboardScoreEntity> scores;

    public LeaderboardScoreBuffer(ArrayList<LeaderboardScoreEntity> scores) {
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScoreEntity get(int position) {
        return scores.get(position);
    }
}
