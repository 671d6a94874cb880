/*
 * Shows a static about screen from the activity_about_us layout. onCreate registers the activity
 * with the application, sets the title text, makes the back button visible and routes its clicks
 * to onClick, which closes the screen.
 */
package com.galmetra.bus.consumer.ui.center;

import android.os.Bundle;
import android.view.View;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        BusApplication.getInstance().registerActivity(this);
        initTitleBar();
        bindListeners();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        getQuery().id(R.id.title).text(R.string.about_us);
        getQuery().id(R.id.back).visibility(View.VISIBLE);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every other id falls through
        // to the empty default branch.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
}
