/*
 * Builds a tourism home screen from one BusApi.queryTourismRoutes reply: a timed banner of
 * recommended routes plus city, nearby and holiday grids that each show at most three routes.
 * loadTourRoutes opens a progress dialog and posts the reply to handler. Handler parses the JSON,
 * fills bannerRoutes and the three visible lists, passes them to their adapters and toggles which
 * sections and "more" buttons are visible. Click listeners, registered in onResume through
 * initClick, read the same lists by position to build a route URL with the route id, plus the uid
 * for logged-in users. The "more" buttons open TourLineMoreListActivity with a type number for
 * each section.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.TourDetailListAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.TourismRoute;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.enterpriseBus.AnnouncementActivity;
import com.galmetra.bus.consumer.ui.tour.TourLineMoreListActivity;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.consumer.widget.WarpContentGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TourListFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private WarpContentGridView indoorGrid, nearbyGrid, longGrid;
    private TourDetailListAdapter indoorAdapter, nearbyAdapter, longAdapter;
    private MyAdGallery adGallery;
    private ProgressBar progressBar;
    private int selectedIndex;
    /**
     * Each of these three lists is exactly what its grid's adapter was given; the grid click
     * handlers index them by position, so they must stay in the same order as the adapter.
     */
    private List<TourismRoute> indoorRoutes = new ArrayList<TourismRoute>();
    private List<TourismRoute> nearbyRoutes = new ArrayList<TourismRoute>();
    private List<TourismRoute> holidayRoutes = new ArrayList<TourismRoute>();
    /**
     * Each of these holds every route of its section from the last reply; the matching visible
     * list is either its first three routes copied over or this same list object when there are
     * three or fewer.
     */
    private List<TourismRoute> indoorAllRoutes = new ArrayList<TourismRoute>();
    private List<TourismRoute> allNearbyRoutes = new ArrayList<TourismRoute>();
    private List<TourismRoute> allHolidayRoutes = new ArrayList<TourismRoute>();
    /**
     * Recommended routes behind the banner images; a banner tap index is looked up in this list.
     */
    private List<TourismRoute> bannerRoutes = new ArrayList<TourismRoute>();
    /**
     * Four placeholder images passed to the gallery on every setup; they are the only images when
     * there are no banner routes.
     */
    private int[] bannerPlaceholders = new int[]{R.drawable.icon_no_banner, R.drawable.icon_no_banner, R.drawable.icon_no_banner, R.drawable.icon_no_banner};
    private LinearLayout dotLayout;
    /**
     * Raw JSON text of each list as read with optString: the literal "null" when the key held JSON
     * null, an empty string when the key is absent.
     */
    private String cityRouteJson, nearRouteJson, holidayRouteJson;
    private String recommendRouteJson;
    private SweetAlertDialog loadingDialog;
    /**
     * AQuery bound to the host activity in onActivityCreated; initClick and handleMessage find
     * views by id through it, so neither may run before onActivityCreated.
     */
    private AQuery query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tour_list, container, false);
        adGallery = (MyAdGallery) view.findViewById(R.id.adgallery);
        progressBar = (ProgressBar) view.findViewById(R.id.tb_progress);
        dotLayout = (LinearLayout) view.findViewById(R.id.ll_dot);

        indoorGrid = (WarpContentGridView) view.findViewById(R.id.indoor_tour);
        nearbyGrid = (WarpContentGridView) view.findViewById(R.id.nearby_tour);
        longGrid = (WarpContentGridView) view.findViewById(R.id.long_tour);
        // The adapters use activity, which onAttach sets before onCreateView runs.
        indoorAdapter = new TourDetailListAdapter(activity);
        nearbyAdapter = new TourDetailListAdapter(activity);
        longAdapter = new TourDetailListAdapter(activity);
        indoorGrid.setAdapter(indoorAdapter);
        nearbyGrid.setAdapter(nearbyAdapter);
        longGrid.setAdapter(longAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        query = new AQuery(activity);
        // Routes are fetched once each time the activity is created, not on every resume.
        loadTourRoutes();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner auto-scroll that setupBanner starts.
        adGallery.stopTimer();

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("TourFragment", "onResume()");
        // Registers the click listeners again on every resume.
        initClick();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static String withScheme(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    //显示等待画面
    private void showLoadingDialog() {
        // A new dialog is made on each call, and dismissLoadingDialog closes only the one stored
        // last.
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        loadingDialog.show();
    }

    //关闭等待画面
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //事件处理
    private void initClick() {
        query.id(R.id.outdoor_more).clicked(this);
        query.id(R.id.nearby_more).clicked(this);
        query.id(R.id.long_more).clicked(this);

        adGallery.setMyOnItemClickListener(new MyAdGallery.OnImageClickListener() {
            @Override
            public void onImageClick(int index) {
                Intent intent;
                // With no banner routes, every tap returns here because any index is at least 0,
                // so the placeholder images do nothing.
                if (index >= bannerRoutes.size()) {
                    return;
                }
                String tourismRouteId = bannerRoutes.get(index).getRouteId();
                String sParam = "?" + "tourismRouteId" + "=" + tourismRouteId + "&" + "uuid" + "=" + UserProfile.getInstance().getUid();
                String tempParam = "?" + "tourismRouteId" + "=" + tourismRouteId;

                String url = "";
                if (bannerRoutes.size() > 0) {
                    url = bannerRoutes.get(index).getUrl();
                }
                // Routes whose URL AppHelper reports as empty do nothing; others open
                // AnnouncementActivity with the title and announUrl extras, while grid taps open
                // WebViewActivity with web_url and web_activity_title.
                if (AppHelper.isNotEmpty(url)) {
                    if (!UserProfile.getInstance().isLogin()) {
                        url = withScheme(url) + tempParam;
                    } else {
                        url = withScheme(url) + sParam;
                    }
                    String webTitle = bannerRoutes.get(index).getTitle();
                    intent = new Intent(activity, AnnouncementActivity.class);
                    intent.putExtra("title", webTitle);
                    intent.putExtra("announUrl", url);
                    intent.putExtra("isShare", "1");
                    startActivity(intent);
                }
            }
        });


        indoorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps are ignored whenever AppUtility.isFastClick() returns true.
                if (!AppUtility.isFastClick()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The grid has no header row, so position indexes indoorRoutes directly, in
                    // the order handleMessage gave to indoorAdapter.
                    String url = indoorRoutes.get(position).getUrl();
                    String tourismRouteId = indoorRoutes.get(position).getRouteId();
                    String sParam = "?" + "tourismRouteId" + "=" + tourismRouteId + "&" + "uuid" + "=" + UserProfile.getInstance().getUid();
                    String tempParam = "?" + "tourismRouteId" + "=" + tourismRouteId;

                    if (!UserProfile.getInstance().isLogin()) {
                        url = withScheme(url) + tempParam;
                    } else {
                        url = withScheme(url) + sParam;
                    }
                    intent.putExtra("isShare", "1");
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_activity_title", indoorRoutes.get(position).getTitle());
                    TourListFragment.this.startActivity(intent);
                }
            }
        });


        nearbyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!AppUtility.isFastClick()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    String url = nearbyRoutes.get(position).getUrl();
                    String tourismRouteId = nearbyRoutes.get(position).getRouteId();
                    String sParam = "?" + "tourismRouteId" + "=" + tourismRouteId + "&" + "uuid" + "=" + UserProfile.getInstance().getUid();
                    String tempParam = "?" + "tourismRouteId" + "=" + tourismRouteId;
                    if (!UserProfile.getInstance().isLogin()) {
                        url = withScheme(url) + tempParam;
                    } else {
                        url = withScheme(url) + sParam;
                    }
                    intent.putExtra("isShare", "1");
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_activity_title", nearbyRoutes.get(position).getTitle());
                    TourListFragment.this.startActivity(intent);
                }
            }
        });

        longGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!AppUtility.isFastClick()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);

                    String url = holidayRoutes.get(position).getUrl();
                    String tourismRouteId = holidayRoutes.get(position).getRouteId();
                    String sParam = "?" + "tourismRouteId" + "=" + tourismRouteId + "&" + "uuid" + "=" + UserProfile.getInstance().getUid();
                    String tempParam = "?" + "tourismRouteId" + "=" + tourismRouteId;
                    if (!UserProfile.getInstance().isLogin()) {
                        url = withScheme(url) + tempParam;
                    } else {
                        url = withScheme(url) + sParam;
                    }
                    intent.putExtra("isShare", "1");
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_activity_title", holidayRoutes.get(position).getTitle());
                    TourListFragment.this.startActivity(intent);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Each section passes its own type: outdoor_more, for the city list, sends 2,
            // nearby_more sends 1 and long_more, for the holiday list, sends 3. The title is the
            // text of that section's heading view.
            case R.id.outdoor_more:

                intent = new Intent(activity, TourLineMoreListActivity.class);
                intent.putExtra("moreTitle", query.id(R.id.outdoor).getText());

                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.nearby_more:
                intent = new Intent(activity, TourLineMoreListActivity.class);
                intent.putExtra("moreTitle", query.id(R.id.nearby).getText());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.long_more:
                intent = new Intent(activity, TourLineMoreListActivity.class);
                intent.putExtra("moreTitle", query.id(R.id.holiday).getText());
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * With no routes the gallery gets null URLs and shows only the placeholders; otherwise it gets
     * one image URL per route, built by AppUtility.buildApiUrl in bannerRoutes order, so a banner
     * index matches a bannerRoutes index.
     */
    private void setupBanner() {
        if (bannerRoutes.size() == 0) {
            adGallery.setup(activity, null, progressBar, bannerPlaceholders, 5000, dotLayout, R.drawable.ic_orange_dot, R.drawable.ic_white_dot);
        } else {
            String[] urls = new String[bannerRoutes.size()];
            for (int i = 0; i < bannerRoutes.size(); i++) {
                urls[i] = AppUtility.buildApiUrl(bannerRoutes.get(i).getImagePath());
            }
            adGallery.setup(activity, urls, progressBar, bannerPlaceholders, 5000, dotLayout, R.drawable.ic_orange_dot, R.drawable.ic_white_dot);
        }
        adGallery.startTimer();

    }

    private void loadTourRoutes() {
        showLoadingDialog();
        BusApi.queryTourismRoutes(new Callback() {
            @Override
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = value;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException error) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = error.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException error) {
                Message msg = new Message();
                msg.what = -1;
                // String.valueOf turns a null message into the text "null", so msg.obj always
                // holds a String when it reaches handler.toString.
                msg.obj = String.valueOf(error.getMessage());
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The view work runs here on the thread whose Looper this handler was created with, not inside
     * the network callbacks.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resJson;
            switch (msg.what) {
                case -1:
                    // On failure the dialog closes and the error is toasted; the banner and grids
                    // keep what they showed before.
                    dismissLoadingDialog();
                    ToastUtils.showErrorMessage(activity, msg.obj.toString());
                    break;
                case 0:
                    dismissLoadingDialog();
                    resJson = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resJson);
                        ApiResponse apiResponse = new ApiResponse(jsonObject);
                        // Any code other than 1 only closes the dialog; no message or layout
                        // change follows.
                        if (apiResponse.getCode() == 1) {
                            JSONObject result = new JSONObject(apiResponse.getData());
                            recommendRouteJson = result.optString("recommendRoute");
                            // When recommendRoute is absent or null, an empty array is used, so
                            // the banner falls back to the placeholder images.
                            JSONArray recommendRoutesArray = AppHelper.isNotEmpty(recommendRouteJson) ? new JSONArray(recommendRouteJson) : new JSONArray();
                            bannerRoutes = TourismRoute.parseList(recommendRoutesArray);
                            cityRouteJson = result.optString("cityRouteList");
                            nearRouteJson = result.optString("nearRouteList");
                            holidayRouteJson = result.optString("holidayRouteList");
                            // The no-data screen shows only when there are no banner routes and
                            // all three lists came back as JSON null. A missing key gives an empty
                            // string rather than "null", so it takes the content branch.
                            if (bannerRoutes.size() == 0 && "null".equals(cityRouteJson)
                                    && "null".equals(nearRouteJson) && "null".equals(holidayRouteJson)) {
                                query.id(R.id.data_layout).visibility(View.GONE);
                                query.id(R.id.tour_scroll).visibility(View.GONE);
                                query.id(R.id.no_data_layout).visibility(View.VISIBLE);
                            }
                            else {
                                query.id(R.id.tour_scroll).visibility(View.VISIBLE);
                                query.id(R.id.data_layout).visibility(View.VISIBLE);
                                query.id(R.id.no_data_layout).visibility(View.GONE);

                                if (AppHelper.isNotEmpty(recommendRouteJson)) {
                                    JSONArray bannerRouteArray = new JSONArray(recommendRouteJson);
                                    bannerRoutes = TourismRoute.parseList(bannerRouteArray);
                                }
                                // Runs even when bannerRoutes is empty, which gives a banner of
                                // placeholders.
                                setupBanner();
                                if (AppHelper.isNotEmpty(cityRouteJson)) {
                                    JSONArray cityRoutesArray = new JSONArray(cityRouteJson);
                                    indoorAllRoutes = TourismRoute.parseList(cityRoutesArray);
                                    query.id(R.id.outdoor_layout).visibility(View.VISIBLE);
                                    if (indoorAllRoutes.size() > 0) {
                                        // Example: 5 city routes clear indoorRoutes, copy the
                                        // first 3 and show "more"; 2 routes make indoorRoutes the
                                        // same list object as indoorAllRoutes and hide "more"; 0
                                        // routes keep the section visible but leave the adapter as
                                        // it was.
                                        if (indoorAllRoutes.size() > 3) {
                                            // Clearing first stops routes from an earlier load
                                            // from staying in front of the three new ones.
                                            indoorRoutes.clear();
                                            query.id(R.id.outdoor_more).visibility(View.VISIBLE);
                                            for (int i = 0; i < 3; i++) {
                                                indoorRoutes.add(indoorAllRoutes.get(i));
                                            }
                                        } else {
                                            indoorRoutes = indoorAllRoutes;
                                            query.id(R.id.outdoor_more).visibility(View.GONE);
                                        }
                                        indoorAdapter.setTours(indoorRoutes);
                                        indoorAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    query.id(R.id.outdoor_layout).visibility(View.GONE);
                                }
                                // Nearby routes follow the same rule: up to three shown, "more"
                                // only above three, and the section hidden when the text is empty.
                                if (AppHelper.isNotEmpty(nearRouteJson)) {
                                    JSONArray nearRoutesArray = new JSONArray(nearRouteJson);
                                    allNearbyRoutes = TourismRoute.parseList(nearRoutesArray);
                                    query.id(R.id.nearby_layout).visibility(View.VISIBLE);
                                    if (allNearbyRoutes.size() > 0) {
                                        if (allNearbyRoutes.size() > 3) {
                                            nearbyRoutes.clear();
                                            for (int i = 0; i < 3; i++) {
                                                nearbyRoutes.add(allNearbyRoutes.get(i));
                                            }
                                            query.id(R.id.nearby_more).visibility(View.VISIBLE);
                                        } else {
                                            nearbyRoutes = allNearbyRoutes;
                                            query.id(R.id.nearby_more).visibility(View.GONE);
                                        }
                                        nearbyAdapter.setTours(nearbyRoutes);
                                        nearbyAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    query.id(R.id.nearby_layout).visibility(View.GONE);
                                }
                                // Holiday routes follow the same rule, and fill the grid with the
                                // long_more button.
                                if (AppHelper.isNotEmpty(holidayRouteJson)) {
                                    JSONArray holidayRoutesArray = new JSONArray(holidayRouteJson);
                                    allHolidayRoutes = TourismRoute.parseList(holidayRoutesArray);
                                    query.id(R.id.holiday_layout).visibility(View.VISIBLE);
                                    if (allHolidayRoutes.size() > 0) {
                                        if (allHolidayRoutes.size() > 3) {
                                            holidayRoutes.clear();
                                            query.id(R.id.long_more).visibility(View.VISIBLE);
                                            for (int i = 0; i < 3; i++) {
                                                holidayRoutes.add(allHolidayRoutes.get(i));
                                            }
                                        } else {
                                            holidayRoutes = allHolidayRoutes;
                                            query.id(R.id.long_more).visibility(View.GONE);
                                        }
                                        longAdapter.setTours(holidayRoutes);
                                        longAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    query.id(R.id.holiday_layout).visibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Sections updated before the parse error keep their new state; only the
                        // stack trace is printed.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
