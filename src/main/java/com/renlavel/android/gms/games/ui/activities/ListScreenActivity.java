/*
 * Base for screens that show one list of text rows: onCreate creates a client and sets a bare
 * ListView as the whole content, then a subclass passes a status and rows to showRows.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavel.android.gms.common.api.RenlavelClient;

import java.util.ArrayList;

/**
 * A screen of one plain list, built in code; a status other than 0 shows a short message instead.
 */
public abstract class ListScreenActivity extends Activity {

    protected RenlavelClient renlavelClient;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renlavelClient = new RenlavelClient.Builder(this).build();
        listView = new ListView(this);
        setContentView(listView);
    }

    /**
     * A nonzero status replaces the whole content with a message and ignores rows; with 0, each
     * row becomes one text item.
     */
    protected void showRows(int statusCode, ArrayList<String> rows) {
        if (statusCode != 0) {
            TextView message = new TextView(this);
            message.setText("Nothing to show (status " + statusCode + ")");
            setContentView(message);
            return;
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
