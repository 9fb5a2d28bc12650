package com.renlavel.android.gms.games.leaderboard;

/**
 * A leaderboard of a game.
 */
public interface Leaderboard {
    public String getLeaderboardId();

    public String getDisplayName();
}
