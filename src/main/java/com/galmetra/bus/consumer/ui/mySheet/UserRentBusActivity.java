/*
 * Lists the user's charter-bus orders in a pull-to-refresh list and opens a detail screen for a
 * tapped order. Every load goes through loadData, whose network callback turns each outcome into a
 * Message for the handler. The handler parses the JSON, replaces or appends the adapter's orders
 * according to the shared refreshing flag, and then calls finishLoad. Callers must set refreshing
 * before calling loadData: onResume, pull-to-refresh and the retry and empty views set it true,
 * and load-more sets it false. showLoading and showError switch between the loading, content and
 * failure layouts.
 */
package com.galmetra.bus.consumer.ui.mySheet;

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
import com.galmetra.bus.consumer.adapter.RentOrderAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RentBusOrder;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusDetailActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRentBusActivity extends BusgeBusBaseActivity
        implements RYListView.RefreshListener {

    private Context context;
    //包车列表
    private List<RentBusOrder> rentBuses = new ArrayList<RentBusOrder>();
    //包车列表adapter
    private RentOrderAdapter adapter;
    private RYListView listView;
    //刷新和加载更多
    private Boolean refreshing = false;
    //总条数
    private int totalCount = 0;
    //数据
    private LinearLayout dataLoadLayout;
    private LinearLayout contentLayout;
    private LinearLayout failedLayout;
    private LinearLayout emptyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rent_bus);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initViews() {
        getQuery().id(R.id.title).text("我的包车");
        listView = (RYListView) findViewById(R.id.rent_line);
        dataLoadLayout = (LinearLayout) findViewById(R.id.data_load);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        failedLayout = (LinearLayout) findViewById(R.id.empty_error);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty);
        adapter = new RentOrderAdapter(context);
        listView.setAdapter(adapter);
        // The list view shows emptyLayout by itself whenever the adapter has no rows, independent
        // of showLoading.
        listView.setEmptyView(emptyLayout);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled; updatePullLoad turns it on only after a load leaves fewer
        // rows shown than totalCount.
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
    }

    private void initListeners() {
        getQuery().id(R.id.back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserRentBusActivity.this.finish();
            }
        });

        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading layout first and sets refreshing, so the reply replaces
                // the list instead of appending to it.
                showLoading(true);
                refreshing = true;
                loadData();
            }
        });

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserRentBusActivity.this.showLoading(true);
                UserRentBusActivity.this.refreshing = true;
                loadData();
            }
        });

        //点击实体内容,跳转页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // Click positions run one ahead of adapter indexes, so position 1 reads the first
                // order. Each field is copied into an extra whose key matches the getter's name,
                // for RentBusDetailActivity to read.
                String createTime = adapter.getOrderAt(i - 1).getCreateTime();
                String startPlace = adapter.getOrderAt(i - 1).getStartPlace();
                String endPlace = adapter.getOrderAt(i - 1).getEndPlace();
                String people = adapter.getOrderAt(i - 1).getPeople();
                String phone = adapter.getOrderAt(i - 1).getPhone();
                String startTime = adapter.getOrderAt(i - 1).getStartTime();
                final String rentBusId = adapter.getOrderAt(i - 1).getRentBusId();
                final int rentType = adapter.getOrderAt(i - 1).getRentType();
                final int peopleNum = adapter.getOrderAt(i - 1).getPeopleNum();
                final int busNum = adapter.getOrderAt(i - 1).getBusNum();
                final String typeStatus = adapter.getOrderAt(i - 1).getTypeStatus();
                final String rentPrice = adapter.getOrderAt(i - 1).getRentPrice();
                final String orderNumber = adapter.getOrderAt(i - 1).getOrderNumber();
                final String endTime = adapter.getOrderAt(i - 1).getEndTime();
                String line = adapter.getOrderAt(i - 1).getLine();
                String remark = adapter.getOrderAt(i - 1).getRemark();
                String receiptStatus = adapter.getOrderAt(i - 1).getReceiptStatus();
                String receiptTitle = adapter.getOrderAt(i - 1).getReceiptTitle();
                String receiptAddress = adapter.getOrderAt(i - 1).getReceiptAddress();
                Intent intent = new Intent(context, RentBusDetailActivity.class);
                intent.putExtra("createTime", createTime);
                intent.putExtra("startPlace", startPlace);
                intent.putExtra("endPlace", endPlace);
                intent.putExtra("people", people);
                intent.putExtra("phone", phone);
                intent.putExtra("startTime", startTime);
                // rentType, peopleNum and busNum go in as int extras and all the others as
                // strings, so the detail screen must read them with matching types.
                intent.putExtra("rentType", rentType);
                intent.putExtra("peopleNum", peopleNum);
                intent.putExtra("busNum", busNum);
                intent.putExtra("typeStatus", typeStatus);
                intent.putExtra("rentPrice", rentPrice);
                intent.putExtra("rentBusId", rentBusId);
                intent.putExtra("orderNumber", orderNumber);
                intent.putExtra("endTime", endTime);
                intent.putExtra("remark", remark);
                intent.putExtra("receiptStatus", receiptStatus);
                intent.putExtra("receiptTitle", receiptTitle);
                intent.putExtra("receiptAddress", receiptAddress);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, for example after returning from the detail screen, and
        // replaces the list rather than appending to it.
        refreshing = true;
        showLoading(true);
        loadData();
    }

    private void showError() {
        // Hides the loading and content layouts and shows only the failure layout, which the user
        // can tap to retry.
        this.dataLoadLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        this.failedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @param loading 显示加载状态
     */
    private void showLoading(final boolean loading) {
        // Returns without changing anything when called before initViews has found the layouts.
        // dataLoadLayout is not checked, so this relies on initViews setting all of them together.
        if (contentLayout == null) {
            Logger.error("NULL", "contentLayout IS NULL");
            return;
        }

        if (failedLayout == null) {
            Logger.error("NULL", "failedLayout IS NULL");
            return;
        }

        if (loading) {
            this.dataLoadLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
            this.failedLayout.setVisibility(View.GONE);
        } else {
            this.dataLoadLayout.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.failedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新完毕
     */
    private void finishLoad() {
        // Both indicators are stopped whichever one started the load; the refresh time is then
        // updated and load-more recomputed.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
        updatePullLoad();
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        loadData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        refreshing = false;
        loadData();
    }

    /**
     * 上拉加载点控制
     */
    private void updatePullLoad() {
        // Load-more stays on only when 0 < loaded < totalCount. With totalCount 25, 10 loaded rows
        // enable it, while 0 or 25 loaded rows disable it.
        int totalLoaded = adapter.getCount();
        if (totalLoaded <= 0 || totalLoaded >= totalCount) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // The request carries no page or offset argument. Each callback only packs its result into
        // a Message (what 0 with the response body, -1 with the error text), so all parsing and
        // view changes happen in handler.
        BusApi.queryMyRentBus(new Callback() {
            @Override
            public void onFailure(final IOException e) {
                Message message = new Message();
                message.what = -1;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onError(final ApiException e) {
                Message message = new Message();
                message.what = -1;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(final String response) {
                Message message = new Message();
                message.what = 0;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper, and handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 0: {
                    showLoading(false);
                    String response = message.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ApiResponse apiResponse = new ApiResponse(jsonObject);
                        // Only result code 1 counts as success. An empty or invalid data string
                        // leaves the list as it is, but the refresh is still ended below.
                        if (apiResponse.getResultCode() == 1) {
                            String resData = apiResponse.getData();
                            if (AppHelper.isValidString(resData)) {
                                JSONArray jsonArray = new JSONArray(resData);
                                rentBuses = RentBusOrder.parseList(jsonArray);
                                // With refreshing true the adapter's list is replaced; otherwise
                                // the new page is appended after the rows already shown.
                                if (refreshing) {
                                    adapter.replaceOrders(rentBuses);
                                } else {
                                    adapter.addOrders(rentBuses);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            handleError(apiResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed. finishLoad still runs afterwards, so
                        // the pull indicators stop in this case too.
                        e.printStackTrace();
                    }
                    finishLoad();
                    break;
                }
                case -1: {
                    // showLoading(false) first makes the content visible, then showError hides it
                    // again, leaving only the failure layout shown.
                    showLoading(false);
                    showError();
                    finishLoad();
                    break;
                }
            }
        }
    };
}
