/*
 * Lets the user pick a place in one of two ways: by typing, which lists the typed text plus Baidu
 * keyword suggestions for the current city, or by moving the map, which sends the map centre to
 * BusApi.searchNearbyPlaces and replaces the list with the parsed reply. onCreate builds the
 * views, then the map and location client, then the listeners, and starts location. The first
 * location fix recentres the map, sets the city used for suggestions, runs a nearby search and
 * stops the client. One shared results list backs the adapter and is read by position when a row
 * is tapped. Tapping the typed-text row opens LineDirectSearchListActivity, and tapping any other
 * row returns its name and coordinates with RESULT_PICK_PLACE; both paths finish the activity.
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
import android.widget.RelativeLayout;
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
import com.galmetra.bus.consumer.model.PoiInfo;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.widget.ClearContentEditText;
import com.galmetra.bus.consumer.widget.guideview.GuideView;
import com.galmetra.bus.consumer.widget.popup.PopupHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the three header views that bindListeners routes to onClick.
 */
public class LineMapSearchActivity extends FragmentActivity implements
        View.OnClickListener {

    // request result code
    public static final int RESULT_PICK_PLACE = 0x41;

    /**
     * Centre used before any location fix, stored as "longitude,latitude": initMap reads index 0
     * as longitude and index 1 as latitude.
     */
    private static final String DEFAULT_LOCATION = "118.790578,32.048147";

    private MapView mapView;
    private BaiduMap baiduMap;

    private ClearContentEditText searchBox;
    private ListView resultList;
    private PoiSearchAdapter suggestionAdapter;

    private Context context;
    private AQuery query;

    private RelativeLayout searchLayout;
    private EditText searchEditText;

    private SuggestionSearch suggestionSearch;
    private LocationClient locationClient;
    /**
     * Registered with locationClient in initMap; its callback drives the recentre-and-search step.
     */
    public LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Last fix as "latitude,longitude", the same order reverseGeocode sends to the nearby-place
     * search.
     */
    private String currentLocation;
    /**
     * Trimmed search text; the adapter highlights it, and onItemClick compares it with row 0 to
     * spot the typed-text row.
     */
    private String searchKeyword = "";

    /**
     * Starts as a fixed default city and is replaced on each location fix; suggestion requests are
     * skipped while it is not a valid string.
     */
    private String currentCity = "南京";

    /**
     * Written by the text watcher, the suggestion listener and the nearby-search handler, and
     * indexed by list position in onItemClick, so rows and entries must stay aligned.
     */
    private List<PoiInfo> results = new ArrayList<PoiInfo>();

    /**
     * Selects which branch the layout_left click takes: reset to map view, or close the screen.
     */
    private boolean searchMode = false;

    private String pendingKeyword;

    private GuideView guideView;
    /**
     * Token that isGuideShown looks for and markGuideShown appends in the "new_user_guide"
     * preference.
     */
    private String guideKey = "LineMapSearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_map_search);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        query = new AQuery(this);

        // Order matters here. initViews sets baiduMap and creates the suggestion search and
        // adapter, and initMap creates locationClient. bindListeners needs all of these, and
        // locationClient.start() must come after initMap.
        initViews();
        initMap();
        bindListeners();

        locationClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs its host's resume and pause forwarded so the map can pause and restart its
        // rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw box text under "message"; onRestoreInstanceState reads it back into
        // searchKeyword and restarts location, because the client stops itself after each fix.
        outState.putString("message", searchEditText.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchKeyword = savedInstanceState.getString("message");
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        // when activity closed, release memory
        mapView.onDestroy();
        suggestionSearch.destroy();
        locationClient.stop();
        // With mapView null, a location callback that arrives after destroy returns at its null
        // check instead of touching the destroyed map.
        mapView = null;
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        resultList = (ListView) findViewById(R.id.nearby_location);

        suggestionAdapter = new PoiSearchAdapter(context);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);

        searchEditText = (EditText) findViewById(R.id.search_result);

        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        resultList.setAdapter(suggestionAdapter);

        searchEditText.setClickable(true);

        // Posting to searchLayout runs showGuide after the view is attached and laid out, so the
        // popup anchor has a size; the guide is skipped once guideKey is stored.
        if (!isGuideShown(context, guideKey)) {
            searchLayout.post(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });

        }
    }

    private void initMap() {
        baiduMap = mapView.getMap();

        hideZoomControls();

        // Example: "118.790578,32.048147" splits into location[0]="118.790578" (longitude) and
        // location[1]="32.048147" (latitude), which LatLng takes in latitude-then-longitude order.
        String[] location = DEFAULT_LOCATION.split(",");
        LatLng center = new LatLng(
                DateUtils.parseDoubleSafe(location[1]),
                DateUtils.parseDoubleSafe(location[0]));

        MapStatus status = baiduMap.getMapStatus();
        // Copies the current map status and changes only the zoom (18) and the centre, then
        // applies it at once without animation.
        MapStatus newStatus = new MapStatus.Builder(status).zoom(18)
                .target(center).build();
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory
                .newMapStatus(newStatus);
        baiduMap.setMapStatus(statusUpdate);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        // Turns on the my-location layer; onDestroy turns it off before destroying the map.
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationReceiver);

        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        // Asks for fixes in bd09ll, the coordinate type the Baidu map uses, so a fix can be set as
        // a map target without conversion.
        locationClientOption.setCoorType("bd09ll");
        // Requests a fix every 5000 ms, but LocationReceiver stops the client after the first one,
        // so each start() yields a single fix.
        locationClientOption.setScanSpan(5000);
        // Address data is needed because onReceiveLocation reads getCity() to set currentCity.
        locationClientOption.setIsNeedAddress(true);

        locationClient.setLocOption(locationClientOption);

        // 设置指南针隐藏
        baiduMap.getUiSettings().setCompassEnabled(false);
    }

    /**
     * Shows the popup_guide3 layout anchored on the map view and passes guideKey along with it.
     */
    public void showGuide() {
        PopupHelper.getInstance(context).showGuide(mapView,
                View.inflate(context, R.layout.popup_guide3, null), 2,
                guideKey);
    }

    // 隐藏缩放控件
    private void hideZoomControls() {
        // Checks only the map view's direct children and hides the first ZoomControls found; it
        // does nothing if there is none.
        View zoom = null;
        final int childCount = mapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }

        if (zoom != null)
            zoom.setVisibility(View.GONE);

    }

    /**
     * Returns false for a null context or key, or an empty key, without reading preferences.
     * Example: stored "|LineMapSearchActivity" splits into ["", "LineMapSearchActivity"], and the
     * second entry matches ignoring case, so the result is true.
     */
    public static boolean isGuideShown(Context cxt, String guideKey) {
        if (cxt == null || guideKey == null || "".equalsIgnoreCase(guideKey)) {
            return false;
        }

        String old = SharedPrefsUtils.getString2(cxt, "new_user_guide", "");
        // split takes a regex, so the bar is escaped; an unescaped "|" would match the empty
        // string and split between every character.
        String[] keys = old.split("\\|");
        for (String key : keys) {
            if (guideKey.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends "|" plus the key to the stored string without checking for duplicates. Starting from
     * "" the result is "|key", and a repeated call gives "|key|key", which isGuideShown still
     * matches.
     */
    public static void markGuideShown(Context cxt, String guideKey) {
        if (cxt == null || guideKey == null || "".equalsIgnoreCase(guideKey)) {
            return;
        }

        String old = SharedPrefsUtils.getString2(cxt, "new_user_guide", "");
        SharedPrefsUtils.putString(cxt, "new_user_guide", old
                + "|" + guideKey);
    }

    /**
     * Receives replies to the requestSuggestion calls made from onTextChanged.
     */
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {

        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            baiduMap.clear();
            // On an empty reply the list is hidden and results is left as it was, still holding
            // the typed-text row.
            if (suggestionResult == null
                    || suggestionResult.getAllSuggestions() == null) {
                query.id(R.id.nearby_location)
                        .visibility(View.GONE);
                return;
            }

            final List<SuggestionResult.SuggestionInfo> suggestions = suggestionResult
                    .getAllSuggestions();

            // Suggestions with no coordinate are skipped; the rest are appended after the
            // typed-text row. The address joins city and district with no separator, e.g. "A" and
            // "B" give "AB".
            for (int i = 0; i < suggestions.size(); i++) {
                final PoiInfo poiInfo = new PoiInfo();
                final LatLng latLng = suggestions.get(i).pt;

                if (latLng != null) {
                    poiInfo.setLatitude(latLng.latitude);
                    poiInfo.setLongitude(latLng.longitude);
                    poiInfo.setName(suggestions.get(i).key);
                    poiInfo.setAddress(suggestions.get(i).city
                            + suggestions.get(i).district);
                    results.add(poiInfo);
                }
            }
            // The adapter receives the same list object as results, so later changes to results
            // show after the next notify.
            suggestionAdapter.setItems(results);
            suggestionAdapter.setKeyword(searchKeyword);
            suggestionAdapter.notifyDataSetChanged();
        }
    };

    private void bindListeners() {
        query.id(R.id.layout_left)
                .clicked(this);
        query.id(R.id.clear_btn)
                .clicked(this);
        query.id(R.id.search_btn)
                .clicked(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke clears overlays and rows and hides the map and list before the
                // non-empty or empty branch decides what to show again.
                baiduMap.clear();
                results.clear();

                query.id(R.id.map_layout)
                        .visibility(View.GONE);
                query.id(R.id.nearby_location)
                        .visibility(View.GONE);

                if (s != null && s.toString().length() > 0) {
                    query.id(R.id.nearby_location)
                            .visibility(View.VISIBLE);
                    query.id(R.id.clear_btn)
                            .visibility(View.VISIBLE);
                    searchKeyword = s.toString().trim();
                    // This typed-text row has the keyword as its name, 0/0 coordinates and an
                    // empty address, which is exactly what onItemClick's position-0 test checks
                    // for.
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.setName(searchKeyword);
                    poiInfo.setLatitude(0.00);
                    poiInfo.setLongitude(0.00);
                    poiInfo.setAddress("");
                    results.add(poiInfo);

                    suggestionAdapter.notifyDataSetChanged();

                    // The reply arrives in suggestionListener, which appends it to results; no
                    // request is made until currentCity is valid.
                    if (AppHelper.isValidString(currentCity))
                        suggestionSearch
                                .requestSuggestion((new SuggestionSearchOption())
                                        .keyword(searchKeyword).city(currentCity));

                } else {
                    // Empty text hides the clear button as INVISIBLE, keeping its space, and hides
                    // the list as GONE.
                    results.clear();
                    baiduMap.clear();
                    query.id(R.id.clear_btn)
                            .visibility(View.INVISIBLE);
                    query.id(R.id.nearby_location)
                            .visibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Only the end of a status change starts a nearby search, so a drag sends one request
            // rather than one per frame.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                onMapStatusChanged(mapStatus);
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                PoiInfo poiInfo = results.get(position);
                // Row 0 is treated as the typed-text row only if its name equals the current
                // keyword and its address is "". A suggestion or nearby result at row 0 fails this
                // test and is returned as a place.
                if (position == 0
                        && AppHelper.isValidString(searchKeyword)
                        && searchKeyword.equals(poiInfo.getName())
                        && "".equals(poiInfo.getAddress())) {
                    Intent toList = new Intent(context,
                            LineDirectSearchListActivity.class);
                    toList.putExtra("keyword", poiInfo.getName());
                    startActivity(toList);
                } else {
                    // Coordinates travel as strings built by "" concatenation, e.g. 32.048147
                    // becomes "32.048147", next to the name and keyword.
                    Intent data = new Intent();

                    Bundle b = new Bundle();
                    b.putString("placeName", poiInfo.getName());
                    b.putString("longitude", poiInfo.getLongitude() + "");
                    b.putString("latitude", poiInfo.getLatitude() + "");
                    b.putString("keyword", searchKeyword);

                    data.putExtras(b);
                    setResult(RESULT_PICK_PLACE, data);
                    hideKeyboard();

                }
                // Both branches finish this screen; the typed-text branch sets no result before it
                // does.
                finish();
            }
        });
    }

    /**
     * Formats the new centre as "latitude,longitude" for the nearby-place search.
     */
    private void onMapStatusChanged(MapStatus mapStatus) {
        LatLng latLng = mapStatus.target;
        reverseGeocode(latLng.latitude + "," + latLng.longitude);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.search_btn:
                // Sends the untrimmed box text, unlike searchKeyword, which the text watcher
                // trims.
                String str = searchEditText.getText().toString();
                if (AppHelper.isValidString(str)) {
                    Intent toList = new Intent(context,
                            LineDirectSearchListActivity.class);
                    toList.putExtra("keyword", str);
                    startActivity(toList);
                }
                break;

            case R.id.layout_left:
                // Leaving search mode empties the box, restarts location for a new fix and search,
                // and restores the map, location icon and result list.
                if (searchMode) {
                    searchEditText.setText("");
                    hideKeyboard();
                    locationClient.start();
                    query.id(R.id.map_layout)
                            .visibility(View.VISIBLE);
                    query.id(R.id.icon_location)
                            .visibility(View.VISIBLE);
                    query.id(R.id.nearby_location)
                            .visibility(View.VISIBLE);
                    query.id(R.id.keyword_search)
                            .visibility(View.GONE);
                    searchMode = false;
                } else {
                    hideKeyboard();
                    finish();
                }
                hideKeyboard();
                break;
            case R.id.clear_btn:
                // setText("") fires the text watcher's empty branch, which also hides the clear
                // button and the list.
                searchKeyword = "";
                searchEditText.setText("");
                results.clear();
                break;
        }
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to Configuration.setToDefaults() values, e.g. a font
        // scale of 1, so resources resolve against the defaults rather than the device settings.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the call is skipped.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Requests places around the given "latitude,longitude" and passes the response to the handler
    private void reverseGeocode(String location) {
        // onSuccess posts code 0 with the body and onError posts -1 with the message; onFailure
        // posts nothing. Posting through handler moves the parsing and UI work onto the thread
        // that created the handler.
        BusApi.searchNearbyPlaces(location, new Callback() {

            @Override
            public void onSuccess(String response) {
                Message m = new Message();
                m.what = 0;
                m.obj = response;
                handler.sendMessage(m);
            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
                Message m = new Message();
                m.what = -1;
                m.obj = e.getMessage();
                handler.sendMessage(m);
            }
        });
    }

    /**
     * Acts only on code 0; other codes pass through the switch with no effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 0: // found result
                    String content = msg.obj.toString();
                    JSONArray resultArray = null;
                    try {
                        // Expects a JSON object whose "results" key holds an array. A missing key
                        // makes optString return "", which JSONArray rejects; the JSONException is
                        // caught and the list stays as it was.
                        resultArray = new JSONArray(new JSONObject(content).optString("results"));
                        baiduMap.clear();

                        results.clear();
                        // results is replaced by a new list, and the adapter is pointed at that
                        // same object, so item clicks index the new rows.
                        results = PoiInfo.parseList(resultArray);

                        suggestionAdapter.setItems(results);
                        suggestionAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null mapView means onDestroy has already run.
            if (bdLocation == null || mapView == null) {
                return;
            }

            final LatLng ll = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());
            MapStatus status = baiduMap.getMapStatus();
            MapStatus newStatus = new MapStatus.Builder(status).zoom(18)
                    .target(ll).build();
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory
                    .newMapStatus(newStatus);
            // Unlike initMap, this animates to the fix at zoom 18.
            baiduMap.animateMapStatus(statusUpdate);

            currentCity = bdLocation.getCity();
            // When the fix carries no usable city, the channel from AppSettings is used as the
            // city for suggestions.
            if (!AppHelper.isValidString(currentCity))
                currentCity = AppSettings.getInstance().getChannel();

            currentLocation = (bdLocation.getLatitude()
                    + "," + bdLocation
                    .getLongitude());

            reverseGeocode(currentLocation);

            // Stopping here ends the 5000 ms cycle, so the map is not pulled back to the user
            // while they pan it.
            locationClient.stop();

        }

        public void onLocationUpdate(BDLocation arg0) {

        }

    }
}
