/*
 * Persists wallet balances and a queue of transaction JSON in SQLite. saveTxn appends a
 * transaction in state 0. fetchPendingTxns reads all state-0 rows oldest first, groups them by
 * wallet key and moves each to state 1. deleteTxns later removes those same rows by the _id that
 * was copied into each JSON as "idd". insertWalletKeys seeds balances at "0", saveWalletValues and
 * replaceWalletValue overwrite them, and getWalletBalances reads them back for one user.
 */
package com.sdk.vwallet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * SQLite store with two tables: txns queues transaction JSON per user and wallet key, and wd holds
 * one value per user and wallet key. Every method that opens the database is synchronized on this
 * helper, since the writes close it.
 */
public class WalletDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private final static String DATABASE_NAME = "vwdb";

    /**
     * The transaction queue; each row is found again by its autoincrement _id and carries a
     * txnState.
     */
    private final static String TABLE_TXN = "txns";
    /**
     * Balances, at most one row per (userid, walletkey) pair because of the composite primary key
     * below.
     */
    private final static String TABLE_WD = "wd";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers.
     */
    private final static int DATABASE_VERSION = 2;

    public WalletDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // txnState starts at '0', meaning pending; fetchPendingTxns selects state 0 and sets
        // claimed rows to 1. created_at is filled by SQLite at insert and orders that fetch.
        // _id is the key that the update and delete use.
        final String SQL_FOR_TXN = "CREATE TABLE " + TABLE_TXN + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userid TEXT, " +
                "walletkey TEXT," +
                "txn TEXT , " +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP  ," +
                "txnState TEXT  DEFAULT  '0', " +
                "uniqID TEXT " +
                ");";
        // The composite key turns a second write for the same user and key into a conflict, which
        // the CONFLICT_REPLACE and replace calls resolve by swapping in the new row.
        final String SQL_FOR_WDS = "CREATE TABLE " + TABLE_WD + " (" +
                "userid TEXT , " +
                "walletkey TEXT , " +
                "walletval TEXT ," +
                "PRIMARY KEY (userid, walletkey) " +
                ");";



        sqLiteDatabase.execSQL(SQL_FOR_TXN);
        sqLiteDatabase.execSQL(SQL_FOR_WDS);


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Only an upgrade from exactly 1 to 2 rebuilds the tables, and stored transactions and
        // balances are dropped rather than migrated. Any other version pair leaves the schema as
        // it is.
        if (oldVersion == 1 && newVersion == 2) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TXN);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_WD);
            onCreate(sqLiteDatabase);
        }

    }

    /**
     * Appends one pending transaction and returns its new row id, or -1 when the insert fails. The
     * JSON text is stored as given and is parsed only when fetched.
     */
    public synchronized long saveTxn(String userId, String wallKey, String txn) {
        long id = 0;

        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("userid", userId);
        values.put("walletkey", wallKey);
        // uniqID is the current time in milliseconds as text. Two saves in the same millisecond
        // share it, so the claim update and delete are keyed on _id instead.
        values.put("uniqID", "" + System.currentTimeMillis());
        values.put("txn", txn);

        // No column other than the autoincrement _id is unique and _id is not supplied, so this
        // replace always adds a new row.
        id = db.replace(TABLE_TXN, null, values);
        db.close();

        return id;
    }

    /**
     * Adds each key for the user with balance "0", overwriting any balance already stored for that
     * key. Returns the row id of the last insert, or 0 when the list is empty.
     */
    public synchronized long insertWalletKeys(String userId, ArrayList<String> walletkeys) {
        long id = 0;
        // One ContentValues is reused for every key; each pass sets all three columns, so nothing
        // from the previous key carries over.
        final ContentValues values = new ContentValues();
        for (int i = 0; i < walletkeys.size(); i++) {
            final SQLiteDatabase db = this.getWritableDatabase();

            values.put("userid", userId);
            values.put("walletkey", walletkeys.get(i));
            values.put("walletval", "0");

	        id = db.insertWithOnConflict(TABLE_WD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }
        return id;

    }

    /**
     * Writes each balance as decimal text, for example "gold" mapped to 25 stores walletval "25",
     * replacing the row for that user and key. Returns the last row id, or 0 for an empty map, and
     * keeps the id reached so far when an exception stops the loop.
     */
    public synchronized long saveWalletValues(String userId, HashMap<String, Long> walletBalances) {
        long id = 0;

        try {
            final Set<Map.Entry<String, Long>> walletBalancesSet = walletBalances.entrySet();
            for (Map.Entry<String, Long> entry : walletBalancesSet) {
                final SQLiteDatabase db = this.getWritableDatabase();
                final ContentValues values = new ContentValues();

                values.put("userid", userId);
                values.put("walletkey", entry.getKey());
                // A null Long becomes the text "null", which getWalletBalances later reads back as
                // 0.
                values.put("walletval", "" + entry.getValue());

		        id = db.insertWithOnConflict(TABLE_WD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns one CurrencyBalance per stored key for the user. It returns null, not an empty list,
     * when the user has no rows or the query fails.
     */
    public synchronized ArrayList<CurrencyBalance> getWalletBalances(String userId) {
        try {
            final SQLiteDatabase accountDB = this.getReadableDatabase();


            final Cursor cursor_t = accountDB.query(
                    TABLE_WD,
                    new String[]{
                            "userid",
                            "walletkey",
                            "walletval"
                    },
                    "userid = ? ",
                    new String[]{userId},
                    null,
                    null,
                    null);


            if (cursor_t.moveToFirst()) {
                final ArrayList<CurrencyBalance> balances = new ArrayList<>();

                do {
                    // A stored value that does not parse as a long, such as "12.5", is reported as
                    // 0 instead of failing the whole list.
                    Long value = 0L;
                    try {
                        value = Long.parseLong(cursor_t.getString(2));
                    } catch (Exception e) {

                    }
                    balances.add(new CurrencyBalance("", value, cursor_t.getString(1)));
                } while (cursor_t.moveToNext());

                cursor_t.close();
                return balances;
            }
            cursor_t.close();


        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Claims every pending transaction: it reads the state-0 rows oldest first, parses each txn
     * into JSON, groups the JSON by wallet key, then sets each row to state 1. Each JSON gets
     * "idd" (the row _id), "uid" and "uqid" added, so deleteTxns can find the rows again. Returns
     * null when no row is pending or when reading fails.
     */
    public synchronized HashMap<String, ArrayList<JSONObject>> fetchPendingTxns() {


        HashMap<String, ArrayList<JSONObject>> pendingTxns = null;
        Cursor cursor_t = null;

        try {
            final SQLiteDatabase accountDB = this.getReadableDatabase();


            cursor_t = accountDB.query(
                    TABLE_TXN,
                    new String[]{
                            "_id",
                            "userid",
                            "walletkey",
                            "txn",
                            "created_at",
                            "txnState",
                            "uniqID"
                    },
                    "txnState=0",
                    null,
                    null,
                    null,
                    "created_at ASC");


            if (cursor_t.moveToFirst()) {
                do {
                    // The map is created only once a row is read, so an empty result comes back as
                    // null, not as an empty map.
                    if (pendingTxns == null) {
                        pendingTxns = new HashMap<>();
                    }
                    final String walletkey = cursor_t.getString(2);
                    // Rows with a null or empty wallet key are neither returned nor claimed, so
                    // they stay in state 0.
                    if (walletkey != null && !walletkey.equals("")) {

                        if (pendingTxns.containsKey(walletkey)) {
                            // A txn value that is not a JSON object throws here. The whole fetch
                            // then returns null before any row is claimed.
                            final JSONObject txn = new JSONObject(cursor_t.getString(3));
                            txn.put("idd", cursor_t.getInt(0));
                            txn.put("uid", cursor_t.getInt(1));
                            txn.put("uqid", cursor_t.getString(6));
                            pendingTxns.get(walletkey).add(txn);
                        } else {
                            ArrayList<JSONObject> txns = new ArrayList<>();
                            final JSONObject txn = new JSONObject(cursor_t.getString(3));
                            txn.put("idd", cursor_t.getInt(0));
                            txn.put("uid", cursor_t.getInt(1));
                            txn.put("uqid", cursor_t.getString(6));
                            txns.add(txn);
                            pendingTxns.put(walletkey, txns);
                        }
                    }
                } while (cursor_t.moveToNext());


            }

            // A failure while updating still returns the fetched transactions.
            try {
                if (pendingTxns != null && pendingTxns.size() > 0) {

                    //Update Database status here.

                    final Set<Map.Entry<String, ArrayList<JSONObject>>> eSet = pendingTxns.entrySet();

                    for (Map.Entry<String, ArrayList<JSONObject>> entry : eSet) {
                        final String key = entry.getKey();
                        final ArrayList<JSONObject> value = entry.getValue();

                        for (int i = 0; i < value.size(); i++) {
                            final JSONObject txn = value.get(i);


                            final ContentValues values = new ContentValues();
                            values.put("txnState", "1");
                            // optString turns the int idd into its decimal text, for example 42
                            // becomes "42", for use as a selection argument.
                            final String idd = txn.optString("idd");
                            final String uid = txn.optString("uid");
                            final String uqid = txn.optString("uqid");


                            // The extra txnState condition means the update matches only a row
                            // that is still pending, so it counts either 0 or 1 for this _id.
                            final int update = accountDB.update(TABLE_TXN,
                                    values,
                                    "_id = ? AND txnState = ?",
                                    new String[]{idd, "0"});

                            // Drop transactions another caller already took over.
                            if (update == 0) {
                                // Removing at i shifts the later items left, so i is stepped back
                                // to visit the item that moved into this slot. In a list of three,
                                // removing index 1 moves the old index 2 into index 1.
                                value.remove(i);
                                i--;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor_t != null) {
                cursor_t.close();
            }
        }

        return pendingTxns;
    }

    /**
     * Sets one balance to the given text, inserting the row if the user and key pair is new.
     * Returns the row id, -1 if replace fails, or 0 if an exception is thrown.
     */
    public synchronized long replaceWalletValue(String userId, String walletkey, String value) {
        long id = 0;
        try {
            final SQLiteDatabase db = this.getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("walletkey", walletkey);
            values.put("walletval", value);

            id = db.replace(TABLE_WD, null, values);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;

    }

    /**
     * Deletes every transaction in the map with one statement. For example, three idds give
     * "_id in (?,?,?)". Returns the number of rows deleted, or 0 for a null or empty map or an
     * error. A JSON without "idd" throws, and then nothing is deleted.
     */
    public synchronized int deleteTxns(HashMap<String, ArrayList<JSONObject>> map) {
        try {
            if (map != null && map.size() > 0) {
                ArrayList<JSONObject> txns = new ArrayList<>();
                final Set<Map.Entry<String, ArrayList<JSONObject>>> entrySet = map.entrySet();
                for (Map.Entry<String, ArrayList<JSONObject>> entry : entrySet) {
                    final ArrayList<JSONObject> value = map.get(entry.getKey());
                    txns.addAll(value);
                }

                final String TXN_ID_PLACEHOLDER = "_id in (%s)";
                String[] txn_ids = new String[txns.size()];
                for (int i = 0; i < txns.size(); i++) {
                    final JSONObject obj = txns.get(i);
                    txn_ids[i] = obj.getString("idd");
                }
                final int length = txn_ids.length;
                // A map whose lists are all empty gives length 0 and falls through to return 0
                // without touching the database.
                if (length > 0) {
                    return this.getReadableDatabase().delete(TABLE_TXN, String.format(TXN_ID_PLACEHOLDER, TextUtils.join(",", Collections.nCopies(length, "?"))), txn_ids);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
