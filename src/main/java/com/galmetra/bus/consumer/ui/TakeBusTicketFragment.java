/*
 * Shows one ticket type's orders as a paged list in an RYListView inside a LazyLoadFragment, and
 * deletes tickets after confirmation. Loads start from onResume, from becoming visible, or from
 * pull-to-refresh and load-more, and only once both created and visibleToUser are true. Each
 * BusApi callback wraps its result in a Message for handler: what 0 is a list page, 1 a delete
 * result, -1 a failure text from either request. The refreshing flag chooses whether a page
 * replaces or extends the adapter's tickets, and the server's count and cur fields drive paging
 * and whether load-more is offered.
 */
package com.galmetra.bus.consumer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.TicketAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.TicketInfo;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged ticket list with pull-to-refresh, load-more and ticket deletion.
 */
public class TakeBusTicketFragment extends LazyLoadFragment implements
        RYListView.RefreshListener {

    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private LinearLayout failedLayout;
    private LinearLayout emptyLayout;
    private TextView refreshView;
    /**
     * True means the next page received replaces the adapter contents, false means it is appended;
     * onResume, onRefresh and onLoadMore set it before each request.
     */
    private Boolean refreshing;
    private RYListView ticketList;
    private TicketAdapter adapter;

    /**
     * Passed to every query and to the adapter; setTicketType after initAdapter changes later
     * queries but not the adapter, which got the value when constructed.
     */
    private int ticketType=1;
    /**
     * Total reported by the server's count field, compared with the adapter size to decide whether
     * load-more is enabled.
     */
    private int totalCount=0;
    /**
     * Page to request next; starts at 1 and is overwritten by the server's cur field after each
     * parsed page.
     */
    private int currentPage=1;

    /**
     * Holds only the most recently parsed page, not the whole list shown.
     */
    private List<TicketInfo> tickets;

    /**
     * Set at the end of onActivityCreated; until then loadData returns without requesting.
     */
    private boolean created;
    private boolean loaded;

    private Activity activity;

    public int selectedIndex;

    private SweetAlertDialog dialog;

    /**
     * Adapter index removed when a delete succeeds; set by selectTicket or setDeletePosition,
     * never by confirmDelete.
     */
    private int deletePosition;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, dialogs, toasts and login intents.
        this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_take_bus, container,
                false);
        ticketList = (RYListView)rootview.findViewById(R.id.ticket);
        loadingLayout=(LinearLayout) rootview.findViewById(R.id.data_load);
        contentLayout=(LinearLayout) rootview.findViewById(R.id.content_layout);
        failedLayout=(LinearLayout) rootview.findViewById(R.id.loading_error);
        emptyLayout=(LinearLayout) rootview.findViewById(R.id.list_empty);
        refreshView =(TextView) rootview.findViewById(R.id.refresh);

        ticketList.setEmptyView(emptyLayout);
        ticketList.setPullRefreshEnable(true);
        // Load-more starts off; updateLoadMoreEnabled turns it on once fewer tickets are shown
        // than totalCount.
        ticketList.setPullLoadEnable(false);
        ticketList.setRYListViewListener(this);
        ticketList.setRefreshTime(AppHelper.getCurrentDateTime());

        return rootview;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initAdapter needs ticketList from onCreateView and activity from onAttach, both of which
        // have run by now.
        initAdapter();
        refreshing=true;
        showLoading(true);
        // created becomes true last, so loadData calls from earlier visibility changes do nothing
        // and the first load comes from onResume or the next visible hint.
        created=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1 and replaces the list, so pages fetched by load-more are
        // dropped on return.
        currentPage=1;
        refreshing=true;
        loadData();
    }

    @Override
    protected void loadData() {
        // A visible hint before the view exists is ignored here and covered by onResume; a resume
        // while hidden waits for the next visible hint.
        if(!created || !visibleToUser) return;
        loadTickets(ticketType);
    }


    public void handleError(String message){
        // Exact match against the fixed token-expiry text: only that message resets the profile
        // and opens the login screen before a short toast, and other text shows an error toast.
        // Called from handler for result codes other than 1.
        if(message.equals("token失效，请重新登录！")){
            navigateToLogin();
            ToastUtils.showShort(activity, message);
        }else {
            ToastUtils.showErrorMessage(activity, message);
        }
    }

    /**
     * Unlike the activity logout, this does not ask BusApplication to finish activities.
     */
    private void navigateToLogin(){
        UserProfile.getInstance().reset(activity);
        startActivity(new Intent(activity, LoginActivity.class));
    }


    public void initAdapter() {
        adapter = new TicketAdapter(activity,ticketType);
        ticketList.setAdapter(adapter);
    }

    public void setTicketType(int ticketType){
        this.ticketType=ticketType;
    }

    public void selectTicket(int position){
        // Stores position minus one; for example, a click at position 3 gives index 2, which
        // handler later passes to adapter.removeTicket.
        this.deletePosition=position-1;
    }


    public void confirmDelete(final String ticketId){
        // Kept in a field so handler can dismiss it. Confirming starts the request and turns the
        // same dialog into a progress dialog. The row removed is deletePosition, so selectTicket
        // must have been called for this ticket first.
        dialog=new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确认删除该张票吗？")
                .setCancelText("取消")
                .setConfirmText("确认")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                            deleteTicket(ticketId);
                            sweetAlertDialog.setTitleText("删除中")
                                    .showCancelButton(false)
                                    .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                    }
                });
        dialog.show();
    }




    public void showError(){
        // Hides loading and content and shows the failure view; emptyLayout is left as is. Every
        // what -1 message ends here.
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    };


    public void showLoading(boolean flag){
        // When contentLayout or failedLayout is null only an error is logged. True shows only the
        // loading view, false only the content view; the failure view is hidden in both cases.
        if(contentLayout==null) Logger.error("NULL","contentLayout IS NULL");
        else {
            if(failedLayout==null) Logger.error("NULL","failedLayout IS NULL");
            else {
                if(flag){
                    loadingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.GONE);
                }else {
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    failedLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void finishLoading() {
        // Runs after every list response, including parse failures, so both pull indicators stop
        // and load-more is re-evaluated.
        ticketList.stopRefresh();
        ticketList.stopLoadMore();
        ticketList.setRefreshTime(AppHelper.getCurrentDateTime());
        updateLoadMoreEnabled();

    }

    private void updateLoadMoreEnabled(){
        int count=adapter.getCount();
        // Example: a totalCount of 25 with 10 tickets shown enables load-more; 25 of 25, or an
        // empty adapter, disables it.
        if(count>0 && count<totalCount){
            ticketList.setPullLoadEnable(true);
        }else{
            ticketList.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {
        this.refreshing = true;
        // Page 1 with replace, so the fetched page becomes the whole list.
        currentPage=1;
        loadTickets(ticketType);
    }

    @Override
    public void onLoadMore() {
        this.refreshing = false;
        // The next page is appended; currentPage is then set again from cur in the response.
        currentPage=currentPage+1;
        loadTickets(ticketType);
    }

    public void deleteTicket(String ticketId){
        // Success reaches handler as what 1, which removes deletePosition rather than looking up
        // ticketId.
        BusApi.deleteTicket(ticketId, new Callback() {
            @Override
            public void onSuccess(String response) {
                Message m = new Message();
                m.what = 1;
                m.obj = response;
                handler.sendMessage(m);
            }
            @Override
            public void onFailure(IOException e) {
                Message m = new Message();
                m.what = -1;
                m.obj = e.toString();
                handler.sendMessage(m);
            }
            @Override
            public void onError(ApiException error) {
                Message m = new Message();
                m.what = -1;
                m.obj = error.getMessage();
                handler.sendMessage(m);
            }
        });
    }



    public void loadTickets(int ticketType){
        // The ticketType parameter hides the field, and currentPage is read when the request is
        // sent, so callers set it first.
        BusApi.queryTicketOrders(ticketType, currentPage, new Callback() {
            @Override
            public void onSuccess(String response) {
                Message m = new Message();
                m.what = 0;
                m.obj = response;
                handler.sendMessage(m);
            }
            @Override
            public void onFailure(IOException e) {
                Message m = new Message();
                m.what = -1;
                m.obj = e.toString();
                handler.sendMessage(m);
            }
            @Override
            public void onError(ApiException error) {
                Message m = new Message();
                m.what = -1;
                m.obj = error.getMessage();
                handler.sendMessage(m);
            }
        });
    };

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so the UI
     * updates below run on that thread whichever thread the callbacks use.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Content is shown before parsing, so even a malformed page leaves the loading
                    // view hidden.
                    showLoading(false);
                    String responseInfo = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if (response.getResultCode() == 1) {
                            String resultBody = response.getData();
                            try {
                                // data must be a JSON object with result (a JSON array as text),
                                // count and cur; a missing key throws, and the adapter is then not
                                // updated.
                                JSONObject pageResultObject = new JSONObject(resultBody);
                                String resultArray = pageResultObject.getString("result");
                                totalCount = pageResultObject.getInt("count");
                                currentPage=pageResultObject.getInt("cur");
                                JSONArray ticketArray = new JSONArray(resultArray);
                                tickets = TicketInfo.parseList(ticketArray);
                                // True after onResume or onRefresh replaces the list; false after
                                // onLoadMore appends the page to it.
                                if (refreshing) {
                                    adapter.replaceTickets(tickets);
                                } else {
                                    adapter.addTickets(tickets);
                                }
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else{
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached on every what 0 path, whether parsing succeeded or not.
                    finishLoading();
                    break;
                case 1:
                    // The confirm or progress dialog closes before the result is read.
                    dialog.dismiss();
                    String deleteResponseInfo = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(deleteResponseInfo);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if (response.getResultCode() == 1) {
                            // Removes by the stored index, then refreshes the list.
                            adapter.removeTicket(deletePosition);
                            adapter.notifyDataSetChanged();
                        }else{
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // Failures from both requests arrive here. The dialog is dismissed only if it
                    // is open, and the failure layout replaces the list even when only a delete
                    // failed; the text in msg.obj is not shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showError();
                    break;
                default:
                    break;
            }

        }

        ;
    };

    public void startRefreshing(){
        // Read by handler's what 0 branch to choose between replacing and appending.
        this.refreshing=true;
    }

    public void stopRefreshing(){
        this.refreshing=false;
    }

    public LinearLayout getLoadingLayout() {
        return loadingLayout;
    }

    public void setLoadingLayout(LinearLayout loadingLayout) {
        this.loadingLayout = loadingLayout;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setContentLayout(LinearLayout contentLayout) {
        this.contentLayout = contentLayout;
    }

    public LinearLayout getFailedLayout() {
        return failedLayout;
    }

    public void setFailedLayout(LinearLayout failedLayout) {
        this.failedLayout = failedLayout;
    }

    public LinearLayout getEmptyLayout() {
        return emptyLayout;
    }

    public void setEmptyLayout(LinearLayout emptyLayout) {
        this.emptyLayout = emptyLayout;
    }

    public Boolean getRefreshing() {
        return refreshing;
    }

    public void setRefreshing(Boolean refreshing) {
        this.refreshing = refreshing;
    }

    public RYListView getTicketList() {
        return ticketList;
    }


    public void setTicketList(RYListView ticketList) {
        this.ticketList = ticketList;
    }

    public TicketAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TicketAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView getRefreshView() {
        return refreshView;
    }

    public void setRefreshView(TextView refreshView) {
        this.refreshView = refreshView;
    }

    public int getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(int deletePosition) {
        this.deletePosition = deletePosition;
    }
}
