/*
 * Shows route search results for a keyword passed in the "keyword" extra, searching once as soon
 * as the screen is created. onCreate builds the views, dialog and adapter, sends the request, then
 * binds the back button and result taps. The reply comes back to resultHandler as a Message, which
 * parses the JSON, fills the adapter and switches between the result list, no-data and error
 * layouts. A tapped result opens LineDetailNewActivity with the same extras and request code as
 * the keyword search screen.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.DirectSearchAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.BusRoute;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.LinearLayoutForListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineDirectSearchListActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    // 搜索结果关键字列表Adapter
    private DirectSearchAdapter lineSearchAdapter;

    /**
     * Message what code for a successful search reply; failures use the literal -1.
     */
    private static final int MSG_LINE_RESULT = 1;

    // 搜索结果列表
    private LinearLayoutForListView lineSearchListView;

    private Context context;

    // 加载数据对话框
    private SweetAlertDialog loadingDialog;

    private LinearLayout noDataLayout;

    private ScrollView searchScroll;


    /**
     * Replaced by each parsed reply; the result-tap listener indexes it by row position.
     */
    private List<BusRoute> searchResults = new ArrayList<BusRoute>();

    /**
     * Taken as is from the starting intent, with no trimming or upper-casing, and both sent to the
     * server and handed to the adapter.
     */
    private String keyword;

    /**
     * AQuery bound to this activity for the title and back button; resultHandler uses the base
     * class getAQuery() instead.
     */
    private AQuery query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_direct_search_list);
        context = this;

        query = new AQuery(this);

        keyword = getIntent().getStringExtra("keyword");

        initViews();
        // initViews must run first because it supplies the dialog, scroll view and adapter that
        // this request and its reply use.
        searchLocations(keyword);
        bindListeners();
    }

    // 初始化View
    private void initViews() {
        query.id(R.id.title).text("查询结果");
        // The dialog is created here because searchLocations shows it straight after initViews.
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        searchScroll = (ScrollView) findViewById(R.id.search_scroll);

        lineSearchListView = (LinearLayoutForListView) findViewById(R.id.line_search_listview);

        lineSearchAdapter = new DirectSearchAdapter(context);
        lineSearchListView.setAdapter(lineSearchAdapter);

        searchScroll.smoothScrollTo(0, 0);
    }

    // 绑定事件
    private void bindListeners() {
        // 返回按钮
        query.id(R.id.back).clicked(this);

        // 查找结果项的事件
        lineSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResults, the list last handed to the adapter.
                BusRoute route = searchResults.get(position);
                Intent intent1 = new Intent(context, LineDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("class_time", route.getClassesList());
                bundle.putInt("line_id", route.getRouteId());
                // The detail screen gets the route's timetable string, id, monthly-ticket flag,
                // route type and company-route flag, with an empty station.
                bundle.putString("station", "");
                bundle.putString("monthTicketStatus", route.getIsMonthlyTicket());
                bundle.putInt("routeType", route.getRouteType());
                bundle.putInt("companyRoute", route.getIsCompanyRoute());
                intent1.putExtras(bundle);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 1004);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void searchLocations(String keyword) {
        loadingDialog.show();
        String versionCode = "";
        // The version code from DeviceInfo is sent alongside the keyword.
        DeviceInfo mDeviceInfo = new DeviceInfo(LineDirectSearchListActivity.this);
        if (mDeviceInfo != null) {
            mDeviceInfo.loadBuildInfo();
            versionCode = mDeviceInfo.getVersionCode();
        }
        BusApi.searchLocations(keyword, versionCode, new Callback() {

            @Override
            public void onFailure(IOException e) {
                Message message = new Message();
                message.what = -1;
                // Throwable.toString includes the exception class name and is never null, so the
                // handler always has text to toast.
                message.obj = e.toString();
                resultHandler.sendMessage(message);
            }

            @Override
            public void onError(ApiException e) {
                Message message = new Message();
                message.what = -1;
                message.obj = e.getMessage();
                resultHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(String responseString) {
                Message message = new Message();
                message.what = MSG_LINE_RESULT;
                message.obj = responseString;
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the activity on its thread, so the views are updated here whichever thread
     * BusApi calls back on.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 搜索结果关键字
                case MSG_LINE_RESULT:
                    String jsonString_keyword = msg.obj.toString();
                    try {

                        JSONObject loginObj = new JSONObject(jsonString_keyword);
                        ApiResponse loginRes = new ApiResponse(loginObj);

                        // A result code of 1 is the only success; any other code passes the server
                        // message to handleError.
                        if (loginRes.getResultCode() == 1) {
                            String results = loginRes.getData();
                            // Blank data or the literal text "null" count as no routes, as does an
                            // empty parsed array below; both show noDataLayout and hide the scroll
                            // view and counters.
                            if (DateUtils.isBlankString(results, true) || results.equals("null")) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                searchScroll.setVisibility(View.GONE);
                                getAQuery().id(R.id.line_search).visibility(View.GONE);
                                getAQuery().id(R.id.search_count).visibility(View.GONE);
                                getAQuery().id(R.id.up_bottom).visibility(View.GONE);
                            } else {
                                searchResults = BusRoute.parseList(new JSONArray(results));
                                if (searchResults.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    searchScroll.setVisibility(View.GONE);
                                    getAQuery().id(R.id.line_search).visibility(View.GONE);
                                    getAQuery().id(R.id.search_count).visibility(View.GONE);
                                    getAQuery().id(R.id.up_bottom).visibility(View.GONE);
                                } else {
                                    // The adapter gets the keyword from the starting intent, the
                                    // same one sent in the request.
                                    lineSearchAdapter.setKeyword(keyword);
                                    lineSearchAdapter.setRoutes(searchResults);
                                    lineSearchAdapter.notifyDataSetChanged();


                                    searchScroll.setVisibility(View.VISIBLE);
                                    getAQuery().id(R.id.search_count).visibility(View.VISIBLE);
                                    // For example 5 parsed routes show "共查询到5条相关线路".
                                    getAQuery().id(R.id.search_count).text("共查询到" + searchResults.size() + "条相关线路");
                                    getAQuery().id(R.id.up_bottom).visibility(View.VISIBLE);
                                    getAQuery().id(R.id.line_search).visibility(View.VISIBLE);
                                }
                            }
                        } else {

                            handleError(loginRes.getMessage());
                        }
                        loadingDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();

                    break;
                // A network or API failure closes the dialog if still open, replaces the scroll
                // view with the error view and toasts the message.
                case -1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    getAQuery().id(R.id.loading_error).visibility(View.VISIBLE);
                    getAQuery().id(R.id.search_scroll).visibility(View.GONE);
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
            }
        }
    };
}
