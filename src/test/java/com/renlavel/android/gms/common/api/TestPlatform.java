package com.renlavel.android.gms.common.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.facebook.AccessToken;
import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.ui.activities.SocialPlatforms;
import com.renlavel.android.gms.games.ui.adapters.UserData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import server.PlatformServer;

/**
 * Test helpers: the stand-in server on the port the string resource names, a fresh client, and
 * waiting on the main looper for what the background requests post.
 */
public final class TestPlatform {

    public static final int PORT = 8765;
    public static final String GAME_ID = "g100";

    private static PlatformServer server;

    public static void startServer() throws Exception {
        server = PlatformServer.start(PORT, "stubs/server/game.json");
    }

    /** Starts the stand-in server before each test and stops it after. */
    public static ExternalResource serverRule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    public static PlatformServer server() {
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Forgets the one client the Builder keeps, and the stand-in's current Facebook token. */
    public static void reset() {
        RenlavelClient.Builder.renlavelClient = null;
        AccessToken.setCurrentAccessToken(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                idle();
                if (System.currentTimeMillis() > end) {
                    fail("not in time");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until box[0] is set. */
    public static <T> T await(final Object[] box) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box[0] != null;
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) box[0];
        return value;
    }

    /** Runs the main looper until the updates kept offline have been sent and removed. */
    public static void waitUntilPendingSent() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VGameUtils.getSqliteInstance().getPendingTransactions().isEmpty();
            }
        });
    }

    /** The result that a pending call hands to its callback. */
    public static <R> R result(PendingResult<R> pending) {
        final Object[] box = new Object[1];
        pending.setResultCallback(new ResultCallback<R>() {
            @Override
            public void onResult(R result) {
                box[0] = result;
            }
        });
        return await(box);
    }

    /** A new client for the given player (null: none) that has answered connect(). */
    public static Recorder connect(UserData player) {
        reset();
        Recorder recorder = new Recorder();
        RenlavelClient client = new RenlavelClient.Builder(RuntimeEnvironment.getApplication())
                .setCustomUserDataForDirectLogin(player).addConnectionCallbacks(recorder).build();
        recorder.client = client;
        client.connect();
        await(recorder.event);
        return recorder;
    }

    public static RenlavelClient signIn(String id, String name) {
        Recorder recorder = connect(new UserData(id, name, id + "@example.com", ""));
        if (!"connected".equals(recorder.event[0])) {
            fail("not connected: " + recorder.event[0]);
        }
        return recorder.client;
    }

    /** Keeps the last connection event: connected, failed, customui, signedout or deleted. */
    public static final class Recorder implements RenlavelClient.ConnectionCallbacks {
        public final Object[] event = new Object[1];
        public RenlavelClient client;
        public Bundle hint;
        public ConnectionResult failure;
        public ArrayList<SocialPlatforms> platforms;

        @Override
        public void onConnected(Bundle connectionHint) {
            hint = connectionHint;
            event[0] = "connected";
        }

        @Override
        public void onSignedOut(boolean flag) {
            event[0] = "signedout";
        }

        @Override
        public void onProfiledeleted() {
            event[0] = "deleted";
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            failure = result;
            event[0] = "failed";
        }

        @Override
        public void onServiceDown(String msg, String mStatus) {
        }

        @Override
        public void onHandleCustomUI(ArrayList<SocialPlatforms> publishersPlatformsList) {
            platforms = publishersPlatformsList;
            event[0] = "customui";
        }

        @Override
        public void onAPiObsolete() {
        }
    }
}
