/*
 * Lets the user pick a city and returns its code to the calling screen. onCreate loads the full
 * list from CityRepository into a fast-scroll CityListView, with an empty-state layout. A text
 * watcher sits on the search box, and an item-click listener sits on the adapter. Choosing a city
 * goes through finishWithCityCode, which closes the keyboard and finishes with result code 101 and
 * a "cityCode" extra. Dragging the list also hides the keyboard, so the keyboard does not cover
 * the rows while the user scrolls.
 */
package com.galmetra.bus.consumer.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.query.ViewHelper;
import com.galmetra.bus.common.adapter.CityListAdapter;
import com.galmetra.bus.common.db.dao.city.CityRepository;
import com.galmetra.bus.common.util.KeyboardUtils;
import com.galmetra.bus.common.widget.fastscrolllist.CityListView;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity implements View.OnTouchListener {
    CityListAdapter cityAdapter;
    Context context;
    private ViewHelper viewHelper;
    CityListView cityListView;
    List filteredCities;
    List cityList;
    Object lock = new Object();  //同步锁对象
    boolean hasLoaded = false;
    private LinearLayout emptyView;
    private EditText searchInput;
    CityListCallback callback = null;

    /**
     * 安装各种监听器。
     */
    private void bindListeners() {
        viewHelper.find(R.id.layout_left).setOnClickListener(new BackClickListener(this));
        cityListView.setOnTouchListener(this);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * 结束Activity并返回选择的cityCode
     *
     * @param cityCode
     */
    final void finishWithCityCode(int cityCode) {
        // Closes the soft keyboard opened by the search box before the screen goes away.
        KeyboardUtils.hideSoftInput(searchInput, context);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("cityCode", cityCode);
        // Callers must check for result code 101, not RESULT_OK, and then read the "cityCode" int
        // extra.
        this.setResult(101, resultIntent);
        this.finish();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_activity);
        context = this;
        viewHelper = new ViewHelper(this);

        // 初始化顶部栏
        viewHelper.find(R.id.tv_title).setText(R.string.select_city);
        viewHelper.find(R.id.tv_left).showBackButton();

        // The search box must be assigned before bindListeners runs and before finishWithCityCode
        // or onTouch use it.
        searchInput = (EditText) findViewById(R.id.select_city);
        // Normal Listview
        cityListView = (CityListView) findViewById(R.id.city_listview);

        // The filtered list starts empty; the adapter is built on the full cityList.
        filteredCities = new ArrayList(); //过滤后的城市集合
        cityList = CityRepository.getInstance().loadCities(context);
        cityAdapter = new CityListAdapter(this, cityList);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        // When the adapter has no rows, the list shows the empty layout instead.
        cityListView.setEmptyView(emptyView);
        cityListView.setFastScrollEnabled(true);
        cityListView.setAdapter(cityAdapter);

        // 根据选择的城市返回主界面
        cityAdapter.setOnCityClickListener(new CityItemClickListener(this));

        // Listeners are bound last because bindListeners uses cityListView and searchInput, which
        // must already be assigned.
        bindListeners();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        // performClick is called for every touch event that is delivered, not only when the finger
        // lifts.
        view.performClick();
        switch (view.getId()) {
            case R.id.city_listview:
                // Only a drag hides the keyboard, so a plain tap on a row leaves it open until
                // finishWithCityCode closes it.
                if (MotionEvent.ACTION_MOVE == motion.getAction()) {
                    // 隐藏软键盘
                    KeyboardUtils.hideSoftInput(searchInput, context);
                }
                break;
        }
        // Returning false lets the list still handle the touch itself, for scrolling, fast scroll
        // and item clicks.
        return false;
    }
}
