/*
 * Signs the player in with the platform server and reports the outcome to the registered
 * ConnectionCallbacks on the main looper. connect runs blockingConnect on a new thread. That posts
 * the player to signin, stores the returned game id and the player in initialParams, and on
 * success resends queued offline updates through VGameUtils.doProcess. VGameUtils copies
 * initialParams into every games request, so disconnect and sign-out remove the signed-in keys
 * from it. Most of the remaining methods only keep flags and listeners that the game sets.
 */
package com.renlavel.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.PendingTransaction;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VSqliteHelper;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.AchievementEntity;
import com.renlavel.android.gms.games.chat.ChatActionListener;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.renlavel.android.gms.games.tournament.TournamentListener;
import com.renlavel.android.gms.games.ui.activities.SocialPlatforms;
import com.renlavel.android.gms.games.ui.adapters.UserData;
import com.torletor.login.GoogleLoginTranActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The client that RenlavelClient.Builder builds: it signs the player in with the platform server.
 * The player is the custom user data for direct login, else the publisher's user details, else the
 * profile of the last social sign-in kept on the device.
 */
public class RenlavelClientImpl implements RenlavelClient {

    /**
     * Name of the shared-preferences file that holds the last social profile (id, name, email,
     * image).
     */
    private static final String PROFILE_PREFS = "renlavel_player";

    private final Context mContext;
    private final int clientId;
    private final Looper mainLooper;
    private final Handler mainHandler;
    /**
     * Notified by notifyResult, signOut and deleteLoggedinUser. registerConnectionCallbacks keeps
     * out duplicates, but the constructor adds its callback without that check.
     */
    private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();
    private UserData cPublisherUserdata, cCustomUserdata;
    private final boolean useCustomLogin, disableLoginToast;
    /**
     * Request parameters shared with VGameUtils.doProcess. packagename is set at construction;
     * gameid, playerid and playername are present only while signed in.
     */
    private final HashMap<String, Object> initialParams = new HashMap<>();
    /**
     * volatile because connect writes these on a worker thread while the game reads them on its
     * own thread.
     */
    private volatile boolean connected = false, connecting = false;
    private ConnectionResult lastResult = null;

    private boolean chatAccess, feedsPostAccess, feedsCommentAccess, tournamentAccess, browsable;
    private boolean profileScreenVisible, profileIconVisible, feedPostingVisible, feedPhoto, feedVideo;
    private boolean logoutDisabled;
    private int platform;
    private String language;
    private ChatActionListener chatListener;
    private TournamentListener tournamentListener;
    private InviteHelper inviteHelper;

    public RenlavelClientImpl(Context context, int clientId, String packageName, Looper mainLooper,
                              ConnectionCallbacks callback, String classname, View viewForPopups,
                              FragmentActivity fragmentActivity, int popUpGravity, UserData publisherUserdata,
                              UserData customUserdata, boolean useCustomLogin, boolean disableLoginToast) {
        this.mContext = context;
        this.clientId = clientId;
        this.mainLooper = mainLooper;
        this.mainHandler = new Handler(mainLooper);
        this.cPublisherUserdata = publisherUserdata;
        this.cCustomUserdata = customUserdata;
        this.useCustomLogin = useCustomLogin;
        this.disableLoginToast = disableLoginToast;
        initialParams.put("packagename", packageName);
        if (callback != null) {
            callbacks.add(callback);
        }
        // Opens the process-wide store for this context, or keeps the one already open, before any
        // request can use it.
        VGameUtils.init(context);
    }

    /**
     * The one client the Builder has built, or null.
     */
    public static RenlavelClientImpl getInstance() {
        return Builder.renlavelClient;
    }

    private SharedPreferences profile() {
        return mContext.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the profile of a social sign-in (name, email, id, image) as the player and connects.
     */
    public void signInWithProfile(HashMap<String, String> data) {
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // values. So the connect right after finds this profile, unless custom or publisher data
        // is set, which take precedence.
        profile().edit().putString("id", data.get("id")).putString("name", data.get("name"))
                .putString("email", data.get("email")).putString("image", data.get("image")).apply();
        connect();
    }

    /**
     * A sign-in that failed before the server was asked reaches the game as onConnectionFailed.
     */
    public void notifySignInFailed(String msg) {
        notifyResult(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED, msg));
    }

