/*
 * Shows the routes found between a start point and a destination passed in as intent extras.
 * onCreate reads the coordinates and keywords, then builds the views, the loading dialog and the
 * adapter, and runs queryRoutes. The BusApi callback posts a message to the handler, which fills
 * the list or shows the design-a-line prompt and closes the dialog. The handler and the item click
 * listener share the lines field, so a click reads the route that is on screen. Refresh runs the
 * same query again with the stored extras, and design opens the design screen once the user is
 * logged in.
 */
package com.galmetra.bus.consumer.ui.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.RouteSearchAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteInfo;
import com.galmetra.bus.consumer.model.RouteShare;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.mySheet.DesignLineActivity;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.LinearLayoutForListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *     查询结果页
 */
public class LineSearchResultActivity extends BusgeBusBaseActivity implements View.OnClickListener{
    private Context context;
    private RouteSearchAdapter adapter;
    private LinearLayoutForListView resultListView;
    /**
     * Replaced by the parsed list on each successful query, not added to, so it always holds
     * exactly the routes the adapter shows.
     */
    private List<RouteInfo> lines=new ArrayList<RouteInfo>();
    private List<RouteShare> stations=new ArrayList<RouteShare>();
    /**
     * Built once in initAdapter and shown again for every query, including a refresh.
     */
    private SweetAlertDialog loadingDialog;
    // ui
    private ScrollView scrollView;
    /**
     * Kept in fields so the refresh button can send the same query again without reading the
     * intent a second time.
     */
    private String fromLongitude;
    private String fromLatitude;
    private String toLongitude;
    private String toLatitude;
    private String fromKeyWord;
    private String toKeyWord;
    private String routeTitle;
    private String routeNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_search_result);
        BusApplication.getInstance().registerActivity(this);
        // Must be set before initAdapter, which builds the loading dialog and the adapter with it.
        context=this;
        // Coordinates arrive as strings and are passed unchanged to the route query; a missing
        // extra becomes null.
        fromLongitude=getIntent().getStringExtra("fromLongitude");
        fromLatitude=getIntent().getStringExtra("fromLatitude");
        toLongitude=getIntent().getStringExtra("toLongitude");
        toLatitude=getIntent().getStringExtra("toLatitude");
        fromKeyWord=getIntent().getStringExtra("fromKeyWord");
        toKeyWord=getIntent().getStringExtra("toKeyWord");
        initViews();
        initAdapter();
        bindListeners();
        queryRoutes(fromLongitude,fromLatitude,toLongitude,toLatitude,fromKeyWord,toKeyWord);
    }


    private void initViews(){
        getQuery().id(R.id.title).text("查询结果");
        resultListView=(LinearLayoutForListView)findViewById(R.id.line_search_listview);
        scrollView=(ScrollView)findViewById(R.id.scroll);
        // Starts the results at the top of the scroll area.
        scrollView.smoothScrollTo(0,0);
    }


    private void initAdapter(){
        // A progress-type dialog whose title comes from a string resource; queryRoutes shows it,
        // and the handler dismisses it.
        loadingDialog=new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        adapter = new RouteSearchAdapter(context);
        resultListView.setAdapter(adapter);
    }


    private void bindListeners(){
        // All three buttons go to onClick, which tells them apart by view id.
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.design).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lines is the same list handed to the adapter in the handler, so the position
                // indexes the route shown.
                RouteInfo line = lines.get(position);
                Intent det=new Intent(context, LineDetailNewActivity.class);
                Bundle bid=new Bundle();
                // The chosen route is passed as five extras: id, location name, monthly ticket
                // flag, route type and company flag.
                bid.putInt("line_id", line.getRouteId());
                bid.putString("station",line.getLocationName());
                bid.putString("monthTicketStatus",line.getIsMonthlyTicket());
                bid.putInt("routeType",line.getRouteType());
                bid.putInt("companyRoute",line.getIsCompanyRoute());
                det.putExtras(bid);
                // The code 1004 is the one onActivityResult checks before it closes this page.
                startActivityForResult(det, 1004);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the detail screen opened with request code 1004 returns RESULT_OK, this result page
        // closes too.
        if(resultCode==Activity.RESULT_OK&&requestCode == 1004){
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                hideKeyboard();
                finish();
                break;
            case R.id.refresh:
                queryRoutes(fromLongitude,fromLatitude,toLongitude,toLatitude,fromKeyWord,toKeyWord);
                // The refresh button hides after one tap, and this class never sets it visible
                // again.
                getQuery().id(R.id.refresh).visibility(View.GONE);
                break;
            case R.id.design:
                // Without a login, goToLogin runs and this page stays open, so the user comes back
                // to the same results.
                if (!UserProfile.getInstance().isLogin()){
                    goToLogin();
                }else {
                    startActivity(new Intent(context,DesignLineActivity.class));
                    // Designing a line needs a login; after the design screen is opened, this page
                    // closes.
                    finish();
                }
                break;
        }
    }



    /**
     * The parameters have the same names as the fields and hide them; both callers pass the
     * fields, so every query uses the values from the intent.
     */
    private void queryRoutes(String fromLongitude,String fromLatitude,String toLongitude,String toLatitude,String fromKeyWord,String toKeyWord){
        // The dialog is closed by the handler on what 0 or -1; onFailure posts -1.
        loadingDialog.show();
        BusApi.queryRouteMessagesByLocation(fromLongitude, fromLatitude, toLongitude, toLatitude, fromKeyWord, toKeyWord, new Callback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure uses the same what -1 as an API error, with the exception's
                // toString as its text.
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.toString();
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
            public void onSuccess(String responseText) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = responseText;
                handler.sendMessage(msg);
            }
        });
    }



    /**
     * Created with the activity on the main thread, so callback results are handled there; what 0
     * is success, 1 is an appreciation reply and -1 is an error.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String result=msg.obj.toString();
                    try {
                        // The body is wrapped in ApiResponse, which supplies the result code, the
                        // message and the data string tested below.
                        JSONObject obj=new JSONObject(result);
                        ApiResponse response=new ApiResponse(obj);
                        // Result code 1 means success; any other code shows the server message
                        // instead.
                        if(response.getResultCode()==1){
                            // A blank data field and the literal text "null" both mean no routes.
                            // In that case the design-a-line prompt replaces the list and scroll
                            // area.
                            if(DateUtils.isBlankString(response.getData(), true)||response.getData().equals("null")){
                                getQuery().id(R.id.view_go_to_design).visibility(View.VISIBLE);//没有查询结果就显示想要设计线路
                                getQuery().id(R.id.line_search).visibility(View.GONE);//没有查询结果就隐藏线路搜索列表
                                getQuery().id(R.id.scroll).visibility(View.GONE);//没有查询结果就隐藏滚动区域
                            }else {
                                // The data string is a JSON array. For example, two route objects
                                // give two RouteInfo items, and the count text is then built from
                                // 2.
                                JSONArray array = new JSONArray(response.getData());
                                lines = RouteInfo.parseList(array);
                                adapter.setItems(lines);
                                adapter.notifyDataSetChanged();
                                // These three calls undo the empty-result layout: the list and the
                                // scroll area come back and the design prompt is hidden. A later
                                // query can therefore switch between the two layouts.
                                getQuery().id(R.id.line_search).visibility(View.VISIBLE);
                                getQuery().id(R.id.scroll).visibility(View.VISIBLE);
                                getQuery().id(R.id.view_go_to_design).visibility(View.GONE);
                                // The count text is filled from the number of parsed routes.
                                getQuery().id(R.id.search_size).text(getString(R.string.search_count, lines.size()));
                                getQuery().id(R.id.up_bottom).visibility(View.VISIBLE);//展示底部箭头
                            }
                        }else{
                            showMessage(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed after parsing even when the JSON fails to parse.
                    loadingDialog.dismiss();
                    break;
                // Dismisses the dialog before parsing. A toast confirms on result code 1, and any
                // other code shows the server message.
                case 1:
                    loadingDialog.dismiss();
                    String appreciateResult=msg.obj.toString();
                    try {
                        JSONObject appreciateObj=new JSONObject(appreciateResult);
                        ApiResponse appreciateResponse=new ApiResponse(appreciateObj);
                        if(appreciateResponse.getResultCode()==1){
                            ToastUtils.showShort(context, getString(R.string.appreciate_success));
                        }else{
                            showMessage(appreciateResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // The dialog is only dismissed while it is still showing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Shows the error view and toasts the message text; this class never hides the
                    // error view again.
                    getQuery().id(R.id.loading_error).visibility(View.VISIBLE);
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                    }
        }
    };


}
