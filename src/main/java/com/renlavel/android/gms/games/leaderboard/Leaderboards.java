/*
 * Declares the leaderboard calls and the result types they return. Intent methods build screens to
 * start, load methods return PendingResults whose callbacks get a LeaderboardMetadataResult or
 * LoadScoresResult, and submit methods send scores. Most calls come in overloads that add a game
 * id, a force-reload flag, a centric flag or paging. Every result interface is implemented by
 * Games.BaseGamesApiMethodImpl, which returns null from the getters its request does not fill, so
 * a caller should read only the getters of the type it asked for. LeaderboardsActivity loads
 * metadata with an optional game id and opens a board with one of the getLeaderboardIntent
 * overloads.
 */
package com.renlavel.android.gms.games.leaderboard;

import android.app.Activity;
import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Status;

/**
 * The leaderboards of a game.
 */
public interface Leaderboards {

    public interface LeaderboardMetadataResult {
        public LeaderboardBuffer getLeaderboards();

        public Status getStatus();
    }

    public interface LoadScoresResult {
        public LeaderboardScoreBuffer getScores();

        public Leaderboard getLeaderboard();

        public Status getStatus();
    }

    public interface SubmitScoreResult {
        public ScoreSubmissionData getScoreData();

        public Status getStatus();
    }

    /**
     * Carries only a status; this interface declares no score getter.
     */
    public interface LoadPlayerScoreResult {
        public Status getStatus();
    }

    public Intent getAllLeaderboardsIntent(RenlavelClient client);

    /**
     * The gameId overloads reach another game's boards; LeaderboardsActivity uses them when its
     * intent carries a "gameid" extra.
     */
    public Intent getAllLeaderboardsIntent(RenlavelClient client, String gameId);

    public Intent getLeaderboardIntent(RenlavelClient client, String leaderboardId);

    /**
     * The two- and three-argument forms are chosen by LeaderboardsActivity according to whether a
     * game id is known.
     */
    public Intent getLeaderboardIntent(RenlavelClient client, String gameId, String leaderboardId);

    public Intent getLeaderboardIntent(RenlavelClient client, String leaderboardId, int timeSpan);

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient client, boolean forceReload, String gameId);

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient client, boolean forceReload);

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(RenlavelClient client, String leaderboardId, boolean forceReload);

    public PendingResult<LoadScoresResult> loadTopScores(RenlavelClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload);

    public PendingResult<LoadScoresResult> loadTopScores(RenlavelClient client, String gameId, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload);

    public PendingResult<LoadScoresResult> loadTopScores(RenlavelClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload, boolean isCentric);

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(RenlavelClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults);

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(RenlavelClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload);

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(RenlavelClient client, String leaderboardId, int span, int leaderboardCollection);

    public PendingResult<LoadScoresResult> loadMoreScores(RenlavelClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, int page);

    public PendingResult<LoadScoresResult> loadMoreScores(RenlavelClient client, String gameId, String leaderboardId, int span, int leaderboardCollection, int maxResults, int page);

    /**
     * This form takes no leaderboard id; each row of the buffer already carries one, stamped by
     * the parser.
     */
    public PendingResult<LoadScoresResult> loadMoreScores(RenlavelClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection);

    public void submitScore(RenlavelClient client, String leaderboardId, long score);

    public void submitScore(RenlavelClient client, String leaderboardId, long score, String scoreTag);

    /**
     * The only submit that takes an Activity, and its result is a LoadScoresResult carrying scores
     * rather than a SubmitScoreResult.
     */
    public PendingResult<LoadScoresResult> submitScore(Activity activity, RenlavelClient client, String leaderboardId, long score, String scoreTag, String gameId, boolean isCentric, boolean resultBack, boolean showDialog);

    /**
     * The Immediate forms return submission data, while the void forms return nothing.
     */
    public PendingResult<SubmitScoreResult> submitScoreImmediate(RenlavelClient client, String leaderboardId, long score);

    public PendingResult<SubmitScoreResult> submitScoreImmediate(RenlavelClient client, String leaderboardId, long score, String scoreTag);
}
