/*
 * Pages through the user's designed routes: reload and pull-to-refresh request page 1, and
 * load-more requests the page after currentPage, which follows the server's cur. Each reply comes
 * back through handler, which replaces or extends the adapter's rows depending on isRefresh.
 * showContent then picks between the list and the empty panel. onLoadFinished ends both pull
 * animations and enables load-more only while some rows are listed but fewer than the server's
 * total. isRefresh must be set before each loadData, since the reply reads it.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.VoteLineAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteShare;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定制
 * <p>
 * The user's own designed lines (saved by DesignLineActivity), paged with pull to refresh and load
 * more. Rows are shown as on the vote screen, with their vote counts. With no design yet, the empty
 * panel's button opens DesignLineActivity, and the list reloads when it returns.
 */
public class UserDesignActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {

    /**
     * Request code for the design screen; any result under it triggers a reload.
     */
    private static final int REQUEST_DESIGN = 1;

    private LinearLayout dataLoadLayout;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private RYListView listView;
    private VoteLineAdapter adapter;

    private boolean isRefresh = true;       // 刷新（第一页）还是加载更多
    private int currentPage = 1;            // 当前页码
    private int totalCount = 0;             // 数据总数

    /** what 0 carries a page of designs, -1 an error message. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
                        if (response.getResultCode() == 1) {
                            List<RouteShare> routes = null;
                            if (AppHelper.isValidString(response.getData())) {
                                JSONObject data = new JSONObject(response.getData());
                                // cur and count come from the page's data; a missing cur keeps the
                                // current page and a missing count becomes 0.
                                currentPage = data.optInt("cur", currentPage);
                                totalCount = data.optInt("count");
                                // A missing result array reads as "[]", adding nothing.
                                routes = RouteShare.parseList(new JSONArray(data.optString("result", "[]")));
                            }
                            // A refresh replaces the rows; a load-more appends to them.
                            if (isRefresh) {
                                adapter.getItems().clear();
                            }
                            // routes stays null when the reply has no data, so a refresh then
                            // leaves the list empty and the empty panel shows.
                            if (routes != null) {
                                adapter.appendItems(routes);
                            }
                            adapter.notifyDataSetChanged();
                            showContent();
                        } else {
                            showError();
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError();
                    }
                    // Runs after success, refusal and parse errors alike, so the pull headers stop
                    // in each case.
                    onLoadFinished();
                    break;
                case -1:
                    // Any failed page, a load-more included, replaces the list with the error
                    // panel.
                    showError();
                    onLoadFinished();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_design);
        BusApplication.getInstance().registerActivity(this);

        getQuery().id(R.id.title).text("我的定制");
        listView = (RYListView) findViewById(R.id.my_design_line);
        dataLoadLayout = (LinearLayout) findViewById(R.id.data_load);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        errorLayout = (LinearLayout) findViewById(R.id.loading_error);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty_design);

        adapter = new VoteLineAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Turned on once a page shows that the server has more designs than are listed.
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(AppHelper.getCurrentDateTime());

        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);
        getQuery().id(R.id.design).clicked(this);

        reload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh:
                reload();
                break;
            case R.id.design:
                // close = 1: the design screen returns here after a submit.
                Intent intent = new Intent(this, DesignLineActivity.class);
                intent.putExtra("close", 1);
                startActivityForResult(intent, REQUEST_DESIGN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DesignLineActivity sets no result, so the list is read again whatever it returns.
        if (requestCode == REQUEST_DESIGN) {
            reload();
        }
    }

    /**
     * Pull-to-refresh and reload share the same page-1 path; only reload shows the loading panel
     * first.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // For example after a reply reporting cur 2 this asks for page 3; currentPage moves only
        // when a reply reports it.
        loadData(currentPage + 1);
    }

    /** Shows the loading panel and reads page 1. */
    private void reload() {
        dataLoadLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // All four panels are reset so the loading panel is the only one visible.
        emptyLayout.setVisibility(View.GONE);
        isRefresh = true;
        loadData(1);
    }

    /**
     * Called only after a successful page has been applied, so the adapter count is current.
     */
    private void showContent() {
        dataLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // Nothing listed means the empty panel with its design button instead of the list.
        boolean empty = adapter.getCount() == 0;
        contentLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on refusals, unparseable bodies and failed requests.
     */
    private void showError() {
        dataLoadLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void onLoadFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
        int count = adapter.getCount();
        // For example 20 of 35 rows enables load-more, while 35 of 35, an empty list or a total of
        // 0 disable it.
        listView.setPullLoadEnable(count > 0 && count < totalCount);
    }

    private void loadData(int page) {
        // The page is the only parameter; the reply is posted to handler as what 0, and failures
        // as -1 with the message text.
        BusApi.queryMyMadeRoutes(page, new Callback() {
            @Override
            public void onFailure(IOException e) {
                handler.sendMessage(handler.obtainMessage(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onError(ApiException e) {
                handler.sendMessage(handler.obtainMessage(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onSuccess(String body) {
                handler.sendMessage(handler.obtainMessage(0, body));
            }
        });
    }
}
