/*
 * Wraps a list of leaderboards for counting and indexed access; get throws for positions outside 0
 * to getCount() - 1.
 */
package com.renlavel.android.gms.games.leaderboard;

import java.util.ArrayList;

public final class LeaderboardBuffer {

    private final ArrayList<Leaderboard> leaderboards;

    public LeaderboardBuffer(ArrayList<Leaderboard> leaderboards) {
        this.leaderboards = leaderboards;
    }

    public int getCount() {
        return leaderboards.size();
    }

    public Leaderboard get(int position) {
        return leaderboards.get(position);
    }
}
