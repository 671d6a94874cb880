/*
 * Shows the user's collected routes, fetched with BusApi.queryCollectionRoutes on every onResume
 * and on each tap of the refresh button. The API callback touches no views: it only posts a
 * message to the handler field, what 0 with the body or -1 with an error text. The handler
 * dismisses the loading dialog and then shows one of three panels: the list, the empty panel or
 * the error panel. Tapping a row opens LineDetailNewActivity with that route's fields packed in a
 * Bundle.
 */
package com.galmetra.bus.consumer.ui.mySheet;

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
import com.galmetra.bus.consumer.adapter.FavoriteLineAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteDetail2;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.util.AppHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 * <p>
 * The routes the user has collected, read from the server each time the screen shows (a route
 * may have been collected or dropped on its detail screen meanwhile). A row opens the route's
 * detail.
 */
public class UserFaveActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    /**
     * The list, emptyLayout and errorLayout take turns: handleMessage and showError keep at most
     * one of them visible.
     */
    private ListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private FavoriteLineAdapter adapter;
    /**
     * Created once in onCreate and reused by every load; the handler and onDestroy both dismiss
     * it.
     */
    private SweetAlertDialog loadingDialog;

    /** what 0 carries the reply, -1 an error message. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dismiss comes before the switch, so the dialog closes for success, failure and
            // unknown message codes alike.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    try {
                        // A body that is not JSON throws JSONException and ends in the error
                        // panel.
                        ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
                        // Only result code 1 counts as success; any other code shows the error
                        // panel and passes the server's message to the base class's handleError.
                        if (response.getResultCode() == 1) {
                            ArrayList<RouteDetail2> lines = new ArrayList<RouteDetail2>();
                            // When data is null, blank or the text "null", lines stays empty, so a
                            // user with no collected routes gets the empty panel rather than an
                            // error.
                            if (AppHelper.isValidString(response.getData())) {
                                lines.addAll(RouteDetail2.parseList(new JSONArray(response.getData())));
                            }
                            adapter.replaceLines(lines);
                            adapter.notifyDataSetChanged();
                            errorLayout.setVisibility(View.GONE);
                            // With 0 routes the list is hidden and emptyLayout shown; with 1 or
                            // more it is the other way round.
                            listView.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
                            emptyLayout.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            showError();
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError();
                    }
                    break;
                case -1:
                    // The error text carried in msg.obj is not shown here; only the error panel
                    // appears.
                    showError();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fave_line);
        BusApplication.getInstance().registerActivity(this);

        getQuery().id(R.id.tv_title).text("我的收藏");
        listView = (ListView) findViewById(R.id.line_fave_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty);
        errorLayout = (LinearLayout) findViewById(R.id.loading_error);
        // Built before the first onResume, because loadData calls it without a null check.
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));

        // The adapter starts with no rows; every load replaces them from the handler.
        adapter = new FavoriteLineAdapter(this, new ArrayList<RouteDetail2>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added to this ListView, so position is also the adapter's
                // index.
                RouteDetail2 line = adapter.getLine(position);
                Intent intent = new Intent(context, LineDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("class_time", line.getClassesTimeText());
                bundle.putInt("line_id", line.getRouteId());
                // Routes opened from this screen have no chosen station, so an empty string is
                // passed.
                bundle.putString("station", "");
                bundle.putString("monthTicketStatus", line.getMonthlyTicketFlag());
                bundle.putInt("routeType", line.getRouteType());
                bundle.putInt("companyRoute", line.getCompanyRoute());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Back closes the screen and refresh reloads, both handled in onClick.
        getQuery().id(R.id.layout_left).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call is the first load as well.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a dialog from outliving its activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.refresh:
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Old rows stay in the adapter but are hidden behind the error panel.
     */
    private void showError() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // This check keeps a refresh tapped during a load from calling show on a dialog that is
        // already open.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        BusApi.queryCollectionRoutes(new Callback() {
            @Override
            public void onFailure(IOException e) {
                // String.valueOf turns a null message into the text "null". Both failure paths
                // send what -1.
                handler.sendMessage(handler.obtainMessage(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onError(ApiException e) {
                handler.sendMessage(handler.obtainMessage(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onSuccess(String body) {
                // Only the message crosses to the handler, which runs on the thread that built the
                // activity.
                handler.sendMessage(handler.obtainMessage(0, body));
            }
        });
    }
}
