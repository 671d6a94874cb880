/*
 * Shows the current user's saved lines and opens a line's detail screen when one is tapped.
 * onCreate looks up the views, builds the adapter and loads the favorites from FavoriteRepository
 * for UserProfile's uid. onResume loads them again and pushes them into the same adapter. The list
 * held in favoriteLines is the one the adapter shows, so a tapped row's position picks the
 * matching LineInfo.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmetra.bus.common.db.dao.favorite.FavoriteRepository;
import com.galmetra.bus.common.model.LineInfo;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.FaveLineAdapter;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏线路界面
 *
 */
public class FaveLineActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private FaveLineAdapter adapter;
    private List<LineInfo> favoriteLines;

    private void initViews() {
        viewHelper().find(R.id.tv_left).setText(R.string.back).setVisibility(View.VISIBLE);
        viewHelper().find(R.id.tv_title).setText(R.string.collection);
        listView = (ListView) findViewById(R.id.line_fave_listview);
    }

    private void loadFavoriteLines() {
        adapter = new FaveLineAdapter(this);
        // This is the same list object that is handed to the adapter, so list positions and
        // adapter rows line up.
        favoriteLines = FavoriteRepository.getInstance().getFavoriteLines(this, UserProfile.getInstance().getUid());
        adapter.setData(favoriteLines);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        viewHelper().find(R.id.layout_left).setOnClickListener(this);
        // Listeners are bound after initViews has assigned listView.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fave_line);
        // Order matters: loadFavoriteLines needs listView from initViews, and the adapter it
        // creates must exist before onResume, which runs after onCreate.
        initViews();
        loadFavoriteLines();
        bindListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes favoriteLines, which onResume keeps in step with the adapter by giving
        // both the same list.
        LineInfo line = favoriteLines.get(position);
        Intent intent = new Intent(this, LineDetailNewActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> stationList = new ArrayList<String>();
        // Each station is cast to String while it is copied, so a station of any other type would
        // throw a ClassCastException. For example, stations ["A","B"] become the list ["A","B"].
        for (int i = 0; i < line.getStations().size(); i++) {
            stationList.add((String) line.getStations().get(i));
        }
        // LineDetailNewActivity reads line_id; the other keys are for the older detail screen.
        bundle.putStringArrayList("line_station_list", stationList);
        bundle.putInt("line_id", line.getId());
        bundle.putString("line_name", line.getName());
        bundle.putDouble("line_price", line.getPrice());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The uid is read again on each resume, so the list follows whichever user is current at
        // that moment.
        final List<LineInfo> lineInfos = FavoriteRepository.getInstance().getFavoriteLines(this,
                UserProfile.getInstance().getUid());
        // The list is refreshed each time, so a change that keeps the count shows too.
        favoriteLines = lineInfos;
        adapter.setData(favoriteLines);
        // notifyDataSetChanged makes the list view redraw its rows from the newly set data.
        adapter.notifyDataSetChanged();
    }
}
