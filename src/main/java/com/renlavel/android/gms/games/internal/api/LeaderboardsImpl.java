/*
 * Implements the Leaderboards API with intent builders for leaderboard screens and three request
 * objects: one for leaderboard metadata, one for score pages and one for score submission. Each
 * load or submit builds one request object. Its constructor puts a JSON body under "gamespcfcreq",
 * keyed by game id, and hands itself to VGameUtils.doProcess. setStatus then turns the reply's
 * status code and JSON into result fields and posts the stored callback to the client's looper,
 * clearing it after one call. The returned PendingResult wraps that object, and setResultCallback
 * calls sendCallback so that an answer that arrived first is still delivered. Submissions also
 * record the score in the local store from VGameUtils.getSqliteInstance, and a reply with code 6
 * is queued there as pending.
 */
package com.renlavel.android.gms.games.internal.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VSqliteHelper;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.challenges.VClientCenteredScoresDialog;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.android.gms.games.leaderboard.ScoreSubmissionData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A metadata load's await waits for its answer, up to the timeout. Every other PendingResult here
 * returns the in-flight request object from await without blocking and ignores the timeout.
 * cancel does nothing, and isCanceled is always false.
 */
@SuppressWarnings("ALL")
public final class LeaderboardsImpl
        implements Leaderboards {

    /**
     * Action for the all-leaderboards screen, used by both getAllLeaderboardsIntent overloads;
     * setPackage on each intent limits resolution to the calling app's own package.
     */
    private static final String LEADERBOARD_INTENT_ACTION_VIEW_LEADERBOARDS =
            "com.veniso.android.games.VIEW_LEADERBOARDS";

    /**
     * Action for a single leaderboard's score screen, shared by every getLeaderboardIntent
     * overload, which differ only in the extras they add.
     */
    private static final String LEADERBOARD_INTENT_ACTION_VIEW_TOPSCORES =
            "com.veniso.android.games.VIEW_TOPSCORES";
    private VClientCenteredScoresDialog centeredScoreDialog = null;
    /**
     * Each request type below is sent as the "action" field or kept in requestType, where
     * setStatus compares it to choose how to parse the reply and which callback, if any, to post.
     */
    private static final String LEADERBOARD_METADATA_LOAD =
            "getleadermeta";
    /**
     * "getleaderdata" serves top-score pages, paged loads and the centric submit, which asks for
     * the board in the same request that carries the new score.
     */
    private static final String LEADERBOARD_TOP_SCORE = "getleaderdata";
    private static final String LEADERBOARD_PLAYER_CENTERED_SCORE =
            "leaderboardcenteredscore";
    /**
     * SubmitScoreImmediateImpl.setStatus matches neither plain submit type, so submits of this
     * type and the tag type post no callback; only the void submitScore overloads use them.
     */
    private static final String LEADERBOARD_SUBMIT_SCORE =
            "submitscore";
    /**
     * The two immediate types are the only ones for which setStatus posts loadResultObject.
     */
    private static final String LEADERBOARD_SUBMIT_SCORE_IMME =
            "submitscoreimmediate";
    private static final String LEADERBOARD_SUBMIT_SCORE_IMME_TAG =
            "submitscoreimmediatetag";
    private static final String LEADERBOARD_SUBMIT_SCORE_TAG =
            "submitscoretag";

    /**
     * The combined type: setStatus parses its reply into a score buffer instead of
     * ScoreSubmissionData, and the dialog and callback flags decide how it is delivered.
     */
    private static final String LEADERBOARD_SUBMIT_SCORE_CENTRIC =
            "submitscorecentric";

    /**
     * Shared by every centric submitScore call on this instance; each call overwrites it before
     * use, so it holds the id from the latest call.
     */
    String localgameid = "";

    /**
     * Builds an implicit intent bound to the client's own package and adds no extras, unlike the
     * overload that also puts "gameid".
     */
    @Override
    public Intent getAllLeaderboardsIntent(RenlavelClient paramRenlavelClient) {
        Intent localIntent = new Intent(
                LEADERBOARD_INTENT_ACTION_VIEW_LEADERBOARDS);
        localIntent.setPackage(paramRenlavelClient.getContext()
                .getPackageName());
        return localIntent;
    }

    /**
     * Same intent plus "gameid", passed through as given, including null or empty values.
     */
    @Override
    public Intent getAllLeaderboardsIntent(RenlavelClient paramRenlavelClient,
                                           String gameId) {
        Intent localIntent = new Intent(
                LEADERBOARD_INTENT_ACTION_VIEW_LEADERBOARDS);
        localIntent.putExtra("gameid", gameId);
        localIntent.setPackage(paramRenlavelClient.getContext()
                .getPackageName());
        return localIntent;
    }

    /**
     * Puts "leaderboardid" and "fromfeed" false; only the overload that also takes a game id sends
     * "fromfeed" true.
     */
    @Override
    public Intent getLeaderboardIntent(RenlavelClient paramRenlavelClient,
                                       String leaderboardId) {
        Intent localIntent = new Intent(
                LEADERBOARD_INTENT_ACTION_VIEW_TOPSCORES);
        localIntent.setPackage(paramRenlavelClient.getContext()
                .getPackageName());
        localIntent.putExtra("leaderboardid", leaderboardId);
        localIntent.putExtra("fromfeed", false);
        return localIntent;
    }

    @Override
    public Intent getLeaderboardIntent(RenlavelClient paramRenlavelClient,
                                       String gameId, String leaderboardId) {
        Intent localIntent = new Intent(
                LEADERBOARD_INTENT_ACTION_VIEW_TOPSCORES);
        localIntent.setPackage(paramRenlavelClient.getContext()
                .getPackageName());
        localIntent.putExtra("leaderboardid", leaderboardId);
        localIntent.putExtra("gameid", gameId);
        localIntent.putExtra("fromfeed", true);
        return localIntent;
    }

    /**
     * timeSpan goes in unchecked as an int "timespan" extra; "fromfeed" is false as in the
     * two-argument overload.
     */
    @Override
    public Intent getLeaderboardIntent(RenlavelClient paramRenlavelClient,
                                       String leaderboardId, int timeSpan) {
        Intent localIntent = new Intent(
                LEADERBOARD_INTENT_ACTION_VIEW_TOPSCORES);
        localIntent.setPackage(paramRenlavelClient.getContext()
                .getPackageName());
        localIntent.putExtra("leaderboardid", leaderboardId);
        localIntent.putExtra("timespan", timeSpan);
        localIntent.putExtra("fromfeed", false);
        return localIntent;
    }

    /**
     * The gameId overload. An empty or null gameId falls back to the client's current game inside
     * LoadImpl, and a gameId that differs from the current game always skips the cache and goes to
     * the server.
     */
    @Override
    public PendingResult<Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient paramRenlavelClient, boolean forceReload, String gameId) {
        // LoadImpl is built outside the try, so an exception from its constructor reaches the
        // caller instead of turning into a null return. The constructor has already answered from
        // cache or sent the request by the time the PendingResult exists.
        final LoadImpl loadImpl = new LoadImpl(LEADERBOARD_METADATA_LOAD, forceReload, paramRenlavelClient, "", gameId);
        try {
            PendingResult<Leaderboards.LeaderboardMetadataResult> localPendingResult = new PendingResult<Leaderboards.LeaderboardMetadataResult>() {
                public Leaderboards.LeaderboardMetadataResult await() {
                    // Long.MAX_VALUE milliseconds is effectively no limit, so this await returns
                    // only after the latch reaches zero or the thread is interrupted.
                    return loadImpl.awaitStatus(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                }

                public Leaderboards.LeaderboardMetadataResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl.awaitStatus(paramLong, paramTimeUnit);
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LeaderboardMetadataResult> paramResultCallback) {
                    // The callback must be stored before sendCallback, because the posted runnable
                    // reads the field only when it runs on the looper; sendCallback posts nothing
                    // while no status exists, leaving delivery to setStatus.
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LeaderboardMetadataResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    // Only stores the callback without calling sendCallback, so it is reached only
                    // by a cache or setStatus runnable that runs after this assignment; the
                    // timeout is not used.
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }

                @Override
                public void addBatchCallback(BatchCallback callback) {

                }
            };
            return localPendingResult;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * Loads all leaderboards of the current game. With a non-empty cache and forceReload false,
     * the answer comes from local storage and no request is sent.
     */
    @Override
    public PendingResult<Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient paramRenlavelClient, boolean forceReload) {
        final LoadImpl loadImpl = new LoadImpl(LEADERBOARD_METADATA_LOAD, forceReload, paramRenlavelClient, "", "");
        try {
            PendingResult<Leaderboards.LeaderboardMetadataResult> localPendingResult = new PendingResult<Leaderboards.LeaderboardMetadataResult>() {
                public Leaderboards.LeaderboardMetadataResult await() {
                    // Blocks until the cache path or setStatus counts the latch down, since this
                    // overload has no time limit.
                    return loadImpl.awaitStatus(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                }

                public Leaderboards.LeaderboardMetadataResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl.awaitStatus(paramLong, paramTimeUnit);
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LeaderboardMetadataResult> paramResultCallback) {
                    // If the cache already answered in the constructor, sendCallback posts a
                    // runnable that delivers this result once.
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LeaderboardMetadataResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }
            };
            return localPendingResult;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * A non-empty leaderboardId always goes to the server, because the cache path requires an
     * empty id; the id is sent as "leaderboardid" in the request body.
     */
    @Override
    public PendingResult<Leaderboards.LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient paramRenlavelClient, String leaderboardId, boolean forceReload) {
        final LoadImpl loadImpl = new LoadImpl(LEADERBOARD_METADATA_LOAD, forceReload, paramRenlavelClient, leaderboardId, "");
        try {
            PendingResult<Leaderboards.LeaderboardMetadataResult> localPendingResult = new PendingResult<Leaderboards.LeaderboardMetadataResult>() {
                public Leaderboards.LeaderboardMetadataResult await() {
                    return loadImpl.awaitStatus(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                }

                public Leaderboards.LeaderboardMetadataResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl.awaitStatus(paramLong, paramTimeUnit);
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LeaderboardMetadataResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LeaderboardMetadataResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }

                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };
            return localPendingResult;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * Top-score load for the first page (page 0). await returns the request object at once, so
     * getScores and getStatus may still be null until setStatus has run.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadTopScores(RenlavelClient paramRenlavelClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            // Built inside the try, so any exception from the constructor, which also sends the
            // request, is printed and null is returned.
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, forceReload, "", 0);
            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                // If setStatus ran before this assignment, its runnable found no listener, so
                // sendCallback delivers the result.
                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {


                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    /**
     * A non-empty gameId becomes the key of the request body and replaces currentGameId, which is
     * then used to parse the reply.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadTopScores(RenlavelClient paramRenlavelClient, String gameId, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, forceReload, gameId, 0);

            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    // No waiting happens here; the result fills in only when setStatus runs.
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    /**
     * isCentric is sent as the "iscentric" field; forceReload is not part of this request.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadTopScores(RenlavelClient paramRenlavelClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload, boolean isCentric) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, isCentric, "", 0);
            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    /**
     * Player-centered loads send action "leaderboardcenteredscore" with "iscentric" true and page
     * 0; setStatus parses them like top-score loads.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadPlayerCenteredScores(RenlavelClient paramRenlavelClient, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_PLAYER_CENTERED_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, true, "", 0);
            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    /**
     * Builds the same request as the five-argument overload.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadPlayerCenteredScores(RenlavelClient paramRenlavelClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_PLAYER_CENTERED_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, true, "", 0);
            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    // If the answer has already arrived, sendCallback posts a runnable that hands
                    // the parsed scores to the new callback once.
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    @Override
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(RenlavelClient paramRenlavelClient, String leaderboardId, int span, int leaderboardCollection) {
        return null;
    }

    /**
     * page is sent as a string, so page 2 goes out as "page":"2". Apart from that, the reply is
     * parsed like a top-score load.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadMoreScores(RenlavelClient paramRenlavelClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, int page) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            // Paged loads send iscentric false.
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, false, "", page);
            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    /**
     * Paged load keyed by gameId when it is non-empty, falling back to the current game otherwise.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> loadMoreScores(RenlavelClient paramRenlavelClient, String gameId, String leaderboardId, int span, int leaderboardCollection, int maxResults, int page) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {
            final LoadTopscoresImpl loadImpl = new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, paramRenlavelClient, leaderboardId, span, leaderboardCollection, maxResults, false, gameId, page);
            localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                public Leaderboards.LoadScoresResult await() {
                    return loadImpl;
                }

                public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return loadImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                    loadImpl.loadResultObject = paramResultCallback;
                    loadImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    loadImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localPendingResult;
    }

    @Override
    public PendingResult<LoadScoresResult> loadMoreScores(RenlavelClient paramRenlavelClient, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        return null;
    }

    /**
     * A score of zero or below returns at once, with nothing recorded or sent. Otherwise the
     * submit runs from the constructor and, being of type "submitscore", posts no callback.
     */
    @Override
    public void submitScore(RenlavelClient paramRenlavelClient, String leaderboardId, long score) {
        if (score <= 0) {
            return;
        }
        // The object is not kept. Its constructor alone records the score locally and sends the
        // request.
        new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE, paramRenlavelClient, leaderboardId, score, "", false, false, false, "", -1, null, null);
    }

    /**
     * Same as the untagged overload, with scoreTag carried into the submitted score entity and the
     * type "submitscoretag".
     */
    @Override
    public void submitScore(RenlavelClient paramRenlavelClient, String leaderboardId, long score, String scoreTag) {
        if (score <= 0) {
            return;
        }
        new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_TAG, paramRenlavelClient, leaderboardId, score, scoreTag, false, false, false, "", -1, null, null);
    }

    /**
     * Sends the score together with a request for the board and returns a PendingResult whose
     * callback receives the parsed scores. It returns null when activity or client is null or
     * leaderboardId is null or empty. There is no check on the score here, so a score of 0 is
     * sent.
     */
    @Override
    public PendingResult<Leaderboards.LoadScoresResult> submitScore(final Activity activity, RenlavelClient paramRenlavelClient, String leaderboardId, long score, String scoreTag, String gameId, boolean isCentric, boolean resultBack, boolean showDialog) {
        PendingResult<Leaderboards.LoadScoresResult> localPendingResult = null;
        try {

            if (activity != null && paramRenlavelClient != null && leaderboardId != null && !leaderboardId.equals("")) {
                localgameid = gameId;
                // An empty gameId falls back to the current game; if that is also null or empty,
                // the constructor leaves serverParams without "gamespcfcreq".
                if (gameId == null || gameId.equals("")) {
                    localgameid = Games.GamesMetadata.getCurrentGameID(paramRenlavelClient);
                }
                // The activity lets the constructor show the centered-scores dialog on the UI
                // thread when showDialog is true.
                final SubmitScoreImmediateImpl submitScoreImpl = new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_CENTRIC, paramRenlavelClient, leaderboardId, score, scoreTag, isCentric, resultBack, showDialog, localgameid, 1, activity, centeredScoreDialog);
                localPendingResult = new PendingResult<Leaderboards.LoadScoresResult>() {
                    public Leaderboards.LoadScoresResult await() {
                        // Returns the submit object at once; its getScores stays null until a
                        // successful centric reply is parsed.
                        return submitScoreImpl;
                    }

                    public Leaderboards.LoadScoresResult await(long paramLong, TimeUnit paramTimeUnit) {
                        return submitScoreImpl;
                    }

                    public boolean isCanceled() {
                        return false;
                    }

                    public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback) {
                        // Stored in scoresResultObject, which sendCallback prefers over
                        // loadResultObject when choosing whom to deliver to.
                        submitScoreImpl.scoresResultObject = paramResultCallback;
                        submitScoreImpl.sendCallback();
                    }

                    public void setResultCallback(ResultCallback<Leaderboards.LoadScoresResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                        // Only stored; delivery then depends on setStatus reaching a branch that
                        // posts scoresResultObject after this assignment.
                        submitScoreImpl.scoresResultObject = paramResultCallback;
                    }

                    @Override
                    public void cancel() {

                    }


                    @Override
                    public void addBatchCallback(BatchCallback callback) {

                    }


                };

                return localPendingResult;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localPendingResult;

    }

    /**
     * Score zero or below returns null rather than a PendingResult, with nothing recorded or sent;
     * a score of 0, for example, gives null.
     */
    @Override
    public PendingResult<Leaderboards.SubmitScoreResult> submitScoreImmediate(RenlavelClient paramRenlavelClient, String leaderboardId, long score) {
        try {
            if (score <= 0) {
                return null;
            }
            // The "submitscoreimmediate" type is what makes setStatus post loadResultObject when
            // the reply comes.
            final SubmitScoreImmediateImpl submitScoreImpl = new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_IMME, paramRenlavelClient, leaderboardId, score, "", false, false, false, "", -1, null, null);
            PendingResult<Leaderboards.SubmitScoreResult> localPendingResult = new PendingResult<Leaderboards.SubmitScoreResult>() {
                public Leaderboards.SubmitScoreResult await() {
                    return submitScoreImpl;
                }

                public Leaderboards.SubmitScoreResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return submitScoreImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.SubmitScoreResult> paramResultCallback) {
                    // Assigned before sendCallback so that an answer that came first still reaches
                    // this callback through the posted runnable.
                    submitScoreImpl.loadResultObject = paramResultCallback;
                    submitScoreImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.SubmitScoreResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    submitScoreImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };


            return localPendingResult;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the untagged immediate submit, with scoreTag carried into both the request entity
     * and ScoreSubmissionData. The score check sits outside the try.
     */
    @Override
    public PendingResult<Leaderboards.SubmitScoreResult> submitScoreImmediate(RenlavelClient paramRenlavelClient, String leaderboardId, long score, String scoreTag) {
        if (score <= 0) {
            return null;
        }
        try {
            // The "submitscoreimmediatetag" type is matched case-insensitively in setStatus, like
            // the untagged type.
            final SubmitScoreImmediateImpl submitScoreImpl = new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_IMME_TAG, paramRenlavelClient, leaderboardId, score, scoreTag, false, false, false, "", -1, null, null);
            PendingResult<Leaderboards.SubmitScoreResult> localPendingResult = new PendingResult<Leaderboards.SubmitScoreResult>() {
                public Leaderboards.SubmitScoreResult await() {
                    return submitScoreImpl;
                }

                public Leaderboards.SubmitScoreResult await(long paramLong, TimeUnit paramTimeUnit) {
                    return submitScoreImpl;
                }

                public boolean isCanceled() {
                    return false;
                }

                public void setResultCallback(ResultCallback<Leaderboards.SubmitScoreResult> paramResultCallback) {
                    submitScoreImpl.loadResultObject = paramResultCallback;
                    submitScoreImpl.sendCallback();
                }

                public void setResultCallback(ResultCallback<Leaderboards.SubmitScoreResult> paramResultCallback, long paramLong, TimeUnit paramTimeUnit) {
                    submitScoreImpl.loadResultObject = paramResultCallback;
                }

                @Override
                public void cancel() {

                }


                @Override
                public void addBatchCallback(BatchCallback callback) {

                }


            };


            return localPendingResult;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;

    }

    /**
     * Metadata request object. It answers from the cached leaderboard list or sends a
     * "getleadermeta" request, then releases the latch so awaitStatus can return. The cache path
     * and setStatus both post the same one-shot delivery runnable.
     */
    private static class LoadImpl extends Games.BaseGamesApiMethodImpl<Leaderboards.LeaderboardMetadataResult> {
        /**
         * Read when a posted runnable runs, not when it is posted, and set to null after its one
         * call.
         */
        private ResultCallback<Leaderboards.LeaderboardMetadataResult> loadResultObject = null;
        private boolean forceReload = false;
        /**
         * Set to empty once answered, from cache or server, so any later setStatus call skips its
         * whole branch.
         */
        private String requestType = "";
        private LeaderboardBuffer leaderboardBuffer = null;
        private Status currentstatus;
        /**
         * Holds this object for the anonymous runnables, where this refers to the Runnable rather
         * than to the result passed to onResult.
         */
        private LoadImpl mInstace = null;
        private String leaderboardid = "";
        private VSqliteHelper sqliteHelper;
        /**
         * A count of one: the first countDown releases every waiter, and later calls leave it at
         * zero.
         */
        private final CountDownLatch answered = new CountDownLatch(1);

        public LoadImpl(String localRequestType, boolean forceReload, RenlavelClient apiClient, String leaderboardid, String gameId) {
            renlavelClient = apiClient;
            requestType = localRequestType;
            this.forceReload = forceReload;
            sqliteHelper = new VSqliteHelper(apiClient.getContext());
            mInstace = this;
            this.leaderboardid = leaderboardid;
            serverParams = new HashMap();
            // Starts as the client's current game. A non-empty gameId replaces it and, unless it
            // equals the current game id, bypasses the cache below.
            currentGameId = Games.GamesMetadata.getCurrentGameID(renlavelClient);
            if (gameId != null && !gameId.equals("")) {
                currentGameId = gameId;
            }
            // Cached leaderboards are answered locally unless a reload is forced
            leaderboardBuffer = VGameUtils.getSqliteInstance().getAllLeaderboards();
            // The cache is used only when it holds at least one leaderboard, no reload is forced,
            // and all leaderboards of the current game are asked for, since that is what it
            // holds. An empty cache always goes to the server.
            if ((leaderboardBuffer != null) && (leaderboardBuffer.getCount() > 0) && (!forceReload)
                    && TextUtils.isEmpty(leaderboardid) && TextUtils.equals(currentGameId, Games.GamesMetadata.getCurrentGameID(renlavelClient))) {
                // A cache hit reports status 0, the same code setStatus keeps for a successful
                // server answer.
                currentstatus = GamesStatusCodes.createStatusInstance(0);
                answered.countDown();
                // No callback can be set yet at construction. This runnable therefore delivers
                // only if it runs after setResultCallback stores one; otherwise the runnable
                // posted by sendCallback delivers.
                if (apiClient.getLooper() != null) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            if (loadResultObject != null && mInstace != null) {
                                loadResultObject.onResult(mInstace);
                                loadResultObject = null;
                            }
                        }
                    };
                    new Handler(apiClient.getLooper()).post(runnable);
                }
                // Clearing requestType here means a stray setStatus later leaves the cached answer
                // untouched.
                requestType = "";
            } else {

                try {
                    // The body becomes {gameId: {"leaderboard": {"action": "getleadermeta",
                    // "leaderboardid": id}}}, stored under "gamespcfcreq"; an empty id is sent as
                    // "".
                    JSONObject paramsInnerObj = new JSONObject();
                    paramsInnerObj.put("action", requestType);
                    paramsInnerObj.put("leaderboardid", leaderboardid);


                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("leaderboard", paramsInnerObj);


                    JSONObject localJSONObject = new JSONObject();
                    // With a null game id, "gamespcfcreq" holds an empty object.
                    if (currentGameId != null) {
                        localJSONObject.put(currentGameId, paramsObj);
                    }

                    serverParams.put("gamespcfcreq", localJSONObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // doProcess receives this object with serverParams filled in; the buffer, status
                // and latch stay unset until setStatus runs.
                VGameUtils.getinstance().doProcess(renlavelClient, this);

            }

        }

        /**
         * Returns the cached or parsed list. It is null before an answer and after a code 6 reply
         * cleared it.
         */
        @Override
        public LeaderboardBuffer getLeaderboards() {

            if (leaderboardBuffer != null) {
                return leaderboardBuffer;
            }
            return null;
        }

        /**
         * Replaces the whole request map, including the "gamespcfcreq" body built in the
         * constructor.
         */
        @Override
        public void setServerparams(HashMap<String, Object> paramHashMap) {
            serverParams = paramHashMap;

        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Waits until the cache or the server has answered, or the timeout has passed.
         */
        private LoadImpl awaitStatus(long timeout, TimeUnit units) {
            try {
                answered.await(timeout, units);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Delivers an answer that came before the callback was set. Each runnable clears the
         * callback that it calls, so a result posted twice reaches it once.
         */
        private void sendCallback() {
            if (renlavelClient.getLooper() != null) {
                // Without a status there is nothing to deliver yet; setStatus posts its own
                // runnable when the answer comes.
                if (getStatus() != null) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            if (loadResultObject != null && mInstace != null) {
                                loadResultObject.onResult(mInstace);
                                loadResultObject = null;
                            }
                        }
                    };
                    new Handler(renlavelClient.getLooper()).post(runnable);
                }
            }
        }

        /**
         * Turns the reply into a status. Code 0 parses the leaderboard list for currentGameId,
         * code 6 clears the buffer and becomes 4, and any other code is kept as is, so 7 stays 7.
         * Only the first call with a non-null status does this.
         */
        @Override
        public void setStatus(Status status, String resultJsonString) {
            // A null status, or a requestType already cleared, skips everything: the latch,
            // currentstatus and the buffer stay as they were.
            if (status != null && !requestType.equals("")) {
                int i = status.getStatusCode();

                if (i == 0) {

                    if (requestType.equals(LEADERBOARD_METADATA_LOAD)) {

                        // The list is parsed against currentGameId, so it belongs to the game that
                        // keyed the request.
                        leaderboardBuffer = VPraserUtils.getLeaderboardsfromjson(resultJsonString, currentGameId);

                        i = 0;

                    }
                } else if (i == 6) {
                    if (requestType.equals(LEADERBOARD_METADATA_LOAD)) {
                        leaderboardBuffer = null;
                    }

                    i = 4;
                }
                currentstatus = GamesStatusCodes.createStatusInstance(i);
                // currentstatus is assigned before the countdown, so a thread released from
                // awaitStatus sees the new status.
                answered.countDown();
                if (renlavelClient.getLooper() != null) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            if (loadResultObject != null && mInstace != null) {
                                loadResultObject.onResult(mInstace);
                                loadResultObject = null;
                            }
                        }
                    };
                    new Handler(renlavelClient.getLooper()).post(runnable);
                }
            }
            // Cleared even when the branch was skipped, so the object answers at most once.
            requestType = "";
        }
    }

    /**
     * Score-page request object for top, player-centered and paged loads. Its constructor sends
     * the request at once, and setStatus fills the score buffer and the leaderboard. It has no
     * latch, so its await returns immediately.
     */
    private static class LoadTopscoresImpl extends Games.BaseGamesApiMethodImpl<Leaderboards.LoadScoresResult> {
        private int maxResults = 0;
        private int leaderboardColl = 0;
        private int span = 0;
        private String leaderboardId = "";
        private LoadTopscoresImpl mInstace;
        private String requestType = "";
        private Status currentstatus;
        private ResultCallback<Leaderboards.LoadScoresResult> loadResultObject = null;
        private boolean forceReload = false;
        /**
         * Parsed scores, or null before an answer, after a failed one, or when the inner status
         * code is non-zero.
         */
        private LeaderboardScoreBuffer leaderboardBuffer = null;
        private boolean isCentric = false;
        /**
         * The first leaderboard parsed from the same reply as the scores; null if the reply held
         * none.
         */
        private Leaderboard leaderboard = null;
        private String gameId = "";
        /**
         * Sent as a string; 0 asks for the first page.
         */
        private int page = 0;
        // Own client field, hides the one inherited from the base class
        protected RenlavelClient renlavelClient;

        /**
         * Numbers are sent as strings: span 1, maxResults 25 and page 0 go out as
         * "leaderboardspan":"1", "maxresults":"25" and "page":"0", and isCentric as "true" or
         * "false".
         */
        public LoadTopscoresImpl(String localRequestType, RenlavelClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean isCentric, String gameId, int page) {
            renlavelClient = apiClient;
            this.page = page;
            requestType = localRequestType;
            this.leaderboardId = leaderboardId;
            this.span = span;
            leaderboardColl = leaderboardCollection;
            this.maxResults = maxResults;
            mInstace = this;
            this.isCentric = isCentric;
            // The client's current game is only a fallback; an explicit gameId replaces it below.
            currentGameId = Games.GamesMetadata.getCurrentGameID(renlavelClient);
            this.gameId = gameId;
            serverParams = new HashMap();
            JSONObject paramsInnerObj = null;
            try {
                paramsInnerObj = new JSONObject();
                paramsInnerObj.put("action", requestType);
                paramsInnerObj.put("iscentric", "" + this.isCentric);
                paramsInnerObj.put("leaderboardid", leaderboardId);
                paramsInnerObj.put("leaderboardspan", "" + span);
                paramsInnerObj.put("leaderboardcoll", "" + leaderboardColl);
                paramsInnerObj.put("maxresults", "" + maxResults);
                paramsInnerObj.put("page", "" + page);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject paramsObj = new JSONObject();
                paramsObj.put("leaderboard", paramsInnerObj);
                JSONObject localJSONObject = new JSONObject();
                // An explicit gameId wins and also becomes currentGameId for parsing. With neither
                // id, "gamespcfcreq" holds an empty object.
                if (this.gameId != null && !this.gameId.equals("")) {
                    localJSONObject.put(this.gameId, paramsObj);
                    currentGameId = this.gameId;
                } else if (currentGameId != null && !currentGameId.equalsIgnoreCase("")) {
                    localJSONObject.put(currentGameId, paramsObj);
                }
                serverParams.put("gamespcfcreq", localJSONObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent from the constructor, so the request is already in flight when the caller gets
            // the PendingResult.
            VGameUtils.getinstance().doProcess(renlavelClient, this);

        }

        /**
         * An empty buffer is reported as null, the same as no buffer.
         */
        @Override
        public LeaderboardScoreBuffer getScores() {

            if (leaderboardBuffer != null && leaderboardBuffer.getCount() > 0) {

                for (int i = 0; i < leaderboardBuffer.getCount(); i++) {
                    leaderboardBuffer.get(i);

                }

                return leaderboardBuffer;
            }
            return null;
        }

        /**
         * Null unless a successful reply contained at least one parsable leaderboard.
         */
        @Override
        public Leaderboard getLeaderboard() {

            return leaderboard;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Delivers an answer that came before the callback was set.
         */
        private void sendCallback() {
            // Needs both a looper and a status; a result that arrives later is posted by setStatus
            // instead.
            if (renlavelClient.getLooper() != null && getStatus() != null) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        if (loadResultObject != null && mInstace != null) {
                            loadResultObject.onResult(mInstace);
                            loadResultObject = null;
                        }
                    }
                };
                new Handler(renlavelClient.getLooper()).post(runnable);
            }
        }

        /**
         * Maps the reply to a status. Transport code 0 with inner "statuscode" 0 gives 0 and
         * parsed scores, a non-zero inner code such as 5 becomes the status, and a reply that
         * fails to parse gives 4. Transport 6 gives 4, other transport codes pass through, and a
         * null status or an answered request gives -1.
         */
        @Override
        public void setStatus(Status status, String resultJsonString) {
            int i;
            if (status != null && !requestType.equals("")) {
                i = status.getStatusCode();

                if (i == 0) {
                    try {

                        // The reply must hold a "reqQuery" object with a "msg" string. A missing
                        // key throws a JSONException, which the catch turns into code 4.
                        JSONObject jsonObj = new JSONObject(resultJsonString);

                        JSONObject queryObj = jsonObj.getJSONObject("reqQuery");

                        // The value is unused; this call only makes a reply without "msg" fall
                        // into the catch.
                        queryObj.getString("msg").trim();
                        // A missing "statuscode" counts as 0, that is, as success.
                        int statusCode = queryObj.optInt("statuscode", 0);
                        if (statusCode == 0) {

                            if (requestType.equals(LEADERBOARD_TOP_SCORE) || requestType.equals(LEADERBOARD_PLAYER_CENTERED_SCORE)) {

                                leaderboardBuffer = VPraserUtils.getLeaderboardscorefromjson(resultJsonString, currentGameId, leaderboardId);

                                try {
                                    // The leaderboard parse has its own try, so parsed scores
                                    // survive a reply whose leaderboard part cannot be read.
                                    LeaderboardBuffer leaderboardbfnew = VPraserUtils.getLeaderboardsfromjson(resultJsonString, currentGameId);
                                    if (leaderboardbfnew != null && leaderboardbfnew.getCount() > 0) {
                                        leaderboard = leaderboardbfnew.get(0);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            i = 0;
                        } else {
                            leaderboardBuffer = null;
                            i = statusCode;
                        }
                    } catch (Exception e) {
                        leaderboardBuffer = null;
                        e.printStackTrace();
                        i = 4;
                    }
                } else if (i == 6) {
                    if (requestType.equals(LEADERBOARD_TOP_SCORE) || requestType.equals(LEADERBOARD_PLAYER_CENTERED_SCORE)) {
                        leaderboardBuffer = null;
                    }
                    i = 4;
                }
            } else {
                // Unlike LoadImpl, this case still builds a status (-1) and posts the callback
                // runnable.
                i = -1;
            }
            currentstatus = GamesStatusCodes.createStatusInstance(i);
            if (renlavelClient.getLooper() != null) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        if (loadResultObject != null && mInstace != null) {
                            loadResultObject.onResult(mInstace);
                            loadResultObject = null;
                        }
                    }
                };
                new Handler(renlavelClient.getLooper()).post(runnable);
            }
            // After this, another setStatus call takes the -1 branch; the callback was cleared
            // after its first call, so it is not called again.
            requestType = "";
        }
    }

    /**
     * Score submission request object. The constructor may show the centered-scores dialog, builds
     * either a submit-only body or a submit-plus-board body, records the score locally and sends
     * the request. setStatus builds ScoreSubmissionData or a score buffer and picks by request
     * type which callback, if any, to post.
     */
    private static class SubmitScoreImmediateImpl extends Games.BaseGamesApiMethodImpl<Leaderboards.SubmitScoreResult> {

        private SubmitScoreImmediateImpl mInstace = null;
        private String leaderboardId = "";
        private long score;
        private String scoretag = "";
        private String requestType = "";
        private Status currentstatus;
        /**
         * Set from recordScores while the request is built, and copied into every
         * ScoreSubmissionData this object creates.
         */
        private boolean isNewBestScore = false;
        /**
         * Callback for the immediate submits, which get a SubmitScoreResult.
         */
        private ResultCallback<Leaderboards.SubmitScoreResult> loadResultObject = null;
        private ScoreSubmissionData scoreResult;
        private boolean isCentric = false;
        private boolean isResultback = false;
        private boolean showLeaderboardDialog = true;
        private String gameId = "";

        /**
         * Callback for the centric submit, which gets the parsed board as a LoadScoresResult.
         */
        private ResultCallback<Leaderboards.LoadScoresResult> scoresResultObject;

        private LeaderboardScoreBuffer leaderScoreBuffer = null;
        private Activity mActivity = null;
        /**
         * Sent as "leaderboardcoll" in centric requests; nothing in this class changes it from 1.
         */
        private int leaderboardColl = 1;
        /**
         * Assigned on the UI thread by the runnable queued in the constructor, so it can still be
         * null when setStatus runs; both updateList calls check for that.
         */
        private VClientCenteredScoresDialog centeredScoreDialog = null;

        public SubmitScoreImmediateImpl(String localRequestType, final RenlavelClient apiClient, String leaderboardId, long scoreSubmitted, String scoreTag, boolean isCentric, boolean isResultback, boolean showLeaderboardDialog, final String gameid, int collection, final Activity activity, VClientCenteredScoresDialog dialog) {
            renlavelClient = apiClient;
            mActivity = activity;
            requestType = localRequestType;
            this.leaderboardId = leaderboardId;
            score = scoreSubmitted;
            mInstace = this;
            scoretag = scoreTag;
            serverParams = new HashMap();
            this.isCentric = isCentric;
            this.isResultback = isResultback;
            this.showLeaderboardDialog = showLeaderboardDialog;
            // Only the centric submitScore passes an Activity, and the dialog is shown only when
            // asked for. It cannot be cancelled by back or outside touch, so it stays until its
            // Close button dismisses it.
            if (mActivity != null && showLeaderboardDialog) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // score is read from the field, which was assigned before this runnable
                        // was queued.
                        centeredScoreDialog = new VClientCenteredScoresDialog(activity, apiClient, null, leaderboardId, score, gameid);
                        centeredScoreDialog.show();
                        centeredScoreDialog.setCancelable(false);
                        centeredScoreDialog.setCanceledOnTouchOutside(false);
                    }
                });
            }
            // The centric body asks for "getleaderdata" with "leaderboardspan" "2", "maxresults"
            // "30" and "leaderboardcoll" "1", and carries the score under "submitscore", so one
            // round trip both submits and fetches the board.
            if (this.requestType.equals(LEADERBOARD_SUBMIT_SCORE_CENTRIC)) {


                this.gameId = gameid;
                try {
                    JSONObject sendLeaderboardRequestQuery = new JSONObject();
                    sendLeaderboardRequestQuery.put("action", LEADERBOARD_TOP_SCORE);
                    sendLeaderboardRequestQuery.put("iscentric", "" + this.isCentric);
                    sendLeaderboardRequestQuery.put("leaderboardid", leaderboardId);
                    sendLeaderboardRequestQuery.put("leaderboardspan", "" + 2);
                    sendLeaderboardRequestQuery.put("leaderboardcoll", "" + leaderboardColl);
                    sendLeaderboardRequestQuery.put("maxresults", "" + 30);


                    ArrayList submitScoreList = new ArrayList<>();
                    // The entity holds the score and tag, with the score as a string (1200 becomes
                    // "1200") and the current epoch millis as its time.
                    submitScoreList.add(new LeaderboardScoreEntity("", "", "" + score, "" + System.currentTimeMillis(), null, leaderboardId, scoretag));
                    JSONArray jsonArray = VPraserUtils.createsubmitscoreRequestQuery(new LeaderboardScoreBuffer(submitScoreList));

                    JSONObject arrayObject = new JSONObject();
                    if (jsonArray != null) {
                        sendLeaderboardRequestQuery.put("submitscore", jsonArray);
                    }

                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("leaderboard", sendLeaderboardRequestQuery);

                    JSONObject gameIdObject = new JSONObject();
                    // Only a non-empty gameId adds "gamespcfcreq"; otherwise serverParams stays an
                    // empty map.
                    if (gameId != null && !gameId.equals("")) {
                        gameIdObject.put(gameId, paramsObj);
                        currentGameId = gameId;
                        serverParams.put("gamespcfcreq", gameIdObject);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // The non-centric body is {currentGame: {"leaderboard": {"submitscore": [...]}}},
                // with no action field.
                ArrayList submitScoreList = new ArrayList<>();
                submitScoreList.add(new LeaderboardScoreEntity("", "", "" + score, "" + System.currentTimeMillis(), null, leaderboardId, scoretag));
                JSONArray localJsonArray = VPraserUtils.createsubmitscoreRequestQuery(new LeaderboardScoreBuffer(submitScoreList));
                JSONObject arrayObject = new JSONObject();
                try {
                    if (localJsonArray != null) {
                        arrayObject.put("submitscore", localJsonArray);
                    }
                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("leaderboard", arrayObject);

                    JSONObject gameIdObject = new JSONObject();
                    // This local hides the gameId field, which stays "" for non-centric submits.
                    String gameId = Games.GamesMetadata.getCurrentGameID(renlavelClient);
                    // With a null current game, "gamespcfcreq" holds an empty object.
                    if (gameId != null) {
                        gameIdObject.put(gameId, paramsObj);
                    }

                    serverParams.put("gamespcfcreq", gameIdObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The score is recorded locally before the request goes out, whatever the server
            // answers later. If this throws, isNewBestScore stays false.
            try {
                HashMap localHashMap = new HashMap();
                localHashMap.put("leaderboardId", leaderboardId);
                localHashMap.put("score", "" + score);
                localHashMap.put("variant", "");


                // 24-hour with padded fields, so 14:05 is "14:05" and the strings sort by time.
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime());

                localHashMap.put("date", date);
                isNewBestScore = VGameUtils.getSqliteInstance().recordScores(localHashMap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after the local record, so isNewBestScore is already set when setStatus copies
            // it.
            VGameUtils.getinstance().doProcess(renlavelClient, this);

        }

        /**
         * Null unless a centric submit received a successful reply.
         */
        @Override
        public LeaderboardScoreBuffer getScores() {

            return leaderScoreBuffer;
        }

        /**
         * Null for centric submits, for failures, and for a non-zero inner status code.
         */
        @Override
        public ScoreSubmissionData getScoreData() {
            return scoreResult;
        }

        private void sendCallback() {
            if (renlavelClient.getLooper() != null) {
                // Only an answered request posts anything; before that, setStatus does the
                // posting.
                if (getStatus() != null) {
                    // Only a centric submit sets scoresResultObject; every other submit answers
                    // through loadResultObject.
                    if (scoresResultObject != null) {
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                if (scoresResultObject != null && mInstace != null) {
                                    scoresResultObject.onResult(mInstace);
                                    scoresResultObject = null;
                                }
                            }
                        };
                        new Handler(renlavelClient.getLooper()).post(runnable);
                    } else {
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                if (loadResultObject != null && mInstace != null) {
                                    loadResultObject.onResult(mInstace);
                                    loadResultObject = null;
                                }
                            }
                        };
                        new Handler(renlavelClient.getLooper()).post(runnable);
                    }
                }
            }
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Status starts at 4 and keeps it unless a branch changes it. Transport 0 with inner
         * statuscode 0 gives 0, a non-zero inner code passes through, and a parse failure or any
         * transport code other than 0 or 6 stays 4. Code 6 queues the score as pending and then
         * reports success (0).
         */
        @Override
        public void setStatus(Status status, String resultJsonString) {
            int i = 4;
            if (status != null && !requestType.equals("")) {
                int resultCode = status.getStatusCode();

                if (resultCode == 0) {
                    try {
                        int statusCode = 0;
                        JSONObject jsonObj = new JSONObject(resultJsonString);

                        JSONObject queryObj = jsonObj.getJSONObject("reqQuery");

                        // The value is unused; a reply without "msg" throws here, and the catch
                        // leaves the status at 4.
                        queryObj.getString("msg").trim();
                        statusCode = queryObj.optInt("statuscode", 0);
                        if (statusCode != 0) {
                            scoreResult = null;
                            i = statusCode;
                        } else if (requestType.equals(LEADERBOARD_SUBMIT_SCORE_CENTRIC)) {
                            leaderScoreBuffer = VPraserUtils.getLeaderboardscorefromjson(resultJsonString, gameId, leaderboardId);
                            // resultCode is 0 on this branch, so a parsed centric reply reports 0.
                            i = resultCode;
                        } else {
                            scoreResult = new ScoreSubmissionData(leaderboardId, "", score, scoretag,
                                    isNewBestScore);
                            i = 0;
                        }
                    } catch (Exception e) {
                        scoreResult = null;

                        e.printStackTrace();
                    }
                } else if (resultCode == 6) {
                    // Offline: keep the score to be sent later
                    try {
                        // The pending record has the same fields as the constructor's record plus
                        // a "timestamp" in epoch millis.
                        HashMap localHashMap = new HashMap();
                        localHashMap.put("leaderboardId", leaderboardId);
                        localHashMap.put("score", "" + score);
                        localHashMap.put("variant", "");

                        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime());
                        localHashMap.put("date", date);
                        localHashMap.put("timestamp", "" + System.currentTimeMillis());

                        VGameUtils.getSqliteInstance().recordpendingLeaderboards(localHashMap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Built as for a normal success, so a caller cannot tell a queued score from a
                    // sent one by this result.
                    scoreResult = new ScoreSubmissionData(leaderboardId, "", score, scoretag,
                            isNewBestScore);
                    i = 0;
                } else {
                    scoreResult = null;
                }
            } else {
                scoreResult = null;
            }
            // Built in every case, including a null status, which yields 4.
            currentstatus = GamesStatusCodes.createStatusInstance(i);
            // The immediate types are matched case-insensitively. Plain "submitscore" and
            // "submitscoretag" match no branch and post nothing.
            if (requestType.equalsIgnoreCase(LEADERBOARD_SUBMIT_SCORE_IMME) || requestType.equalsIgnoreCase(LEADERBOARD_SUBMIT_SCORE_IMME_TAG)) {
                if (renlavelClient.getLooper() != null) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            if (loadResultObject != null && mInstace != null) {
                                loadResultObject.onResult(mInstace);
                                loadResultObject = null;
                            }
                        }
                    };
                    new Handler(renlavelClient.getLooper()).post(runnable);
                }
            } else if (requestType.equals(LEADERBOARD_SUBMIT_SCORE_CENTRIC)) {
                // With both the dialog and a result wanted, the dialog list is refreshed on the UI
                // thread and the callback is posted to the looper.
                if (showLeaderboardDialog && isResultback) {

                    // Without an activity neither the refresh nor the callback happens here.
                    if (renlavelClient != null && mActivity != null) {

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (centeredScoreDialog != null) {
                                    centeredScoreDialog.updateList(getScores());
                                }
                            }
                        });
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                if (scoresResultObject != null && mInstace != null) {
                                    scoresResultObject.onResult(mInstace);
                                    scoresResultObject = null;
                                }
                            }
                        };
                        new Handler(renlavelClient.getLooper()).post(runnable);
                    }

                } else if (showLeaderboardDialog) {
                    // With the dialog only, the refresh goes through the looper and then the UI
                    // thread. setStatus posts no callback here, though sendCallback still delivers
                    // one that is set afterwards.
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (centeredScoreDialog != null) {
                                            centeredScoreDialog.updateList(getScores());
                                        }
                                    }
                                });
                            }

                        }
                    };
                    new Handler(renlavelClient.getLooper()).post(runnable);
                } else {
                    // With no dialog, only the callback is posted, whatever isResultback is.
                    if (renlavelClient.getLooper() != null) {
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                if (scoresResultObject != null && mInstace != null) {
                                    scoresResultObject.onResult(mInstace);
                                    scoresResultObject = null;
                                }
                            }
                        };
                        new Handler(renlavelClient.getLooper()).post(runnable);
                    }
                }
            }
            // Once cleared, a later setStatus call sets status 4 and clears scoreResult, but no
            // type matches, so nothing is posted.
            requestType = "";
        }
    }
}
