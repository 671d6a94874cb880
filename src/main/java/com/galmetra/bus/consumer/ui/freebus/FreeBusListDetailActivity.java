/*
 * Screen showing one free shuttle route, chosen by the "line_id" extra. loadDetail calls
 * BusApi.queryRouteDetail, and each callback posts a message to the handler: what 0 carries the
 * response text, -1 an error text. The handler parses the response, fills the route name and class
 * grid, and selects the first class. Selecting a class parses that class's route JSON into
 * stations, which go to the station adapter and the static classTimeList. The station list folds
 * to two rows until expanded. take_bus_btn opens the ticket screen for logged-in users and the
 * login flow otherwise.
 */
package com.galmetra.bus.consumer.ui.freebus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.BusLineAdapter;
import com.galmetra.bus.consumer.adapter.TimeSlotAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.ClassSchedule;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.LinearLayoutForListView;
import com.galmetra.bus.consumer.widget.WarpContentGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A free shuttle route: name, classes and the stations of the selected class
 * (BusApi.queryRouteDetail). take_bus_btn shows the ride ticket (needs a login).
 */
public class FreeBusListDetailActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    /**
     * Stations of the selected class. BusLineAdapter clears their selection through this list.
     */
    public static List<ClassTimeInfo> classTimeList;

    /**
     * Set to this activity in onCreate and used for adapters, intents and toasts.
     */
    private Context context;
    /**
     * Defaults to 0 when the extra is missing. It is passed on as "routeId" to the ticket screen.
     */
    private int lineId;
    /**
     * Replaced on each successful load. The selection state lives on the ClassSchedule items
     * themselves.
     */
    private List<ClassSchedule> classes = new ArrayList<ClassSchedule>();
    /**
     * Replaced rather than changed by setStations. The same list is also held by the adapter and
     * classTimeList.
     */
    private List<ClassTimeInfo> stations = new ArrayList<ClassTimeInfo>();
    /**
     * Persists across class selections and reloads, so the expanded state carries over.
     */
    private boolean showAllStations = false;

    private BusLineAdapter stationAdapter;
    private TimeSlotAdapter classAdapter;
    private WarpContentGridView classGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_list_detail);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        lineId = getIntent().getIntExtra("line_id", 0);
        initViews();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while the static list still points at this screen's list, so a list set by
        // another screen is kept.
        if (classTimeList == stations) {
            classTimeList = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        getQuery().id(R.id.title).text("班车详情");
        LinearLayoutForListView stationListView = (LinearLayoutForListView) findViewById(R.id.station_list);
        stationAdapter = new BusLineAdapter(context);
        // The same list is given as both class times and selected times.
        stationAdapter.setClassTimes(stations);
        stationAdapter.setSelectedTimes(stations);
        stationListView.setAdapter(stationAdapter);

        classGridView = (WarpContentGridView) findViewById(R.id.class_time_gridView);
        classAdapter = new TimeSlotAdapter(context);
        classAdapter.setTimeSlots(classes);
        classGridView.setAdapter(classAdapter);
        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the grid position back to a ClassSchedule through the adapter.
                selectClass(classAdapter.getTimeSlot(position));
            }
        });

        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);
        getQuery().id(R.id.moreInfo_layout).clicked(this);
        getQuery().id(R.id.take_bus_btn).clicked(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh:
                loadDetail();
                break;
            case R.id.moreInfo_layout:
                // Each tap flips between the folded and full list.
                showAllStations = !showAllStations;
                updateStationLimit();
                break;
            case R.id.take_bus_btn:
                if (!UserProfile.getInstance().isLogin()) {
                    goToLogin();
                } else {
                    Intent intent = new Intent(context, FreeBusLineTicketActivty.class);
                    intent.putExtra("routeId", lineId);
                    startActivity(intent);
                }
                break;
        }
    }

    private void selectClass(ClassSchedule schedule) {
        for (ClassSchedule item : classes) {
            // Comparison by reference marks exactly the tapped item as selected and clears every
            // other.
            item.setSelected(item == schedule);
        }
        classAdapter.notifyDataSetChanged();
        // The list stays empty when the class has no usable route text or the JSON fails to parse.
        // In that case no stations are shown.
        List<ClassTimeInfo> list = new ArrayList<ClassTimeInfo>();
        try {
            if (AppHelper.isValidString(schedule.getRouteMassage())) {
                list = ClassTimeInfo.parseList(new JSONArray(schedule.getRouteMassage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setStations(list);
        // The layout's own text stays when the class has no remind.
        if (AppHelper.isValidString(schedule.getReminds())) {
            getQuery().id(R.id.remind).text(schedule.getReminds());
        }
    }

    private void setStations(List<ClassTimeInfo> list) {
        // Both fields are set before updateStationLimit, which reads stations.size().
        stations = list;
        classTimeList = list;
        stationAdapter.setClassTimes(list);
        stationAdapter.setSelectedTimes(list);
        updateStationLimit();
    }

    /** More than two stations fold to two rows until "展开全部站点" is tapped. */
    private void updateStationLimit() {
        // With 5 stations, the toggle shows and the adapter limit is 2, or 5 when expanded. With 2
        // or fewer, the toggle is hidden.
        if (stations.size() > 2) {
            getQuery().id(R.id.moreInfo_layout).visibility(View.VISIBLE);
            stationAdapter.setVisibleLimit(showAllStations ? stations.size() : 2);
            getQuery().id(R.id.moreInfo).text(showAllStations ? "收起站点" : "展开全部站点");
        } else {
            getQuery().id(R.id.moreInfo_layout).visibility(View.GONE);
        }
        // Refreshes the list in both branches, since the data may have changed even without a
        // fold.
        stationAdapter.notifyDataSetChanged();
    }

    private void showLoading(boolean loading) {
        getQuery().id(R.id.data_load).visibility(loading ? View.VISIBLE : View.GONE);
        getQuery().id(R.id.content_layout).visibility(loading ? View.GONE : View.VISIBLE);
        // The error view is hidden whether loading starts or ends.
        getQuery().id(R.id.loading_error).visibility(View.GONE);
    }

    private void showError() {
        getQuery().id(R.id.data_load).visibility(View.GONE);
        getQuery().id(R.id.content_layout).visibility(View.GONE);
        getQuery().id(R.id.loading_error).visibility(View.VISIBLE);
    }

    private void loadDetail() {
        // Refresh calls this too. Each call starts a new request and shows the loading view.
        showLoading(true);
        BusApi.queryRouteDetail(lineId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                // The callbacks only post messages, so all view work happens in handleMessage.
                handler.sendMessage(handler.obtainMessage(-1, e.toString()));
            }

            @Override
            public void onError(ApiException e) {
                // String.valueOf turns a null message into "null" instead of failing.
                handler.sendMessage(handler.obtainMessage(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onSuccess(String response) {
                handler.sendMessage(handler.obtainMessage(0, response));
            }
        });
    }

    /**
     * Built during construction, so the Handler binds to the activity's creating thread; messages
     * from the callbacks are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
                        // Only result code 1 counts as success. Other codes show the error view
                        // and pass the server message to handleError.
                        if (response.getResultCode() == 1) {
                            JSONObject data = new JSONObject(response.getData());
                            getQuery().id(R.id.route_name).text(data.optString("routeName"));
                            JSONArray list = data.optJSONArray("classesList");
                            // A missing classesList is treated as no classes.
                            classes = list == null ? new ArrayList<ClassSchedule>() : ClassSchedule.parseList(list);
                            classAdapter.setTimeSlots(classes);
                            // The content is shown before the empty/non-empty choice switches the
                            // grid and the no_class text.
                            showLoading(false);
                            boolean noClass = classes.isEmpty();
                            getQuery().id(R.id.class_time_gridView).visibility(noClass ? View.GONE : View.VISIBLE);
                            getQuery().id(R.id.no_class).visibility(noClass ? View.VISIBLE : View.GONE);
                            if (noClass) {
                                classAdapter.notifyDataSetChanged();
                                // Clears stations left from an earlier load. The grid is notified
                                // here because selectClass, which normally does it, is not called.
                                setStations(new ArrayList<ClassTimeInfo>());
                            } else {
                                // The first class is selected by default, which loads its stations
                                // and remind.
                                selectClass(classes.get(0));
                            }
                        } else {
                            showError();
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON shows the error view without a toast.
                        showError();
                    }
                    break;
                case -1:
                    showError();
                    // Network and API errors show the error view plus a toast with the message
                    // text.
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
            }
        }
    };
}
