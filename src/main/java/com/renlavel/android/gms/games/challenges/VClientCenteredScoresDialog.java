/*
 * Shows the scores around the player in a titled dialog. The constructor looks up the board's
 * display name in the local SQLite store, falling back to the raw id, and titles the dialog "name:
 * score". It then builds a vertical layout with the list above a Close button and fills the list
 * through updateList. updateList can be called again with new scores, and it empties the list
 * before refilling it, so rows never pile up.
 */
package com.renlavel.android.gms.games.challenges;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;

/**
 * Shows the scores around the player after a centric submit: rank, player and score, the player's
 * own row marked. The submit makes it impossible to cancel, so it closes with its Close button.
 */
public class VClientCenteredScoresDialog extends Dialog {

    private final RenlavelClient renlavelClient;
    private final ArrayAdapter<String> adapter;

    public VClientCenteredScoresDialog(Activity activity, RenlavelClient client, LeaderboardScoreBuffer scores,
                                       String leaderboardId, long score, String gameId) {
        super(activity);
        renlavelClient = client;
        String name = leaderboardId;
        // The loop has no break, so when two stored boards share the id, the later one's name is
        // used. With no match the title shows the id itself.
        LeaderboardBuffer leaderboards = VGameUtils.getSqliteInstance().getAllLeaderboards();
        for (int i = 0; i < leaderboards.getCount(); i++) {
            if (leaderboards.get(i).getLeaderboardId().equals(leaderboardId)) {
                name = leaderboards.get(i).getDisplayName();
            }
        }
        setTitle(name + ": " + score);

        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the list take all the space left above the Close
        // button.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(close);
        setContentView(layout);
        updateList(scores);
    }

    public void updateList(LeaderboardScoreBuffer scores) {
        adapter.clear();
        // Null scores still clear the list, leaving it empty rather than stale.
        if (scores == null) {
            return;
        }
        // The signed-in player's id is read from the client's initial parameters, so the client
        // must have them set before this runs.
        Object playerId = renlavelClient.getInitialParams().get("playerid");
        for (int i = 0; i < scores.getCount(); i++) {
            LeaderboardScoreEntity row = scores.get(i);
            // For the player's own row with rank "3", name "P1" and score "120", the added line is
            // "> 3. P1  120"; other rows have no "> " prefix.
            String mark = row.getPlayerId().equals(playerId) ? "> " : "";
            adapter.add(mark + row.getRank() + ". " + row.getPlayerName() + "  " + row.getScore());
        }
    }
}
