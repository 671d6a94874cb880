/*
 * Runs the app's main screen: four bottom tabs swap fragments in one content container, a top bar
 * shows the current city and a title, and a right-hand button fetches ticket data. A Baidu
 * location client gets one full fix with address to pick the city, then keeps running for
 * coordinates only. A city chosen in SelectCityActivity overrides that city through AppSettings.
 * BusApi replies arrive in callbacks that only post Messages to the handler field, so JSON
 * parsing, dialogs and navigation all happen on the main thread. Unread-message state and new-user
 * guide flags are both kept in shared preferences.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.common.SelectCityActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.PageQuery;
import com.galmetra.bus.consumer.model.PushMessage;
import com.galmetra.bus.consumer.model.Ticket;
import com.galmetra.bus.consumer.model.event.TabEvent;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.line.LineTicketActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UpdateManager;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.citydata.CityDataManager;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.widget.guideview.GuideView;
import com.galmetra.bus.consumer.widget.popup.PopupHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class ConsumerResideActivity extends FragmentResultRouter implements View.OnClickListener {
    /**
     * Log tag, used by onResume.
     */
    private final String tag = "ConsumerResideActivity";// 每个类自定义

    private LinearLayout buyTicketTab, touristTab, rentBusTab;
    private TextView updateRemindText, topRightButton;
    private RelativeLayout mineTab;
    private TextView buyTicketText, touristText, rentBusText, mineText;
    private BuyTicketFragment buyTicketFragment;
    private NewTourListFragment touristFragment;
    private RentBusPagerFragment rentBusFragment;
    private PersonalCenterFragment mineFragment;

    private Context context;
    private android.support.v4.app.FragmentManager fragmentManager;
    private AQuery query;
    private SweetAlertDialog loadingDialog;

    public LocationClient locationClient = null;
    public LocationReceiver locationListener = new LocationReceiver();

    private float userImageWidth;

    /**
     * Replaced as a whole each time a ticket reply parses; only its size is checked, and
     * LineTicketActivity receives the raw JSON string instead.
     */
    private List<Ticket> monthTickets = new ArrayList<Ticket>();
    /**
     * Index of the selected tab (0 commute, 1 charter, 2 tour, 3 mine), set in onClick and read by
     * refreshTopBar to choose the title.
     */
    private int currentTab;
    /**
     * Used when login is opened from the ticket button or a TabEvent; tickets reload only if login
     * returns LOGIN_RESULT_CODE with this request code.
     */
    private static final int REQUEST_CODE_LOGIN = 10;
    /**
     * cityName starts as 南京市 and is overwritten by the stored channel in refreshTopBar or by the
     * city picker; locatedCity holds the city from the first location fix.
     */
    private String cityName = "南京市", locatedCity;
    /**
     * True until the first location fix is handled; LocationReceiver then clears it so later fixes
     * only update coordinates.
     */
    private boolean needLocate = true;
    private GuideView guideView;

    /**
     * Latest page of push messages; only the id of the first entry is compared with the stored
     * one.
     */
    private List<PushMessage> remindInfos;
    private int lastRemindId;

    /**
     * Looked up in the stored guide list to decide whether the guide popup still needs to be
     * shown.
     */
    private String guideKey = "ConsumerResideActivity";

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_reside);

        // Registration lets onEventMainThread receive TabEvent posts; onDestroy undoes it before
        // calling super.
        EventBus.getDefault().register(this);

        context = this;
        query = new AQuery(this);
        fragmentManager = getSupportFragmentManager();
        userImageWidth = getResources().getDimension(R.dimen.user_image_width_small);

        // Views must be found before bindClickListeners attaches handlers to them, and the
        // location client must exist before onResume calls start on it.
        initViews();
        initLocationClient();
        bindClickListeners();

        // A forced update shows its dialog on every creation of this screen, before the first tab
        // is displayed.
        if (UpdateManager.getInstance().isForced()) {
            UpdateManager.getInstance().showUpdateDialog(UpdateManager.getInstance().getVersion(), context, 3,
                    UpdateManager.getInstance().getContent());
        }

        // Opens on tab 0; currentTab keeps its default of 0 to match.
        switchTab(0);

        // 设置底部虚拟导航键颜色
        Window window = getWindow();
        // setNavigationBarColor needs API 21, which is why onCreate suppresses the NewApi lint
        // check.
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error(this.tag, "onResume()");
        // Location updates run only while the screen is in the foreground; onPause stops them
        // again.
        locationClient.start();
        // Re-applies the city and title on each resume, which picks up a city chosen in
        // SelectCityActivity and re-enables the ticket button.
        refreshTopBar();
        // Each resume refetches the first page of push messages so the badge reflects the newest
        // message.
        loadRemindInfos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationClient.stop();
    }

    @Override
    protected void onDestroy() {
        // Stops the client and unregisters from the event bus before the superclass tears the
        // activity down.
        locationClient.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the exact token-expired text clears the user profile and opens login; every message,
     * that one included, is also shown as a toast.
     */
    public void showError(String error) {
        if (error.equals("token失效，请重新登录！")) {
            navigateToLogin();
            ToastUtils.showToast(context, error);
        } else {
            ToastUtils.showToast(context, error);
        }
    }

    public void showGuidePopup() {
        // 显示辅导popup
        PopupHelper.getInstance(context).showGuide(buyTicketTab, View.inflate(context, R.layout.popup_guide1_1, null), 1, guideKey);

    }

    private void updateRemindBadge() {
        // The flag is written in the handler's case 2, which sets it when a newer message id
        // arrives.
        if (SharedPrefsUtils.get(context, "has_new_info", false)) {
            updateRemindText.setVisibility(View.VISIBLE);
        } else {
            updateRemindText.setVisibility(View.GONE);
        }
    }

    private void refreshTopBar() {
        // A stored channel (city name) replaces the default kept in cityName.
        String channel = AppSettings.getInstance().getChannel();
        if (AppHelper.isNotEmpty(channel)) {
            cityName = channel;
        }
        // Drops the last character, the city suffix: 南京市 becomes 南京.
        String shortCityName = cityName.substring(0, cityName.length() - 1);
        query.id(R.id.city_name).text(shortCityName);
        // Only the commute tab makes the title area clickable; tab 2 has no branch here, so its
        // title stays as onClick set it.
        if (currentTab == 0) {
            query.id(R.id.tv_title).text("上下班");
            query.id(R.id.top_title_layout).clickable(true);
        } else if (currentTab == 1) {
            query.id(R.id.tv_title).text("包车");
            query.id(R.id.top_title_layout).clickable(false);
        } else if (currentTab == 3) {
            query.id(R.id.tv_title).text("我的");
            query.id(R.id.top_title_layout).clickable(false);
        }
        // Re-enables the ticket button, which onClick disables until a ticket request finishes.
        query.id(R.id.top_btn_right).clickable(true);
    }

    private void initLocationClient() {
        // Every fix from this client is delivered to the LocationReceiver instance held in
        // locationListener.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests bd09ll coordinates with a fix every 5000 ms; the address is requested so the
        // first fix carries a city name and code, and LocationReceiver turns it off after that.
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    @Override
    protected void onActivityResult(int requestCode, int returnCode, Intent returnIntent) {
        // Branches on the result code; for the city picker, a cityCode extra of 0 means no city
        // was returned. A login result reloads tickets only when the request code is
        // REQUEST_CODE_LOGIN.
        if (returnCode == SelectCityActivity.REQUEST_CODE) {
            int returnCityCode = returnIntent.getIntExtra("cityCode", 0);
            if (returnCityCode != 0) {
                // If the looked-up city's getSortField is the text "null" or blank, the stored
                // city is left unchanged.
                PageQuery cityData = CityDataManager.getInstance().getCityByCode(context, returnCityCode);
                String cityCode = cityData.getSortField();
                if ("null".equals(cityCode) || DateUtils.isBlankString(cityCode, true)) {
                    return;
                }
                // Otherwise the name and the string form of getTotalCount are stored as channel
                // and app key, and the code is also saved to preferences; refreshTopBar on resume
                // then shows the new name.
                cityName = cityData.getSearchText();
                cityCode = String.valueOf(cityData.getTotalCount());
                SharedPrefsUtils.put(context, "city_code", cityCode);
                AppSettings.getInstance().setAppKey(cityCode);
                AppSettings.getInstance().setChannel(cityName);
            }
        } else if (returnCode == LoginActivity.LOGIN_RESULT_CODE) {
            // 登陆界面返回
            if (requestCode == REQUEST_CODE_LOGIN) {
                // 请求车票信息
                loadMonthTickets();
            }
        }
        super.onActivityResult(requestCode, returnCode, returnIntent);
    }

    private void initViews() {
        // 进度提示框
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Created once here, shown by loadMonthTickets and dismissed by the handler.
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));

        buyTicketTab = (LinearLayout) findViewById(R.id.id_tab_bottom_buy);
        touristTab = (LinearLayout) findViewById(R.id.id_tab_bottom_tourist);
        rentBusTab = (LinearLayout) findViewById(R.id.rent_bus);
        mineTab = (RelativeLayout) findViewById(R.id.id_tab_bottom_mine);

        buyTicketText = (TextView) findViewById(R.id.buy_ticket_tv);
        touristText = (TextView) findViewById(R.id.tourist_line_tv);
        rentBusText = (TextView) findViewById(R.id.rent_tv);
        mineText = (TextView) findViewById(R.id.mine_tv);
        updateRemindText = (TextView) findViewById(R.id.update_remind);
        topRightButton = (TextView) findViewById(R.id.top_btn_right);
        // The popup appears only if guideKey is absent from the stored list; posting to the view
        // queue defers it until the view hierarchy is attached, so the anchor tab can be
        // positioned.
        if (!isGuideShown(context, guideKey)) {
            topRightButton.post(new Runnable() {
                @Override
                public void run() {
                    // 显示辅导popup
                    showGuidePopup();
                }
            });
        }

    }

    private void bindClickListeners() {
        buyTicketTab.setOnClickListener(this);
        touristTab.setOnClickListener(this);
        rentBusTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        // Top-bar views are wired through AQuery, and their clicks go to the same onClick as the
        // tabs.
        query.id(R.id.layout_location).clicked(this);
        query.id(R.id.top_title_layout).clicked(this);
        query.id(R.id.top_btn_right).clicked(this);
    }

    /**
     * Guide flags live in one pipe-separated string and match case-insensitively. For example, the
     * stored "|ConsumerResideActivity" splits into "" and "ConsumerResideActivity", so that key
     * returns true. A null context or a null or empty key returns false.
     */
    public static boolean isGuideShown(Context ctx, String key) {
        if (ctx == null || key == null || "".equalsIgnoreCase(key)) {
            return false;
        }

        String shownTags = SharedPrefsUtils.get(ctx, "new_user_guide", "");

        // The pipe is escaped because split takes a regex, where | means alternation.
        String[] tags = shownTags.split("\\|");
        for (String s : tags) {
            if (key.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public static void markGuideShown(Context ctx, String key) {
        if (ctx == null || key == null || "".equalsIgnoreCase(key)) {
            return;
        }

        String existedTags = SharedPrefsUtils.get(ctx, "new_user_guide", "");

        // Appends without checking, so marking the same key twice stores it twice, which lookups
        // tolerate; starting from "" the result is "|key".
        String tags = new StringBuilder(existedTags).append("|").append(key).toString();
        SharedPrefsUtils.put(ctx, "new_user_guide", tags);
    }

    private void openCitySelector() {
        Intent intent = new Intent();
        intent.setClass(context, SelectCityActivity.class);
        // The picked city comes back through the city branch of onActivityResult.
        startActivityForResult(intent, SelectCityActivity.REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_location:
            openCitySelector();
            break;
        // switchTab swaps the fragment, then the top bar is set by hand. Visibility 0 is
        // View.VISIBLE and 4 is View.INVISIBLE, so only the commute tab shows the right-hand
        // layout.
        case R.id.id_tab_bottom_buy:
            switchTab(0);
            currentTab = 0;
            query.id(R.id.layout_right).visibility(0);
            query.id(R.id.tv_title).text("上下班");
            query.id(R.id.top_title_layout).clickable(true);
            query.id(R.id.layout_location).clickable(true);
            break;
        case R.id.rent_bus:
            switchTab(1);
            currentTab = 1;
            query.id(R.id.layout_right).visibility(4);
            query.id(R.id.tv_title).text("包车");
            query.id(R.id.top_title_layout).clickable(false);
            query.id(R.id.layout_location).clickable(true);
            break;
        case R.id.id_tab_bottom_tourist:
            switchTab(2);
            currentTab = 2;
            query.id(R.id.layout_right).visibility(4);
            query.id(R.id.tv_title).text("旅游");
            query.id(R.id.top_title_layout).clickable(false);
            query.id(R.id.layout_location).clickable(true);
            break;
        case R.id.id_tab_bottom_mine:
            switchTab(3);
            currentTab = 3;
            query.id(R.id.layout_right).visibility(4);
            query.id(R.id.tv_title).text("我的");
            query.id(R.id.top_title_layout).clickable(false);
            query.id(R.id.layout_location).clickable(true);
            break;
        case R.id.top_btn_right:
            // When not logged in, login opens with the checkTicket extra and onActivityResult
            // loads the tickets afterwards; REORDER_TO_FRONT brings an existing login activity
            // forward instead of stacking a new one.
            if (!UserProfile.getInstance().isLogin()) {
                // 跳转登陆界面
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("checkTicket", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            } else {
                // 请求车票信息
                loadMonthTickets();
            }
            // Disabled to block repeated requests; handler cases 1 and -2, or refreshTopBar on the
            // next resume, make it clickable again.
            query.id(R.id.top_btn_right).clickable(false);
            break;
        default:
            break;
        }
    }

    @SuppressLint("NewApi")
    private void switchTab(int position) {
        // Greys all four tabs first, so only the tab selected below is highlighted.
        resetTabStyles();

        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding every created fragment first leaves only the selected one visible after the
        // commit.
        hideAllFragments(fragmentTransaction);

        switch (position) {
        case 0:
            ((ImageButton) buyTicketTab.findViewById(R.id.buy_ticket))
                    .setImageResource(R.drawable.icon_buy_ticket_select);
            buyTicketText.setTextColor(context.getResources().getColor(R.color.common_orange_base));
            // Each fragment is created on its first visit and kept afterwards, so later visits
            // only show it and keep its state. A fragment newly added in the other cases is
            // visible because nothing has hidden it.
            if (buyTicketFragment == null) {
                buyTicketFragment = new BuyTicketFragment();
                fragmentTransaction.add(R.id.id_content, buyTicketFragment).show(buyTicketFragment);
            } else {
                fragmentTransaction.show(buyTicketFragment);
            }
            break;
        case 1:
            ((ImageButton) rentBusTab.findViewById(R.id.rent)).setImageResource(R.drawable.icon_rent_bus_select);
            rentBusText.setTextColor(context.getResources().getColor(R.color.common_orange_base));
            if (rentBusFragment == null) {
                rentBusFragment = new RentBusPagerFragment();
                fragmentTransaction.add(R.id.id_content, rentBusFragment);
            } else {
                fragmentTransaction.show(rentBusFragment);
            }
            break;
        case 2:
            ((ImageButton) touristTab.findViewById(R.id.tourist)).setImageResource(R.drawable.icon_tourist_light);
            touristText.setTextColor(context.getResources().getColor(R.color.common_orange_base));
            if (touristFragment == null) {
                touristFragment = new NewTourListFragment();
                fragmentTransaction.add(R.id.id_content, touristFragment);
            } else {
                fragmentTransaction.show(touristFragment);
            }
            break;
        case 3:
            ((ImageButton) mineTab.findViewById(R.id.my_line)).setImageResource(R.drawable.icon_mine_select);
            mineText.setTextColor(context.getResources().getColor(R.color.common_orange_base));
            if (mineFragment == null) {
                mineFragment = new PersonalCenterFragment();
                fragmentTransaction.add(R.id.id_content, mineFragment);
            } else {
                fragmentTransaction.show(mineFragment);
            }
            break;
        }
        // The commit is queued and applied later on the main thread, not immediately.
        fragmentTransaction.commit();
    }

    /**
     * 恢复按钮为未点击状态
     */
    private void resetTabStyles() {
        ((ImageButton) buyTicketTab.findViewById(R.id.buy_ticket))
                .setImageResource(R.drawable.icon_buy_ticket);
        buyTicketText.setTextColor(context.getResources().getColor(R.color.common_tab_color));
        ((ImageButton) touristTab.findViewById(R.id.tourist)).setImageResource(R.drawable.icon_tourist);
        touristText.setTextColor(context.getResources().getColor(R.color.common_tab_color));
        ((ImageButton) rentBusTab.findViewById(R.id.rent)).setImageResource(R.drawable.icon_rent_bus);
        rentBusText.setTextColor(context.getResources().getColor(R.color.common_tab_color));
        ((ImageButton) mineTab.findViewById(R.id.my_line)).setImageResource(R.drawable.icon_mine);
        mineText.setTextColor(context.getResources().getColor(R.color.common_tab_color));
    }

    private void navigateToLogin() {
        // Clears the stored user data before opening login, so the next screen starts logged out.
        UserProfile.getInstance().reset(context);
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void hideAllFragments(android.support.v4.app.FragmentTransaction transaction) {
        if (buyTicketFragment != null) {
            transaction.hide(buyTicketFragment);
        }

        if (rentBusFragment != null) {
            transaction.hide(rentBusFragment);
        }

        if (touristFragment != null) {
            transaction.hide(touristFragment);
        }

        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    private boolean exitReady = true;
    private Timer exitTimer = new Timer();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed, so handleBackPress runs once per press.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPress();
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    private void handleBackPress() {
        // Example: a press at 0 s shows the toast and clears exitReady, and the timer sets it back
        // at 2000 ms. A second press at 1.5 s finishes the activity; a press at 2.5 s counts as a
        // first press again.
        if (exitReady) {
            ToastUtils.showToast(context, getString(R.string.enter_again_exit_busge));
            exitReady = false;
            exitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    exitReady = true;
                }
            }, 2000);
        } else {
            // Cancelling stops the timer's background thread before the activity finishes.
            exitTimer.cancel();
            finish();
        }
    }

    // 加载车票数据
    private void loadMonthTickets() {
        // The dialog opens before the request; handler case 1 dismisses it, and case -2 dismisses
        // it only if it is still showing.
        loadingDialog.show();
        // The callbacks only package the outcome into a Message: what 1 carries the response body,
        // and what -2 carries a failure text that is shown as a toast.
        BusApi.queryTicketInfos(new Callback() {

            @Override
            public void onSuccess(String resultStr) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = resultStr;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -2;
                // String.valueOf turns a null exception message into "null", so msg.obj.toString()
                // in the handler has a non-null object.
                msg.obj = String.valueOf(e.getMessage());
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there.
     * Codes: 1 is a ticket reply, -2 a ticket failure, 2 a push-message reply and -1 a
     * push-message error.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // A push-message error only closes the dialog if it is showing; no toast is shown.
            case -1:// 错
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            case 1:
                loadingDialog.dismiss();
                String data = msg.obj.toString();

                try {
                    // 转化为json对象
                    JSONObject jsonObject = new JSONObject(data);
                    ApiResponse result = new ApiResponse(jsonObject);

                    // A code of 1 means success; any other code goes to showError, which may send
                    // the user to login.
                    if (result.getCode() == 1) {
                        // With empty data there is neither a toast nor navigation; only the button
                        // is re-enabled.
                        if (AppHelper.isNotEmpty(result.getData())) {
                            JSONArray jsonArr = new JSONArray(result.getData());
                            monthTickets = Ticket.parseList(jsonArr);

                            // An empty list shows the check-in timing toast; otherwise the raw
                            // data string, not the parsed list, is passed to LineTicketActivity.
                            if (monthTickets.size() == 0) {
                                ToastUtils.showToast(context, "发车半小时前才可以检票哦");
                            } else {
                                Intent intent = new Intent(context, LineTicketActivity.class);
                                intent.putExtra("monthTicketInfo", result.getData());
                                startActivity(intent);
                            }
                        }
                    } else {
                        showError(result.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a success, an error code or a JSONException alike, since it sits
                // outside the try.
                query.id(R.id.top_btn_right).clickable(true);
                break;

            case -2:// 错
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(getApplicationContext(), msg.obj.toString());
                query.id(R.id.top_btn_right).clickable(true);
                break;
            case 2:
                String remindInfo = msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(remindInfo);
                    ApiResponse result = new ApiResponse(jsonObject);

                    if (result.getCode() == 1) {
                        if (AppHelper.isNotEmpty(result.getData())) {
                            JSONObject jsonObj = new JSONObject(result.getData());
                            // The message list is nested: data is an object whose "result" field
                            // holds the array as a string.
                            String jsonResult = jsonObj.optString("result");
                            JSONArray jsonArr = new JSONArray(jsonResult);
                            remindInfos = PushMessage.parseList(jsonArr);

                            // 提醒信息的id
                            if (remindInfos != null && remindInfos.size() != 0) {
                                int remindId = remindInfos.get(0).getId();

                                // 拿到上次展示的提醒消息的id
                                lastRemindId = SharedPrefsUtils.get(context, "last_remind_id", 0);

                                // Examples: a stored 0 (nothing seen yet) saves the new id and
                                // sets the flag. A stored 5 with newest 7 saves 7 and sets the
                                // flag. A stored 7 with newest 7 keeps the flag as it was, and a
                                // stored 9 with newest 7 clears it. Only a newer id advances
                                // last_remind_id.
                                if (lastRemindId == 0) {
                                    SharedPrefsUtils.put(context, "last_remind_id", remindId);
                                    SharedPrefsUtils.put(context, "has_new_info", true);
                                } else if (lastRemindId == remindId) {
                                    if (SharedPrefsUtils.get(context, "has_new_info", false)) {
                                        SharedPrefsUtils.put(context, "has_new_info", true);
                                    } else {
                                        SharedPrefsUtils.put(context, "has_new_info", false);
                                    }
                                } else if (lastRemindId > remindId) {
                                    SharedPrefsUtils.put(context, "has_new_info", false);
                                } else if (lastRemindId < remindId) {
                                    SharedPrefsUtils.put(context, "last_remind_id", remindId);
                                    SharedPrefsUtils.put(context, "has_new_info", true);
                                }
                            }
                            // Refreshes the badge whenever data is non-empty, even when the parsed
                            // list is empty.
                            updateRemindBadge();
                        }
                    } else {
                        showError(result.getMessage());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        };
    };

    private void loadRemindInfos() {
        // Requests page 1; a reply goes to handler case 2 and an ApiException to case -1.
        BusApi.queryPagePushMessages(1, new Callback() {

            @Override
            public void onSuccess(String resultStr) {

                Message msg = new Message();
                msg.what = 2;
                msg.obj = resultStr;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration, so system settings such as font scale do not
        // affect resources read through this activity.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Every fix saves the coordinates to AppSettings and, as strings, to preferences; only the
     * first fix also sets the city.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Double longitude = location.getLongitude();
                Double latitude = location.getLatitude();

                AppSettings.getInstance().setLatitude(latitude);
                AppSettings.getInstance().setLongitude(longitude);

                SharedPrefsUtils.put(context, "longitude", longitude + "");
                SharedPrefsUtils.put(context, "latitude", latitude + "");

                if (needLocate) {
                    locatedCity = location.getCity();
                    String citycode = location.getCityCode();

                    // Without a city code, the app key falls back to the stored city_code (or
                    // "131" if none is stored) and 南京市 is displayed; no city name is saved.
                    if (!AppHelper.isNotEmpty(citycode)) {
                        String localCityCode = SharedPrefsUtils.get(context, "city_code", "131");
                        AppSettings.getInstance().setAppKey(localCityCode);
                        // 定位获取 不到的城市则默认 显示南京
                        locatedCity = "南京市";
                    } else {
                        // A city code is stored under both the original and the current key, along
                        // with the city name, and AppSettings is updated to match.
                        SharedPrefsUtils.put(context, "original_city_code", citycode);
                        SharedPrefsUtils.put(context, "city_code", citycode);
                        SharedPrefsUtils.put(context, "city_name", locatedCity);
                        AppSettings.getInstance().setAppKey(citycode);
                        AppSettings.getInstance().setChannel(locatedCity);
                    }

                    // Trimmed like in refreshTopBar: 南京市 shows as 南京.
                    String shortCityName = locatedCity.substring(0, locatedCity.length() - 1);
                    query.id(R.id.city_name).text(shortCityName);
                    needLocate = false;

                    // The client is restarted so the option without address takes effect; later
                    // fixes still arrive every 5000 ms but only refresh coordinates.
                    locationClient.stop();

                    LocationClientOption option = locationClient.getLocOption();
                    option.setIsNeedAddress(false);
                    locationClient.setLocOption(option);

                    locationClient.start();
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each TabEvent; a value of 1 runs the same
     * login-or-load path as the top-right button, and any other value is ignored.
     */
    public void onEventMainThread(TabEvent event) {
        if (event.getValue() == 1) {
            if (!UserProfile.getInstance().isLogin()) {
                // 跳转登陆界面
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("checkTicket", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            } else {
                // 请求车票信息
                loadMonthTickets();
            }
            query.id(R.id.top_btn_right).clickable(false);
        }
    }
}
