/*
 * Loads up to 25 top scores of the leaderboard named in the starting intent and lists them, one
 * line per score. onCreate must run the base first so that the client exists, and the callback
 * hands the rows and the result's status to showRows.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;

/**
 * Opened by the view-top-scores intent: rank, player and score of one leaderboard, of the game
 * named by gameid when fromfeed is true.
 */
public class TopScoresActivity extends ListScreenActivity {

    private static final int MAX_RESULTS = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String leaderboardId = intent.getStringExtra("leaderboardid");
        int span = intent.getIntExtra("timespan", 0);
        // The fromfeed flag picks the overload that also takes the gameid extra; both start at
        // offset 0, and a missing timespan extra means 0.
        PendingResult<Leaderboards.LoadScoresResult> pending = intent.getBooleanExtra("fromfeed", false)
                ? Games.Leaderboards.loadTopScores(renlavelClient, intent.getStringExtra("gameid"), leaderboardId, span, 0, MAX_RESULTS, false)
                : Games.Leaderboards.loadTopScores(renlavelClient, leaderboardId, span, 0, MAX_RESULTS, false);
        pending.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(Leaderboards.LoadScoresResult result) {
                ArrayList<String> rows = new ArrayList<>();
                LeaderboardScoreBuffer scores = result.getScores();
                // A null buffer leaves rows empty, as for an unknown leaderboard, whose nonzero
                // status then shows the message instead.
                for (int i = 0; scores != null && i < scores.getCount(); i++) {
                    rows.add(scores.get(i).getRank() + ". " + scores.get(i).getPlayerName() + "  " + scores.get(i).getScore());
                }
                showRows(result.getStatus().getStatusCode(), rows);
            }
        });
    }
}
