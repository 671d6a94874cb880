/*
 * Lets the user search bus routes by typing a keyword, and shows server-supplied hot keywords
 * until text is entered. onCreate finds the views, builds the adapters and dialog, binds the
 * listeners in that order, then fetches hot keywords. The text watcher keeps the field keyword and
 * the visible panel in step with the input box, and the search button or a hot keyword tap calls
 * searchLocations. Both requests report back only through Message objects to resultHandler, which
 * parses the JSON, fills the matching adapter and switches between the hot list, result list,
 * no-data and error layouts. Tapping a result opens LineDetailNewActivity with request code 1004,
 * and a RESULT_OK reply to that request closes this screen as well.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.DirectSearchAdapter;
import com.galmetra.bus.consumer.adapter.HotSearchAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.BusRoute;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.mySheet.DesignLineActivity;
import com.galmetra.bus.consumer.util.AppHelper;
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

public class LineDirectSearchActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    // 热门搜索关键字列表
    private List<String> hotKeywords = new ArrayList<String>();

    // 热门关键字列表Adapter
    private HotSearchAdapter hotKeywordAdapter;

    // 搜索结果关键字列表Adapter
    private DirectSearchAdapter lineSearchAdapter;

    /**
     * Message what codes for resultHandler: 0 carries a hot keyword reply, 1 a route search reply,
     * and the literal -1 any failure from either request.
     */
    private static final int MSG_HOT_KEYWORDS = 0;

    private static final int MSG_LINE_RESULT = 1;

    // 搜索关键字
    private EditText searchKeyEdit;

    private LinearLayoutForListView hotListView, lineSearchListView;

    private Context context;

    // 加载数据对话框
    private SweetAlertDialog loadingDialog;

    private LinearLayout hotSearchLayout, noDataLayout;

    private ScrollView searchScroll;

    public static final int REQUEST_CODE_SEARCH = 30;// 请求码

    /**
     * Replaced by each parsed search reply and cleared when the box is emptied; the result-tap
     * listener reads it by row position.
     */
    private List<BusRoute> searchResults = new ArrayList<BusRoute>();

    /**
     * Read from the "type" extra, defaulting to 10 when the extra is absent.
     */
    private int searchType;

    private TextView searchButton, titleText;
    /**
     * Trimmed, upper-cased copy of the input set by the text watcher, or "" when the box is empty;
     * for example "  b12 " becomes "B12".
     */
    private String keyword;

    public static final int RESULT_CODE_SEARCH = 31;// 结果码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_search_direct);
        BusApplication.getInstance().registerActivity(this);
        context = this;

        searchType = getIntent().getIntExtra("type", 10);

        // Order matters: the adapters need the views found in initViews, and loadHotKeywords shows
        // the dialog created in initAdapters.
        initViews();
        initAdapters();
        bindListeners();

        // 加载热门搜索关键字
        loadHotKeywords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the detail screen started with 1004 closes this screen; any
        // other result is ignored here.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            finish();
        }
    }

    // 初始化View
    private void initViews() {
        searchScroll = (ScrollView) findViewById(R.id.search_scroll);
        hotListView = (LinearLayoutForListView) findViewById(R.id.line_hot_listview);
        lineSearchListView = (LinearLayoutForListView) findViewById(R.id.line_search_listview);
        searchKeyEdit = (EditText) findViewById(R.id.search_key);
        hotSearchLayout = (LinearLayout) findViewById(R.id.hot_search);

        searchKeyEdit = (EditText) findViewById(R.id.search_key);
        hotSearchLayout = (LinearLayout) findViewById(R.id.hot_search);
        searchButton = (TextView) findViewById(R.id.search_btn);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
    }

    // 初始化Adapter
    private void initAdapters() {
        // Shown by both request methods and dismissed by resultHandler once the reply or failure
        // message is handled.
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));

        hotKeywordAdapter = new HotSearchAdapter(context);
        hotListView.setAdapter(hotKeywordAdapter);

        lineSearchAdapter = new DirectSearchAdapter(context);
        lineSearchListView.setAdapter(lineSearchAdapter);

        searchScroll.smoothScrollTo(0, 0);
    }

    // 绑定事件
    private void bindListeners() {
        // 返回按钮
        getAQuery().id(R.id.layout_left).clicked(this);
        // 搜索按钮
        getAQuery().id(R.id.search_btn).clicked(this);

        getAQuery().id(R.id.view_go_to_design).clicked(this);
        // 清空按钮
        getAQuery().id(R.id.clear_btn).clicked(this);

        getAQuery().id(R.id.refresh).clicked(this);

        // 输入框实时监听
        searchKeyEdit.addTextChangedListener(new TextWatcher() {
            // Runs on every edit, including the setText calls made by the clear button, the design
            // link and hot keyword taps, so those also reset keyword and the visible panels.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 判断输入框是否为空
                String searchText = "";
                keyword = "";
                // Any non-empty input, even spaces only, switches to the result list; for "   "
                // keyword still ends up "" after trimming.
                if (s != null && s.toString().length() > 0) {
                    getAQuery().id(R.id.clear_btn).visibility(View.VISIBLE);
                    keyword = s.toString().trim().toUpperCase();
                    // 使用搜索结果列表替换背后的热门搜索列表
                    lineSearchListView.setVisibility(View.VISIBLE);
                    // 隐藏热门搜索列表
                    hotSearchLayout.setVisibility(View.GONE);
                    searchText = s.toString().trim().toUpperCase();
                } else {
                    keyword = "";
                    // Empty box: drop the last results and return to the hot keyword panel, hiding
                    // the result list, no-data layout and both counters.
                    searchResults.clear();
                    hotSearchLayout.setVisibility(View.VISIBLE);
                    searchScroll.setVisibility(View.VISIBLE);
                    lineSearchListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    getAQuery().id(R.id.search_count).visibility(View.GONE);
                    getAQuery().id(R.id.up_bottom).visibility(View.GONE);

                }
                // The result is set again on every text change, so whoever started this screen
                // gets the latest text under RESULT_CODE_SEARCH (31), not RESULT_OK. searchText
                // stays "" when the box is empty.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("searchString", searchText);
                intent.putExtras(bundle);
                setResult(RESULT_CODE_SEARCH, intent);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 设置点击热门搜索关键字项的事件
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 设置搜索框文字，以显示搜索结果
                searchKeyEdit.setText(hotKeywords.get(position));

                searchLocations(hotKeywords.get(position));
                // Puts the cursor after the inserted keyword.
                searchKeyEdit.setSelection(searchKeyEdit.getText().length());


            }
        });

        // 查找结果项的事件
        lineSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResults, which holds the same list last handed to the
                // adapter.
                BusRoute route = searchResults.get(position);
                Intent intent1 = new Intent(context, LineDetailNewActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets the route's timetable string, id, monthly-ticket flag,
                // route type and company-route flag; station is always empty from this screen.
                bundle.putString("class_time", route.getClassesList());
                bundle.putInt("line_id", route.getRouteId());
                bundle.putString("station", "");
                bundle.putString("monthTicketStatus", route.getIsMonthlyTicket());
                bundle.putInt("routeType", route.getRouteType());
                bundle.putInt("companyRoute", route.getIsCompanyRoute());
                intent1.putExtras(bundle);
                // Request code 1004 is what onActivityResult checks before closing this screen.
                startActivityForResult(intent1, 1004);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_go_to_design:
                UserProfile profile = UserProfile.getInstance();
                // Opening the design screen needs a logged-in profile; without one logout() is
                // called and this screen stays open.
                if (!profile.isLogin()) {
                    logout();
                } else {
                    // Clearing the box first runs the text watcher, so the caller receives an
                    // empty searchString with code 31 before this screen finishes.
                    searchKeyEdit.setText("");
                    startActivity(new Intent(context, DesignLineActivity.class));
                    finish();
                }
                break;
            case R.id.search_btn:
                // Searches on the watcher's trimmed, upper-cased keyword only if
                // AppHelper.isValidString accepts it; otherwise a toast asks for input. The
                // keyboard is hidden in both cases.
                if (AppHelper.isValidString(keyword)) {
                    searchLocations(keyword);
                } else {
                    ToastUtils.showShort(context, "您还没有输入内容哦");
                }
                this.hideKeyboard();
                break;
            case R.id.refresh:
                // 加载热门搜索关键字
                loadHotKeywords();
                getAQuery().id(R.id.loading_error).visibility(View.GONE);
                getAQuery().id(R.id.search_scroll).visibility(View.VISIBLE);
                break;
            case R.id.layout_left:
                finish();
                this.hideKeyboard();
                break;
            // 清空输入框文字按钮事件
            case R.id.clear_btn:
                searchKeyEdit.setText("");
                break;
        }
    }

    // 加载热门搜索关键字
    private void loadHotKeywords() {
        // The dialog shown here is dismissed only when resultHandler handles the message posted by
        // one of the three callbacks below.
        loadingDialog.show();
        BusApi.getHotLocations(new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message message = new Message();
                message.what = -1;
                // String.valueOf turns a null exception message into the text "null", so the
                // handler's toString call has an object to work on.
                message.obj = String.valueOf(e.getMessage());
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
                message.what = MSG_HOT_KEYWORDS;
                message.obj = responseString;
                resultHandler.sendMessage(message);
            }
        });
    }

    private void searchLocations(String keyword) {
        loadingDialog.show();
        // The version code from DeviceInfo is sent alongside the keyword; replies arrive in
        // resultHandler as MSG_LINE_RESULT or -1.
        String versionCode = "";
        DeviceInfo mDeviceInfo = new DeviceInfo(LineDirectSearchActivity.this);
        if (mDeviceInfo != null) {
            mDeviceInfo.loadBuildInfo();
            versionCode = mDeviceInfo.getVersionCode();
        }
        BusApi.searchLocations(keyword, versionCode, new Callback() {

            @Override
            public void onFailure(IOException e) {
                Message message = new Message();
                message.what = -1;
                message.obj = String.valueOf(e.getMessage());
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
     * Created with the activity on its thread, so whichever thread BusApi calls back on, all view
     * changes happen here in handleMessage.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_HOT_KEYWORDS:
                    String jsonString_keywords = msg.obj.toString();
                    try {

                        JSONObject loginObj = new JSONObject(jsonString_keywords);
                        ApiResponse loginRes = new ApiResponse(loginObj);

                        // A result code of 1 is the only success; any other code passes the server
                        // message to handleError.
                        if (loginRes.getResultCode() == 1) {
                            String hotestLocation = loginRes.getData();
                            // An empty data string hides the hot panel; otherwise data is a
                            // comma-separated list, so "B1,B12" gives two rows, "B1" and "B12".
                            if ("".equals(hotestLocation)) {
                                // 隐藏热门搜索列表
                                hotSearchLayout.setVisibility(View.GONE);
                            } else {
                                String[] hotestLocationstrs = hotestLocation.split(",");

                                for (int i = 0; i < hotestLocationstrs.length; i++) {
                                    hotKeywords.add(hotestLocationstrs[i]);
                                }

                                hotKeywordAdapter.setHotWords(hotKeywords);
                                hotKeywordAdapter.notifyDataSetChanged();

                                // 显示热门搜索列表
                                hotSearchLayout.setVisibility(View.VISIBLE);
                                // Also reveals all_search once there is at least one hot keyword
                                // to show.
                                getAQuery().id(R.id.all_search).visibility(View.VISIBLE);
                            }
                        } else {

                            handleError(loginRes.getMessage());
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the dialog is still dismissed
                        // below.
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();
                    break;
                // 搜索结果关键字
                case MSG_LINE_RESULT:
                    String jsonString_keyword = msg.obj.toString();
                    try {

                        JSONObject loginObj = new JSONObject(jsonString_keyword);
                        ApiResponse loginRes = new ApiResponse(loginObj);

                        if (loginRes.getResultCode() == 1) {
                            String results = loginRes.getData();
                            // Blank data or the literal text "null" count as no routes, as does an
                            // empty parsed array below; both show noDataLayout and hide the scroll
                            // view, hot panel and counters.
                            if (DateUtils.isBlankString(results, true) || results.equals("null")) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                searchScroll.setVisibility(View.GONE);
                                getAQuery().id(R.id.line_search).visibility(View.GONE);
                                hotSearchLayout.setVisibility(View.GONE);
                                getAQuery().id(R.id.search_count).visibility(View.GONE);
                                getAQuery().id(R.id.up_bottom).visibility(View.GONE);
                            } else {
                                // The parsed list replaces searchResults, so the tap listener
                                // reads the same routes the adapter shows.
                                searchResults = BusRoute.parseList(new JSONArray(results));
                                if (searchResults.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    searchScroll.setVisibility(View.GONE);
                                    getAQuery().id(R.id.line_search).visibility(View.GONE);
                                    hotSearchLayout.setVisibility(View.GONE);
                                    getAQuery().id(R.id.search_count).visibility(View.GONE);
                                    getAQuery().id(R.id.up_bottom).visibility(View.GONE);
                                } else {
                                    // The adapter gets the field keyword, that is the current
                                    // trimmed, upper-cased input, not the argument searchLocations
                                    // was called with.
                                    lineSearchAdapter.setKeyword(keyword);
                                    lineSearchAdapter.setRoutes(searchResults);
                                    lineSearchAdapter.notifyDataSetChanged();

                                    // 隐藏热门搜索列表
                                    hotSearchLayout.setVisibility(View.GONE);
                                    searchScroll.setVisibility(View.VISIBLE);
                                    getAQuery().id(R.id.search_count).visibility(View.VISIBLE);
                                    // For example 3 parsed routes show "共查询到3条相关线路".
                                    getAQuery().id(R.id.search_count).text("共查询到" + searchResults.size() + "条相关线路");
                                    getAQuery().id(R.id.up_bottom).visibility(View.VISIBLE);
                                    getAQuery().id(R.id.line_search).visibility(View.VISIBLE);
                                }
                            }
                        } else {

                            handleError(loginRes.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();

                    break;
                // Any failure from either request: the dialog is closed if still open, the error
                // view replaces the scroll view until refresh is pressed, and the message is
                // toasted.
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
