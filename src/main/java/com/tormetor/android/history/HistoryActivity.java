package com.tormetor.android.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.act.BaseActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.List;

public class HistoryActivity extends BaseActivity {

    private HistoryAdapter adapter;

    private View empty;

    private HistoryManager historyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged user there is no id to choose the history file, so the screen closes
        // before any layout is set.
        if (getInstagram().getSession() == null) {
            finish();
            return;
        }

        historyManager = new HistoryManager(this, getInstagram().getSession().getPk());
        // newest item first
        List<HistoryItem> history = historyManager.loadHistoryReverse();

        // Set title
        setTitle("Unfollow history");

        YandexMetrica.reportEvent("History activity opened");

        setContentView(R.layout.history);

        empty = (TextView) findViewById(R.id.empty);

        adapter = new HistoryAdapter(this, R.layout.history_row);
        adapter.setItems(history);

        ListView listview = (ListView) findViewById(R.id.list);
        listview.setAdapter(adapter);

        // Reads getCount after setItems, so the empty text shows only when the capped history has
        // no rows.
        if (adapter.getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        else {
            empty.setVisibility(View.GONE);
        }
    }
}
