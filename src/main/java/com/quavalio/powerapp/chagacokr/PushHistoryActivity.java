/*
 * Reads the undeleted pushes from the push store once, when the screen is created, and shows them
 * through an inline adapter over that fixed list. The list does not change while the screen is
 * open. A static instance field points to the live screen and onDestroy clears it. The settings
 * button closes with a result flag, and the close button closes without one.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalio.powerapp.chagacokr.db.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.model.PushMessage;

import java.util.ArrayList;

/**
 * Lists the stored pushes, newest first. Its settings button returns isNotiSettingY to
 * MainActivity (request 1000), which then opens the alarm settings in the drawer. instance is
 * the screen while it exists; the push services finish it and open a fresh one on a new push.
 */
public class PushHistoryActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; null when no screen exists.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_push_history);

        BookmarkDbHelper helper = new BookmarkDbHelper(this);
        helper.open();
        // The store is closed right after reading, so the adapter works only on this in-memory
        // list.
        final ArrayList<PushMessage> pushes = helper.getPushList();
        helper.close();

        ListView listView = (ListView) findViewById(R.id.pushHistory_list);
        // The empty view shows in place of the list when getPushList returned no rows.
        listView.setEmptyView(findViewById(R.id.pushHistory_emptyTv));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pushes.size();
            }

            @Override
            public Object getItem(int position) {
                return pushes.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids, since the list never changes while the adapter lives.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are recycled: convertView is reused when given, so every field below is
                    // set again for each position.
                    convertView = LayoutInflater.from(PushHistoryActivity.this).inflate(R.layout.push_history_row, parent, false);
                }
                PushMessage push = pushes.get(position);
                ((TextView) convertView.findViewById(R.id.pushHistory_row_title)).setText(push.title);
                // Push texts may carry <br> and other simple HTML.
                ((TextView) convertView.findViewById(R.id.pushHistory_row_message)).setText(
                        push.body == null ? "" : Html.fromHtml(push.body));
                ((TextView) convertView.findViewById(R.id.pushHistory_row_date)).setText(push.date);
                return convertView;
            }
        });

        findViewById(R.id.pushHistory_settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("isNotiSettingY", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Closing here sets no result, so the caller sees RESULT_CANCELED.
        findViewById(R.id.pushHistory_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have set instance before this one is destroyed; the check
        // keeps that newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
