/*
 * Checks how a client answers connect and signOut against a test server that the rule starts and
 * stops around each test. Each test builds a fresh client through TestPlatform and reads the last
 * connection callback it recorded: connected for a known player, failed when the server is down,
 * and the sign-in platform choice when no player is given or after sign-out.
 */
package com.renlavel.android.gms.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.ui.adapters.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenlavelClientTest {

    @Rule
    public final ExternalResource server = TestPlatform.serverRule();

    @Test
    public void connectSignsInAndMakesTheGameCurrent() {
        RenlavelClient client = TestPlatform.signIn("p1", "Ann");

        assertTrue(client.isConnected());
        assertEquals(TestPlatform.GAME_ID, Games.GamesMetadata.getCurrentGameID(client));
        // The server keeps players by id, so this sign-in registers the name Ann under p1.
        assertEquals("Ann", TestPlatform.server().getPlayers().get("p1"));
    }

    @Test
    public void connectWithTheServerStoppedFails() {
        // Stopping the server before connect makes the request fail with a network error, and no
        // game may become current.
        TestPlatform.stopServer();
        TestPlatform.Recorder recorder = TestPlatform.connect(new UserData("p1", "Ann", "", ""));

        assertEquals("failed", recorder.event[0]);
        assertEquals(ConnectionResult.NETWORK_ERROR, recorder.failure.getErrorCode());
        assertNull(Games.GamesMetadata.getCurrentGameID(recorder.client));
    }

    @Test
    public void connectWithNoKnownPlayerAsksForSignIn() {
        TestPlatform.Recorder recorder = TestPlatform.connect(null);

        assertEquals("customui", recorder.event[0]);
        assertEquals(2, recorder.platforms.size());
        assertEquals("Facebook", recorder.platforms.get(0).getName());
        assertEquals("Google", recorder.platforms.get(1).getName());
    }

    @Test
    public void signOutThenConnectAsksForSignInAgain() {
        TestPlatform.Recorder recorder = TestPlatform.connect(new UserData("p1", "Ann", "", ""));
        // Cleared first because signedout is asserted right after signOut with no waiting, so the
        // callback must come within the call itself.
        recorder.event[0] = null;
        recorder.client.signOut();
        assertEquals("signedout", recorder.event[0]);
        assertNull(Games.GamesMetadata.getCurrentGameID(recorder.client));

        // Cleared again so that await waits for connect's own answer instead of returning
        // signedout at once.
        recorder.event[0] = null;
        recorder.client.connect();
        TestPlatform.await(recorder.event);
        assertEquals("customui", recorder.event[0]);
    }
}
