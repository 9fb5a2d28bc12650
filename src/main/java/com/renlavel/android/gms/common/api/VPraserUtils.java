/*
 * Every parser takes the raw answer string and the game id, reaches that game's object through
 * gamePart, turns each element of one named array into an entity and wraps the list in a buffer.
 * Every writer walks a buffer and builds the JSON that a request carries. Any failure in parsing
 * or building, including a missing key or a null buffer, is printed and turns into a null return,
 * so callers must check for null before using the result.
 */
package com.renlavel.android.gms.common.api;

import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.AchievementEntity;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardEntity;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the platform server's answers and writes its requests. An answer carries each game's part
 * under "gamespcfcres", keyed by the game id, as the requests carry it under "gamespcfcreq".
 */
public class VPraserUtils {

    /**
     * Parses the whole answer on each call; getJSONObject throws when either key is missing, which
     * the calling method's catch turns into a null result.
     */
    private static JSONObject gamePart(String json, String gameId) throws Exception {
        return new JSONObject(json).getJSONObject("gamespcfcres").getJSONObject(gameId);
    }

    public static AchievementBuffer getAchfromjson(String json, String gameId) {
        try {
            // A missing "achievements" array makes the whole load null, while an empty array gives
            // an empty buffer.
            JSONArray list = gamePart(json, gameId).getJSONArray("achievements");
            ArrayList<Achievement> achievements = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject ach = list.getJSONObject(i);
                // Only "id" is required, so one element without it voids the whole list. Other
                // fields default to "" or 0, so a missing type reads as TYPE_STANDARD and a
                // missing state as STATE_UNLOCKED. The image URLs, formatted steps and timestamps
                // passed here are dropped by the AchievementEntity constructor.
                achievements.add(new AchievementEntity(1, ach.getString("id"), ach.optInt("type"),
                        ach.optString("name"), ach.optString("description"), "", "", ach.optInt("totalsteps"), null,
                        ach.optInt("state"), ach.optInt("currentsteps"), 0L, 0L));
            }
            return new AchievementBuffer(achievements);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, whether from bad JSON or a missing key.
        return null;
    }

    /**
     * The update request: each achievement's id, type, state and steps. The server reads the
     * operation from type and state: an incremental one adds its steps, a standard one in state 0
     * is unlocked, in state 1 revealed.
     */
    public static JSONObject createRequestjson(AchievementBuffer buffer) {
        try {
            JSONArray list = new JSONArray();
            // A null buffer throws here, and the catch turns that into a null request.
            Iterator<Achievement> itr = buffer.iterator();
            while (itr.hasNext()) {
                Achievement ach = itr.next();
                JSONObject item = new JSONObject();
                item.put("id", ach.getAchievementId());
                item.put("type", ach.getType());
                item.put("state", ach.getState());
                // Current steps are sent, so the buffer's entities must already hold the wanted
                // step count, not a difference.
                item.put("steps", ach.getCurrentSteps());
                list.put(item);
            }
            JSONObject request = new JSONObject();
            request.put("action", "updateach");
            request.put("list", list);
            return request;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Leaderboard elements need an "id"; a missing name becomes "".
     */
    public static LeaderboardBuffer getLeaderboardsfromjson(String json, String gameId) {
        try {
            JSONArray list = gamePart(json, gameId).getJSONArray("leaderboards");
            ArrayList<Leaderboard> leaderboards = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject board = list.getJSONObject(i);
                leaderboards.add(new LeaderboardEntity(board.getString("id"), board.optString("name")));
            }
            return new LeaderboardBuffer(leaderboards);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * leaderboardId is not read from the answer but stamped on every row from this argument, so
     * rows know their board later, for example when resubmitted.
     */
    public static LeaderboardScoreBuffer getLeaderboardscorefromjson(String json, String gameId, String leaderboardId) {
        try {
            JSONArray list = gamePart(json, gameId).getJSONArray("scores");
            ArrayList<LeaderboardScoreEntity> scores = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject score = list.getJSONObject(i);
                // Every field is read with optString, so a missing rank, score or player id
                // becomes "" rather than failing the load.
                scores.add(new LeaderboardScoreEntity(score.optString("rank"), score.optString("name"),
                        score.optString("score"), score.optString("timestamp"), score.optString("playerid"),
                        leaderboardId, score.optString("tag")));
            }
            return new LeaderboardScoreBuffer(scores);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike createRequestjson, this returns a bare array with no "action" wrapper. Rank, player
     * name and player id are not sent, only the board, score, time and tag.
     */
    public static JSONArray createsubmitscoreRequestQuery(LeaderboardScoreBuffer buffer) {
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < buffer.getCount(); i++) {
                LeaderboardScoreEntity score = buffer.get(i);
                JSONObject item = new JSONObject();
                item.put("leaderboardid", score.getLeaderboardId());
                item.put("score", score.getScore());
                item.put("timestamp", score.getTimestamp());
                item.put("tag", score.getScoreTag());
                list.put(item);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
