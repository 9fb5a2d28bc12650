/*
 * Plays a sample session under Robolectric against the local test server: the client connects, the
 * game answers the sign-in request by starting Facebook login, the sign-in screen is answered with
 * an account, and then achievements and leaderboards are updated and loaded through the Games API.
 * Connection work and each call finish on the main looper, so every step waits through
 * TestPlatform before the next one starts. A failed sign-in only prints its message and ends the
 * run early, without asserting anything.
 */
package com.renlavel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.TestPlatform;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.Achievements;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.android.gms.games.ui.activities.SocialPlatforms;
import com.torletor.login.FacebookLogin;
import com.torletor.login.FacebookLoginTranActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An example game, hosted by Robolectric, against the stand-in server that the README starts: it
 * signs in with Facebook, unlocks and increments achievements, submits scores, loads achievements
 * and top scores, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * An empty activity is enough, since it only hosts the client and is where FacebookLogin
     * starts its login activity from.
     */
    public static class GameActivity extends Activity {
    }

    @Test
    public void play() {
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // One-slot box that TestPlatform.await polls; onConnected and onConnectionFailed both fill
        // it with a readable outcome, so either one ends the wait.
        final Object[] signedIn = new Object[1];
        final RenlavelClient client = new RenlavelClient.Builder(game).addConnectionCallbacks(new RenlavelClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                signedIn[0] = "connected to game " + connectionHint.getString("gameid");
            }

            @Override
            public void onSignedOut(boolean flag) {
            }

            @Override
            public void onProfiledeleted() {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                signedIn[0] = "connection failed: " + result.getErrorMessage();
            }

            @Override
            public void onServiceDown(String msg, String mStatus) {
            }

            @Override
            public void onHandleCustomUI(ArrayList<SocialPlatforms> platforms) {
                // Reads platforms.get(0), so an empty list would throw IndexOutOfBoundsException
                // here; the first platform's name is only printed, and sign-in always goes through
                // Facebook whatever it names.
                System.out.println("Sign-in needed; platforms: " + platforms.size() + ", signing in with " + platforms.get(0).getName());
                FacebookLogin.loginWithFb(game);
            }

            @Override
            public void onAPiObsolete() {
            }
        }).build();
        client.connect();

        // The player answers the stand-in's Facebook sign-in screen with an account.
        while (shadowOf(game).peekNextStartedActivity() == null) {
            // Connection work is posted to the main looper, so idling it is what lets
            // onHandleCustomUI run and start the login activity from the game.
            TestPlatform.idle();
        }
        // Robolectric records started intents instead of launching them, so the login activity is
        // built from the intent the game started; that activity's own next started intent is the
        // Facebook sign-in screen.
        Activity login = Robolectric.buildActivity(FacebookLoginTranActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent signInScreen = shadowOf(login).getNextStartedActivity();
        // RESULT_OK with id, name and email extras counts as a successful Facebook login, and the
        // account then goes to the client, whose callback fills signedIn.
        shadowOf(login).receiveResult(signInScreen, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-1001").putExtra("name", "Fay Player").putExtra("email", "fay@example.com"));
        System.out.println("Signed in: " + TestPlatform.await(signedIn) + " as " + client.getInitialParams().get("playername"));
        // If the box holds a failure message, the client is not connected and the rest is skipped.
        if (!client.isConnected()) {
            return;
        }

        // Each Immediate call returns a PendingResult; TestPlatform.result sets a callback and
        // idles the looper until it delivers, so the calls run strictly one after another.
        Achievements.UpdateAchievementResult unlock = TestPlatform.result(Games.Achievements.unlockImmediate(client, "ach_first_win"));
        System.out.println("unlock ach_first_win: status " + unlock.getStatus().getStatusCode());
        // Adds 3 steps to an incremental achievement rather than unlocking it.
        Achievements.UpdateAchievementResult increment = TestPlatform.result(Games.Achievements.incrementImmediate(client, "ach_ten_matches", 3));
        System.out.println("increment ach_ten_matches by 3: status " + increment.getStatus().getStatusCode());

        for (String board : new String[]{"lb_high_score", "lb_longest_run"}) {
            // The same score, 1200, goes to both boards, and isNewBest is printed for each one
            // separately.
            Leaderboards.SubmitScoreResult submit = TestPlatform.result(Games.Leaderboards.submitScoreImmediate(client, board, 1200));
            System.out.println("submit 1200 to " + board + ": status " + submit.getStatus().getStatusCode()
                    + ", new best " + submit.getScoreData().isNewBest());
        }

        // Loaded after the updates above, so the printed state and steps show whatever the server
        // kept from them.
        Achievements.LoadAchievementsResult achievements = TestPlatform.result(Games.Achievements.load(client, true));
        System.out.println("achievements: status " + achievements.getStatus().getStatusCode());
        for (Achievement ach : achievements.getAchievements()) {
            System.out.println("  " + ach.getName() + " state " + ach.getState() + " steps " + ach.getCurrentSteps() + "/" + ach.getTotalSteps());
        }

        Leaderboards.LoadScoresResult top = TestPlatform.result(Games.Leaderboards.loadTopScores(client, "lb_high_score", 2, 0, 10, false));
        System.out.println("top scores of " + top.getLeaderboard().getDisplayName() + ": status " + top.getStatus().getStatusCode());
        LeaderboardScoreBuffer scores = top.getScores();
        // getScores may give null; the check then prints no rows instead of throwing.
        for (int i = 0; scores != null && i < scores.getCount(); i++) {
            System.out.println("  " + scores.get(i).getRank() + ". " + scores.get(i).getPlayerName() + " " + scores.get(i).getScore());
        }
    }
}
