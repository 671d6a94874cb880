/*
 * Shows a pull-to-refresh list of tourism routes that BusApi.queryTourismRoutesPage loads one page
 * at a time, and opens a tapped route in WebViewActivity. Every load goes through requestRoutes,
 * using the page held in currentPage. The API callback only posts a Message to handler, which
 * parses the reply, takes the total and the current page from it, and replaces or appends the
 * adapter rows depending on refreshing. Resume, pull-down and the refresh button set page 1 with
 * refreshing true, while load-more sets refreshing false and advances the page; finishRefresh then
 * allows load-more only while fewer rows are shown than the server's total.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.NewTourListAdapter;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.TourismRoute;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTourListFragment extends Fragment implements RYListView.RefreshListener{

    private Activity activity;
    private RYListView listView;
    private LinearLayout loadingLayout, contentLayout, errorLayout, emptyLayout;
    private NewTourListAdapter adapter;
    private TextView refreshButton;
    /**
     * Set before every request and read when the reply arrives: true means the page replaces the
     * adapter rows, false means they are appended.
     */
    private Boolean refreshing = false;
    /**
     * One-based page sent with the next request; each successful reply overwrites it with the
     * server's cur value.
     */
    private int currentPage = 1;
    /**
     * Row total from the last reply's count, compared with the adapter count in updateLoadMore.
     */
    private int totalCount = 0;
    private List<TourismRoute> routes = new ArrayList<TourismRoute>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_tour_list, container, false);
        listView = (RYListView)view.findViewById(R.id.tour_list);
        loadingLayout = (LinearLayout)view.findViewById(R.id.data_load);
        contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
        errorLayout = (LinearLayout)view.findViewById(R.id.loading_error);
        emptyLayout = (LinearLayout)view.findViewById(R.id.list_empty);
        listView.setEmptyView(emptyLayout);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(AppHelper.getCurrentTime());
        refreshButton = (TextView)view.findViewById(R.id.refresh);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setupAdapter();
        setListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onResume() {
        // Reloads from page 1 each time the fragment resumes, so coming back from a route page
        // refreshes the list.
        super.onResume();
        currentPage = 1;
        refreshing = true;
        showLoading(true);
        requestRoutes();
    }

    private void initData() {

    }

    private static String withScheme(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    private void setupAdapter() {
        adapter = new NewTourListAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(true);
                refreshing = true;
                // Starts again from page 1, and the response replaces the list.
                currentPage = 1;
                requestRoutes();
            }
        });

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the refresh button, this tap leaves currentPage as it is, so it requests
                // whatever page was last stored there.
                showLoading(true);
                refreshing = true;
                requestRoutes();
            }
        });

        // list positions are offset by one for the pull-to-refresh header
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    TourismRoute route = adapter.getTour(position - 1);
                    String tourismRouteId = route.getRouteId();
                    String url = route.getUrl();
                    // Logged-in users get the uid after the route id, e.g. route 7 with uid u1
                    // gives "?tourismRouteId=7&uuid=u1"; guests get only "?tourismRouteId=7".
                    String sParam = "?" + "tourismRouteId" + "=" + tourismRouteId + "&" + "uuid" + "=" + UserProfile.getInstance().getUid();
                    String tempParam = "?" + "tourismRouteId" + "=" + tourismRouteId;
                    if (!UserProfile.getInstance().isLogin()) {
                        url = withScheme(url) + tempParam;
                    } else {
                        url = withScheme(url) + sParam;
                    }
                    intent.putExtra("isShare", "1");
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_activity_title", route.getTitle());
                    NewTourListFragment.this.startActivity(intent);

            }
        });
    }

    /**
     * 显示异常
     */
    public void showError(String errorMessage) {
        // Only the exact server text "token expired" is replaced by the localized log-in-again
        // message; any other text is toasted as received.
        if (errorMessage.equals("token expired")) {
            ToastUtils.showShort(activity, getString(R.string.login_again));
        } else {
            ToastUtils.showErrorMessage(activity, errorMessage);
        }
    }

    /**
     * 显示数据加载失败
     */
    private void showLoadFailed() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载框
     */
    private void showLoading(boolean flag) {
        // Does nothing while the content or error layout is still null, as it is before
        // onCreateView binds them; true shows only the loading layout, false only the content
        // layout.
        if (contentLayout == null) {
            Logger.error("NULL", "contentLayout IS NULL");
            return;
        }
        if (errorLayout == null) {
            Logger.error("NULL", "failedLayout IS NULL");
            return;
        }
        if (flag) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after every reply, success or failure: it ends both pull indicators, stamps the refresh
     * time and decides again whether load-more is allowed.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentTime());
        updateLoadMore();
    }


    @Override
    public void onRefresh() {
        refreshing = true;
        currentPage = 1;
        requestRoutes();
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        currentPage++;
        requestRoutes();
    }

    private void updateLoadMore() {
        // Example: 20 rows shown of 45 enables load-more; 45 of 45 disables it, and so do 0 rows
        // even when totalCount is positive.
        int count = adapter.getCount();
        if (count > 0 && count < totalCount) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * The three callback outcomes become Messages for handler: what 0 carries the raw JSON text
     * and what -1 carries an error text.
     */
    private void requestRoutes() {
        showLoading(true);
        BusApi.queryTourismRoutesPage(currentPage, new Callback() {
            @Override
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = value;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException error) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = error.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException error) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = error.toString();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The view work runs here on the thread whose Looper this handler was created with, not inside
     * the network callbacks.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resJson;
            switch (msg.what) {
                case -1:
                    // showLoading(false) first reveals the content, then showLoadFailed hides it
                    // again, so only the error layout stays visible.
                    showLoading(false);
                    showLoadFailed();
                    finishRefresh();
                    ToastUtils.showErrorMessage(activity, msg.obj.toString());
                    break;
                case 0:
                    showLoading(false);
                    resJson = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resJson);
                        ApiResponse apiResponse = new ApiResponse(jsonObject);
                        // A usable reply has code 1 and data whose tourismRoutePage object holds
                        // count, cur and a result array of routes; any other code, or empty data,
                        // shows the server message instead.
                        if (apiResponse.getCode() == 1) {
                            if (AppHelper.isNotEmpty(apiResponse.getData())) {
                                JSONObject result = new JSONObject(apiResponse.getData());
                                String allRouteJson = result.getString("tourismRoutePage");

                                JSONObject resultJsonObject = new JSONObject(allRouteJson);
                                totalCount = resultJsonObject.getInt("count");
                                currentPage = resultJsonObject.getInt("cur");
                                String routeResult = resultJsonObject.getString("result");
                                JSONArray routesArray = new JSONArray(routeResult);

                                // The routes field holds only this page's routes; the full list
                                // lives in the adapter.
                                routes = TourismRoute.parseList(routesArray);
                                if (refreshing) {
                                    adapter.replaceTours(routes);
                                } else {
                                    adapter.appendTours(routes);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showError(apiResponse.getMessage());
                            }
                        } else {
                            showError(apiResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        // On a parse error only the stack trace is printed; the list keeps its
                        // rows and finishRefresh below still runs.
                        e.printStackTrace();
                    }
                    finishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

}
