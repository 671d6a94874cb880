/*
 * Loads one route by its id, lets the user pick a class and a boarding station, and starts
 * favouriting, booking or month-ticket purchase for that pick. loadDetail sends the route query,
 * and DetailCallback posts each reply to handler. The handler parses the reply, stores route and
 * classes, and calls bindRoute, which selects the first class through selectClass. selectClass
 * parses that class's station JSON and hands it to setStations, which also publishes it in the
 * static classTimeList. Favourite toggles go through changeCollection and the same handler, with
 * faveClass marking the one pending request.
 */
package com.galmetra.bus.consumer.ui.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.galmetra.bus.consumer.model.RouteDetail2;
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
 * 线路详情页
 * <p>
 * Route header, the classes of the route and the stations of the selected class
 * (BusApi.queryRouteDetail). The dot of a station picks the boarding station, a tap on the row
 * opens its photo and panorama. Favourite, booking and month ticket need a login; booking and
 * month ticket run as request 1004, whose RESULT_OK is passed up.
 */
public class LineDetailNewActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    /**
     * Stations of the selected class. BusLineAdapter clears their selection through this list.
     */
    public static List<ClassTimeInfo> classTimeList;

    private Context context;

    /**
     * Route id from the "line_id" extra, 0 when absent; sent with the detail, favourite, booking
     * and month-ticket requests and to the station map.
     */
    private int lineId;
    /** Station name to preselect as the boarding station ("" for none). */
    private String station;
    /**
     * Month-ticket flag from the caller; hasMonthTicket falls back to it only when the route reply
     * has no valid flag of its own.
     */
    private String monthTicketStatus;
    /**
     * When either this extra or the route reply equals 1, bindRoute colours the route name blue.
     */
    private int companyRoute;
    /**
     * Starts as the caller's value and is replaced by any non-zero type in the route reply; passed
     * on to booking.
     */
    private int routeType;
    private int isSheet;
    /**
     * 0 means absent: startBooking then leaves companyId out of the booking extras.
     */
    private int companyId;

    /**
     * Null until the first successful detail reply; any non-null selectedClass was selected after
     * it was set, so startBooking and hasMonthTicket can read it.
     */
    private RouteDetail2 route;
    private String changeRemind;
    /**
     * Replaced as a whole by each detail reply, so classAdapter must be handed the new list again,
     * which bindRoute does.
     */
    private List<ClassSchedule> classes = new ArrayList<ClassSchedule>();
    /**
     * The single class whose selected flag is true; null when the route has no classes.
     */
    private ClassSchedule selectedClass;
    /** The class whose favourite request is on its way. */
    private ClassSchedule faveClass;
    /**
     * Same list object as classTimeList and as the adapter's class and selected times after each
     * setStations.
     */
    private List<ClassTimeInfo> stations = new ArrayList<ClassTimeInfo>();
    /**
     * Only the expand toggle changes it, so the expanded state survives class switches and
     * reloads.
     */
    private boolean showAllStations = false;

    private BusLineAdapter stationAdapter;
    private TimeSlotAdapter classAdapter;
    private LinearLayoutForListView stationListView;
    private WarpContentGridView classGridView;

    /**
     * Views come first because bindListeners attaches to the grid and list that initViews finds,
     * and loadDetail runs last so its reply finds the adapters ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_detail2);
        BusApplication.getInstance().registerActivity(this);
        context = this;

        lineId = getIntent().getIntExtra("line_id", 0);
        station = getIntent().getStringExtra("station");
        monthTicketStatus = getIntent().getStringExtra("monthTicketStatus");
        companyRoute = getIntent().getIntExtra("companyRoute", 0);
        routeType = getIntent().getIntExtra("routeType", 0);
        isSheet = getIntent().getIntExtra("isSheet", 0);
        companyId = getIntent().getIntExtra("companyId", 0);

        initViews();
        bindListeners();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Another detail screen may have replaced the list meanwhile; only our own is dropped.
        if (classTimeList == stations) {
            classTimeList = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        getQuery().id(R.id.title).text(getString(R.string.line_detail_titile));
        stationListView = (LinearLayoutForListView) findViewById(R.id.station_list);
        classGridView = (WarpContentGridView) findViewById(R.id.class_time_gridView);

        stationAdapter = new BusLineAdapter(context);
        // Both the rows and the selection state read the one stations list; setStations later
        // re-points both together.
        stationAdapter.setClassTimes(stations);
        stationAdapter.setSelectedTimes(stations);
        stationListView.setAdapter(stationAdapter);

        classAdapter = new TimeSlotAdapter(context);
        classAdapter.setTimeSlots(classes);
        classGridView.setAdapter(classAdapter);
    }

    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.read_map).clicked(this);
        getQuery().id(R.id.fave).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);
        getQuery().id(R.id.moreInfo_layout).clicked(this);
        getQuery().id(R.id.buy_ticket).clicked(this);
        getQuery().id(R.id.buy_month_ticket).clicked(this);

        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a class reselects it and rebuilds the station rows from that class's own
                // station JSON.
                selectClass(classAdapter.getTimeSlot(position));
            }
        });

        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassTimeInfo info = stationAdapter.getClassTime(position);
                // LocationMapActivity parses both coordinates as numbers.
                if (!isNumber(info.getLongitude()) || !isNumber(info.getLatitude())) {
                    ToastUtils.showShort(context, "暂无该站点的位置信息");
                    return;
                }
                Intent intent = new Intent(context, LocationMapActivity.class);
                intent.putExtra("longitude", info.getLongitude());
                intent.putExtra("latitude", info.getLatitude());
                intent.putExtra("description", info.getLocationDescription());
                intent.putExtra("routeName", info.getLocationName());
                intent.putExtra("locationPositionPic", info.getLocationPositionPic());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Refresh reruns the whole detail query, which ends by selecting the first class
            // again.
            case R.id.refresh:
                loadDetail();
                break;
            case R.id.read_map:
                Intent mapIntent = new Intent(context, LineWatchInMapActivity.class);
                mapIntent.putExtra("routeId", String.valueOf(lineId));
                mapIntent.putExtra("title", "查看站点");
                startActivity(mapIntent);
                break;
            case R.id.moreInfo_layout:
                showAllStations = !showAllStations;
                updateStationLimit();
                break;
            case R.id.fave:
                if (!UserProfile.getInstance().isLogin()) {
                    goToLogin();
                } else if (selectedClass != null && faveClass == null) {
                    // faveClass is non-null while a favourite request is pending, so a second tap
                    // is ignored until the reply clears it.
                    changeCollection(selectedClass);
                }
                break;
            case R.id.buy_ticket:
                if (!UserProfile.getInstance().isLogin()) {
                    goToLogin();
                } else if (checkSelection()) {
                    startBooking();
                }
                break;
            case R.id.buy_month_ticket:
                if (!UserProfile.getInstance().isLogin()) {
                    goToLogin();
                } else if (checkSelection()) {
                    // monthTicketCount yields only integer text, with "0" for missing or malformed
                    // counts, so a class without a count reads as sold out.
                    if (Integer.parseInt(monthTicketCount()) <= 0) {
                        ToastUtils.showShort(context, "月票售罄");
                        break;
                    }
                    Intent intent = new Intent(context, MonthTicketActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("line_shift_id", selectedClass.getClassesId());
                    bundle.putString("locationId", stationAdapter.getSelectedTime());
                    bundle.putInt("line_id", lineId);
                    bundle.putInt("isSheet", isSheet);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1004);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A paid order (RESULT_OK from request 1004) closes this screen and its caller too.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** A class and a boarding station must be chosen before buying. */
    private boolean checkSelection() {
        // Toasts the first missing choice and returns false; buying proceeds only on true.
        if (selectedClass == null) {
            ToastUtils.showShort(context, "暂无班次");
            return false;
        }
        if (!AppHelper.isValidString(stationAdapter.getSelectedTime())) {
            ToastUtils.showShort(context, "请选择上车站点");
            return false;
        }
        return true;
    }

    /**
     * Hands the booking screen what it shows or submits, taken from the route, the selected class
     * and the chosen station; started as request 1004 so a paid booking also closes this screen.
     */
    private void startBooking() {
        Intent intent = new Intent(context, LineBookingNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("line_id", lineId);
        bundle.putDouble("line_price", route.getTicketPrice());
        bundle.putString("line_shift_time", selectedClass.getClassesTime());
        bundle.putString("line_shift_id", selectedClass.getClassesId());
        // Sent as the text "1" or "0", from the combined route and class flags.
        bundle.putString("monthTicket", hasMonthTicket() ? "1" : "0");
        bundle.putString("monthTicketCounts", monthTicketCount());
        bundle.putString("changeRemind", changeRemind);
        bundle.putString("remind", selectedClass.getReminds());
        bundle.putInt("routeType", routeType);
        bundle.putInt("isSheet", isSheet);
        bundle.putString("locationId", stationAdapter.getSelectedTime());
        if (companyId != 0) {
            bundle.putInt("companyId", companyId);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1004);
    }

    /** The route sells month tickets (the server's flag, else the caller's) and so does the class. */
    private boolean hasMonthTicket() {
        // For example a server flag of "" with caller status "1" and class flag "1" gives true,
        // while a server flag of "0" gives false whatever the caller sent.
        String flag = AppHelper.isValidString(route.getMonthlyTicketFlag()) ? route.getMonthlyTicketFlag()
                : monthTicketStatus;
        return "1".equals(flag) && "1".equals(selectedClass.getMonthlyTickets());
    }

    /** Month tickets left for the selected class, as the integer text LineBookingNew parses. */
    private String monthTicketCount() {
        // For example " 7 " gives "7", "-2" stays "-2", and null or "seven" give "0".
        String count = selectedClass.getMonthlyTicketCounts();
        return count != null && count.trim().matches("-?\\d+") ? count.trim() : "0";
    }

    /**
     * True when AppHelper.isValidString accepts the text and Double.parseDouble parses it, such as
     * "121.47"; "abc" gives false.
     */
    private static boolean isNumber(String text) {
        if (!AppHelper.isValidString(text)) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void showLoading(boolean loading) {
        // The error panel is hidden in both states, so a reload from the error screen clears it.
        getQuery().id(R.id.data_load).visibility(loading ? View.VISIBLE : View.GONE);
        getQuery().id(R.id.content_layout).visibility(loading ? View.GONE : View.VISIBLE);
        getQuery().id(R.id.loading_error).visibility(View.GONE);
    }

    private void showError() {
        getQuery().id(R.id.data_load).visibility(View.GONE);
        getQuery().id(R.id.content_layout).visibility(View.GONE);
        getQuery().id(R.id.loading_error).visibility(View.VISIBLE);
    }

    /**
     * Fills the header from route and the class grid from classes, so both must already hold the
     * latest reply; ends by selecting the first class or clearing the station rows.
     */
    private void bindRoute() {
        getQuery().id(R.id.route_name).text(route.getRouteName());
        if (route.getCompanyRoute() == 1 || companyRoute == 1) {
            getQuery().id(R.id.route_name).textColor(getResources().getColor(R.color.common_blue));
        }
        // A type of 0 in the reply keeps whatever the caller passed.
        if (route.getRouteType() != 0) {
            routeType = route.getRouteType();
        }
        getQuery().id(R.id.new_price).text(getString(R.string.ticket_price_number, route.getTicketPrice()));
        // The old price is shown struck through only when it is a number other than the price.
        TextView oldPriceView = (TextView) findViewById(R.id.old_price);
        oldPriceView.setVisibility(View.GONE);
        if (isNumber(route.getOldPrice())) {
            double oldPrice = Double.parseDouble(route.getOldPrice());
            // For example an old price "12" over a price of 10.0 is shown struck through, while
            // "10" or "n/a" leave it hidden.
            if (oldPrice != route.getTicketPrice()) {
                oldPriceView.setText(getString(R.string.ticket_price_number, oldPrice));
                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                oldPriceView.setVisibility(View.VISIBLE);
            }
        }
        getQuery().id(R.id.total_time).text("全程约" + route.getAboutTime() + "分钟");
        getQuery().id(R.id.total_distance).text("距离" + route.getAboutDistance() + "公里");

        classAdapter.setTimeSlots(classes);
        classAdapter.notifyDataSetChanged();
        // With no classes, selectedClass becomes null and the station list empties, so favourite
        // and buying stop at their checks.
        if (classes.isEmpty()) {
            getQuery().id(R.id.class_time_gridView).visibility(View.GONE);
            getQuery().id(R.id.no_class).visibility(View.VISIBLE);
            getQuery().id(R.id.remind).visibility(View.GONE);
            getQuery().id(R.id.buy_month_ticket).visibility(View.GONE);
            getQuery().id(R.id.fave).visibility(View.GONE);
            selectedClass = null;
            setStations(new ArrayList<ClassTimeInfo>());
        } else {
            getQuery().id(R.id.class_time_gridView).visibility(View.VISIBLE);
            getQuery().id(R.id.no_class).visibility(View.GONE);
            // The first class is preselected, which also builds its station rows and favourite
            // label.
            selectClass(classes.get(0));
        }
    }

    /**
     * Marks the class, shows its stations (keeping the chosen boarding station, or else the one
     * the caller named), its remind, the month-ticket button and its favourite state.
     */
    private void selectClass(ClassSchedule schedule) {
        for (ClassSchedule item : classes) {
            // Compared by identity, so only the passed object is marked.
            item.setSelected(item == schedule);
        }
        classAdapter.notifyDataSetChanged();
        selectedClass = schedule;

        // An empty or unparseable station JSON leaves this list empty; the parse error is only
        // printed.
        List<ClassTimeInfo> list = new ArrayList<ClassTimeInfo>();
        try {
            if (AppHelper.isValidString(schedule.getRouteMassage())) {
                list = ClassTimeInfo.parseList(new JSONArray(schedule.getRouteMassage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read before setStations swaps the adapter's list, so a choice made under the previous
        // class can carry over by location id.
        String chosen = stationAdapter.getSelectedTime();
        // The last station is where the bus ends, so it cannot be the boarding station.
        for (int i = 0; i < list.size() - 1; i++) {
            // With four stations only indices 0 to 2 are candidates; with one station or none the
            // loop does nothing.
            ClassTimeInfo info = list.get(i);
            // When a station is already chosen, every candidate is re-marked by location id;
            // otherwise only the first whose name equals the caller's station is checked.
            if (AppHelper.isValidString(chosen)) {
                info.setChecked(chosen.equals(info.getLocationId()));
            } else if (AppHelper.isValidString(station) && station.equals(info.getLocationName())) {
                info.setChecked(true);
                break;
            }
        }
        setStations(list);

        if (AppHelper.isValidString(schedule.getReminds())) {
            getQuery().id(R.id.remind).visibility(View.VISIBLE).text(schedule.getReminds());
        } else {
            getQuery().id(R.id.remind).visibility(View.GONE);
        }
        getQuery().id(R.id.buy_month_ticket).visibility(hasMonthTicket() ? View.VISIBLE : View.GONE);
        // Shown again here because bindRoute hides it when a route has no classes.
        getQuery().id(R.id.fave).visibility(View.VISIBLE);
        updateFave();
    }

    private void setStations(List<ClassTimeInfo> list) {
        // The field, the shared static and both adapter lists all point at the same new list.
        stations = list;
        classTimeList = list;
        stationAdapter.setClassTimes(list);
        stationAdapter.setSelectedTimes(list);
        updateStationLimit();
    }

    /** More than two stations fold to two rows until "展开全部站点" is tapped. */
    private void updateStationLimit() {
        // For example five stations show two rows while folded and all five when expanded; with
        // two or fewer the toggle is hidden.
        if (stations.size() > 2) {
            getQuery().id(R.id.moreInfo_layout).visibility(View.VISIBLE);
            stationAdapter.setVisibleLimit(showAllStations ? stations.size() : 2);
            getQuery().id(R.id.moreInfo).text(showAllStations ? "收起站点" : "展开全部站点");
        } else {
            getQuery().id(R.id.moreInfo_layout).visibility(View.GONE);
        }
        stationAdapter.notifyDataSetChanged();
    }

    private void updateFave() {
        // Needs a non-null selectedClass; a collection status of 1 means already favourited.
        getQuery().id(R.id.fave).text(selectedClass.getCollectionStatus() == 1 ? "已收藏" : "收藏");
    }

    private void loadDetail() {
        // Hides the content and error panels until the reply is handled.
        showLoading(true);
        BusApi.queryRouteDetail(lineId, new DetailCallback(0));
    }

    private void changeCollection(ClassSchedule schedule) {
        // Marks the pending request; the handler clears it on any reply.
        faveClass = schedule;
        // The new status flips 1 to 0 and anything else to 1; it rides along as the callback's arg
        // so the handler can store and announce it.
        int status = schedule.getCollectionStatus() == 1 ? 0 : 1;
        BusApi.collectRoute(lineId, schedule.getClassesId(), status, new DetailCallback(1, status));
    }

    /** Posts the reply to the handler: what = the request, arg1 = its argument, -1 on errors. */
    private class DetailCallback implements Callback {
        private final int what;
        /**
         * Favourite requests carry the requested status; the detail request carries 0.
         */
        private final int arg;

        DetailCallback(int what) {
            this(what, 0);
        }

        DetailCallback(int what, int arg) {
            this.what = what;
            this.arg = arg;
        }

        @Override
        public void onFailure(IOException e) {
            // On errors arg1 names the failed request, which case -1 uses to choose between the
            // error panel and releasing faveClass.
            handler.sendMessage(handler.obtainMessage(-1, what, 0, e.toString()));
        }

        @Override
        public void onError(ApiException e) {
            handler.sendMessage(handler.obtainMessage(-1, what, 0, String.valueOf(e.getMessage())));
        }

        @Override
        public void onSuccess(String response) {
            handler.sendMessage(handler.obtainMessage(what, arg, 0, response));
        }
    }

    /**
     * Runs each reply on the looper of the thread that constructed the activity, where the views
     * may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The body is an envelope whose result code 1 means success, with the
                        // route JSON as its data text.
                        ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
                        if (response.getResultCode() == 1) {
                            JSONObject data = new JSONObject(response.getData());
                            // RouteDetail2 reads feedbackList without a null check.
                            if (data.optJSONArray("feedbackList") == null) {
                                data.put("feedbackList", new JSONArray());
                            }
                            route = new RouteDetail2(data);
                            changeRemind = data.optString("changeRemind");
                            // A missing classesList gives an empty class list, which bindRoute
                            // shows as no classes.
                            JSONArray list = data.optJSONArray("classesList");
                            classes = list == null ? new ArrayList<ClassSchedule>() : ClassSchedule.parseList(list);
                            showLoading(false);
                            bindRoute();
                        } else {
                            // A refused query shows the error panel and passes the server message
                            // to handleError.
                            showError();
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError();
                    }
                    break;
                case 1:
                    // The pending class is taken and faveClass cleared first, so another toggle is
                    // allowed whatever this reply holds.
                    ClassSchedule schedule = faveClass;
                    faveClass = null;
                    try {
                        ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
                        if (response.getResultCode() == 1) {
                            schedule.setCollectionStatus(msg.arg1);
                            // The user may have moved to another class meanwhile; the label is
                            // refreshed only when it shows this class.
                            if (schedule == selectedClass) {
                                updateFave();
                            }
                            ToastUtils.showShort(context, msg.arg1 == 1 ? "收藏成功" : "已取消收藏");
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // An arg1 of 0 is the detail query, which leaves the page on the error panel;
                    // otherwise a favourite request failed and its pending mark is dropped.
                    if (msg.arg1 == 0) {
                        showError();
                    } else {
                        faveClass = null;
                    }
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
            }
        }
    };
}
