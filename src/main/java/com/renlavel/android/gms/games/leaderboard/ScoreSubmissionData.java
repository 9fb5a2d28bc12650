package com.renlavel.android.gms.games.leaderboard;

/**
 * What a submitted score came to.
 */
public final class ScoreSubmissionData {

    private final String leaderboardId;
    private final long score;
    private final boolean newBest;

    public ScoreSubmissionData(String leaderboardId, String playerId, long score, String scoreTag, boolean newBest) {
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.newBest = newBest;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public long getScore() {
        return score;
    }

    public boolean isNewBest() {
        return newBest;
    }
}
