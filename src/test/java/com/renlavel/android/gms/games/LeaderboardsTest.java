/*
 * Checks leaderboard metadata, score loading, submission and the centered-scores dialog against a
 * test server. The submit helper signs in a new client per player and submits one score, so
 * several players can fill the board before a later client reads it. Results come through
 * TestPlatform.result or await, and work kept offline is checked through the SQLite store.
 */
package com.renlavel.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.TestPlatform;
import com.renlavel.android.gms.games.challenges.VClientCenteredScoresDialog;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    private static final String HIGH_SCORE = "lb_high_score";

    @Rule
    public final ExternalResource server = TestPlatform.serverRule();

    /**
     * Each call replaces the current client, because TestPlatform.connect resets the one that the
     * Builder keeps; only the client returned by the last call is used afterwards.
     */
    private static RenlavelClient submit(String playerId, String name, long score) {
        RenlavelClient client = TestPlatform.signIn(playerId, name);
        Leaderboards.SubmitScoreResult result = TestPlatform.result(Games.Leaderboards.submitScoreImmediate(client, HIGH_SCORE, score));
        assertEquals(0, result.getStatus().getStatusCode());
        return client;
    }

    /**
     * Writes each score as rank:name:score, so a whole page compares as one string, e.g.
     * [1:Bob:500, 2:Dee:400].
     */
    private static ArrayList<String> rows(LeaderboardScoreBuffer scores) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < scores.getCount(); i++) {
            rows.add(scores.get(i).getRank() + ":" + scores.get(i).getPlayerName() + ":" + scores.get(i).getScore());
        }
        return rows;
    }

    @Test
    public void metadataComesFromTheServerThenFromTheStore() {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");
        // Unforced, with nothing stored, the answer comes from the server: two leaderboards.
        Leaderboards.LeaderboardMetadataResult fromServer = TestPlatform.result(Games.Leaderboards.loadLeaderboardMetadata(client, false));
        assertEquals(0, fromServer.getStatus().getStatusCode());
        assertEquals(2, fromServer.getLeaderboards().getCount());

        // With the server down, the unforced load still returns 0 and the stored boards, the
        // second of them named Longest Run.
        TestPlatform.stopServer();
        Leaderboards.LeaderboardMetadataResult fromStore = TestPlatform.result(Games.Leaderboards.loadLeaderboardMetadata(client, false));
        assertEquals(0, fromStore.getStatus().getStatusCode());
        assertEquals("Longest Run", fromStore.getLeaderboards().get(1).getDisplayName());
    }

    @Test
    public void metadataAwaitWaitsForTheAnswerAndALateCallbackGetsTheFailure() {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");
        // await blocks the test thread until the answer arrives, with no callback needed.
        Leaderboards.LeaderboardMetadataResult loaded = Games.Leaderboards.loadLeaderboardMetadata(client, false).await();
        assertEquals(0, loaded.getStatus().getStatusCode());
        assertEquals(2, loaded.getLeaderboards().getCount());

        TestPlatform.stopServer();
        // A forced load with the server stopped: await returns status 4, and a callback set after
        // that still receives the same failure.
        PendingResult<Leaderboards.LeaderboardMetadataResult> failed = Games.Leaderboards.loadLeaderboardMetadata(client, true);
        assertEquals(4, failed.await().getStatus().getStatusCode());
        assertEquals(4, TestPlatform.result(failed).getStatus().getStatusCode());
    }

    @Test
    public void storedMetadataAnswersOnceAndOnlyForAllOfTheCurrentGame() {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");
        // This unforced load fills the store for the current game.
        TestPlatform.result(Games.Leaderboards.loadLeaderboardMetadata(client, false));

        // Asking for one id answers with just that board from the store.
        Leaderboards.LeaderboardMetadataResult one = TestPlatform.result(Games.Leaderboards.loadLeaderboardMetadata(client, HIGH_SCORE, false));
        assertEquals(1, one.getLeaderboards().getCount());
        assertEquals("High Score", one.getLeaderboards().get(0).getDisplayName());

        final ArrayList<Leaderboards.LeaderboardMetadataResult> answers = new ArrayList<>();
        Games.Leaderboards.loadLeaderboardMetadata(client, false).setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
            @Override
            public void onResult(Leaderboards.LeaderboardMetadataResult result) {
                answers.add(result);
            }
        });
        // A single idle of the main looper must deliver the stored answer, and deliver it only
        // once.
        TestPlatform.idle();
        assertEquals(1, answers.size());
        assertEquals(2, answers.get(0).getLeaderboards().getCount());
    }

    @Test
    public void scoresAreRankedCenteredAndPaged() {
        // Five players submit once each, so by descending score the ranks are Bob 500, Dee 400,
        // Cid 300, Eve 200 and Ann 100.
        submit("p1", "Ann", 100);
        submit("p2", "Bob", 500);
        submit("p3", "Cid", 300);
        submit("p4", "Dee", 400);
        RenlavelClient client = submit("p5", "Eve", 200);

        // Timespan 2 and a limit of 3 give the top three of the five.
        Leaderboards.LoadScoresResult top = TestPlatform.result(Games.Leaderboards.loadTopScores(client, HIGH_SCORE, 2, 0, 3, false));
        assertEquals(0, top.getStatus().getStatusCode());
        assertEquals("High Score", top.getLeaderboard().getDisplayName());
        assertEquals("[1:Bob:500, 2:Dee:400, 3:Cid:300]", rows(top.getScores()).toString());

        // Centered on the caller Eve at rank 4, the three rows take one row on each side: ranks 3
        // to 5.
        Leaderboards.LoadScoresResult centered = TestPlatform.result(Games.Leaderboards.loadPlayerCenteredScores(client, HIGH_SCORE, 2, 0, 3));
        assertEquals("[3:Cid:300, 4:Eve:200, 5:Ann:100]", rows(centered.getScores()).toString());

        // This call answers ranks 3 and 4, the pair after the top two.
        Leaderboards.LoadScoresResult page = TestPlatform.result(Games.Leaderboards.loadMoreScores(client, HIGH_SCORE, 2, 0, 2, 1));
        assertEquals("[3:Cid:300, 4:Eve:200]", rows(page.getScores()).toString());
    }

    @Test
    public void submitScoreImmediateTellsANewBestFromTheLocalHistory() {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");
        // isNewBest is judged against this client's earlier submissions: 200 is the first, and 150
        // is below it. The board keeps only the best, 200 with its tag t1.
        Leaderboards.SubmitScoreResult first = TestPlatform.result(Games.Leaderboards.submitScoreImmediate(client, HIGH_SCORE, 200, "t1"));
        Leaderboards.SubmitScoreResult lower = TestPlatform.result(Games.Leaderboards.submitScoreImmediate(client, HIGH_SCORE, 150));

        assertEquals(0, first.getStatus().getStatusCode());
        assertTrue(first.getScoreData().isNewBest());
        assertFalse(lower.getScoreData().isNewBest());
        LeaderboardScoreBuffer scores = TestPlatform.result(Games.Leaderboards.loadTopScores(client, HIGH_SCORE, 2, 0, 10, false)).getScores();
        assertEquals("[1:Ann:200]", rows(scores).toString());
        assertEquals("t1", scores.get(0).getScoreTag());
    }

    @Test
    public void aScoreSubmittedOfflineIsKeptAndSentAtTheNextConnect() throws Exception {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");
        // Submitted with the server down, the score still answers 0 and waits as one pending
        // entry.
        TestPlatform.stopServer();
        Leaderboards.SubmitScoreResult offline = TestPlatform.result(Games.Leaderboards.submitScoreImmediate(client, HIGH_SCORE, 250));
        assertEquals(0, offline.getStatus().getStatusCode());
        assertEquals(1, VGameUtils.getSqliteInstance().getPendingTransactions().size());

        TestPlatform.startServer();
        // Signing in again sends it, and the board then shows 250.
        client = TestPlatform.signIn("p1", "Ann");
        TestPlatform.waitUntilPendingSent();
        LeaderboardScoreBuffer scores = TestPlatform.result(Games.Leaderboards.loadTopScores(client, HIGH_SCORE, 2, 0, 10, false)).getScores();
        assertEquals("[1:Ann:250]", rows(scores).toString());
    }

    @Test
    public void theCentricSubmitShowsTheDialogFilledWithThePlayersRow() {
        // Bob is on the board first, so Ann's score lands at rank 2.
        submit("p2", "Bob", 500);
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With the last flag false, the scores come back but no dialog is shown. The call below
        // sets it to true and also shows the dialog, and Ann's 300 there replaces her 200.
        Leaderboards.LoadScoresResult withoutDialog = TestPlatform.result(
                Games.Leaderboards.submitScore(activity, client, HIGH_SCORE, 200, "", null, true, true, false));
        TestPlatform.idle();
        assertEquals("[1:Bob:500, 2:Ann:200]", rows(withoutDialog.getScores()).toString());
        assertNull(ShadowDialog.getLatestDialog());

        Leaderboards.LoadScoresResult result = TestPlatform.result(
                Games.Leaderboards.submitScore(activity, client, HIGH_SCORE, 300, "", null, true, true, true));
        // The idle pass lets the dialog, shown on the main looper, appear before it is checked.
        TestPlatform.idle();

        assertEquals("[1:Bob:500, 2:Ann:300]", rows(result.getScores()).toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VClientCenteredScoresDialog);
        assertTrue(dialog.isShowing());
        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(2, list.getCount());
        // The player's own row is marked with > and written as rank, name and score.
        assertEquals("> 2. Ann  300", list.getItemAtPosition(1));
    }

    @Test
    public void anUnknownLeaderboardAnswersTheServersStatusCode() {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");

        Leaderboards.LoadScoresResult result = TestPlatform.result(Games.Leaderboards.loadTopScores(client, "lb_nope", 2, 0, 10, false));

        // An unknown leaderboard passes the server's status 1 through, with null scores rather
        // than an empty buffer.
        assertEquals(1, result.getStatus().getStatusCode());
        assertNull(result.getScores());

        final PendingResult<Leaderboards.SubmitScoreResult> submit = Games.Leaderboards.submitScoreImmediate(client, "lb_nope", 100);
        // The submit's await is checked between idle passes until its status is set; a callback
        // set afterwards then receives status 1 as well.
        TestPlatform.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.await().getStatus() != null;
            }
        });
        assertEquals(1, TestPlatform.result(submit).getStatus().getStatusCode());
    }

    /**
     * Depth-first search of the dialog's views for the first ListView; returns null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
