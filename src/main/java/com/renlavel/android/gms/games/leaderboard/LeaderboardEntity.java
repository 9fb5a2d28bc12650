/*
 * Immutable leaderboard with an id and a display name; VPraserUtils builds it with "" for a
 * missing name.
 */
package com.renlavel.android.gms.games.leaderboard;

public final class LeaderboardEntity implements Leaderboard {

    private final String leaderboardId;
    private final String displayName;

    public LeaderboardEntity(String leaderboardId, String displayName) {
        this.leaderboardId = leaderboardId;
        this.displayName = displayName;
    }

    @Override
    public String getLeaderboardId() {
        return leaderboardId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
