/*
 * Holds the process-wide local store and the HTTP path to the platform server. init binds one
 * VSqliteHelper to the application context, and getSqliteInstance hands it out. post sends a JSON
 * body and returns the reply text. doProcess runs a games request on a new thread, passes the
 * reply to keepLists to refresh the stored achievement and leaderboard lists, then gives the
 * request a status. showUnlockedToast reads the store to name an achievement and shows the toast
 * on the main thread. init must run before the store is used, because sqliteHelper starts null.
 */
package com.renlavel.android.gms.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renlavel.android.gms.R;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the games requests to the platform server, whose address is the string resource
 * renlavel_server_url, and holds the one local store.
 */
public class VGameUtils {

    /**
     * Operation names that showUnlockedToast compares with its operation argument.
     */
    private static final String ACHIEVEMENT_OPERATION_UNLOCK = "unlockach";
    private static final String ACHIEVEMENT_OPERATION_INCREMENT = "incach";

    private static VGameUtils instance = null;
    /**
     * Shared by every caller: init compares the context the store was opened with against the next
     * context it is given, to decide whether to reopen the store.
     */
    private static Context appContext = null;
    private static VSqliteHelper sqliteHelper = null;

    /**
     * Synchronized, so two threads racing on the first call still get the same instance.
     */
    public static synchronized VGameUtils getinstance() {
        if (instance == null) {
            instance = new VGameUtils();
        }
        return instance;
    }

    /**
     * Called by the client when it is built; the store follows the client's context.
     */
    public static synchronized void init(Context context) {
        // Prefers the application context so the store does not hold on to an activity, and falls
        // back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reference comparison: a second client built from the same app keeps the open store,
        // while a different context first closes the old helper so that two helpers are never
        // open.
        if (app != appContext) {
            if (sqliteHelper != null) {
                sqliteHelper.close();
            }
            appContext = app;
            sqliteHelper = new VSqliteHelper(app);
        }
    }

    public static VSqliteHelper getSqliteInstance() {
        return sqliteHelper;
    }

    /**
     * Posts a JSON body to a path of the platform server and answers the reply's body.
     */
    public static String post(Context context, String path, JSONObject body) throws Exception {
        // The path is appended directly to the resource value, so any separator between them must
        // already be part of the resource string.
        URL url = new URL(context.getString(R.string.renlavel_server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Times are in milliseconds: 5 s to connect and 10 s per read. A timeout throws, and
            // doProcess and blockingConnect turn that into their failure results.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is written as UTF-8 to match the charset declared in the Content-Type
            // header.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an HTTP error status, so error replies reach the caller as
            // exceptions rather than as text.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads the whole reply in 4 KB chunks until end of stream. write uses only the count
            // just read, so a short last chunk adds no stale bytes.
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs both on success and on any exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * Sends the request's server params with the signed-in player on a background thread; the
     * request gets status 0 and the reply, or 6 when the server can't be reached.
     */
    public void doProcess(final RenlavelClient client, final Games.BaseGamesApiMethodImpl<?> request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    // Starts from a copy of the client's params (the package name and, once signed
                    // in, the game id, player id and player name). It adds only the request's
                    // gamespcfcreq entry.
                    JSONObject body = new JSONObject(client.getInitialParams());
                    body.put("gamespcfcreq", request.getServerparams().get("gamespcfcreq"));
                    reply = post(client.getContext(), "games", body);
                    // keepLists catches its own errors, so a reply it cannot store still reaches
                    // setStatus below with status 0.
                    keepLists(client, request, reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // reply is null only when building the body or post threw. Any reply text counts
                // as status 0, even one whose reqQuery reports an error, so the request must check
                // reqQuery itself.
                if (reply != null) {
                    request.setStatus(GamesStatusCodes.createStatusInstance(0), reply);
                } else {
                    request.setStatus(GamesStatusCodes.createStatusInstance(6), null);
                }
            }
        }).start();
    }

    /**
     * A load of the current game's achievements or all its leaderboards that the server answered
     * replaces the stored ones.
     */
    private static void keepLists(RenlavelClient client, Games.BaseGamesApiMethodImpl<?> request, String reply) {
        try {
            // Stores data only for the current game's entry, and only when the reply's reqQuery
            // statuscode is 0 (a missing statuscode counts as 0). A reply without reqQuery throws,
            // is caught below and stores nothing.
            String gameId = Games.GamesMetadata.getCurrentGameID(client);
            JSONObject games = (JSONObject) request.getServerparams().get("gamespcfcreq");
            if (gameId == null || games == null || !games.has(gameId)
                    || new JSONObject(reply).getJSONObject("reqQuery").optInt("statuscode", 0) != 0) {
                return;
            }
            // A getachievements request is taken to return the full list, so the stored table is
            // replaced rather than merged.
            JSONObject achievements = games.getJSONObject(gameId).optJSONObject("achievements");
            if (achievements != null && "getachievements".equals(achievements.optString("action"))) {
                AchievementBuffer buffer = VPraserUtils.getAchfromjson(reply, gameId);
                if (buffer != null) {
                    getSqliteInstance().saveAchievements(buffer);
                }
            }
            JSONObject leaderboard = games.getJSONObject(gameId).optJSONObject("leaderboard");
            // An empty leaderboardid means all leaderboards were requested; saving the reply to a
            // single-leaderboard load would wipe the others from the store. optString gives "" for
            // a missing key, so an absent id also counts as a request for all.
            if (leaderboard != null && "getleadermeta".equals(leaderboard.optString("action"))
                    && leaderboard.optString("leaderboardid").isEmpty()) {
                LeaderboardBuffer buffer = VPraserUtils.getLeaderboardsfromjson(reply, gameId);
                if (buffer != null) {
                    getSqliteInstance().saveLeaderboards(buffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the unlock toast with the achievement's stored name: on unlock, and on increment once
     * the stored steps have reached the total.
     */
    public static void showUnlockedToast(String achievementId, String operation) {
        try {
            Achievement found = null;
            // Scans every stored achievement. Ids are compared ignoring case, and the last match
            // wins.
            Iterator<Achievement> itr = getSqliteInstance().getAllAchievements().iterator();
            while (itr.hasNext()) {
                Achievement ach = itr.next();
                if (ach.getAchievementId().equalsIgnoreCase(achievementId)) {
                    found = ach;
                }
            }
            // An unlock always shows the toast. An increment shows it only when the stored row
            // exists with a positive total and the stored current steps have reached that total: 5
            // of 5 shows it, while 4 of 5 or a total of 0 does not. The check reads stored steps,
            // so it reflects whatever updateKey last wrote.
            boolean unlocked = ACHIEVEMENT_OPERATION_UNLOCK.equals(operation)
                    || (ACHIEVEMENT_OPERATION_INCREMENT.equals(operation) && found != null
                    && found.getTotalSteps() > 0 && found.getCurrentSteps() >= found.getTotalSteps());
            if (!unlocked) {
                return;
            }
            // Falls back to the raw id when the achievement is not in the store.
            final String text = "Achievement unlocked: " + (found != null ? found.getName() : achievementId);
            // A Toast has to be shown from the main thread; posting to the main looper lets this
            // method be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
