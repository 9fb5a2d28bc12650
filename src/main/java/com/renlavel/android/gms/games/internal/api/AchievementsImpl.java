/*
 * Implements the achievements API on top of a local SQLite store and a request pipeline in
 * VGameUtils. Each public call builds a LoadImpl or UpdateImpl, and that object's constructor does
 * all the work at once. For a load it may answer from the local cache; otherwise it builds a JSON
 * request, nests it under the current game id and the key "gamespcfcreq", and passes itself to
 * doProcess. Results arrive through setStatus, which maps the status code, updates local state and
 * posts the registered ResultCallback to the client's Looper. The PendingResult wrappers only
 * expose that object and store the callback; they never block, cancel or time out.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.AchievementEntity;
import com.renlavel.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implementation of the Achievements API.
 */

public final class AchievementsImpl implements Achievements {
    /**
     * Action names sent to the server in the request JSON; UpdateImpl also compares its op against
     * the same literals, ignoring case, to pick the achievement type and state.
     */
    private static final String ACHIEVEMENT_OPERATION_UNLOCK = "unlockach";
    private static final String ACHIEVEMENT_OPERATION_INCREMENT = "incach";
    private static final String ACHIEVEMENT_OPERATION_REVEAL = "revealach";
    private static final String ACHIEVEMENT_OPERATION_LOAD = "getachievements";
    private static final String ACHIEVEMENT_INTENT_ACTION_VIEW_ACH = "com.veniso.android.games.VIEW_ACHIEVEMENTS";

    /**
     * {@inheritDoc}
     */

