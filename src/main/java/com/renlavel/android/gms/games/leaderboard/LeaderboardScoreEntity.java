/*
 * Keeps each score field as the text the server sent, so rank and score are strings, not numbers.
 * VPraserUtils fills every field except leaderboardId from the answer, using "" when a field is
 * missing. The leaderboardId comes from the caller, so every row of one load carries the same
 * board. The dialog reads rank, name, score and player id, and the submit request sends board,
 * score, time and tag.
 */
package com.renlavel.android.gms.games.leaderboard;

/**
 * One score of a leaderboard: its rank, player, score, time and tag.
 */
public final class LeaderboardScoreEntity {

    private final String rank;
    private final String playerName;
    private final String score;
    private final String timestamp;
    private final String playerId;
    private final String leaderboardId;
    private final String scoreTag;

    public LeaderboardScoreEntity(String rank, String playerName, String score, String timestamp, String playerId,
                                  String leaderboardId, String scoreTag) {
        this.rank = rank;
        this.playerName = playerName;
        this.score = score;
        this.timestamp = timestamp;
        // Compared with the signed-in player's id to mark that player's row in the scores dialog.
        this.playerId = playerId;
        this.leaderboardId = leaderboardId;
        this.scoreTag = scoreTag;
    }

    public String getRank() {
        return rank;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getScore() {
        return score;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getScoreTag() {
        return scoreTag;
    }
}
