/*
 * Opens the game's screens from the intents that the client builds, with p1 signed in against a
 * test server, and checks the text rows they list. open resolves each intent to its activity class
 * through the package manager and starts it. It then waits until the content is either a message
 * or a list with an adapter, because the rows arrive from a background load.
 */
package com.renlavel.android.gms.games.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.TestPlatform;
import com.renlavel.android.gms.games.Games;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private RenlavelClient client;

    @Rule
    public final ExternalResource server = TestPlatform.serverRule();

    @Before
    public void setUp() {
        client = TestPlatform.signIn("p1", "Ann");
    }

    /** Resolves the intent as the system would, starts the activity it names, waits for its content. */
    @SuppressWarnings("unchecked")
    private static View open(Intent intent) throws Exception {
        // Resolving the intent instead of naming the class checks that it reaches a declared
        // activity; a null info would fail the test on the next line.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestPlatform.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = content(activity);
                // The content stays the ListView from onCreate until showRows either sets the
                // adapter or swaps in a TextView; the cast assumes no other kind of view.
                return view instanceof TextView || ((ListView) view).getAdapter() != null;
            }
        });
        return content(activity);
    }

    private static View content(Activity activity) {
        // The first child of the content frame is the view passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theAchievementsScreenListsTheServersAchievements() throws Exception {
        ListView list = (ListView) open(Games.Achievements.getAchievementsIntent(client));

        assertEquals(3, list.getCount());
        // Each row holds the name and state, and an achievement with steps also shows
        // current/total.
        assertEquals("Ten Matches  revealed  0/10", list.getItemAtPosition(1));
        assertEquals("Secret Room  hidden", list.getItemAtPosition(2));
    }

    @Test
    public void theLeaderboardsScreenOpensTheTopScoresOfATappedLeaderboard() throws Exception {
        ListView list = (ListView) open(Games.Leaderboards.getAllLeaderboardsIntent(client));
        assertEquals("High Score", list.getItemAtPosition(0));

        // Clicking position 1 starts the top-scores intent for the second board, on which no one
        // has scored, so its list is empty.
        list.performItemClick(list, 1, 1);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("lb_longest_run", next.getStringExtra("leaderboardid"));
        ListView scores = (ListView) open(next);
        assertEquals(0, scores.getCount());
    }

    @Test
    public void theTopScoresScreenListsRankPlayerAndScore() throws Exception {
        // Ann's only score makes her rank 1.
        TestPlatform.result(Games.Leaderboards.submitScoreImmediate(client, "lb_high_score", 300));

        ListView list = (ListView) open(Games.Leaderboards.getLeaderboardIntent(client, "lb_high_score", 2));

        assertEquals("1. Ann  300", list.getItemAtPosition(0));
    }

    @Test
    public void theTopScoresScreenShowsAMessageForAnUnknownLeaderboard() throws Exception {
        // This overload also takes the game id g100; the unknown board yields status 1 and
        // therefore the message.
        TextView message = (TextView) open(Games.Leaderboards.getLeaderboardIntent(client, "g100", "lb_nope"));

        assertEquals("Nothing to show (status 1)", message.getText().toString());
    }
}
