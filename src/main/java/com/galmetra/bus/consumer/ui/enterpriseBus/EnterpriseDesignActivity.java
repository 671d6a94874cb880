/*
 * Lists the enterprise routes the user's company has set up, with a header that shows the company
 * and user. onCreate fills the header from the cached UserProfile, then requests page 1 through
 * BusApi.queryCompanyRoutesByLocation. Every callback result goes to messageHandler as a Message.
 * The handler parses the page, updates company details through applyCompany, and either replaces
 * or appends rows in the SearchAdapter. The loadingMore, pageCount and currentPage fields carry
 * state between gestures and responses: refresh, retry and load-more change them before loadData,
 * and finishLoad uses them afterwards to decide whether pull-to-load stays enabled.
 */
package com.galmetra.bus.consumer.ui.enterpriseBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.SearchAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RouteDetail;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专线功能
 */
public class EnterpriseDesignActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {

    /**
     * Holds every route shown so far; item clicks and updateLoadMore read it rather than the lines
     * field.
     */
    private SearchAdapter adapter;
    private ImageView userHeadImage;
    private ImageView logoImage;
    private RYListView listView;
    private LinearLayout dataLoadLayout;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView refreshButton;
    private SweetAlertDialog dialog;
    /**
     * Company id taken from the last response that had a nonzero "companyId", and passed to the
     * detail screen only when it is nonzero.
     */
    private int companyId;


    private Context context;
    private AQuery query;

