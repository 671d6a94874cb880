/*
 * Lets the user pick a place, either by typing a keyword or by moving a Baidu map, and hands the
 * choice back to the caller through setResult. Typing sends a suggestion request for the current
 * city. The suggestion listener turns each suggestion that has coordinates into a PoiInfo in the
 * shared results list that backs the adapter. Map moves and the first location fix call
 * requestNearbyPois, whose callback posts the response to the handler, which parses it and swaps
 * in a new results list. Tapping a row or the search button finishes the activity with
 * RESULT_PLACE_SELECTED and a bundle holding placeName, longitude and latitude.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.PoiSearchAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.model.PoiInfo;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.AppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinePoiSearchActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Result code set by both the row-tap path and the search-button path; the back button
     * finishes without calling setResult, so the caller then sees the default code instead.
     */
    public static final int RESULT_PLACE_SELECTED = 65;
    // 地图初始化时的默认位置(经度,纬度)
    private final static String DEFAULT_LOCATION = "118.790578,32.048147";

    // UI
    private EditText searchEditText;
    private ListView nearbyListView;
    /**
     * Receives its rows through setItems, always with the same list object held in results, so a
     * list position and an adapter row refer to the same PoiInfo.
     */
    private PoiSearchAdapter adapter;
    // Baidu Objects
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    /**
     * Registered with locationClient in initMap; it stops the client after its first usable fix.
     */
    public CurrentLocationListener locationListener = new CurrentLocationListener();

    // data
    private String keyword = "";
    /**
     * City passed to every suggestion request; the location listener replaces it with the located
     * city, or with AppSettings' channel when no valid city comes back.
     */
    private String cityName = "南京";
    /**
     * Written as "latitude,longitude", the order requestNearbyPois expects, which is the reverse
     * of DEFAULT_LOCATION's "longitude,latitude".
     */
    private String currentLatLng;
    /**
     * Rows currently on screen; onItemClick indexes into it by position, and the handler replaces
     * the reference with a freshly parsed list instead of filling it in place.
     */
    private List<PoiInfo> results = new ArrayList<>();
    private Context context;
    private SuggestionSearch suggestionSearch;
    private AQuery query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns views only from
        // the content view.
        setContentView(R.layout.activity_line_poi_search);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        // AQuery is bound to this activity, so the query.id(...) calls below find views in this
        // layout by id and set their clicks or visibility.
        query = new AQuery(this);
        // Order matters: initMap and bindListeners use mapView, baiduMap, adapter and
        // suggestionSearch, which initViews creates.
        initViews();
        initMap();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复
        mapView.onResume();
        // The client is restarted on every resume, and the listener stops it after one fix, so
        // each return to the screen gives one fresh fix and one nearby search.
        locationClient.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        locationClient.stop();
        // Drops queued response messages so none is handled after destruction; the mapView = null
        // below covers messages posted later.
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        suggestionSearch.destroy();
        // handleMessage and onReceiveLocation both check for a null mapView and return early, so
        // late callbacks do nothing.
        mapView = null;
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        nearbyListView = (ListView) findViewById(R.id.nearby_location);
        adapter = new PoiSearchAdapter(context);
        suggestionSearch = SuggestionSearch.newInstance();
        // suggestionListener is a field initializer, so it is already assigned when onCreate
        // reaches this line.
        suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
        searchEditText = (EditText) findViewById(R.id.search_key);
        nearbyListView.setAdapter(adapter);
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        // 隐藏缩放按钮
        hideZoomControls();
        // DEFAULT_LOCATION is "longitude,latitude", so index 1 is passed as LatLng's latitude and
        // index 0 as its longitude.
        String[] location = DEFAULT_LOCATION.split(",");
        // 初始化地图的位置
        LatLng latLng = new LatLng(DateUtils.parseDoubleSafe(location[1]),
                DateUtils.parseDoubleSafe(location[0]));

        // The builder starts from the current map status and changes only zoom and target, so
        // rotation and overlook keep their current values.
        MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus())
                .zoom(15).target(latLng).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A fix is requested every 5000 ms, but the listener stops the client after the first one,
        // so the interval matters only until a fix arrives.
        option.setScanSpan(5000); // 多久开启一次定位
        // Address data is requested so that bdLocation.getCity() can supply the city used for
        // suggestions.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        baiduMap.getUiSettings().setCompassEnabled(false); // 不显示指南针
    }

    /**
     * 隐藏缩放按钮
     */
    private void hideZoomControls() {
        // 获取MapView的直接子视图数量
        int childCount = mapView.getChildCount();
        View zoom = null;
        // Scans only the MapView's direct children and stops at the first ZoomControls; a control
        // nested deeper is not found and stays visible.
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            // 如果找到ZoomControls，则retrun之
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null) {
            // 设置zoom的不可见属性
            zoom.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Each clicked(this) sends taps to onClick, which switches on the view id.
        query.id(R.id.search_btn).clicked(this);
        query.id(R.id.layout_left).clicked(this);
        query.id(R.id.clear_btn).clicked(this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Every edit, including clearing the box, first empties the map overlays and
                    // the list, so rows from an older keyword disappear before new suggestions
                    // arrive.
                    baiduMap.clear();
                    results.clear();
                    adapter.notifyDataSetChanged();
                    if (s != null && s.toString().length() > 0) {
                        query.id(R.id.clear_btn).visibility(View.VISIBLE);
                        // The keyword is trimmed and upper-cased; input of only spaces, e.g. "  ",
                        // becomes "" and sends no request, but the list view is still shown below.
                        keyword = s.toString().trim().toUpperCase();
                        if (!DateUtils.isNullOrEmpty(keyword)
                                && !DateUtils.isNullOrEmpty(cityName)) {
                            suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                                    .keyword(keyword).city(cityName));
                        }
                        // Non-empty input switches from map mode to list mode; the else branch
                        // only hides the clear button, so emptying the box does not bring the map
                        // back.
                        query.id(R.id.mapView).visibility(View.GONE);
                        query.id(R.id.icon_location).visibility(View.GONE);
                        query.id(R.id.nearby_location).visibility(View.VISIBLE);
                    } else {
                        query.id(R.id.clear_btn).visibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 拖动地图停止后加载附近热点
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 地图状态变化开始时的回调函数
             *
             * @param mapStatus
             *            地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            /**
             * 地图状态单次改变完成的回调函数
             *
             * @param mapStatus
             *            地图状态改变完成时的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                // Every finished pan or zoom searches for nearby places around the new map centre.
                onMapStatusSettled(mapStatus); // 地图移动停止后的相关处理
            }

            /**
             * 地图状态改变过程中的回调函数
             *
             * @param mapStatus
             *            改变过程中的地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

        });
        // listView条目点击监听器
        nearbyListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 选择的位置信息通过placeName，longitude，latitude三个字段返回
                        PoiInfo item = results.get(position);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // putDouble takes a primitive double, so these boxed Doubles are unboxed;
                        // a null coordinate from PoiInfo would throw NullPointerException here.
                        String placeNameString = item.getName();
                        Double placeLngDouble = item.getLongitude();
                        Double placeLatDouble = item.getLatitude();
                        bundle.putString("placeName", placeNameString);
                        bundle.putDouble("longitude", placeLngDouble);
                        bundle.putDouble("latitude", placeLatDouble);
                        intent.putExtras(bundle);
                        // 将bundle传回调用方
                        setResult(RESULT_PLACE_SELECTED, intent);
                        // 输入法影藏
                        hideKeyboard();
                        // 关闭当前Activity
                        LinePoiSearchActivity.this.finish();
                    }
                });
    }

    /**
     * 地图移动停止后的相关处理
     *
     * @param mapStatus
     */
    private void onMapStatusSettled(MapStatus mapStatus) {
        // 地图状态改变完成后的地图中心位置
        LatLng center = mapStatus.target;
        // 依据地图中心点位置检索附近地点放入列表展示
        requestNearbyPois(center.latitude + "," + center.longitude);
    }

    // 内部类：接收定位服务发回的当前位置信息
    public class CurrentLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null mapView means onDestroy has run, so a fix that arrives late is ignored.
            if (bdLocation == null || mapView == null) {
                return;
            }
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // 移动地图到指定坐标
            MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus())
                    .zoom(15).target(latLng).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mapStatus);
            baiduMap.animateMapStatus(mapStatusUpdate);
            // 设置城市名
            cityName = bdLocation.getCity();
            if (!AppHelper.isValidString(cityName)) {
                cityName = AppSettings.getInstance().getChannel();
            }
            Logger.error("poiMap2", "cityName ===" + cityName);
            // 依据当前位置检索周围热点
            // 经度
            double longitude = bdLocation.getLongitude();
            // 纬度
            double latitude = bdLocation.getLatitude();
            // Example: latitude 32.05 and longitude 118.79 give "32.05,118.79".
            currentLatLng = latitude + "," + longitude;

            requestNearbyPois(currentLatLng);

            // Stops after one fix so later fixes do not pull the map back from where the user has
            // moved it.
            locationClient.stop(); // 拿到一次正确数据后就停止定位
        }

        public void onLocationUpdate(BDLocation location) {

        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn: {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Searching by the typed text returns no coordinates: both are sent as 0, and an
                // empty box sends an empty placeName.
                String placeNameString = searchEditText.getText().toString();
                double placeLngDouble = 0;
                double placeLatDouble = 0;
                bundle.putString("placeName", placeNameString);
                bundle.putDouble("longitude", placeLngDouble);
                bundle.putDouble("latitude", placeLatDouble);
                intent.putExtras(bundle);
                // 将bundle传回调用方
                setResult(RESULT_PLACE_SELECTED, intent);
                // 输入法影藏
                hideKeyboard();
                // 关闭当前Activity
                LinePoiSearchActivity.this.finish();
                break;
            }
            // Back closes the screen without a result bundle.
            case R.id.layout_left:
                hideKeyboard();
                finish();
                break;
            case R.id.clear_btn:
                // Setting empty text fires onTextChanged, which clears the map and the list and
                // hides this button.
                searchEditText.setText("");
                break;
        }
    }

    /**
     * 重写父类方法，使用默认配置，防止修改系统字体大小（非缩放）导致布局错乱
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults resets fontScale to 1, and updateConfiguration applies that on every
        // getResources call, so text size ignores the system font setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 键盘影藏
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 按坐标查询附近地点
     *
     * @param latLng 纬度,经度
     */
    private void requestNearbyPois(String latLng) {
        // The callback does no UI work itself; it wraps the outcome in a Message for handler,
        // which runs on the thread that created the activity.
        BusApi.searchNearbyPlaces(latLng, new Callback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onSuccess(String responseText) {
                Message msg = new Message();
                // what 0 carries the raw response text and what -1 carries the error message;
                // handleMessage acts only on 0, so an API error leaves the list unchanged.
                msg.what = 0;
                msg.obj = responseText;
                handler.sendMessage(msg);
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

    /**
     * Handler built with no Looper argument binds to the thread that constructs the activity, so
     * list and map updates happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null mapView means the activity has been destroyed.
            if (mapView == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    String putData = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(putData);
                        // optString returns "" when "results" is missing, and new JSONArray("")
                        // throws JSONException, which is caught below and leaves the list as it
                        // was.
                        JSONArray results = new JSONArray(
                                obj.optString("results"));
                        baiduMap.clear();
                        LinePoiSearchActivity.this.results.clear();
                        // The field now points to the list from parseList, and the adapter gets
                        // that same object, so later row taps and suggestion updates use it.
                        LinePoiSearchActivity.this.results = PoiInfo
                                .parseList(results);
                        adapter.setItems(LinePoiSearchActivity.this.results);
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * POI联想查询监听器
     */
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // A null result or missing suggestion list leaves the current rows and map overlays in
            // place.
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            baiduMap.clear();
            results.clear();
            List<SuggestionResult.SuggestionInfo> suggestionResults = res.getAllSuggestions();
            for (int i = 0; i < suggestionResults.size(); i++) {
                PoiInfo item = new PoiInfo();
                // Suggestions without a point are skipped, so the list can be shorter than the
                // suggestion count; e.g. 5 suggestions with 2 lacking pt give 3 rows.
                LatLng latLng = suggestionResults.get(i).pt;
                if (latLng != null) {
                    item.setLatitude(latLng.latitude);
                    item.setLongitude(latLng.longitude);
                    item.setName(suggestionResults.get(i).key);
                    // City and district are joined with no separator between them.
                    item.setAddress(suggestionResults.get(i).city
                            + suggestionResults.get(i).district);
                    results.add(item);
                }
            }
            // The adapter is given the same list object each time, so after notifyDataSetChanged
            // it shows the rows added above.
            adapter.setItems(results);
            adapter.notifyDataSetChanged();
        }
    };
}
