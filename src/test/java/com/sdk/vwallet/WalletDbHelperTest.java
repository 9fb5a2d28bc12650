/*
 * Tests the wallet database under Robolectric. Transactions saved with saveTxn are fetched grouped
 * by wallet key in saving order; a fetch claims them, so a second fetch gives null, and deleteTxns
 * removes the claimed rows and returns how many went. Further tests cover rows that share a
 * uniqID, saves racing fetches on another thread, a row that is not JSON, and per-user wallet
 * balances.
 */
package com.sdk.vwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletDbHelperTest {

    private WalletDbHelper wallet;

    @Before
    public void setUp() {
        wallet = new WalletDbHelper(RuntimeEnvironment.getApplication());
    }

    /** Saves a transaction; a pause keeps each one's millisecond uniqID its own. */
    private void save(String walletKey, String txn) throws InterruptedException {
        // The first argument comes back as the uid field of each fetched JSON object, as the gems
        // check below shows with 7.
        wallet.saveTxn("7", walletKey, txn);
        Thread.sleep(3);
    }

    private static String balances(ArrayList<CurrencyBalance> list) {
        // A TreeMap sorts by wallet key, so the string compares in a fixed order such as
        // {coins=50, gems=7}.
        TreeMap<String, Long> byKey = new TreeMap<>();
        for (CurrencyBalance balance : list) {
            byKey.put(balance.getWalletkey(), balance.getValue());
        }
        return byKey.toString();
    }

    @Test
    public void pendingTransactionsAreClaimedByWalletKeyThenDeleted() throws Exception {
        save("coins", "{\"amount\":5}");
        save("gems", "{\"amount\":1}");
        save("coins", "{\"amount\":-2}");

        HashMap<String, ArrayList<JSONObject>> pending = wallet.fetchPendingTxns();

        // Three saves under two keys give two lists; within coins the saving order is kept, 5
        // before -2.
        assertEquals(2, pending.size());
        assertEquals(5, pending.get("coins").get(0).getInt("amount"));
        assertEquals(-2, pending.get("coins").get(1).getInt("amount"));
        assertEquals(1, pending.get("gems").size());
        assertEquals(7, pending.get("gems").get(0).getInt("uid"));
        // The first fetch claimed all three rows, so nothing is left to fetch even though none has
        // been deleted yet.
        assertNull(wallet.fetchPendingTxns());
        // Deletes the three claimed rows; repeating it finds none and returns 0.
        assertEquals(3, wallet.deleteTxns(pending));
        assertEquals(0, wallet.deleteTxns(pending));
    }

    @Test
    public void transactionsThatShareAUniqIdAreBothClaimed() throws Exception {
        wallet.saveTxn("7", "coins", "{\"amount\":5}");
        wallet.saveTxn("7", "coins", "{\"amount\":6}");
        // As two saves in one millisecond leave them.
        ContentValues sameMillisecond = new ContentValues();
        sameMillisecond.put("uniqID", "1700000000000");
        // A null where clause updates every row in txns, giving both saves the same uniqID.
        wallet.getWritableDatabase().update("txns", sameMillisecond, null, null);

        HashMap<String, ArrayList<JSONObject>> pending = wallet.fetchPendingTxns();

        // Both rows still come back, the second (6) after the first, so a shared uniqID does not
        // make a row get lost.
        assertEquals(2, pending.get("coins").size());
        assertEquals(6, pending.get("coins").get(1).getInt("amount"));
        assertEquals(2, wallet.deleteTxns(pending));
    }

    @Test
    public void savesOnAnotherThreadLeaveEachTransactionClaimedOnce() throws Exception {
        // Saves 150 transactions while this thread fetches and deletes in a loop.
        Thread saver = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 150; i++) {
                    wallet.saveTxn("7", "coins", "{\"n\":" + i + "}");
                }
            }
        });
        saver.start();
        ArrayList<Integer> claimed = new ArrayList<>();
        boolean saving = true;
        while (saving) {
            // Read before the fetch, so one more pass always runs after the saver ends and picks
            // up its last saves.
            saving = saver.isAlive();
            HashMap<String, ArrayList<JSONObject>> pending = wallet.fetchPendingTxns();
            if (pending != null) {
                for (JSONObject txn : pending.get("coins")) {
                    // A transaction seen in two fetches would fail here.
                    assertTrue(txn + " twice", !claimed.contains(txn.getInt("n")));
                    claimed.add(txn.getInt("n"));
                }
                wallet.deleteTxns(pending);
            }
        }
        // Every save was claimed exactly once, giving 150 distinct values of n.
        assertEquals(150, claimed.size());
    }

    @Test
    public void aTransactionThatIsNotAJsonObjectFailsTheFetch() throws Exception {
        save("coins", "{\"amount\":5}");
        save("coins", "not json");

        // One unparsable row makes the whole fetch give null instead of only skipping that row.
        assertNull(wallet.fetchPendingTxns());
    }

    @Test
    public void walletValuesAreInsertedSavedAndReplaced() {
        wallet.insertWalletKeys("u1", new ArrayList<>(Arrays.asList("coins", "gems")));
        // Each newly inserted key starts at 0.
        assertEquals("{coins=0, gems=0}", balances(wallet.getWalletBalances("u1")));

        HashMap<String, Long> values = new HashMap<>();
        values.put("coins", 50L);
        wallet.saveWalletValues("u1", values);
        // The value comes as a string and reads back as the number 7.
        wallet.replaceWalletValue("u1", "gems", "7");

        assertEquals("{coins=50, gems=7}", balances(wallet.getWalletBalances("u1")));
        // An unknown user gives null rather than an empty list.
        assertNull(wallet.getWalletBalances("nobody"));
    }
}
