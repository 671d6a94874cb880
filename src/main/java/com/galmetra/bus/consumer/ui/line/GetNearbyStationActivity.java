/*
 * Shows the routes returned by BusApi.queryRouteMessages in a list, with a count header, or a
 * prompt to design a route when the server returns no data. Every network callback only packs a
 * Message for the handler field, so all parsing and view changes happen in handleMessage. The
 * stations list is shared between that handler, which replaces it on each successful load, and the
 * item click listener, which indexes into it. Tapping a row opens LineDetailNewActivity with
 * request code 1004, and a RESULT_OK from it closes this screen as well.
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
import android.widget.ListView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.RouteSearchAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteInfo;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.mySheet.DesignLineActivity;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取附近路线
 *
 */

public class GetNearbyStationActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Replaced as a whole on each successful load and handed to the adapter in the same step, so a
     * row position here matches the adapter's position.
     */
    private List<RouteInfo> stations = new ArrayList<RouteInfo>();
    private RouteSearchAdapter adapter;
    private ListView listView;
    private SweetAlertDialog loadingDialog;
    private LinearLayout scrollLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_nearby_line);
        BusApplication.getInstance().registerActivity(this);

        context = GetNearbyStationActivity.this;

        // initViews must run before loadStations, because it creates the loadingDialog that
        // loadStations shows.
        initViews();
        initAdapter();
        bindListeners();

        loadStations();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004 is the request code used when a row is tapped, so only a RESULT_OK coming back from
        // the detail screen closes this list.
        if (resultCode == RESULT_OK && requestCode == 1004){
            finish();
        }
    }

    private void initViews(){
        getQuery().id(R.id.title).text("附近路线");
        // Built once and reused by every load: loadStations shows it and each handler branch
        // dismisses it.
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.data_loading_progress));
        listView = (ListView) findViewById(R.id.line_nearby_listview);
        scrollLayout = (LinearLayout) findViewById(R.id.near_scroll);

    }

    private void initAdapter() {
        adapter = new RouteSearchAdapter(context);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.design).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's position is used directly as an index into stations, which works
                // while the adapter's rows come from this same list in the same order.
                RouteInfo info = stations.get(position);

                Intent intent = new Intent(context, LineDetailNewActivity.class);

                Bundle bundle = new Bundle();
                // Passes the route id, location name and company-route flag from the tapped
                // RouteInfo under these extra keys.
                bundle.putInt("line_id", info.getRouteId());
                bundle.putString("station", info.getLocationName());
                bundle.putInt("companyRoute", info.getIsCompanyRoute());
                intent.putExtras(bundle);
                startActivityForResult(intent, 1004);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh:
                // A retry also hides the error view that the failure branch of the handler made
                // visible.
                loadStations();
                getQuery().id(R.id.loading_error).visibility(View.GONE);
                break;
            case R.id.design:
                // Without a login, logout() is called instead of opening the design screen; with
                // one, the design screen opens and this list closes.
                if (!UserProfile.getInstance().isLogin()){
                    logout();
                }else {
                    startActivity(new Intent(context, DesignLineActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }



    private void loadStations() {
        loadingDialog.show();
        // Each callback turns its result into a Message: what 0 carries the raw response body,
        // what -1 carries error text.
        BusApi.queryRouteMessages(new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                // Falls back to toString() when the exception has no message text, because
                // handleMessage calls msg.obj.toString() to build the toast.
                msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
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
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Runs on the looper of the thread that built the activity, so the views can be updated from
     * here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String response = msg.obj.toString();
                    try{
                        JSONObject json = new JSONObject(response);
                        ApiResponse ar = new ApiResponse(json);
                        // Only a result code of 1 counts as success; any other code dismisses the
                        // dialog and passes the server's message to handleError.
                        if (ar.getResultCode() == 1){
                            // When data is the literal text "null", the list area is hidden and
                            // the design prompt is shown; the break leaves the switch early, so
                            // stations and the adapter keep whatever the previous load put there.
                            if ("null".equals(ar.getData())){
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                getQuery().id(R.id.line_nearby_search).visibility(View.GONE);
                                getQuery().id(R.id.view_go_to_design).visibility(View.VISIBLE);
                                getQuery().id(R.id.near_scroll).visibility(View.GONE);
                                break;
                            }
                            stations = RouteInfo.parseList(new JSONArray(ar.getData()));
                            adapter.setItems(stations);
                            adapter.notifyDataSetChanged();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The search_count format string is filled with the size of the new
                            // list, so three parsed routes give the count 3.
                            getQuery().id(R.id.search_size).text(getString(R.string.search_count, stations.size()));

                            getQuery().id(R.id.near_scroll).visibility(View.VISIBLE);
                            getQuery().id(R.id.line_nearby_search).visibility(View.VISIBLE);
                            getQuery().id(R.id.view_go_to_design).visibility(View.GONE);
                            getQuery().id(R.id.up_bottom).visibility(View.VISIBLE);
                        } else {
                            loadingDialog.dismiss();
                            handleError(ar.getMessage());
                        }
                    }catch (JSONException e){
                        // A response that cannot be parsed as JSON is only logged; no error view
                        // or toast is shown.
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The failure path shows the error view, which the refresh button hides again,
                    // and toasts the message carried in msg.obj.
                    getQuery().id(R.id.loading_error).visibility(View.VISIBLE);
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
            }
        }
    };

}
