/*
 * Result of a score submission; only the new-best flag is kept and exposed.
 */
package com.renlavel.android.gms.games.leaderboard;

/**
 * What a submitted score came to.
 */
public final class ScoreSubmissionData {

    private final boolean newBest;

    /**
     * Board, player, score and tag are accepted but not stored.
     */
    public ScoreSubmissionData(String leaderboardId, String playerId, long score, String scoreTag, boolean newBest) {
        this.newBest = newBest;
    }

    public boolean isNewBest() {
        return newBest;
    }
}