    private UserData currentPlayer() {
        if (cCustomUserdata != null) {
            return cCustomUserdata;
        }
        if (cPublisherUserdata != null) {
            return cPublisherUserdata;
        }
        SharedPreferences prefs = profile();
        // The id key alone decides whether a kept profile exists. A missing name, email or image
        // becomes an empty string.
        if (prefs.getString("id", null) != null) {
            return new UserData(prefs.getString("id", null), prefs.getString("name", ""),
                    prefs.getString("email", ""), prefs.getString("image", ""));
        }
        // null makes blockingConnect answer SIGN_IN_REQUIRED without contacting the server.
        return null;
    }

    /**
     * Clears all three player sources, so the next connect finds no player and asks for sign-in.
     * disconnect drops the signed-in params.
     */
    private void forgetPlayer() {
        cCustomUserdata = null;
        cPublisherUserdata = null;
        profile().edit().clear().apply();
        disconnect();
    }

    private void notifyResult(final ConnectionResult result) {
        // The list is copied now, so callbacks registered or removed before the post runs do not
        // change who is told.
        final ArrayList<ConnectionCallbacks> targets = new ArrayList<>(callbacks);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : targets) {
                    if (result.isSuccess()) {
                        Bundle hint = new Bundle();
                        // Read on the main thread after blockingConnect has put the game id into
                        // initialParams, so the hint carries the id from this sign-in.
                        hint.putString("gameid", Games.GamesMetadata.getCurrentGameID(RenlavelClientImpl.this));
                        callback.onConnected(hint);
                    } else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                        // SIGN_IN_REQUIRED is not reported as a failure. Instead the game gets a
                        // list of two social platforms to offer, each with its type constant and
                        // label.
                        ArrayList<SocialPlatforms> platforms = new ArrayList<>();
                        platforms.add(new SocialPlatforms(GoogleLoginTranActivity.TYPE_FACEBOOK, "Facebook"));
                        platforms.add(new SocialPlatforms(GoogleLoginTranActivity.TYPE_GOOGLE, "Google"));
                        callback.onHandleCustomUI(platforms);
                    } else {
                        callback.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    @Override
    public void connect() {
        // Set here as well as in blockingConnect, so isConnecting is already true when connect
        // returns, before the thread has started.
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyResult(blockingConnect());
            }
        }).start();
    }

    @Override
    public ConnectionResult blockingConnect() {
        connecting = true;
        UserData player = currentPlayer();
        ConnectionResult result;
        if (player == null) {
            result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, "sign-in required");
        } else {
            try {
                JSONObject user = new JSONObject();
                user.put("id", player.getId());
                user.put("name", player.getName());
                user.put("email", player.getEmail());
                user.put("image", player.getImage());
                // The sign-in body holds only the package name and the player object, not the rest
                // of initialParams.
                JSONObject body = new JSONObject();
                body.put("packagename", initialParams.get("packagename"));
                body.put("player", user);
                JSONObject reply = new JSONObject(VGameUtils.post(mContext, "signin", body));
                JSONObject query = reply.getJSONObject("reqQuery");
                // The server's reqQuery statuscode becomes the result code, and a missing
                // statuscode counts as 0, which is SUCCESS. A reply without reqQuery throws and is
                // reported below as NETWORK_ERROR.
                result = new ConnectionResult(query.optInt("statuscode", 0), query.optString("msg"));
                if (result.isSuccess()) {
                    // A success reply without gameid throws here, before connected is set, so it
                    // is reported as NETWORK_ERROR.
                    initialParams.put("gameid", reply.getString("gameid"));
                    initialParams.put("playerid", player.getId());
                    initialParams.put("playername", player.getName());
                    connected = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from an unreachable server to malformed JSON, is reported as
                // NETWORK_ERROR with the exception text as the message.
                result = new ConnectionResult(ConnectionResult.NETWORK_ERROR, "" + e);
            }
        }
        lastResult = result;
        connecting = false;
        if (result.isSuccess()) {
            // The resend runs only after gameid is stored, because the pending request is keyed by
            // the current game id and doProcess copies initialParams.
            sendPending();
        }
        return result;
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    /**
     * Sends the updates kept while the server could not be reached, and removes those it accepted.
     * A kept increment holds the stored running total, so its steps go as "syncach": absolute.
     */
    private void sendPending() {
        // Nothing is deleted before the server answers, so a failed resend leaves every item
        // queued for the next successful connect.
        final VSqliteHelper store = VGameUtils.getSqliteInstance();
        final ArrayList<PendingTransaction> pending = store.getPendingTransactions();
        if (pending.isEmpty()) {
            return;
        }
        try {
            ArrayList<Achievement> achievements = new ArrayList<>();
            ArrayList<LeaderboardScoreEntity> scores = new ArrayList<>();
            for (PendingTransaction item : pending) {
                // requesttype decides whether a kept item becomes an achievement entity or a score
                // entity. All items go out together in one request.
                if (VSqliteHelper.PENDING_ACHIEVEMENT.equals(item.getRequestType())) {
                    JSONObject value = new JSONObject(item.getPendingValue());
                    achievements.add(new AchievementEntity(1, item.getPendingID(), value.optInt("achtype"), "", "", "", "",
                            -1, null, value.optInt("achstate"), value.optInt("stepvalue"), 0L, 0L));
                } else {
                    // The score entity is built from the pending value, the queued timestamp as
                    // text, and the pending id.
                    scores.add(new LeaderboardScoreEntity("", "", item.getPendingValue(), "" + item.getTimestamp(), null,
                            item.getPendingID(), ""));
                }
            }
            JSONObject game = new JSONObject();
            if (!achievements.isEmpty()) {
                // put sets action to syncach, replacing any action the request builder wrote.
                game.put("achievements", VPraserUtils.createRequestjson(new AchievementBuffer(achievements))
                        .put("action", "syncach"));
            }
            if (!scores.isEmpty()) {
                game.put("leaderboard", new JSONObject().put("submitscore",
                        VPraserUtils.createsubmitscoreRequestQuery(new LeaderboardScoreBuffer(scores))));
            }
            final HashMap<String, Object> params = new HashMap<>();
            // Keyed by the current game id, which blockingConnect stored just before calling this.
            params.put("gamespcfcreq", new JSONObject().put(Games.GamesMetadata.getCurrentGameID(this), game));
            VGameUtils.getinstance().doProcess(this, new Games.BaseGamesApiMethodImpl<Status>() {
                {
                    // The instance initializer fills the inherited serverParams for this one
                    // request.
                    serverParams = params;
                }

                @Override
                public void setStatus(Status status, String response) {
                    try {
                        // Deletes only when the transport worked and the server's reqQuery
                        // statuscode is 0. The status check comes first, so a null response is
                        // never parsed.
                        if (status.getStatusCode() == 0
                                && new JSONObject(response).getJSONObject("reqQuery").optInt("statuscode", 0) == 0) {
                            // Deletes exactly the items that were sent. Items queued while the
                            // request was in flight stay for the next resend, unless they share
                            // id, type and timestamp with a sent item.
                            for (PendingTransaction item : pending) {
                                store.deletePending(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        // The player is forgotten before connecting, so this connect ends in SIGN_IN_REQUIRED and
        // the game is offered sign-in again.
        forgetPlayer();
        connect();
        // The returned result is already complete with status 0. It does not wait for the connect,
        // and callbacks receive it at once on the calling thread.
        final Status status = GamesStatusCodes.createStatusInstance(0);
        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return status;
            }

            @Override
            public Status await(long timeout, TimeUnit units) {
                return status;
            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback) {
                callback.onResult(status);
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback, long timeout, TimeUnit units) {
                callback.onResult(status);
            }
        };
    }

    @Override
    public void reconnect() {
        // disconnect runs first, so isConnected is false and the old game and player params are
        // gone while the new sign-in runs.
        disconnect();
        connect();
    }

    @Override
    public void disconnect() {
        // Only local state changes. Nothing is sent to the server and the stored player is kept,
        // so the next connect signs the same player in again.
        connected = false;
        initialParams.remove("gameid");
        initialParams.remove("playerid");
        initialParams.remove("playername");
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public boolean isBoundToService() {
        return connected;
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        return connected;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return lastResult;
    }

    @Override
    public void signOut() {
        forgetPlayer();
        // Callbacks run on the calling thread here, unlike notifyResult, which posts them to the
        // main looper.
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onSignedOut(true);
        }
    }

    @Override
    public void deleteLoggedinUser() {
        forgetPlayer();
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onProfiledeleted();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "connected=" + connected + " connecting=" + connecting + " params=" + initialParams);
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
        // Skips a callback that is already registered (compared by equals), so no callback is told
        // twice.
        if (!callbacks.contains(connectionCallbacks)) {
            callbacks.add(connectionCallbacks);
        }
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks connectionCallbacks) {
        return callbacks.contains(connectionCallbacks);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
        callbacks.remove(connectionCallbacks);
    }

    @Override
    public void stopAutoManage(FragmentActivity fragmentActivity) {
        // this client manages no activity's lifecycle
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Looper getLooper() {
        return mainLooper;
    }

    @Override
    public HashMap<String, Object> getInitialParams() {
        // Returns the live map, not a copy. doProcess copies it into each request, so anything a
        // caller puts in it goes into later requests.
        return initialParams;
    }

    @Override
    public JSONObject getWebviewParams() {
        // A JSON snapshot of the params, so later changes to the params do not show in it.
        return new JSONObject(initialParams);
    }

    @Override
    public UserData getPubDetails() {
        return cPublisherUserdata;
    }

    @Override
    public int getSessionId() {
        return clientId;
    }

    @Override
    public int getPlatform() {
        return platform;
    }

    @Override
    public void setPlatform(int value) {
        platform = value;
    }

    @Override
    public void setRequiredLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean isTournamentAccessEnabled() {
        return tournamentAccess;
    }

    @Override
    public void setTournamentAccessEnabled(boolean flag) {
        tournamentAccess = flag;
    }

    @Override
    public boolean isChatAccessEnabled() {
        return chatAccess;
    }

    @Override
    public void setChatAccessEnabled(boolean flag) {
        chatAccess = flag;
    }

    @Override
    public boolean isFeedsPostAccessEnabled() {
        return feedsPostAccess;
    }

    @Override
    public void setFeedsPostAccessEnabled(boolean flag) {
        feedsPostAccess = flag;
    }

    @Override
    public boolean isFeedsCommentAccessEnabled() {
        return feedsCommentAccess;
    }

    @Override
    public void setFeedsCommentAccessEnabled(boolean flag) {
        feedsCommentAccess = flag;
    }

    @Override
    public boolean isBrowsable() {
        return browsable;
    }

    @Override
    public void setBrowseRenlavel(boolean value) {
        browsable = value;
    }

    @Override
    public void setProfileScreenvisibility(boolean value) {
        profileScreenVisible = value;
    }

    @Override
    public boolean getProfileScreenvisibility() {
        return profileScreenVisible;
    }

    @Override
    public void setHideProfileIconVisibility(boolean value) {
        profileIconVisible = value;
    }

    @Override
    public boolean profileIconVisibility() {
        return profileIconVisible;
    }

    @Override
    public void setFeedpostingvisibility(boolean value) {
        feedPostingVisible = value;
    }

    @Override
    public boolean getFeedpostingvisibility() {
        return feedPostingVisible;
    }

    @Override
    public void setFeedpostOptions(boolean enablePhoto, boolean enableVideo) {
        feedPhoto = enablePhoto;
        feedVideo = enableVideo;
    }

    @Override
    public boolean isFeedpostOptionEnablePhoto() {
        return feedPhoto;
    }

    @Override
    public boolean isFeedpostOptionEnableVideo() {
        return feedVideo;
    }

    @Override
    public void setChatListener(ChatActionListener listener) {
        chatListener = listener;
    }

    @Override
    public ChatActionListener getChatListener() {
        return chatListener;
    }

    @Override
    public void setTournamentActionListener(TournamentListener tournamentActionListener) {
        tournamentListener = tournamentActionListener;
    }

    @Override
    public TournamentListener getTournamentActionListener() {
        return tournamentListener;
    }

    @Override
    public void setInviteHelper(InviteHelper helper) {
        inviteHelper = helper;
    }

    @Override
    public InviteHelper getInviteHelper() {
        return inviteHelper;
    }

    @Override
    public void disableLogout() {
        logoutDisabled = true;
    }

    @Override
    public boolean isLogoutDisabled() {
        return logoutDisabled;
    }

    @Override
    public boolean isInBoxAct() {
        return false;
    }

    @Override
    public boolean getuseCustomLogin() {
        return useCustomLogin;
    }

    @Override
    public boolean disableLoginToast() {
        return disableLoginToast;
    }
}
