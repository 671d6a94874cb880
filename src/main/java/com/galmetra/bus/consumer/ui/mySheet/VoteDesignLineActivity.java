/*
 * Lists shared custom routes page by page, lets the user search them by keyword, and sends an
 * appreciate vote for a single route. Each request posts a Message to the handler, keyed by what:
 * 0 for a browse page, 2 for a search page, 1 for a vote result and -1 for any failure. Browse and
 * search share the paging fields currentPage, isRefresh and totalCount. isSearching decides
 * whether pull-to-refresh and load-more repeat the browse request or the search request. After
 * each page arrives, onLoadFinished stops the list spinners and enables load-more only while fewer
 * items are shown than the server's total count.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.VoteLineAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteShare;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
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

public class VoteDesignLineActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {
    private Context context;

    private LinearLayout dataLoadLayout;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;

    private RYListView listView;
    private VoteLineAdapter adapter;

    private SweetAlertDialog loadingDialog;

    private TextView refreshButton;

    /**
     * true makes the next page replace the adapter's items; false appends them.
     */
    private Boolean isRefresh = false;                // 是否刷新
    /**
     * 1-based. onLoadMore raises it before a request, and each successful response overwrites it
     * with the server's "cur" value.
     */
    private int currentPage = 1;                      // 当前页码
    /**
     * The server's "count". updateLoadMoreState compares it with the number of items the adapter
     * holds.
     */
    private int totalCount = 0;                       // 数据总数

    private EditText searchInput;                   // 搜索输入框
    private TextView searchButton;                  // 搜索按钮
    private String searchKeyword;                   // 搜索关键字
    /**
     * Each of these two lists holds only the most recently parsed page, not everything shown.
     */
    private List<RouteShare> dataList = new ArrayList<>();
    private List<RouteShare> searchResultList = new ArrayList<>();
    /**
     * Set by the search button. It is cleared only when a browse response (case 0) arrives.
     */
    private boolean isSearching = false;
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread's Looper. That is why the network callbacks can touch views only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // When resultCode is 1 but the data is empty, the list is left as it was and
                // onLoadFinished still runs.
                case 0:
                    showLoading(false);
                    isSearching = false;
                    // 加载数据
                    String dataString = msg.obj.toString();

                    try {
                        JSONObject jsonResponse = new JSONObject(dataString);
                        ApiResponse response = new ApiResponse(jsonResponse);
                        if (response.getResultCode() == 1) {
                            if (AppHelper.isValidString(response.getData())) {
                                JSONObject data = new JSONObject(response.getData());
                                String result = data.getString("result");
                                currentPage = data.getInt("cur");
                                totalCount = data.getInt("count");
                                JSONArray resultArray = new JSONArray(result);
                                dataList = RouteShare.parseList(resultArray);
                                if(isRefresh) {
                                    adapter.replaceItems(dataList);
                                } else {
                                    adapter.appendItems(dataList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onLoadFinished();
                    break;
                // All three requests send their failures here. The dialog is dismissed only if it
                // is showing, since browse and search never show it, and the content is replaced
                // by the error layout.
                case -1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showErrorLayout();
                    break;
                // Reached only from praiseItem, which showed the dialog. The response data is read
                // as the numeric id of the item that the adapter then marks as appreciated.
                case 1:
                    loadingDialog.dismiss();
                    String praiseDataString = msg.obj.toString();
                    try {
                        JSONObject jsonResponse = new JSONObject(praiseDataString);
                        ApiResponse response = new ApiResponse(jsonResponse);
                        if(response.getResultCode() == 1) {
                            ToastUtils.showShort(context, getString(R.string.appreciate_success));
                            adapter.markAppreciated(Integer.parseInt(response.getData()));
                            adapter.notifyDataSetChanged();
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Unlike case 0, empty data here switches to the empty layout. isSearching stays
                // true, so later refreshes keep repeating the search.
                case 2:     // 搜索路线
                    showLoading(false);
                    // 加载数据
                    String logoutDataString = msg.obj.toString();

                    try {
                        JSONObject jsonResponse = new JSONObject(logoutDataString);
                        ApiResponse response = new ApiResponse(jsonResponse);
                        if (response.getResultCode() == 1) {
                            if (!AppHelper.isValidString(response.getData())) {
                                contentLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                JSONObject data = new JSONObject(response.getData());
                                String result = data.getString("result");
                                currentPage = data.getInt("cur");
                                totalCount = data.getInt("count");
                                JSONArray resultArray = new JSONArray(result);
                                searchResultList.clear();
                                searchResultList = RouteShare.parseList(resultArray);
                                if (isRefresh) {
                                    adapter.replaceItems(searchResultList);
                                } else {
                                    adapter.appendItems(searchResultList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onLoadFinished();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_line);
        BusApplication.getInstance().registerActivity(this);
        context = this;

        initViews();
        initAdapter();
        initListeners();
        // The first load replaces any items and starts at page 1, the field's initial value.
        isRefresh = true;
        showLoading(true);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resets the paging state while no items are listed; it does not reload. The next load
        // then starts again from page 1 and replaces the items.
        if (adapter.getCount() == 0) {
            currentPage = 1;
            isRefresh = true;
        }
    }

    private void initAdapter() {
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        adapter = new VoteLineAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        getQuery().id(R.id.title).text("投票");

        listView = (RYListView) findViewById(R.id.vote_line);
        dataLoadLayout = (LinearLayout) findViewById(R.id.data_load);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        errorLayout = (LinearLayout) findViewById(R.id.loading_error);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty);
        searchButton = (TextView) findViewById(R.id.search_btn);
        searchInput = (EditText) findViewById(R.id.search_key);
        refreshButton = (TextView) findViewById(R.id.refresh);

        // Load-more stays off until updateLoadMoreState finds that more items exist on the server
        // than are shown.
        listView.setEmptyView(emptyLayout);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);

        listView.setRefreshTime(AppHelper.getCurrentDateTime());
    }

    private void initListeners() {
        getQuery().id(R.id.back).clicked(this);
        // Both this button and the empty layout reset to page 1 and reload the browse list, not
        // the search. isSearching is cleared once the browse response arrives.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                isRefresh = true;
                currentPage = 1;
                loadData();
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                isRefresh = true;
                currentPage = 1;
                loadData();
            }
        });
        adapter.setAppreciateListener(new VoteLineAdapter.AppreciateListener() {
            @Override
            public void onAppreciate(int itemId) {
                praiseItem(itemId);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A keyword that is not a valid string only shows a toast; the paging state and
                // isSearching stay as they were. The keyboard is hidden either way.
                String keyword = searchInput.getText().toString();
                if (AppHelper.isValidString(keyword)) {
                    searchKeyword = keyword;
                    currentPage = 1;
                    isRefresh = true;
                    isSearching = true;
                    searchMadeRoutes(searchKeyword);
                } else {
                    ToastUtils.showShort(context, "需要有搜索内容");
                }
                hideKeyboard();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void showErrorLayout() {
        dataLoadLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows either the loading layout or the content, and always hides the error layout. If
     * contentLayout or errorLayout is null, it only logs and changes nothing.
     */
    private void showLoading(boolean isLoading) {
        if(contentLayout == null){
            Logger.error("NULL","contentLayout IS NULL");
        }else if(errorLayout == null){
            Logger.error("NULL","failedLayout IS NULL");
        }else{
            if (isLoading) {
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
     * Runs after every list response, successful or not, except the -1 failure path, which shows
     * the error layout instead.
     */
    private void onLoadFinished(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
        updateLoadMoreState();
    }

    /**
     * Restarts from page 1 with replacement, using whichever request is currently active.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        if (!isSearching) {
            loadData();
        } else {
            searchMadeRoutes(searchKeyword);
        }
    }

    /**
     * For example, 10 items shown against a totalCount of 25 enables load-more. 25 of 25 disables
     * it, and so do 0 items, whatever the total.
     */
    private void updateLoadMoreState() {
        int total = adapter.getCount();
        if (total > 0 && total < totalCount) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * currentPage is raised before the request is sent, and isRefresh is false so the new page is
     * appended.
     */
    @Override
    public void onLoadMore() {
        isRefresh = false;
        currentPage++;
        if (!isSearching) {
            loadData();
        } else {
            searchMadeRoutes(searchKeyword);
        }
    }

    /**
     * Requests the page in currentPage; the handler's case 0 decides from isRefresh whether to
     * replace or append.
     */
    private void loadData() {
        Logger.error("devuser", "currentPage = " + currentPage);
        BusApi.queryCityMadeRoutes(currentPage, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = body;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed by the handler's case 1 on success or case -1 on
     * failure.
     */
    private void praiseItem(int itemId) {
        loadingDialog.show();
        BusApi.agreeMadeRoute(itemId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = body;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Uses the shared currentPage, so a search continues the paging of whatever was last loaded
     * unless a caller has first reset currentPage to 1.
     */
    private void searchMadeRoutes(String keyword) {
        BusApi.searchMadeRoute(keyword, currentPage, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = body;
                handler.sendMessage(msg);
            }
        });
    }
}
