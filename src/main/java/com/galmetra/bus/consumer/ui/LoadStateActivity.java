/*
 * Switches one screen between loading, content and failure layouts. bindViews looks those layouts
 * up by id in the current content view, so it has to run after setContentView and before
 * showLoading or showError; the getters and setters let subclasses read or replace the views. The
 * class keeps its own AQuery and Context, returned by getQuery and used by logout, and replaces
 * the base handleError with a check for the English text token expired.
 */
package com.galmetra.bus.consumer.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;

public class LoadStateActivity extends BusgeBusBaseActivity {

    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private LinearLayout failedLayout;
    private LinearLayout emptyLayout;
    private TextView refreshView;
    /**
     * Boxed flag set true in onCreate; only startRefreshing, stopRefreshing and setRefreshing
     * change it, and nothing in this class reads it except getRefreshing.
     */
    private Boolean refreshing;
    private AQuery aQuery;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshing=true;
        // mContext and aQuery are separate from the base context and query. getQuery returns
        // aQuery, never the base AQuery.
        mContext=this;
        aQuery=new AQuery(this);
    }

    @Override
    public AQuery getQuery() {
        return aQuery;
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Each lookup returns null when the id is absent from the layout set by setContentView, and
     * calling this before setContentView leaves every field null.
     */
    public void bindViews(){
        loadingLayout=(LinearLayout) findViewById(R.id.data_load);
        contentLayout=(LinearLayout) findViewById(R.id.content_layout);
        failedLayout=(LinearLayout) findViewById(R.id.loading_error);
        emptyLayout=(LinearLayout) findViewById(R.id.list_empty);
        refreshView =(TextView) findViewById(R.id.refresh);
    };

    /**
     * Hides loading and content and shows the failure view; emptyLayout and refreshView are not
     * touched. loadingLayout is used without a check, so bindViews or setLoadingLayout must have
     * set it.
     */
    public void showError(){
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    };

    public void startRefreshing(){
        this.refreshing=true;
    }

    public void stopRefreshing(){
        this.refreshing=false;
    }


    /**
     * When contentLayout or failedLayout is null only an error is logged and no visibility
     * changes. Otherwise true shows only the loading view and false shows only the content view;
     * the failure view is hidden in both cases.
     */
    public void showLoading(boolean flag){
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

    @Override
    public void handleError(String message){
        // Exact match on token expired: only that text logs out and shows the login_again string,
        // and any other text, including the base class's token message, shows an error toast. A
        // null message throws NullPointerException.
        if(message.equals("token expired")){
            logout();
            ToastUtils.showShort(this, getString(R.string.login_again));
        }else {
            ToastUtils.showErrorMessage(this,message);
        }
    }

    @Override
    public void logout(){
        // Uses mContext, which is set in this class's onCreate.
        UserProfile.getInstance().reset(mContext);
        startActivity(new Intent(mContext, LoginActivity.class));
        BusApplication.getInstance().finishActivities();
    }

    @Override
    public Resources getResources() {
        // Same reset as the base class: each call restores default configuration values, such as a
        // font scale of 1, before returning.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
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

    public TextView getRefreshView() {
        return refreshView;
    }

    public void setRefreshView(TextView refreshView) {
        this.refreshView = refreshView;
    }
}
