/*
 * Loads the current game's achievements and shows one text row for each. The load runs once from
 * onCreate, and its callback builds the rows and hands them, with the status code, to showRows. A
 * null buffer gives an empty list while the status still reaches showRows.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.os.Bundle;

import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.Achievements;

import java.util.ArrayList;

/**
 * Opened by the view-achievements intent: each achievement with its name, state and steps.
 */
public class AchievementsActivity extends ListScreenActivity {

    /**
     * Indexed by getState, so a state must be 0 to 2.
     */
    private static final String[] STATES = {"unlocked", "revealed", "hidden"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Games.Achievements.load(renlavelClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult result) {
                ArrayList<String> rows = new ArrayList<>();
                if (result.getAchievements() != null) {
                    for (Achievement ach : result.getAchievements()) {
                        // For an incremental achievement "Runner" in state 1 with 3 of 10 steps,
                        // the row is "Runner  revealed  3/10"; a standard one shows no steps.
                        String steps = ach.getType() == Achievement.TYPE_INCREMENTAL
                                ? "  " + ach.getCurrentSteps() + "/" + ach.getTotalSteps() : "";
                        rows.add(ach.getName() + "  " + STATES[ach.getState()] + steps);
                    }
                }
                showRows(result.getStatus().getStatusCode(), rows);
            }
        });
    }
}
