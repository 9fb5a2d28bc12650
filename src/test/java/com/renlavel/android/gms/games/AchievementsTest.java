/*
 * Checks the achievement calls against a test server, with player p1 signed in before each test.
 * Results are read through TestPlatform.result, which runs the main looper until the callback
 * fires. The server's state is checked with a forced load and the local copy through the SQLite
 * store. One test stops the server to see updates kept offline and sent at the next sign-in.
 */
package com.renlavel.android.gms.games;

import static org.junit.Assert.assertEquals;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.TestPlatform;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.Achievements;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private RenlavelClient client;

    @Rule
    public final ExternalResource server = TestPlatform.serverRule();

    @Before
    public void setUp() {
        client = TestPlatform.signIn("p1", "Ann");
    }

    /**
     * Linear search by id; a missing id fails the test with an AssertionError instead of returning
     * null.
     */
    private static Achievement find(AchievementBuffer buffer, String id) {
        for (Achievement ach : buffer) {
            if (ach.getAchievementId().equals(id)) {
                return ach;
            }
        }
        throw new AssertionError("no " + id);
    }

    /**
     * Forces the load so that the answer reflects the server, not the store.
     */
    private Achievement onServer(String id) {
        return find(TestPlatform.result(Games.Achievements.load(client, true)).getAchievements(), id);
    }

    @Test
    public void loadAsksTheServerThenAnswersFromTheStore() {
        // Unforced, with nothing stored yet, the load reaches the server, which holds three
        // achievements.
        Achievements.LoadAchievementsResult fromServer = TestPlatform.result(Games.Achievements.load(client, false));
        assertEquals(0, fromServer.getStatus().getStatusCode());
        assertEquals(3, fromServer.getAchievements().getCount());
        assertEquals(10, find(fromServer.getAchievements(), "ach_ten_matches").getTotalSteps());

        // With the server stopped, an unforced load still answers 0 from what the first load
        // stored, while a forced one reports status 4.
        TestPlatform.stopServer();
        Achievements.LoadAchievementsResult fromStore = TestPlatform.result(Games.Achievements.load(client, false));
        assertEquals(0, fromStore.getStatus().getStatusCode());
        assertEquals("Secret Room", find(fromStore.getAchievements(), "ach_secret_room").getName());

        Achievements.LoadAchievementsResult forced = TestPlatform.result(Games.Achievements.load(client, true));
        assertEquals(4, forced.getStatus().getStatusCode());
    }

    @Test
    public void unlockShowsTheToastAndTheServerKeepsIt() {
        // Each update test loads once first, so the store already holds the achievements before
        // they change.
        TestPlatform.result(Games.Achievements.load(client, false));

        Achievements.UpdateAchievementResult result = TestPlatform.result(Games.Achievements.unlockImmediate(client, "ach_first_win"));

        // A successful immediate unlock reports status 3003 here, not 0; the offline case below
        // reports 3000.
        assertEquals(3003, result.getStatus().getStatusCode());
        assertEquals("Achievement unlocked: First Win", ShadowToast.getTextOfLatestToast());
        assertEquals(Achievement.STATE_UNLOCKED, onServer("ach_first_win").getState());
    }

    @Test
    public void revealShowsAHiddenAchievementWithoutUnlocking() {
        TestPlatform.result(Games.Achievements.load(client, false));

        TestPlatform.result(Games.Achievements.revealImmediate(client, "ach_secret_room"));

        assertEquals(Achievement.STATE_REVEALED, onServer("ach_secret_room").getState());
        // A reveal changes only the state, and unlike an unlock it shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void incrementIsCappedAtTheTotal() {
        TestPlatform.result(Games.Achievements.load(client, false));

        // Steps add up but stop at the total: 7 and then 7 would be 14, yet the store and the
        // server keep 10. Reaching the total unlocks the achievement and shows a toast, while the
        // first 7 shows none.
        TestPlatform.result(Games.Achievements.incrementImmediate(client, "ach_ten_matches", 7));
        assertEquals(7, find(VGameUtils.getSqliteInstance().getAllAchievements(), "ach_ten_matches").getCurrentSteps());
        assertEquals(0, ShadowToast.shownToastCount());
        TestPlatform.result(Games.Achievements.incrementImmediate(client, "ach_ten_matches", 7));

        assertEquals(10, find(VGameUtils.getSqliteInstance().getAllAchievements(), "ach_ten_matches").getCurrentSteps());
        assertEquals("Achievement unlocked: Ten Matches", ShadowToast.getTextOfLatestToast());
        Achievement onServer = onServer("ach_ten_matches");
        assertEquals(10, onServer.getCurrentSteps());
        assertEquals(Achievement.STATE_UNLOCKED, onServer.getState());
    }

    @Test
    public void unlockAndRevealKeepTheStoredSteps() {
        TestPlatform.result(Games.Achievements.load(client, false));
        // Three steps are stored here. The reveal of the same achievement keeps them, and the
        // unlock of another leaves its steps at 0, so neither call touches the stored steps.
        TestPlatform.result(Games.Achievements.incrementImmediate(client, "ach_ten_matches", 3));

        TestPlatform.result(Games.Achievements.revealImmediate(client, "ach_ten_matches"));
        TestPlatform.result(Games.Achievements.unlockImmediate(client, "ach_first_win"));

        AchievementBuffer stored = VGameUtils.getSqliteInstance().getAllAchievements();
        assertEquals(3, find(stored, "ach_ten_matches").getCurrentSteps());
        assertEquals(0, find(stored, "ach_first_win").getCurrentSteps());
    }

    @Test
    public void incrementImmediateCallsTheCallbackSetWithATimeout() {
        final Object[] box = new Object[1];
        // The callback is set with a 5 second timeout; an answer that arrives in time still
        // reaches it with the achievement id and status 3003.
        Games.Achievements.incrementImmediate(client, "ach_ten_matches", 1).setResultCallback(
                new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult result) {
                        box[0] = result;
                    }
                }, 5, TimeUnit.SECONDS);

        Achievements.UpdateAchievementResult result = TestPlatform.await(box);
        assertEquals("ach_ten_matches", result.getAchievementId());
        assertEquals(3003, result.getStatus().getStatusCode());
    }

    @Test
    public void updatesMadeOfflineAreKeptAndSentAtTheNextConnect() throws Exception {
        TestPlatform.result(Games.Achievements.load(client, false));
        // Stopped after the load, so the store is filled but none of the three updates reaches the
        // server.
        TestPlatform.stopServer();

        Achievements.UpdateAchievementResult unlock = TestPlatform.result(Games.Achievements.unlockImmediate(client, "ach_first_win"));
        TestPlatform.result(Games.Achievements.incrementImmediate(client, "ach_ten_matches", 3));
        TestPlatform.result(Games.Achievements.incrementImmediate(client, "ach_ten_matches", 2));
        assertEquals(3000, unlock.getStatus().getStatusCode());
        // Each offline update is kept as its own pending entry, so the two increments are not
        // merged.
        assertEquals(3, VGameUtils.getSqliteInstance().getPendingTransactions().size());

        TestPlatform.startServer();
        // Signing in again sends the pending entries, and waitUntilPendingSent waits until the
        // store holds none. The server then has 3 + 2 = 5 steps.
        client = TestPlatform.signIn("p1", "Ann");
        TestPlatform.waitUntilPendingSent();

        assertEquals(Achievement.STATE_UNLOCKED, onServer("ach_first_win").getState());
        assertEquals(5, onServer("ach_ten_matches").getCurrentSteps());
    }
}