    /**
     * Holds only the routes from the most recent successful response; it is reassigned on each
     * response. Item clicks index into the adapter, which holds all pages.
     */
    private List<RouteDetail> lines = new ArrayList<RouteDetail>();
    /**
     * Decides how the next response reaches the adapter: true replaces all routes (refresh,
     * retry), false appends them (load more).
     */
    private Boolean loadingMore = false;
    /**
     * The page number sent with each request. onRefresh resets it to 1 and onLoadMore increments
     * it. Each successful response overwrites it with the response's "cur".
     */
    private int pageCount = 1;
    /** The total row count of the response ("count"); updateLoadMore compares the rows with it. */
    private int currentPage = 0;
    /**
     * Reassigned from "companyName" on each successful response; the two logo fields change only
     * when that name is valid.
     */
    private String companyName = "null";
    private String smallLogoName = "null";
    private String bigLogoName = "null";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_design);

        BusApplication.getInstance().registerActivity(this);
        context = this;
        // Bound to this activity so that query.id(...).text(...) finds and sets views in the
        // inflated layout.
        query = new AQuery(this);

        //初始化界面布局
        initViews();
        //初始化数据适配器
        initAdapter();
        //绑定事件监听
        bindListeners();
        //加载数据
        loadData();

    }

    /**
     * 初始化界面布局
     */
    private void initViews() {
        //判断用户是否有logo.若无，显示默认logo
        logoImage = (ImageView) findViewById(R.id.mini_logo);

        //没有企业信息的情况
        if (!AppHelper.isValidString(UserProfile.getInstance().getCompanyName())) {
            (query.id(R.id.title)).text("企业专属定制");

            // A display name of exactly one space gets the greeting without a name appended; any
            // other value is joined after a comma.
            if (" ".equals(UserProfile.getInstance().getDisplayName())) {
                (query.id(R.id.userName)).text("很抱歉");
            } else {
                (query.id(R.id.userName)).text("很抱歉," + UserProfile.getInstance().getDisplayName());
            }

            (query.id(R.id.company_title)).text("您的公司暂时还没有为您定制专线");
        }
        //有企业信息的情况
        else {
            (query.id(R.id.title)).text("企业专属定制 - " + UserProfile.getInstance().getCompanyName());

            if (" ".equals(UserProfile.getInstance().getDisplayName())) {
                (query.id(R.id.userName)).text("Hi");
            } else {
                (query.id(R.id.userName)).text("Hi," + UserProfile.getInstance().getDisplayName());
            }

            (query.id(R.id.company_title)).text("欢迎乘坐公司为您定制的班车");
        }

        //处理企业logo的显示
        String smallLogoName = UserProfile.getInstance().getSmallLogo();

        // This local smallLogoName hides the field of the same name. The URL comes from the cached
        // profile, so a logo saved by an earlier applyCompany call appears before any network
        // response.
        String imageUrl = AppUtility.buildApiUrl(smallLogoName);
        if (!AppHelper.isValidString(imageUrl)) {
            // Used when buildApiUrl returns a string that isValidString rejects, so the logo slot
            // is never left blank.
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.e_design_logo_default));
        } else {

            // The default logo is shown while loading and on failure. Images are cached in memory
            // and on disk and decoded as RGB_565, which uses half the memory of ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    showImageOnLoading(R.drawable.e_design_logo_default).showImageOnFail(R.drawable.e_design_logo_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).
                    build();
            // 加载图片
            ImageLoader.getInstance().displayImage(imageUrl, logoImage, options);
        }

        //加载用户头像
        userHeadImage = (ImageView) findViewById(R.id.user_info_image);
        // The avatar URL is used exactly as stored, unlike the logo, which goes through
        // buildApiUrl.
        String headUrl = UserProfile.getInstance().getAvatarUrl();
        if (!AppHelper.isValidString(headUrl)) {
            userHeadImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_default_head));
        } else {

            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    showImageOnLoading(R.drawable.icon_user_default_head).showImageOnFail(R.drawable.icon_user_default_head).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).
                    build();
            // 加载图片
            ImageLoader.getInstance().displayImage(headUrl, userHeadImage, options);
        }

        //初始化列表布局控件
        listView = (RYListView) findViewById(R.id.enterprise_design_listview);
        // These three layouts are switched by setLoadingState and showError, so only one of
        // loading, content or error is visible at a time.
        dataLoadLayout = (LinearLayout) findViewById(R.id.data_load);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        errorLayout = (LinearLayout) findViewById(R.id.loading_error);
        emptyLayout = (LinearLayout) findViewById(R.id.view_company_design_list_empty);
        refreshButton = (TextView) findViewById(R.id.refresh);

        //设置没有数据默认显示
        listView.setEmptyView(emptyLayout);
        //启动下拉刷新
        listView.setPullRefreshEnable(true);
        // Load-more stays off until the first response arrives, when updateLoadMore compares the
        // row count with the total.
        listView.setPullLoadEnable(false);
        //设置监听器对象
        listView.setRYListViewListener(this);
        // Sets the time the pull-down header shows; finishLoad updates it after each response.
        listView.setRefreshTime(AppHelper.getCurrentDateTime());

    }

    /**
     * 加载企业logo图片
     */
    private void applyCompany(String companyName, String smallLogoName, String bigLogoName) {
        //判断本地用户信息中是否存在此公司名称
        if (AppHelper.isValidString(UserProfile.getInstance().getCompanyName())) {
            //如果不一致
            if (!companyName.equals(UserProfile.getInstance().getCompanyName())) {
                (query.id(R.id.title)).text("企业专属定制 - " + companyName);

                if (" ".equals(UserProfile.getInstance().getDisplayName())) {
                    (query.id(R.id.userName)).text("Hi");
                } else {
                    (query.id(R.id.userName)).text("Hi," + UserProfile.getInstance().getDisplayName());
                }

                (query.id(R.id.company_title)).text("欢迎乘坐公司为您定制的班车");

                //如果小图片存在
                String imageUrl = AppUtility.buildApiUrl(smallLogoName);
                // The same fallback rule as in initViews: an invalid built URL shows the default
                // logo.
                if (!AppHelper.isValidString(imageUrl)) {
                    logoImage.setImageDrawable(getResources().getDrawable(R.drawable.e_design_logo_default));
                } else {

                    DisplayImageOptions options = new DisplayImageOptions.Builder().
                            showImageOnLoading(R.drawable.e_design_logo_default).showImageOnFail(R.drawable.e_design_logo_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).
                            build();
                    // 加载图片
                    ImageLoader.getInstance().displayImage(imageUrl, logoImage, options);
                }

                //更新本地用户信息及显示logo图片
                SharedPrefsUtils.putString(context, "company_name", companyName);
                // The keys "company_name", "enter_small_logo" and "enter_big_logo" are where these
                // values persist between launches.
                SharedPrefsUtils.putString(context, "enter_small_logo", smallLogoName);
                SharedPrefsUtils.putString(context, "enter_big_logo", bigLogoName);
                UserProfile.getInstance().setCompanyName(companyName);
                UserProfile.getInstance().setSmallLogo(smallLogoName);
                UserProfile.getInstance().setBigLogo(bigLogoName);
            }
        }
        //没有此公司名称信息
        else {
            (query.id(R.id.title)).text("企业专属定制 - " + companyName);

            // This branch runs when the profile has no company yet. It does the same header and
            // storage updates with no comparison.
            if (" ".equals(UserProfile.getInstance().getDisplayName())) {
                (query.id(R.id.userName)).text("Hi");
            } else {
                (query.id(R.id.userName)).text("Hi," + UserProfile.getInstance().getDisplayName());
            }
            (query.id(R.id.company_title)).text("欢迎乘坐公司为您定制的班车");

            //如果小图片存在
            String imageUrl = AppUtility.buildApiUrl(smallLogoName);
            if (!AppHelper.isValidString(imageUrl)) {
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.e_design_logo_default));
            } else {

                DisplayImageOptions options = new DisplayImageOptions.Builder().
                        showImageOnLoading(R.drawable.e_design_logo_default).showImageOnFail(R.drawable.e_design_logo_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).
                        build();
                // 加载图片
                ImageLoader.getInstance().displayImage(imageUrl, logoImage, options);
            }
            //更新本地用户信息及显示logo图片
            SharedPrefsUtils.putString(context, "company_name", companyName);
            SharedPrefsUtils.putString(context, "enter_small_logo", smallLogoName);
            SharedPrefsUtils.putString(context, "enter_big_logo", bigLogoName);
            UserProfile.getInstance().setCompanyName(companyName);
            UserProfile.getInstance().setSmallLogo(smallLogoName);
            UserProfile.getInstance().setBigLogo(bigLogoName);
        }


    }

    /**
     * 初始化数据适配器
     */
    private void initAdapter() {
        // The adapter keeps the full route list that item clicks index into; the lines field holds
        // only the latest page.
        adapter = new SearchAdapter(context);
        listView.setAdapter(adapter);
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {

        //返回键监听
        (query.id(R.id.back)).clicked(this);

        //刷新按钮监听
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full retry: shows the spinner, starts again at page 1, and sets the flag so
                // the response replaces the current rows.
                setLoadingState(true);
                loadingMore = true;
                pageCount = 1;
                loadData();
            }
        });

        //处理空页面点击事件，重新加载
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only when the profile has a company name and the last response had at
                // least one route; otherwise a tap on the empty view does nothing. pageCount is
                // not reset here, so the request uses the page from the last response.
                if (!(AppHelper.isValidString(UserProfile.getInstance().getCompanyName())) || lines.size() == 0) {
                }else {
                    setLoadingState(true);
                    loadingMore = true;
                    loadData();
                }

            }
        });

        //处理异常页面点击事件，重新加载
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same reset as the refresh button: page 1, with the result replacing the list.
                setLoadingState(true);
                loadingMore = true;
                pageCount = 1;
                loadData();
            }
        });

        //带参数跳转到详情页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //从i-1获取点击的路由
                RouteDetail route = adapter.getRoutes().get(i - 1);
                // The i - 1 offset above accounts for the header row at position 0.
                Intent intent = new Intent(context, LineDetailNewActivity.class);
                // Gives the detail screen the route id, monthly-ticket status and type.
                // companyRoute is always 1, marking the route as opened from this list.
                Bundle bundle = new Bundle();
                //路由id
                bundle.putInt("line_id", route.getRouteId());
                //路由月票资格状态
                bundle.putString("monthTicketStatus", route.getIsMonthlyTicket());
                //路由类型
                bundle.putInt("routeType", route.getRouteType());
                //线路是否为专线
                bundle.putInt("companyRoute", 1);
                intent.putExtras(bundle);

                if (companyId != 0) {
                    intent.putExtra("companyId", companyId);
                }
                // Opened for a result under request code 1004.
                startActivityForResult(intent, 1004);

            }
        });

    }


    /**
     * 显示错误
     */
    private void showError() {
        // Hides the content as well as the spinner. The error layout stays until a tap or refresh
        // calls setLoadingState.
        dataLoadLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 根据载入数据状态更新界面
     *
     * @param isLoading
     */
    private void setLoadingState(boolean isLoading) {
        // If either layout is missing, the call only logs and changes no visibility.
        if (contentLayout == null) {
            Logger.error("NULL", "contentLayout IS NULL");
        } else if (errorLayout == null) {
            Logger.error("NULL", "failedLayout IS NULL");
        } else if (isLoading) {
            dataLoadLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else {
            dataLoadLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

        }
    }


    /**
     * A pull-down gesture: loads page 1 and replaces the list.
     */
    @Override
    public void onRefresh() {
        loadingMore = true;
        pageCount = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Appends rather than replaces. The page number goes up from the value the last response
        // set; for example, after "cur" 2 the request asks for page 3.
        loadingMore = false;
        ++pageCount;
        loadData();
    }

    /**
     * 完成加载
     */
    private void finishLoad() {
        //执行这些方法，完成刷新和加载更多
        listView.stopRefresh();
        // Both indicators are stopped because either gesture may have started the finished
        // request.
        listView.stopLoadMore();
        listView.setRefreshTime(AppHelper.getCurrentDateTime());
        //判断是否要加载更多
        updateLoadMore();

    }

    /**
     * 是否执行加载更多。
     * 如果true，执行加载更多
     * 如果false，显示已是全部路由
     */
    private void updateLoadMore() {
        // Counts all pages held by the adapter, not just the latest one.
        int size = adapter.getCount();
        // Pull-to-load is on only while some rows are shown and fewer than the server's total.
        // With "count" 25: 10 rows enables it, 25 rows disables it, and 0 rows disables it too.
        if (size <= 0 || size >= currentPage) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back view is handled; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handler接收处理事件
     */
    Handler messageHandler = new Handler() {
        // Runs the UI updates for loadData's callbacks. what is -1 for a network or API error,
        // with the message text in obj, and 0 for a response body to parse.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case -1:
                    // The error layout is shown and finishLoad still runs, so the pull indicators
                    // stop even after a failed page.
                    showError();
                    ToastUtils.showErrorMessage(context, message.obj.toString());
                    finishLoad();
                    break;
                case 0:
                    // Content is made visible before parsing, so a server-side failure or a parse
                    // error still leaves the content area showing.
                    setLoadingState(false);
                    String responseData = message.obj.toString();
                    try {
                        JSONObject json = new JSONObject(responseData);
                        ApiResponse response = new ApiResponse(json);

                        // Only resultCode 1 is treated as success; any other code goes to
                        // handleError with the server message.
                        if (response.getResultCode() == 1) {
                            String data = response.getData();
                            if (AppHelper.isValidString(data)) {
                                JSONObject dataJson = new JSONObject(data);
                                // The page counter becomes the server's "cur" value, so the next
                                // load-more starts from the page the server reports, not from the
                                // local count.
                                pageCount = dataJson.optInt("cur");
                                currentPage = dataJson.optInt("count");
                                companyName = dataJson.optString("companyName");
                                //获取公司id
                                if (dataJson.optInt("companyId") != 0) {
                                    // A zero or absent "companyId" keeps whatever id an earlier
                                    // response set.
                                    companyId = dataJson.optInt("companyId");
                                }
                                String list = dataJson.optString("list");
                                // If "list" is missing or is not array text, the JSONArray
                                // constructor throws JSONException. The catch below skips the
                                // adapter update, but finishLoad still runs.
                                JSONArray jsonArray = new JSONArray(list);
                                lines = RouteDetail.parseList(jsonArray);
                                //公司暂无专线时更新提示文字
                                if (AppHelper.isValidString(UserProfile.getInstance().getCompanyName()) && lines.size() == 0) {
                                    // Checked against the profile name from before this response's
                                    // applyCompany. It also fires when a load-more page comes back
                                    // with no routes, overwriting the greeting.
                                    if (" ".equals(UserProfile.getInstance().getDisplayName())) {
                                        (query.id(R.id.userName)).text("很抱歉");
                                    } else {
                                        (query.id(R.id.userName)).text("很抱歉," + UserProfile.getInstance().getDisplayName());
                                    }
                                    (query.id(R.id.company_title)).text("您的公司暂时还没有为您定制专线");
                                }

                                // Company details are applied only when the response names a valid
                                // company, so a response without one leaves the header and stored
                                // profile unchanged.
                                if (AppHelper.isValidString(companyName)) {
                                    smallLogoName = dataJson.optString("miniPicName");
                                    bigLogoName = dataJson.optString("picName");
                                    applyCompany(companyName, smallLogoName, bigLogoName);
                                }

                                //更新列表内容
                                if (loadingMore) {
                                    // loadingMore true replaces the whole list and false appends
                                    // this page.
                                    adapter.replaceRoutes(lines);
                                } else {
                                    adapter.addRoutes(lines);
                                }
                                // The list must be told about the change before finishLoad reads
                                // the adapter count for the load-more check.
                                adapter.notifyDataSetChanged();
                            }



                            //如果失败
                        } else {
                            // handleError is inherited and receives the server's message text.
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed; no error view is shown and the content
                        // layout stays visible.
                        e.printStackTrace();
                    }
                    // Runs for success, server failure and parse error alike, so indicators always
                    // stop after a response.
                    finishLoad();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // Sends the current pageCount. Each outcome is wrapped in a Message and handled in
        // messageHandler, not in the callback itself.
        BusApi.queryCompanyRoutesByLocation(pageCount, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                // String.valueOf makes a null exception message the text "null", so the handler's
                // obj.toString() always has an object to call.
                msg.obj = String.valueOf(e.getMessage());
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String content) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = content;
                messageHandler.sendMessage(msg);
            }
        });
    }



}
