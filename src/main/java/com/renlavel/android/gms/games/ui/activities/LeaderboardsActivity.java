/*
 * Loads the boards' metadata and lists them by display name. The optional "gameid" extra selects
 * another game's boards, and its presence also decides which intent overload a tap uses. The
 * callback stores the buffer in a field that the click listener later reads. Row positions match
 * buffer positions because rows are added in buffer order.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;

/**
 * Opened by the view-leaderboards intent: the leaderboards by name; a tap opens its top scores.
 */
public class LeaderboardsActivity extends ListScreenActivity {

    /**
     * Set by the load callback and read by the click listener; null until the answer arrives.
     */
    private LeaderboardBuffer leaderboards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no extra, which makes the load and the tap use the current
        // game.
        final String gameId = getIntent().getStringExtra("gameid");
        Games.Leaderboards.loadLeaderboardMetadata(renlavelClient, false, gameId).setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
            @Override
            public void onResult(Leaderboards.LeaderboardMetadataResult result) {
                leaderboards = result.getLeaderboards();
                ArrayList<String> rows = new ArrayList<>();
                // The null check lets a failed load still pass its status code to showRows, with
                // no rows.
                for (int i = 0; leaderboards != null && i < leaderboards.getCount(); i++) {
                    rows.add(leaderboards.get(i).getDisplayName());
                }
                showRows(result.getStatus().getStatusCode(), rows);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index by position only because the rows were built from this same
                // buffer, in its order.
                String leaderboardId = leaderboards.get(position).getLeaderboardId();
                startActivity(gameId == null
                        ? Games.Leaderboards.getLeaderboardIntent(renlavelClient, leaderboardId)
                        : Games.Leaderboards.getLeaderboardIntent(renlavelClient, gameId, leaderboardId));
            }
        });
    }
}
