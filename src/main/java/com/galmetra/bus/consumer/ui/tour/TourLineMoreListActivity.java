/*
 * Lists the tour routes of one category and opens a tapped route in a web page. onResume and the
 * pull gestures set page and refreshing, then call loadRoutes. BusApi's callback forwards either
 * the raw response or an error text to handler, which parses the JSON, replaces or extends the
 * adapter's rows and then calls finishRefresh. finishRefresh turns pull-to-load-more on only while
 * the adapter holds fewer rows than the server's count, so paging stops by itself once every route
 * is shown.
 */
package com.galmetra.bus.consumer.ui.tour;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.TourListAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.TourismRoute;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of tour routes for one category, picked by the "type" extra. Results arrive through
 * handler. The RYListView callbacks set page and refreshing, which decide whether the next
 * result replaces the list or extends it, and then load that page.
 */
public class TourLineMoreListActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {
    /**
     * Message codes that loadRoutes posts to handler. Success carries the response string; failure
     * carries the exception message, which may be null.
     */
    private final int LOAD_TOURLIST_SUCCEED = 0;// 加载路线列表成功
    private final int LOAD_TOURLIST_FAIL = -1; // 加载路线列表失败
    private RYListView listView;
    private LinearLayout dataLoadLayout, contentLayout, errorLayout, emptyLayout;
    private SweetAlertDialog loadingDialog;
    private Context context;
    /**
     * True when the pending result should replace the list (first page) and false when it should
     * be appended (load more). handler reads it only after the response arrives.
     */
    private Boolean refreshing = false;
    /**
     * One-based page sent to BusApi. It is reset to 1 on refresh and rolled back by one when a
     * load-more request fails.
     */
    private int page = 1;
    /**
     * Total routes the server reports in "count". It is compared with the adapter's row count to
     * decide whether more pages exist.
     */
    private int totalCount = 0;
    private TourListAdapter adapter;
    private List<TourismRoute> routes = new ArrayList<TourismRoute>();
    private AQuery aQuery;
    private int type;// 1代表 周边游，2代表市内游，3代表假日游
    /**
     * Raw JSON array text of this category's routes, taken from the result under the key that type
     * selects.
     */
    private String routeListJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_list_more);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        aQuery = new AQuery(this);
        type = getIntent().getIntExtra("type", -1);
        initViews();
        initAdapter();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        refreshing = true;
        switchLayout(true);
        loadRoutes();
    }

    private void initViews() {
        if (type == 1) {
            getQuery().id(R.id.title).text("周边游");
        } else if (type == 2) {
            getQuery().id(R.id.title).text("市内游");
        } else if (type == 3) {
            getQuery().id(R.id.title).text("假日游");
        }
        listView = (RYListView) findViewById(R.id.tour_list);
        dataLoadLayout = (LinearLayout) findViewById(R.id.data_load);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        errorLayout = (LinearLayout) findViewById(R.id.empty_error);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty);
        listView.setEmptyView(emptyLayout);
        listView.setPullRefreshEnable(true);
        // Load-more starts off. updateLoadMoreState turns it on once a result shows the server has
        // more routes than the list holds.
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
    }

    private void initAdapter() {
        adapter = new TourListAdapter(context);
        listView.setAdapter(adapter);
    }

    private void showLoadingDialog() {
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
        // Tapping the error or empty placeholder shows the loading layout and reloads the first
        // page, whose result replaces the list.
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchLayout(true);
                onRefresh();
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchLayout(true);
                onRefresh();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                intent = new Intent(context, WebViewActivity.class);
                // 根据用户是否登录拼接不同的参数
                String tourismId = adapter.getTour(position - 1).getTourismRouteId();
                String webUrl = adapter.getTour(position - 1).getWebLink();
                String loginUrl = "?tourismRouteId=" + tourismId + "&uuid=" + UserProfile.getInstance().getUid();
                String notLoginUrl = "?tourismRouteId=" + tourismId;
                String webLinkUrl = webUrl;
                if (UserProfile.getInstance().isLogin()) {
                    if (webUrl.startsWith("http://") || webUrl.startsWith("https://")) {
                        webLinkUrl = webLinkUrl + loginUrl;
                    } else {
                        webLinkUrl = "http://" + webLinkUrl + loginUrl;
                    }
                } else {
                    if (webUrl.startsWith("http://") || webUrl.startsWith("https://")) {
                        webLinkUrl = webLinkUrl + notLoginUrl;
                    } else {
                        webLinkUrl = "http://" + webLinkUrl + notLoginUrl;
                    }
                }
                intent.putExtra("isShare", "1");
                intent.putExtra("web_url", webLinkUrl);
                intent.putExtra("web_activity_title", adapter.getTour(position - 1).getTitle());
                startActivity(intent);
            }
        });
    }

    private void showErrorLayout() {

        dataLoadLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows exactly one of the loading and content layouts and hides the error layout. If
     * contentLayout or errorLayout is null, it only logs and changes no visibility.
     */
    private void switchLayout(boolean isOnDataLoading) {
        if (null == contentLayout) {
            Logger.error("NULL", "contentLayout IS NULL");
        } else if (null == errorLayout) {
            Logger.error("NULL", "failedLayout IS NULL");
        } else {
            if (isOnDataLoading) {
                dataLoadLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            } else {
                dataLoadLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * views and the adapter may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_TOURLIST_SUCCEED:
                    // 获取路线列表成功
                    dismissLoadingDialog();
                    // The content layout is shown before parsing, so a server error or empty data
                    // still leaves the list area visible, with the empty view when there are no
                    // rows.
                    switchLayout(false);
                    String response = msg.obj.toString();
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        ApiResponse data = new ApiResponse(responseJson);
                        // Result code 1 with non-empty data is the only path that changes rows.
                        // For example, a refresh returning 10 routes with count 25 replaces the
                        // rows; a later page of 10 appends to make 20.
                        if (data.getResultCode() == 1) {
                            if (AppHelper.isValidString(data.getData())) {
                                JSONObject resultJson = new JSONObject(data.getData());
                                totalCount = resultJson.getInt("count");
                                if (type == 1) {
                                    routeListJson = resultJson.getString("nearRouteList");
                                } else if (type == 2) {
                                    routeListJson = resultJson.getString("cityRouteList");
                                } else if (type == 3) {
                                    routeListJson = resultJson.getString("holidayRouteList");
                                }
                                JSONArray array = new JSONArray(routeListJson);
                                routes = TourismRoute.parseList(array);
                                if (refreshing) {
                                    adapter.replaceTours(routes);
                                } else {
                                    adapter.appendTours(routes);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // 请求数据失败
                                handleError(data.getMessage());
                            }
                        } else {
                            handleError(data.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 访问结束设置时间
                    finishRefresh();
                    break;
                case LOAD_TOURLIST_FAIL:
                    // 获取路线列表失败
                    dismissLoadingDialog();
                    // Failure shows a toast, leaves the loading layout and resets the refresh
                    // indicators. A failed load-more page is requested again next time.
                    if (!refreshing) {
                        // For example, a failed page 3 sets page back to 2, so the next onLoadMore
                        // asks for page 3 again.
                        page--;
                    }
                    switchLayout(false);
                    if (msg.obj != null) {
                        ToastUtils.showErrorMessage(context, msg.obj.toString());
                    }
                    finishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called after every result, success or failure. It stops both pull indicators, stamps the
     * refresh time and recomputes whether load-more is allowed.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
        updateLoadMoreState();
    }


    @Override
    public void onRefresh() {
        // Also called directly by taps on the error and empty placeholders, so those taps always
        // restart from page 1 and replace the list.
        refreshing = true;
        page = 1;
        loadRoutes();
    }

    @Override
    public void onLoadMore() {
        // Advances page before requesting; handler's failure branch undoes the increment.
        refreshing = false;
        page++;
        loadRoutes();
    }

    private void loadRoutes() {
        // No outcome touches views here. All three are forwarded as messages to handler, and both
        // failure kinds share LOAD_TOURLIST_FAIL.
        BusApi.queryTourismRoutesByType(type, page, new Callback() {
            @Override
            public void onSuccess(String response) {
                handler.obtainMessage(LOAD_TOURLIST_SUCCEED, response).sendToTarget();
            }

            @Override
            public void onError(ApiException e) {
                handler.obtainMessage(LOAD_TOURLIST_FAIL, e.getMessage()).sendToTarget();
            }

            @Override
            public void onFailure(IOException e) {
                handler.obtainMessage(LOAD_TOURLIST_FAIL, e.getMessage()).sendToTarget();
            }
        });
    }

    private void updateLoadMoreState() {
        // For example, 20 rows of a count of 25 enables load-more, while 25 of 25, or 0 rows,
        // disables it.
        int currentCount = adapter.getCount();
        if (currentCount > 0 && currentCount < totalCount) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }

    }

}
