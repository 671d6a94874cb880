/*
 * Lists bus routes near the stored location, optionally narrowed to one company, with
 * pull-to-refresh and paged load-more. loadData sends companyId, currentPage and the coordinates
 * to BusApi, and its callback turns each outcome into a Message for messageHandler. The handler
 * parses the JSON, fills the adapter, then calls finishLoad to stop the list indicators and decide
 * whether load-more stays enabled. isRefresh, currentPage and totalCount are shared between the
 * refresh triggers, the handler and updatePullLoadState. Tapping a route opens
 * FreeBusListDetailActivity with that route's id.
 */
package com.galmetra.bus.consumer.ui.freebus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.FreeBusLineAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteStation;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeBusActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {

    private Context mContext;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private AQuery aQuery;
    private TextView refreshButton;


    private RYListView listView;


    private FreeBusLineAdapter adapter;
    private List<RouteStation> lines = new ArrayList<RouteStation>();
    /**
     * When true, the next successful page replaces the adapter's items; when false, it is
     * appended. Every trigger sets this before calling loadData.
     */
    private Boolean isRefresh = Boolean.valueOf(false);


    /**
     * Stays an empty string when the intent carries no companyId, and is sent to the query as it
     * is.
     */
    private String companyId = "";

    /**
     * Page number sent with the next request; each successful response overwrites it with the
     * server's "cur" value.
     */
    private int currentPage = 1;
    /**
     * Server's "count" of all routes, compared with the adapter's row count to decide whether more
     * pages exist.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_bus_list);
        mContext = this;
        aQuery = new AQuery(this);
        initViews();
        initAdapter();
        initListeners();
        // The first load runs with isRefresh still false, so page 1 is appended to the empty
        // adapter rather than replacing it.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }

    }

    private void initViews() {
        aQuery.id(R.id.title).text("班车路线");
        listView = (RYListView) findViewById(R.id.enterprise_design_listview);
        loadingLayout = (LinearLayout) this.findViewById(R.id.data_load);
        contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        errorLayout = (LinearLayout) this.findViewById(R.id.loading_error);
        emptyLayout = (LinearLayout) this.findViewById(R.id.list_empty);
        refreshButton = (TextView) this.findViewById(R.id.refresh);
        // The list shows emptyLayout in place of rows whenever the adapter has no items.
        listView.setEmptyView(emptyLayout);
        listView.setPullRefreshEnable(true);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
    }

    private void initAdapter() {
        if (this.getIntent().hasExtra("companyId")) {
            this.companyId = this.getIntent().getExtras().getString("companyId");
        }
        adapter = new FreeBusLineAdapter(mContext);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        aQuery.id(R.id.back).clicked(this);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does not reset currentPage, so it requests the page number from the last
                // response and replaces the list with that page alone.
                showLoading(true);
                isRefresh = true;
                loadData();
            }
        });

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the empty view reloads only when a company name is stored and lines,
                // the last parsed page, holds at least one route.
                if (AppHelper.isValidString(UserProfile.getInstance().getCompanyName()) && lines.size() != 0) {
                    showLoading(true);
                    isRefresh = true;
                    loadData();
                }

            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(true);
                isRefresh = true;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position is offset by one for the list header
                RouteStation route = (RouteStation) adapter.getItems().get(position - 1);
                Intent intent = new Intent(mContext, FreeBusListDetailActivity.class);
                Bundle bundle = new Bundle();
                if (getIntent().hasExtra("companyId")) {
                    // The String extra is parsed to an int here, so a non-numeric companyId throws
                    // NumberFormatException and no detail page opens.
                    intent.putExtra("companyId", Integer.parseInt(FreeBusActivity.this.getIntent().getExtras().getString("companyId")));
                }
                // line_id and the optional companyId arrive in the detail activity as extras of
                // the same intent.
                bundle.putInt("line_id",route.getRouteId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper; the API
     * callbacks only post messages, and all view and list changes happen here.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what -1 carries error text: the error layout replaces the content and the text
                // is shown as a toast.
                case -1:
                    showError();
                    ToastUtils.showErrorMessage(mContext, msg.obj.toString());
                    break;
                case 0:
                    showLoading(false);
                    // what 0 carries the raw response body.
                    String jsonString = msg.obj.toString();

                    try {
                        JSONObject json = new JSONObject(jsonString);
                        ApiResponse response = new ApiResponse(json);
                        // A result code of 1 means success; any other code passes the server
                        // message to handleError and skips parsing.
                        if (response.getResultCode() == 1) {
                            String result = response.getData();
                            if (AppHelper.isValidString(result)) {
                                JSONObject object = new JSONObject(result);
                                // optInt yields 0 for a missing key, which makes
                                // updatePullLoadState disable load-more.
                                totalCount = object.optInt("count");
                                currentPage = object.optInt("cur");
                                String list = object.optString("list");
                                JSONArray listItem = new JSONArray(list);
                                // lines holds only the page just parsed, not everything the
                                // adapter shows.
                                lines = RouteStation.parseList(listItem);
                                if (isRefresh)
                                    adapter.setItems(lines);
                                else
                                    adapter.addItems(lines);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; finishLoad below still runs so the
                        // refresh and load-more indicators stop.
                        e.printStackTrace();
                    }
                    finishLoad();
                    break;
            }
        }
    };

    private void showError() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * true shows only the loading layout, false shows only the content layout; the error layout is
     * hidden in both cases. The null checks cover the content and error layouts only.
     */
    private void showLoading(boolean hasLoading) {
        if (contentLayout == null) {
            Logger.error("NULL", "contentLayout IS NULL");
        } else if (errorLayout == null) {
            Logger.error("NULL", "failedLayout IS NULL");
        } else {
            if (hasLoading) {
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    private void finishLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
        updatePullLoadState();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        // A pull-down always restarts from page 1 and replaces the list.
        currentPage = 1;
        loadData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        isRefresh = false;
        // The page number is advanced before the request, and the response's "cur" then overwrites
        // it.
        currentPage++;
        loadData();

    }

    /**
     * Load-more is offered only while some rows are shown and fewer than the total exist. For
     * example, with totalCount 25, 10 rows enable it, while 25 rows or 0 rows disable it.
     */
    private void updatePullLoadState() {
        int currentCount = adapter.getCount();

        if (currentCount > 0 && currentCount < totalCount) {
            listView.setPullLoadEnable(true);

        } else {
            listView.setPullLoadEnable(false);
        }
    }


    private void loadData() {
        // The coordinates come from whatever AppSettings last stored.
        Double latitude = AppSettings.getInstance().getLatitude();
        Double longitude = AppSettings.getInstance().getLongitude();
        BusApi.queryFreeRouteListByLocation(companyId, currentPage, latitude, longitude, new Callback() {
            @Override
            public void onFailure(IOException exception) {
                Message message = new Message();
                message.what = -1;
                // toString includes the exception class name together with its message, and the
                // whole string goes to the toast.
                message.obj = exception.toString();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onError(ApiException error) {
                Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 0;
                message.obj = result;
                messageHandler.sendMessage(message);
            }
        });
    }


}