    @Override
    public Intent getAchievementsIntent(RenlavelClient instance) {
        // The intent is limited to the calling app's own package, so only an activity in that app
        // that handles this action can receive it.
        Intent intent = new Intent(ACHIEVEMENT_INTENT_ACTION_VIEW_ACH);
        intent.setPackage(instance.getContext().getPackageName());
        return intent;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public PendingResult<LoadAchievementsResult> load(RenlavelClient instance, boolean forceReload) {
        // All loading or cache lookup happens inside this constructor, before the PendingResult
        // exists.
        final LoadImpl loadImpl = new LoadImpl(ACHIEVEMENT_OPERATION_LOAD, forceReload, instance);

        // await and its timed variant return the same LoadImpl at once; if the network path has
        // not finished, its status is still null and its buffer holds whatever the cache returned.
        return new PendingResult<LoadAchievementsResult>() {

            @Override
            public LoadAchievementsResult await() {
                return loadImpl;
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public LoadAchievementsResult await(long timeout, TimeUnit units) {
                return loadImpl;
            }

            @Override
            public void setResultCallback(ResultCallback<LoadAchievementsResult> callback) {
                // Only stores the callback. LoadImpl's posted runnable reads this field when it
                // runs on the Looper, so the callback is called only if it is set before that
                // runnable executes; registering twice keeps only the last one.
                loadImpl.loadResultObject = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<LoadAchievementsResult> callback, long timeout, TimeUnit units) {
                // The timeout is ignored; this behaves exactly like the one-argument form.
                loadImpl.loadResultObject = callback;
            }
        };
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void reveal(RenlavelClient instance, String id) {
        // Fire-and-forget: the UpdateImpl constructor builds the request and updates the local
        // store, and no callback can be attached. The step value -1 is kept only if no stored
        // achievement matches the id.
        new UpdateImpl(id, ACHIEVEMENT_OPERATION_REVEAL, -1, instance);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public PendingResult<UpdateAchievementResult> revealImmediate(RenlavelClient instance, String id) {
        // Does the same work as reveal; the returned PendingResult only lets the caller read the
        // UpdateImpl and register a callback for the later setStatus.
        final UpdateImpl revealachImpl = new UpdateImpl(id, ACHIEVEMENT_OPERATION_REVEAL, -1, instance);

        return new PendingResult<UpdateAchievementResult>() {

            @Override
            public UpdateAchievementResult await() {
                return revealachImpl;
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public UpdateAchievementResult await(long timeout, TimeUnit units) {
                return revealachImpl;
            }

            @Override
            public void setResultCallback(ResultCallback<UpdateAchievementResult> callback) {
                // Delegates to setResultcallback; as with load, the callback must be registered
                // before the posted result runnable executes.
                revealachImpl.setResultcallback(callback);
            }

            @Override
            public void setResultCallback(ResultCallback<UpdateAchievementResult> callback, long timeout, TimeUnit units) {
                revealachImpl.setResultcallback(callback);
            }
        };
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void unlock(RenlavelClient instance, String id) {
        // Also shows the unlocked toast from the UpdateImpl constructor, before the request is
        // built.
        new UpdateImpl(id, ACHIEVEMENT_OPERATION_UNLOCK, -1, instance);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public PendingResult<UpdateAchievementResult> unlockImmediate(RenlavelClient instance, String id) {
        final UpdateImpl unlockAchImpl = new UpdateImpl(id, ACHIEVEMENT_OPERATION_UNLOCK, -1, instance);

        return new PendingResult<UpdateAchievementResult>() {

            @Override
            public UpdateAchievementResult await() {
                return unlockAchImpl;
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public UpdateAchievementResult await(long timeout, TimeUnit units) {
                return unlockAchImpl;
            }

            @Override
            public void setResultCallback(ResultCallback<UpdateAchievementResult> callback) {
                unlockAchImpl.setResultcallback(callback);
            }

            @Override
            public void setResultCallback(ResultCallback<UpdateAchievementResult> callback, long timeout, TimeUnit units) {
                unlockAchImpl.setResultcallback(callback);
            }
        };
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void increment(RenlavelClient instance, String id, int stepValue) {
        // stepValue is a delta: the request carries it as given, while the locally stored steps
        // become the stored value plus stepValue, capped at the total.
        new UpdateImpl(id, ACHIEVEMENT_OPERATION_INCREMENT, stepValue, instance);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public PendingResult<UpdateAchievementResult> incrementImmediate(RenlavelClient instance, String id, int stepValue) {

        // Same as increment, but the caller can register a callback; setStatus reports 3003 for
        // status code 0 and 3000 for status code 6.
        final UpdateImpl incAchImpl = new UpdateImpl(id, ACHIEVEMENT_OPERATION_INCREMENT, stepValue, instance);

        return new PendingResult<UpdateAchievementResult>() {

            @Override
            public UpdateAchievementResult await() {
                return incAchImpl;
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public UpdateAchievementResult await(long timeout, TimeUnit units) {
                return incAchImpl;
            }

            @Override
            public void setResultCallback(ResultCallback<UpdateAchievementResult> callback) {
                incAchImpl.setResultcallback(callback);
            }

            @Override
            public void setResultCallback(ResultCallback<UpdateAchievementResult> callback, long timeout, TimeUnit units) {
                incAchImpl.setResultcallback(callback);
            }
        };

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setSteps(RenlavelClient instance, String id, int stepValue) {
        //renlavel is not supported this functionality

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public PendingResult<UpdateAchievementResult> setStepsImmediate(RenlavelClient instance, String id, int stepValue) {
        // renlavel is not supported this functionality
        return null;
    }

    /**
     * Carries one load request: its constructor chooses between the cache and the network, and
     * setStatus fills the buffer and status when the network reply comes in.
     */
    private static class LoadImpl extends Games.BaseGamesApiMethodImpl<LoadAchievementsResult> {
        private RenlavelClient renlavelClient;
        private AchievementBuffer achievementBuffer = null;
        private String requestType;
        /**
         * Self-reference used inside the posted runnables so the callback receives this result
         * object.
         */
        private LoadImpl mInstace = null;
        private ResultCallback<LoadAchievementsResult> loadResultObject;
        private boolean forceReload;
        /**
         * Null until the cache path or setStatus assigns it.
         */
        private Status currentstatus;

        public LoadImpl(String op, boolean forcereload, RenlavelClient instance) {
            renlavelClient = instance;
            requestType = op;
            forceReload = forcereload;
            currentGameId = Games.GamesMetadata.getCurrentGameID(instance);
            mInstace = this;
            serverParams = new HashMap<>();
            achievementBuffer = VGameUtils.getSqliteInstance().getAllAchievements();
            // The cache answers only when it is non-empty and forceReload is false; a null or
            // empty buffer, or forceReload, sends the request instead.
            if (achievementBuffer != null && achievementBuffer.getCount() > 0 && !forceReload) {

                // Without a Looper no callback is posted at all, though the status is still set.
                if (renlavelClient.getLooper() != null) {
                    Runnable mRunDispatch = new Runnable() {
                        @Override
                        public void run() {
                            if (loadResultObject != null && mInstace != null) {
                                loadResultObject.onResult(mInstace);
                            }
                        }
                    };
                    Handler mHandler = new Handler(renlavelClient.getLooper());
                    mHandler.post(mRunDispatch);
                }

                currentstatus = GamesStatusCodes.createStatusInstance(0);
                // Clearing requestType marks the request as answered, so any later setStatus call
                // is ignored.
                requestType = "";

            } else {
                try {
                    JSONObject reqParams = new JSONObject();
                    // Builds {cgid: {"achievements": {"action": "getachievements"}}}; if the game
                    // id is null the outer object stays empty but is still stored under
                    // gamespcfcreq.
                    reqParams.put("action", requestType);

                    JSONObject viewJson = new JSONObject();
                    viewJson.put("achievements", reqParams);

                    JSONObject gpsAchJsn = new JSONObject();
                    String cgid = Games.GamesMetadata.getCurrentGameID(renlavelClient);
                    if (cgid != null) {
                        gpsAchJsn.put(cgid, viewJson);
                    }
                    serverParams.put("gamespcfcreq", gpsAchJsn);
                } catch (Exception e) {
                    // A JSON error is only printed; doProcess below runs anyway with whatever
                    // serverParams holds.
                    e.printStackTrace();
                }
                // Hands this object to VGameUtils; setStatus later relies on requestType still
                // holding the load action.
                VGameUtils.getinstance().doProcess(renlavelClient, this);
            }
        }


        @Override
        public AchievementBuffer getAchievements() {
            return achievementBuffer;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        @Override
        public void setStatus(Status mStatus, String response) {
            // Acts once per request: a null status or an empty requestType (after a cache hit or
            // an earlier reply) skips everything except clearing requestType.
            if (mStatus != null && !requestType.equals("")) {

                int oldStatus = mStatus.getStatusCode();
                int moieStatus = oldStatus;
                // Code 0 stays 0, and for the load action the response is parsed with the current
                // game id, replacing the cached buffer.
                if (oldStatus == 0) {
                    moieStatus = 0;
                    if (requestType.equals(ACHIEVEMENT_OPERATION_LOAD)) {
                        achievementBuffer = VPraserUtils.getAchfromjson(response, currentGameId);
                    }
                } else if (oldStatus == 6) {
                    // Code 6 becomes 4, and for the load action the buffer is set to null, so
                    // getAchievements returns null; any other code passes through unchanged and
                    // leaves the buffer as it was.
                    moieStatus = 4;
                    if (requestType.equals(ACHIEVEMENT_OPERATION_LOAD)) {
                        achievementBuffer = null;
                    }
                }

                currentstatus = GamesStatusCodes
                        .createStatusInstance(moieStatus);

                // Handler.post queues the result on the client's Looper, so the callback never
                // runs inline inside setStatus.
                if (renlavelClient.getLooper() != null) {

                    Runnable mRunDispatch = new Runnable() {
                        @Override
                        public void run() {
                            if (loadResultObject != null && mInstace != null) {
                                loadResultObject.onResult(mInstace);
                            }
                        }
                    };
                    Handler mHandler = new Handler(renlavelClient.getLooper());
                    mHandler.post(mRunDispatch);
                }
            }
            // Cleared even when the status was null, so a null status still ends the request.
            requestType = "";
        }

    }

    /**
     * Carries one unlock, reveal or increment. The constructor builds the request, writes the new
     * state to SQLite and hands itself to doProcess; setStatus maps the reply and, on status code
     * 6, records the update as pending.
     */
    private static class UpdateImpl extends Games.BaseGamesApiMethodImpl<UpdateAchievementResult> {
        private final String achievementID;
        private RenlavelClient renlavelClient;
        private UpdateImpl mInstace;
        /**
         * Stay -1 if op matches none of the three actions.
         */
        private int achType = -1;
        private int achState = -1;
        private ResultCallback<UpdateAchievementResult> updateresultobject;
        /**
         * Starts as the caller's step value (the delta for increment, -1 otherwise); when a stored
         * achievement matches, the lookup replaces it with the capped cumulative steps used for
         * the local store and the pending record.
         */
        private int currentStepValue;

        public UpdateImpl(String achievementId, String op, int stepValue, RenlavelClient mMOIE) {

            achievementID = achievementId;
            renlavelClient = mMOIE;
            requestType = op;
            currentStepValue = stepValue;
            mInstace = this;
            serverParams = new HashMap<>();
            // incach maps to type 1, state 1; revealach to type 0, state 1; unlockach to type 0,
            // state 0. These values go into the request entity and into the local and pending
            // records.
            if (requestType.equalsIgnoreCase("incach")) {
                achType = 1;
                achState = 1;
            } else if (requestType.equalsIgnoreCase("revealach")) {
                achType = 0;
                achState = 1;
            } else if (requestType.equalsIgnoreCase("unlockach")) {
                achType = 0;
                achState = 0;
                // Unlock shows its toast here, before anything is sent; increment shows its toast
                // only after the local store is updated.
                VGameUtils.showUnlockedToast(achievementID, ACHIEVEMENT_OPERATION_UNLOCK);
            }

            // Wraps the single achievement in a buffer so VPraserUtils.createRequestjson can build
            // the request; the step value at this point is still the caller's raw value.
            ArrayList<Achievement> tempAchiev = new ArrayList<>();
            tempAchiev.add(new AchievementEntity(1, achievementID, achType,
                    "", "", "", "", -1, null, achState, currentStepValue, 0L, 0L));
            AchievementBuffer tempBuffer = new AchievementBuffer(tempAchiev);

            try {
                JSONObject achJson = new JSONObject();
                JSONObject reqParams = VPraserUtils
                        .createRequestjson(tempBuffer);
                // A null request JSON is replaced by an empty string rather than leaving out the
                // key.
                if (reqParams != null) {
                    achJson.put("achievements", reqParams);
                } else {
                    achJson.put("achievements", "");
                }

                JSONObject gpsAchJsn = new JSONObject();
                String cgid = Games.GamesMetadata.getCurrentGameID(renlavelClient);
                if (cgid != null) {
                    gpsAchJsn.put(cgid, achJson);
                }
                serverParams.put("gamespcfcreq", gpsAchJsn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Store the new state locally, with steps capped at the achievement's total
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("achState", ("" + achState));
                hashMap.put("achievementId", achievementID);
                try {
                    // Reads the whole local table to find the stored current and total steps; ids
                    // are compared ignoring case, and the loop stops at the first match.
                    AchievementBuffer buff = VGameUtils.getSqliteInstance().getAllAchievements();
                    if (buff != null && buff.getCount() > 0) {
                        Iterator<Achievement> itr = buff.iterator();
                        while (itr.hasNext()) {
                            Achievement ach = itr.next();
                            if (ach.getAchievementId().equalsIgnoreCase(achievementID)) {
                                if (ach != null) {
                                    int cursteps = ach.getCurrentSteps();
                                    int totsteps = ach.getTotalSteps();
                                    // Worked example: 3 current steps plus a step of 9 against a
                                    // total of 10 gives 12, so 10 is stored. A step of 2 gives 5.
                                    // Unlock and reveal keep the stored steps.
                                    int addvalue = requestType.equalsIgnoreCase("incach") ? (cursteps + currentStepValue) : cursteps;
                                    if (addvalue > totsteps) {
                                        currentStepValue = totsteps;
                                    } else {
                                        currentStepValue = addvalue;
                                    }
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the table is empty or has no matching id, currentSteps keeps the caller's
                // value, so unlock or reveal writes -1 and increment writes the bare delta.
                hashMap.put("currentSteps", ("" + currentStepValue));
                // updateKey receives only strings: state, id and steps.
                VGameUtils.getSqliteInstance().updateKey(hashMap);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (requestType.equalsIgnoreCase("incach")) {
                VGameUtils.showUnlockedToast(achievementID, ACHIEVEMENT_OPERATION_INCREMENT);
            }

            // Handed to doProcess last, after the local store and toast, so the local table
            // already shows the new state whatever the reply.
            VGameUtils.getinstance().doProcess(renlavelClient, this);
        }


        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public String getAchievementId() {
            return achievementID;
        }

        @Override
        public void setStatus(Status mStatus, String response) {
            // Acts once, like LoadImpl.setStatus: it is ignored for a null status or once
            // requestType has been cleared.
            if (mStatus != null && !requestType.equals("")) {
                int oldStatus = mStatus.getStatusCode();
                int moieStatus = oldStatus;
                if (oldStatus == 0) {
                    // Code 0 becomes 3003 for every one of the three actions.
                    moieStatus = 3003;
                    if (requestType.equals(ACHIEVEMENT_OPERATION_INCREMENT)) {
                        moieStatus = 3003;
                    } else if (requestType.equals(ACHIEVEMENT_OPERATION_REVEAL)) {
                        moieStatus = 3003;
                    } else if (requestType.equals(ACHIEVEMENT_OPERATION_UNLOCK)) {
                        moieStatus = 3003;
                    }
                } else if (oldStatus == 6) {
                    // Code 6 becomes 3000 and the update is recorded as pending. The record holds
                    // the capped step value, the current time in milliseconds, and the type and
                    // state chosen in the constructor. Other codes pass through unchanged with
                    // nothing recorded.
                    moieStatus = 3000;

                    // Keep the update to send it later
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    if (requestType.equals(ACHIEVEMENT_OPERATION_INCREMENT) || requestType.equals(ACHIEVEMENT_OPERATION_REVEAL) || requestType.equals(ACHIEVEMENT_OPERATION_UNLOCK)) {
                        hashMap.put("achievementId", achievementID);
                        hashMap.put("stepvalue", ("" + currentStepValue));
                        hashMap.put("timestamp", ("" + System.currentTimeMillis()));
                        hashMap.put("achtype", ("" + achType));
                        hashMap.put("achstate", ("" + achState));
                    }
                    // recordpendingAchievement is called even with an empty map, which happens
                    // only when requestType is none of the three actions.
                    VGameUtils.getSqliteInstance().recordpendingAchievement(hashMap);
                }

                currentstatus = GamesStatusCodes
                        .createStatusInstance(moieStatus);

                if (renlavelClient.getLooper() != null) {

                    Runnable mRunDispatch = new Runnable() {
                        @Override
                        public void run() {
                            if (updateresultobject != null && mInstace != null) {
                                updateresultobject.onResult(mInstace);
                            }
                        }
                    };
                    Handler mHandler = new Handler(renlavelClient.getLooper());
                    mHandler.post(mRunDispatch);
                }
            }
            // Cleared last, so a repeated setStatus call neither records a second pending entry
            // nor posts the callback again.
            requestType = "";
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Called by the PendingResult wrappers; the posted runnable reads this field when it runs,
         * so a callback set after that point is never called.
         */
        public void setResultcallback(ResultCallback<UpdateAchievementResult> callback) {
            updateresultobject = callback;
        }

    }

}
