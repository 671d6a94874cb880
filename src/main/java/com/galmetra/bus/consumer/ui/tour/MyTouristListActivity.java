/*
 * Shows the user's tour orders as a paged pull-to-refresh list and opens a detail screen for the
 * tapped order. onResume, pull-down, and taps on the error or empty view set isRefreshing and call
 * loadTourists; load-more clears isRefreshing and advances currentPage first. loadTourists posts
 * the API reply as a Message to handler. On success, handler replaces or extends touristOrders and
 * the adapter according to isRefreshing, takes totalCount and currentPage from the reply, and then
 * enables load-more only while fewer rows are shown than the server reports. touristOrders must
 * stay in step with the adapter rows, because item taps index into it.
 */
package com.galmetra.bus.consumer.ui.tour;

import android.app.ProgressDialog;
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
import com.galmetra.bus.consumer.adapter.TouristOrderAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.TourismOrder;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTouristListActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {
    private Context context;
    private AQuery aQuery;
    private RYListView touristListView;
    private TouristOrderAdapter touristAdapter;
    private ProgressDialog progressDialog;
    private LinearLayout dataLoadLayout;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    /**
     * Orders backing the list rows; a refresh replaces the list and load-more swaps in a longer
     * copy, so it is never changed in place.
     */
    private List<TourismOrder> touristOrders = new ArrayList<TourismOrder>();
    /**
     * Total order count from the reply's "count" field, compared with the adapter count to decide
     * whether more pages exist.
     */
    private int totalCount = 0;
    /**
     * True when the next reply should replace the list and false when it should be appended.
     * handler reads it, so it must be set before each loadTourists call.
     */
    private boolean isRefreshing = false;
    private int pageSize = 10;
    /**
     * Page number sent by loadTourists, starting at 1; each successful reply overwrites it with
     * the reply's "cur" value.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tourist_list);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        aQuery = new AQuery(this);

        initViews();
        bindListeners();

        isRefreshing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first show and on every return to this screen, so the list always reloads from
        // page 1 with a full replace.
        currentPage = 1;
        isRefreshing = true;
        showLoading(true);
        loadTourists();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        aQuery.id(R.id.title).text("旅游订单");
        touristListView = (RYListView)findViewById(R.id.line_tourist_list);
        dataLoadLayout = (LinearLayout)findViewById(R.id.data_load);
        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        errorLayout = (LinearLayout)findViewById(R.id.empty_error);
        emptyLayout = (LinearLayout)findViewById(R.id.list_empty_tourist);
        touristListView.setEmptyView(emptyLayout);
        touristListView.setPullRefreshEnable(true);
        // Load-more starts disabled; updateLoadMoreState turns it on once data has arrived.
        touristListView.setPullLoadEnable(false);
        touristListView.setRYListViewListener(this);
        touristListView.setRefreshTime(DateUtils.nowMonthDayTime());
        touristAdapter = new TouristOrderAdapter(context);
        touristListView.setAdapter(touristAdapter);
    }

    private void bindListeners() {
        aQuery.id(R.id.back).clicked(this);
        //详情
        touristListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i maps to touristOrders index i-1, so the row at position 1 opens
                // the first order. Each field of that order is copied into the extras for the
                // detail screen.
                Intent intent = new Intent(context, MyTourlistDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("imgUrl",touristOrders.get(i-1).getTourismMiniPic());
                b.putString("routeName",touristOrders.get(i-1).getTourismRouteName());
                b.putString("childTicketPrice",touristOrders.get(i-1).getChildPrice());
                b.putString("adultTicketPrice",touristOrders.get(i-1).getAdultPrice());
                b.putString("orderStatus",touristOrders.get(i-1).getStatus());
                b.putString("orderNum",touristOrders.get(i-1).getOrderNumber());
                b.putString("orderTime",touristOrders.get(i-1).getCreateTime());
                b.putString("adultTicket",touristOrders.get(i - 1).getAdultNum());
                b.putString("childrenTicket",touristOrders.get(i-1).getChildrenNum());
                b.putString("totalPrice",touristOrders.get(i-1).getTotalPriceAlt());
                b.putString("discount",touristOrders.get(i-1).getDiscountPrice());
                b.putString("payTotal",touristOrders.get(i-1).getOrderPrice());
                b.putString("touristId",touristOrders.get(i-1).getTourismId());//非订单的touristId
                b.putString("touristRouteId",touristOrders.get(i-1).getTourismRouteId());
                b.putString("childChoice",touristOrders.get(i-1).getChildChoice());
                b.putString("webLink",touristOrders.get(i-1).getWebLink());
                b.putString("sendTime",touristOrders.get(i-1).getSendTime());
                b.putInt("tourType",touristOrders.get(i-1).getType());
                b.putString("orderId",touristOrders.get(i-1).getOrderId());
                b.putInt("commentStatus",touristOrders.get(i-1).getCommentStatus());
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // Retry from the error view: starts over from page 1 with a full replace.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(true);
                isRefreshing = true;
                currentPage = 1;
                loadTourists();
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(true);
                isRefreshing = true;
                loadTourists();
            }
        });
    }

    /**
     * Hides both the loading layout and the list and shows the error view, which also works as a
     * retry button.
     */
    public void showErrorView() {
        dataLoadLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one of the three layouts is visible: the loading layout when enable is true,
     * otherwise the content layout.
     */
    public void showLoading(boolean enable) {
        if (enable) {
            dataLoadLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else {
            dataLoadLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a successful page. It stops both pull indicators, stamps the refresh time
     * and recomputes whether load-more is allowed.
     */
    public void onLoadFinished() {
        touristListView.stopRefresh();
        touristListView.stopLoadMore();
        touristListView.setRefreshTime(AppHelper.getCurrentDateTime());
        updateLoadMoreState();
    }

    private void updateLoadMoreState() {
        int count = touristAdapter.getCount();
        // Example: 10 rows shown of a total of 25 enables load-more. 25 of 25, or 0 rows, disables
        // it, so the list cannot request past the end.
        if (count > 0 && count < totalCount) {
            touristListView.setPullLoadEnable(true);
        } else {
            touristListView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        currentPage = 1;
        loadTourists();
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // The page number is advanced before the request; the reply's "cur" then sets it to the
        // page the server returned.
        currentPage++;
        loadTourists();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 我的旅游线路列表
     */
    private void loadTourists() {
        // Each outcome is wrapped in a Message for handler, which makes all list and view updates:
        // what 0 carries the raw reply and -1 an error text.
        BusApi.queryTourismPageList(currentPage, new Callback() {
            @Override
            public void onSuccess(String response) {
                Message msg=new Message();
                msg.what=0;
                msg.obj=response;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg=new Message();
                msg.what=-1;
                msg.obj=e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
                Message msg=new Message();
                msg.what=-1;
                msg.obj=e.toString();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Bound to the main thread's looper because it is created during activity construction, so the
     * list and layout changes here happen on the UI thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    showLoading(false);
                    String response=msg.obj.toString();
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        ApiResponse resp=new ApiResponse(jsonObject);

                        // On result code 1, data holds an object with "count", "cur" and
                        // "mapList", where mapList is itself a JSON array in string form; optInt
                        // yields 0 for a missing field. Other codes go to handleError.
                        if(resp.getResultCode()==1){
                            JSONObject data = new JSONObject(resp.getData());
                            totalCount=data.optInt("count");
                            currentPage = data.optInt("cur");
                            String mapList = data.optString("mapList");
                            JSONArray jsonArray = new JSONArray(mapList);

                            List<TourismOrder> pageOrders = TourismOrder.parseList(jsonArray);
                            if(isRefreshing){   //下拉
                                // A refresh drops earlier pages: the parsed page becomes the whole
                                // list and is handed to the adapter.
                                touristOrders = pageOrders;
                                touristAdapter.setData(touristOrders);
                            }else{      //加载更多
                                // 保留已显示的全部订单，供点击时按位置取用
                                List<TourismOrder> allOrders = new ArrayList<TourismOrder>(touristOrders);
                                // The adapter gets only the new page through addData, while
                                // touristOrders gets old plus new, so both hold the same rows in
                                // the same order.
                                allOrders.addAll(pageOrders);
                                touristOrders = allOrders;
                                touristAdapter.addData(pageOrders);
                            }

                            touristAdapter.notifyDataSetChanged();
                            // Must run after the adapter holds the new rows, since
                            // updateLoadMoreState reads its count.
                            onLoadFinished();
                        }else{
                            handleError(resp.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // On failure the pull indicators are stopped and the error view is shown.
                // onLoadFinished is not called, so the load-more setting and the refresh time stay
                // as they were.
                case -1:
                    touristListView.stopRefresh();
                    touristListView.stopLoadMore();
                    showErrorView();
                    ToastUtils.showErrorMessage(context,msg.obj.toString());
                    break;
            }
        }
    };
}
