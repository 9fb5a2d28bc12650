/*
 * Drives Facebook and Google sign-in end to end under Robolectric. A login helper asks the host to
 * start its login activity, that activity starts a sign-in screen, and the test answers the screen
 * with an account, a cancel or an error. The outcome must reach the client's connection callbacks
 * and, on success, the test server's player list. Each test gets a fresh server from the rule and
 * a fresh client with no player.
 */
package com.torletor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.renlavel.android.gms.common.api.TestPlatform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private Activity host;
    private TestPlatform.Recorder recorder;

    @Rule
    public final ExternalResource server = TestPlatform.serverRule();

    @Before
    public void setUp() {
        // connect(null) waits until the client has answered connect; the event is then cleared, so
        // the awaits below wait for the sign-in's own event instead of returning at once.
        recorder = TestPlatform.connect(null);
        recorder.event[0] = null;
        // A plain activity is enough, since the login helpers only need something to start their
        // login activity from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the login screen that the host was asked to start. */
    private Activity startedLoginScreen(Class<? extends Activity> screen) {
        // Checks the class the host was asked to start, then builds that activity from the same
        // intent so that it keeps any extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static Intent account(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("email", id + "@example.com");
    }

    /** Answers the stand-in sign-in screen that the login screen started. */
    private static void answer(Activity screen, String action, int resultCode, Intent data) {
        // The login activity must have started the screen with the expected action; the result is
        // then handed back to it as if that screen had finished.
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, signIn.getAction());
        shadowOf(screen).receiveResult(signIn, resultCode, data);
    }

    @Test
    public void facebookSignInReachesOnConnected() {
        FacebookLogin.loginWithFb(host);
        Activity screen = startedLoginScreen(FacebookLoginTranActivity.class);
        answer(screen, LoginButton.LOGIN_ACTION, Activity.RESULT_OK, account("fb1", "Fay"));

        TestPlatform.await(recorder.event);
        assertEquals("connected", recorder.event[0]);
        // The server now knows player fb1 by the name Fay, and the client's initial params carry
        // the same id.
        assertEquals("Fay", TestPlatform.server().getPlayers().get("fb1"));
        assertEquals("fb1", recorder.client.getInitialParams().get("playerid"));
    }

    @Test
    public void aCancelledFacebookSignInReachesOnConnectionFailed() {
        FacebookLogin.loginWithFb(host);
        Activity screen = startedLoginScreen(FacebookLoginTranActivity.class);
        answer(screen, LoginButton.LOGIN_ACTION, Activity.RESULT_CANCELED, null);

        TestPlatform.await(recorder.event);
        assertEquals("failed", recorder.event[0]);
        // This message is what the game sees through onConnectionFailed.
        assertEquals("Login failed", recorder.failure.getErrorMessage());
    }

    @Test
    public void googleSignInReachesOnConnected() {
        GoogleLogin.loginWithGoogle(host);
        Activity screen = startedLoginScreen(GoogleLoginTranActivity.class);
        answer(screen, GoogleSignInClient.SIGN_IN_ACTION, Activity.RESULT_OK, account("g1", "Gil"));

        TestPlatform.await(recorder.event);
        assertEquals("connected", recorder.event[0]);
        assertEquals("Gil", TestPlatform.server().getPlayers().get("g1"));
    }

    @Test
    public void aGoogleAccountAlreadySignedInStartsNoSignInScreen() {
        GoogleLogin.loginWithGoogle(host);
        // The first sign-in as g1 keeps the Google account on the device; signing the client out
        // afterwards does not remove that stored account.
        answer(startedLoginScreen(GoogleLoginTranActivity.class), GoogleSignInClient.SIGN_IN_ACTION, Activity.RESULT_OK, account("g1", "Gil"));
        TestPlatform.await(recorder.event);
        recorder.client.signOut();
        // Cleared so that the wait below needs a new event from the second sign-in, not the one
        // left by signing out.
        recorder.event[0] = null;

        GoogleLogin.loginWithGoogle(host);
        startedLoginScreen(GoogleLoginTranActivity.class);

        // Nothing further was started from the host, and the player connects again as g1 without
        // any screen being answered.
        assertNull(shadowOf(host).getNextStartedActivity());
        TestPlatform.await(recorder.event);
        assertEquals("connected", recorder.event[0]);
        assertEquals("g1", recorder.client.getInitialParams().get("playerid"));
    }

    @Test
    public void aFailedGoogleResultReachesOnConnectionFailed() {
        GoogleLogin.loginWithGoogle(host);
        Activity screen = startedLoginScreen(GoogleLoginTranActivity.class);
        // RESULT_OK without an id extra counts as a failure, with the error extra as the reason.
        answer(screen, GoogleSignInClient.SIGN_IN_ACTION, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));

        TestPlatform.await(recorder.event);
        assertEquals("failed", recorder.event[0]);
        // The game gets the client's own fixed message, not the "denied" text that the result
        // carried.
        assertEquals("Google Sign In failed,try again! 22222", recorder.failure.getErrorMessage());
    }
}
