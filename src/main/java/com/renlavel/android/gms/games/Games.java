/*
 * Holds the process-wide API singletons, a reader for the signed-in game id and the base of all
 * request objects. Callers reach achievements and leaderboards through the two static fields,
 * which are built once when the class loads and then shared. Each request is a
 * BaseGamesApiMethodImpl subclass: its server parameters are set first, a response later arrives
 * through setStatus, and the same object is then handed back as whichever result interface the
 * caller asked for. Getters for data a request does not carry stay null, so a result must only be
 * read through its own interface.
 */
package com.renlavel.android.gms.games;

import com.renlavel.android.gms.common.api.Api;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.Achievements;
import com.renlavel.android.gms.games.internal.api.AchievementsImpl;
import com.renlavel.android.gms.games.internal.api.LeaderboardsImpl;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.android.gms.games.leaderboard.ScoreSubmissionData;

import java.util.HashMap;

/**
 * Entry points of the games APIs.
 */
public final class Games {

    /**
     * Built at class load; every caller shares this one instance.
     */
    public static final Achievements Achievements = new AchievementsImpl();

    public static final Leaderboards Leaderboards = new LeaderboardsImpl();

    /**
     * Private so that Games is never instantiated; it is only a namespace.
     */
    private Games() {
    }

    /**
     * An options marker with no members of its own.
     */
    public static final class GamesOptions implements Api.ApiOptions.HasOptions {
    }

    public static final class GamesMetadata {

        /**
         * The game id that the platform server gave at sign-in, null before.
         */
        public static String getCurrentGameID(RenlavelClient client) {
            // Guards both a missing client and a client whose initial parameters were never set.
            if (client == null || client.getInitialParams() == null) {
                return null;
            }
            // The cast throws ClassCastException if "gameid" was stored as something other than a
            // String.
            return (String) client.getInitialParams().get("gameid");
        }
    }

    /**
     * One request to the platform server. VGameUtils sends getServerparams() and answers through
     * setStatus. It stands as every result type; each getter that a request does not fill is null.
     */
    public abstract static class BaseGamesApiMethodImpl<R> implements
            com.renlavel.android.gms.games.achievement.Achievements.LoadAchievementsResult,
            com.renlavel.android.gms.games.achievement.Achievements.UpdateAchievementResult,
            com.renlavel.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult,
            com.renlavel.android.gms.games.leaderboard.Leaderboards.LoadScoresResult,
            com.renlavel.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult,
            com.renlavel.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult {

        /**
         * Protected state that subclasses fill while building and answering the request.
         */
        protected RenlavelClient renlavelClient;
        protected HashMap<String, Object> serverParams;
        protected String currentGameId;
        protected String requestType;
        protected Status currentstatus;

        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        public void setServerparams(HashMap<String, Object> serverParams) {
            this.serverParams = serverParams;
        }

        /**
         * Subclasses turn the status and the raw response text into this object's result,
         * typically with the VPraserUtils parsers.
         */
        public abstract void setStatus(Status status, String response);

        @Override
        public Status getStatus() {
            // Null until something assigns currentstatus, so it must not be read before the answer
            // arrives.
            return currentstatus;
        }

        /**
         * These null defaults let one object serve as every result type; a subclass overrides only
         * the getter its request fills.
         */
        @Override
        public AchievementBuffer getAchievements() {
            return null;
        }

        @Override
        public String getAchievementId() {
            return null;
        }

        @Override
        public LeaderboardBuffer getLeaderboards() {
            return null;
        }

        @Override
        public LeaderboardScoreBuffer getScores() {
            return null;
        }

        @Override
        public Leaderboard getLeaderboard() {
            return null;
        }

        @Override
        public ScoreSubmissionData getScoreData() {
            return null;
        }
    }
}
