/*
 * Keeps four SQLite tables in one database. achievements and leaderboards are each wholly replaced
 * whenever a server list is saved. scores is an append-only history used to judge a new best.
 * pending is a queue of updates written while the server could not be reached; it is read back
 * oldest first, and rows are deleted once the server accepts them. Every public method is
 * synchronized on the helper, so reads and the delete-then-insert saves do not interleave across
 * threads sharing the one instance that VGameUtils holds.
 */
package com.renlavel.android.gms.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.AchievementEntity;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The local store of the current game: its achievements and leaderboards as the server last gave
 * them, the player's score history, and the updates kept while the server could not be reached.
 */
public class VSqliteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "renlavel_games";
    /**
     * At version 1, onCreate builds all four tables on first open.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Values of the pending table's requesttype column. The client's resend treats any value other
     * than PENDING_ACHIEVEMENT as a score.
     */
    public static final String PENDING_ACHIEVEMENT = "achievement";
    public static final String PENDING_LEADERBOARD = "leaderboard";

    public VSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a repeated achievement id makes the later insert fail. insert
        // reports that by returning -1 rather than throwing, so the first row is kept.
        db.execSQL("CREATE TABLE achievements (id TEXT PRIMARY KEY, name TEXT, description TEXT, type INTEGER, "
                + "state INTEGER, currentsteps INTEGER, totalsteps INTEGER)");
        db.execSQL("CREATE TABLE leaderboards (id TEXT PRIMARY KEY, name TEXT)");
        // AUTOINCREMENT gives every submitted score its own row, keeping the full history per
        // leaderboard.
        db.execSQL("CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, leaderboardid TEXT, score INTEGER, "
                + "variant TEXT, date TEXT)");
        // _id follows insertion order, which getPendingTransactions relies on to return the oldest
        // update first.
        db.execSQL("CREATE TABLE pending (_id INTEGER PRIMARY KEY AUTOINCREMENT, pendingid TEXT, requesttype TEXT, "
                + "pendingvalue TEXT, date TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized AchievementBuffer getAllAchievements() {
        ArrayList<Achievement> achievements = new ArrayList<>();
        // Ordered by rowid, which is the order saveAchievements inserted the rows, that is, the
        // server list's order.
        Cursor cursor = getReadableDatabase().query("achievements", new String[]{"id", "type", "name",
                "description", "totalsteps", "state", "currentsteps"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection above (id, type, name, description, totalsteps,
            // state, currentsteps). Fields the table lacks are filled with empty strings, null or
            // 0.
            achievements.add(new AchievementEntity(1, cursor.getString(0), cursor.getInt(1), cursor.getString(2),
                    cursor.getString(3), "", "", cursor.getInt(4), null, cursor.getInt(5), cursor.getInt(6), 0L, 0L));
        }
        cursor.close();
        // An empty table yields an empty buffer, not null.
        return new AchievementBuffer(achievements);
    }

    /**
     * Replaces the stored achievements with those the server answered.
     */
    public synchronized void saveAchievements(AchievementBuffer buffer) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts share one transaction, so a failure partway through leaves
        // the old list in place instead of an empty or partial table.
        db.beginTransaction();
        try {
            db.delete("achievements", null, null);
            Iterator<Achievement> itr = buffer.iterator();
            while (itr.hasNext()) {
                Achievement ach = itr.next();
                ContentValues values = new ContentValues();
                values.put("id", ach.getAchievementId());
                values.put("name", ach.getName());
                values.put("description", ach.getDescription());
                values.put("type", ach.getType());
                values.put("state", ach.getState());
                values.put("currentsteps", ach.getCurrentSteps());
                values.put("totalsteps", ach.getTotalSteps());
                db.insert("achievements", null, values);
            }
            // Marked successful only after every insert; endTransaction without this mark rolls
            // everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the state and current steps of one stored achievement. achState and currentSteps must
     * be integer strings, otherwise parseInt throws NumberFormatException to the caller. An id
     * with no row changes nothing.
     */
    public synchronized void updateKey(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        values.put("state", Integer.parseInt(map.get("achState")));
        values.put("currentsteps", Integer.parseInt(map.get("currentSteps")));
        getWritableDatabase().update("achievements", values, "id = ?", new String[]{map.get("achievementId")});
    }

    /**
     * Queues an achievement update whose value is a JSON object with stepvalue, achtype and
     * achstate, and leaves the date column empty. Any failure, including a timestamp that is not a
     * number, is only printed, and nothing is queued.
     */
    public synchronized void recordpendingAchievement(HashMap<String, String> map) {
        try {
            JSONObject value = new JSONObject();
            value.put("stepvalue", map.get("stepvalue"));
            value.put("achtype", map.get("achtype"));
            value.put("achstate", map.get("achstate"));
            recordPending(map.get("achievementId"), PENDING_ACHIEVEMENT, value.toString(), "", map.get("timestamp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rows in insertion order, mapped to id and display name only.
     */
    public synchronized LeaderboardBuffer getAllLeaderboards() {
        ArrayList<Leaderboard> leaderboards = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("leaderboards", new String[]{"id", "name"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            leaderboards.add(new LeaderboardEntity(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return new LeaderboardBuffer(leaderboards);
    }

    /**
     * Replaces the stored leaderboards with those the server answered.
     */
    public synchronized void saveLeaderboards(LeaderboardBuffer buffer) {
        // Follows the same replace-in-one-transaction rule as saveAchievements, so a failed save
        // keeps the previous leaderboards.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("leaderboards", null, null);
            for (int i = 0; i < buffer.getCount(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", buffer.get(i).getLeaderboardId());
                values.put("name", buffer.get(i).getDisplayName());
                db.insert("leaderboards", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps the score in the local history; true when it is higher than every earlier score of
     * its leaderboard.
     */
    public synchronized boolean recordScores(HashMap<String, String> map) {
        // The map needs leaderboardId and a score string that parses as a long. variant and date
        // are stored as given.
        String leaderboardId = map.get("leaderboardId");
        long score = Long.parseLong(map.get("score"));
        SQLiteDatabase db = getWritableDatabase();
        // MAX over no rows still returns one row holding NULL, so the isNull check is what makes a
        // leaderboard's first score a new best.
        Cursor cursor = db.rawQuery("SELECT MAX(score) FROM scores WHERE leaderboardid = ?", new String[]{leaderboardId});
        // The new score must be strictly higher: with 120 and 90 stored, 120 gives false and 121
        // gives true. The check runs before the insert, so the new score is never compared with
        // itself.
        boolean newBest = !cursor.moveToFirst() || cursor.isNull(0) || score > cursor.getLong(0);
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("leaderboardid", leaderboardId);
        values.put("score", score);
        values.put("variant", map.get("variant"));
        values.put("date", map.get("date"));
        // Every score is kept, whether it is a new best or not.
        db.insert("scores", null, values);
        return newBest;
    }

    /**
     * Queues a score: the score text is the pending value, stored with its leaderboard id, date
     * and timestamp.
     */
    public synchronized void recordpendingLeaderboards(HashMap<String, String> map) {
        recordPending(map.get("leaderboardId"), PENDING_LEADERBOARD, map.get("score"), map.get("date"), map.get("timestamp"));
    }

    /**
     * Not synchronized itself, but both of its callers are. parseLong throws on a null or
     * non-numeric timestamp; recordpendingLeaderboards passes that to its caller, while
     * recordpendingAchievement catches it.
     */
    private void recordPending(String pendingId, String requestType, String value, String date, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("pendingid", pendingId);
        values.put("requesttype", requestType);
        values.put("pendingvalue", value);
        values.put("date", date);
        values.put("timestamp", Long.parseLong(timestamp));
        getWritableDatabase().insert("pending", null, values);
    }

    /**
     * The kept updates, oldest first.
     */
    public synchronized ArrayList<PendingTransaction> getPendingTransactions() {
        ArrayList<PendingTransaction> pending = new ArrayList<>();
        // Sorted by _id, which is the order the updates were queued.
        Cursor cursor = getReadableDatabase().query("pending", new String[]{"pendingid", "requesttype",
                "pendingvalue", "date", "timestamp"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            pending.add(new PendingTransactionEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4)));
        }
        cursor.close();
        return pending;
    }

    public synchronized void deletePending(PendingTransaction pending) {
        // Matches on id, request type and timestamp together, so all queued rows sharing those
        // three values are removed at once.
        getWritableDatabase().delete("pending", "pendingid = ? AND requesttype = ? AND timestamp = ?",
                new String[]{pending.getPendingID(), pending.getRequestType(), "" + pending.getTimestamp()});
    }
}
