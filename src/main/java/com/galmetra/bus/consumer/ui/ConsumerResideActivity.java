/*
 * Runs the home screen: a Baidu map that follows the device position, one station marker per
 * BusLine in lines, and a side menu in a ResideLayout leading to account, ticket, coupon and
 * search screens. Tapping a marker draws that line's route and opens an info window, and tapping
 * the window opens the line's details. The two callbacks share the clicked line through
 * selectedIndex. Location updates start in onResume and stop in onPause, and the position is kept
 * under "last_location" so the next launch opens there.
 */
package com.galmetra.bus.consumer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.galmetra.bus.common.util.Logger;
import com.galmetra.bus.common.util.SpUtils;
import com.galmetra.bus.common.util.DateUtils;
import com.galmetra.bus.common.util.ToastUtils;
import com.galmetra.bus.common.data.db.city.CityRepository;
import com.galmetra.bus.common.model.BusLine;
import com.galmetra.bus.common.model.CityModel;
import com.galmetra.bus.common.widget.ResideLayout;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.data.user.UserSession;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.ui.center.SettingActivity;
import com.galmetra.bus.consumer.ui.center.UserInfoActivity;
import com.galmetra.bus.consumer.ui.common.SelectCityActivity;
import com.galmetra.bus.consumer.ui.line.FaveLineActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailActivity;
import com.galmetra.bus.consumer.ui.line.LineSearchActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.order.DigitalTicketActivity;
import com.galmetra.bus.consumer.ui.order.DiscountCouponsActivity;
import com.galmetra.bus.consumer.ui.order.TakeBusActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerResideActivity extends BaseActivity implements
		View.OnClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener,
		InfoWindow.OnInfoWindowClickListener {
	Context context;
	MyLocationData locationData;
	private ResideLayout resideLayout;
	private ImageView myLocationButton;
	MapView mapView;
	BaiduMap baiduMap;
	private InfoWindow infoWindow;
	private BitmapDescriptor stationIcon,stationSelectedIcon;
	LocationClient locationClient;
	private String currentCity;
	String currentAddress;
	/**
	 * These are BusLine objects in an untyped list. A marker's z-index equals its line's position
	 * here, which is how onMarkerClick and onInfoWindowClick find the line again.
	 */
	List lines;
	private float avatarSize;
	private  final String TAG = "ConsumerResideActivity";
	/**
	 * This holds the id of the line whose marker drawStations gives the selected icon; it stays 0
	 * until a marker is tapped.
	 */
	private int selectedLineId = 0;
	/**
	 * Runs on every fix, which is every 5000 ms according to the option set in initMap. Each fix
	 * updates the location dot and currentAddress, but only the first one recentres the map and is
	 * saved.
	 */
	public BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && mapView != null) {
				double currentLatitude = location.getLatitude();
				double currentLongitude = location.getLongitude();
				MyLocationData locData = new MyLocationData.Builder()
				.latitude(currentLatitude).longitude(currentLongitude).build();
				locationData = locData;
				baiduMap.setMyLocationData(locData);
				// Because isFirstLocate is cleared here, later fixes do not pull the map away from
				// where the user has panned.
				if (isFirstLocate && isMapReady) {
					SpUtils.putString(ConsumerResideActivity.this, "last_location",
							currentLatitude + "," + currentLongitude);
					moveMap(currentLatitude, currentLongitude);
					isFirstLocate = false;
				}
				currentAddress = location.getAddrStr();
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	};
	boolean isFirstLocate = true;
	boolean isMapReady =true;
	/**
	 * When canExit is true, the next back press only shows a warning; exitTimer sets it back to
	 * true 2 seconds later.
	 */
	boolean canExit=true;
	private Timer exitTimer = new Timer();
	private int selectedIndex=0;
	private void initMap() {
		baiduMap = mapView.getMap();
		hideZoomControls();
		// The value is stored as "lat,lng", so the split gives latitude at index 0 and longitude
		// at index 1. The fallback string is used until a position has been saved.
		String str = SpUtils.getString(this, "last_location",
				"32.048147,118.790578");
		String[] gps = str.split(",");
		LatLng defaultLatLng = new LatLng(DateUtils.toDouble(gps[0]), DateUtils.toDouble(gps[1]));
		// Only the zoom (17) and the target are changed; the rest of the current map status is
		// kept.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder(baiduMap
						.getMapStatus())
						.zoom(17)
						.target(defaultLatLng).build());
		baiduMap.setMapStatus(mapStatusUpdate);
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		baiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's lat/lng coordinate type, so each fix matches the map's coordinates and
		// can be passed to setMyLocationData as is.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedAddress(true); // 设置是否需要地址信息，默认为无地址
		locationClient.setLocOption(option);
		baiduMap.getUiSettings().setCompassEnabled(false);
		stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_station);
		stationSelectedIcon =  BitmapDescriptorFactory.fromResource(R.drawable.icon_map_station_selected);
	}

	private void moveMap(double lat, double lon) {
		LatLng center = new LatLng(lat, lon);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(center);
		baiduMap.animateMapStatus(update);
	}

	/**
	 * zIndex must be the line's index in lines, because onMarkerClick reads it back with getZIndex
	 * to look up the line.
	 */
	private void addMarker(LatLng latLng, int zIndex,boolean isSelected) {
		MarkerOptions ooD;
	if (isSelected)	
		ooD = new MarkerOptions().position(latLng).icon(stationSelectedIcon).zIndex(zIndex).draggable(false);
	else
		ooD = new MarkerOptions().position(latLng).icon(stationIcon).zIndex(zIndex).draggable(false);
		baiduMap.addOverlay(ooD);
	}

	/**
	 * clearMap removes the previous route and redraws every station marker, so a selectedLineId
	 * changed just before this call shows up as the new selected icon.
	 */
	private void drawLine(BusLine line) {
		clearMap();
		// A line with a null or empty point list leaves only the station markers on the map.
		if (line.getPoints() != null && line.getPoints().size() > 0) {
			PolylineOptions ooPolyline = new PolylineOptions().width(8)
					.color(0xAAFF3333).points(line.getPoints());
			baiduMap.addOverlay(ooPolyline);
		}
	}

	private void bindClicks() {
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(this);
		getViewHelper().find(R.id.top_btn_left).setOnClickListener(this);
		getViewHelper().find(R.id.top_title_layout)
				.setOnClickListener(this);
		getViewHelper().find(R.id.user_info).setOnClickListener(this);
		getViewHelper().find(R.id.my_line).setOnClickListener(this);
		getViewHelper().find(R.id.top_btn_right)
				.setOnClickListener(this);
		getViewHelper().find(R.id.discount_Coupons)
				.setOnClickListener(this);
		getViewHelper().find(R.id.setting).setOnClickListener(this);
		getViewHelper().find(R.id.my_fave).setOnClickListener(this);
		getViewHelper().find(R.id.line_search).setOnClickListener(this);
	}

	private void initViews() {
		resideLayout = (ResideLayout) findViewById(R.id.reside_layout);
		mapView = (MapView) findViewById(R.id.bmapView);
		myLocationButton = (ImageView) findViewById(R.id.map_my_location_btn);
		myLocationButton.setOnClickListener(this);
	}

	private void goLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
	}

	private void selectCity() {
		Intent intent = new Intent();
		intent.setClass(context, SelectCityActivity.class);
		startActivityForResult(intent, 101);
	}

	/**
	 * Hides the first ZoomControls child that the MapView holds.
	 */
	private void hideZoomControls() {
		int count = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	private void clearMap() {
		baiduMap.clear();
		drawStations();
	}
	
	/**
	 * Marker i gets z-index i, and the line matching selectedLineId gets the selected icon. When
	 * lines is null, nothing is drawn.
	 */
	final void drawStations()
	{
		if (lines != null)
		{
			for(int i=0;i<lines.size();i++)
			{
				BusLine  line = (BusLine)lines.get(i);
				addMarker(new LatLng(line.getLatitude(), line.getLongitude()), i,line.getId() == selectedLineId);
			}
		}
	}

	/**
	 * Pressing back twice within 2 seconds finishes the activity. The first press shows a toast
	 * and schedules canExit to reset; a second press before the reset cancels the timer so its
	 * task cannot run after finish.
	 */
	private void exitApp() {
		if (canExit) {
			ToastUtils.show(context, getString(R.string.enter_again_exit_busge));
			canExit =false;
			exitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					canExit =true;
				}
			}, 2000);
		} else {
			exitTimer.cancel();
			finish();
		}

	}

	private void initData() {
		ConsumerApi.load(new ConsumerLoadCallback(this));
	}
	/**
	 * Draws the route of the BusLine carried in msg.obj when msg.what is 1, and ignores any other
	 * message.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				BusLine bl = (BusLine)msg.obj;
				drawLine(bl);
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = false;
		// Only the back key's ACTION_DOWN is consumed here: it closes the side menu if it is open,
		// otherwise it goes through the exit confirmation. Every other event goes to super.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (resideLayout.isOpen())
				resideLayout.close();
			else
				exitApp();
			returnValue = true;
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The check is on resultCode, not requestCode, so the city screen must finish with result
		// code 101. The city JSON must be an object with numeric "lat" and "lng" fields. If it is
		// "null", empty or fails to parse, both the map and currentCity stay unchanged.
		if (resultCode == 101) {
			int cityCode = intent.getIntExtra("cityCode", 0);
			if (cityCode != 0) {
				CityModel citym = CityRepository.getInstance().getCity(context,
						cityCode);
				String loc = citym.getJson();
				if ("null".equals(loc) || DateUtils.isEmpty(loc, true)) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(citym.getJson());
					moveMap(obj.getDouble("lat"), obj.getDouble("lng"));
					// onResume shows currentCity as the title.
					currentCity = citym.getName();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		Intent itt = null;
		switch (v.getId()) {
		// Before the first fix nothing happens. After it, the map recentres on the last fix at
		// zoom 17 and the last info window is shown again. The title shows the current address, or
		// the default string when the address is empty.
		case R.id.map_my_location_btn:
			if (locationData != null) {
				LatLng defaultLatLng = new LatLng(locationData.latitude,
						locationData.longitude);
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder(baiduMap
								.getMapStatus())
								.zoom(17)
								.target(
										defaultLatLng).build());
				baiduMap.setMapStatus(mapStatusUpdate);
				baiduMap.showInfoWindow(infoWindow);
				getViewHelper().find(R.id.tv_title).setText(DateUtils
						.isEmpty(currentAddress, true) ? getResources()
						.getString(R.string.nan_jing) : currentAddress);
			}
			break;
		case R.id.top_btn_left:
			resideLayout.open();
			break;
		case R.id.top_title_layout:
			selectCity();
			break;
		case R.id.user_info:
			// Items that need an account (user info, my line, tickets, coupons and favourites) go
			// to LoginActivity when no user is logged in. Settings and line search open for
			// everyone.
			if (!UserSession.getInstance().isLoggedIn()) {
				goLogin();
			} else {
				itt = new Intent(getBaseContext(), UserInfoActivity.class);
				startActivity(itt);
			}
			break;
		case R.id.my_line:
			if (!UserSession.getInstance().isLoggedIn()) {
				goLogin();
			} else {
				itt = new Intent(getBaseContext(), TakeBusActivity.class);
				startActivity(itt);
			}
			break;
		case R.id.top_btn_right:
			if (!UserSession.getInstance().isLoggedIn()) {
				goLogin();
			} else {
				startActivity(new Intent(getBaseContext(),
						DigitalTicketActivity.class));
			}
			break;
		case R.id.discount_Coupons:
			if (!UserSession.getInstance().isLoggedIn()) {
				goLogin();
			} else {
				Intent intent = new Intent(getBaseContext(), DiscountCouponsActivity.class);
				// Mode 0 is passed as the "discount_coupons_mode" extra.
				intent.putExtra("discount_coupons_mode", 0);
				startActivity(intent);
			}
			break;
		case R.id.setting:
			itt = new Intent(getBaseContext(), SettingActivity.class);
			startActivity(itt);
			break;
		case R.id.my_fave:
			if (!UserSession.getInstance().isLoggedIn()) {
				goLogin();
			} else {
				itt = new Intent(context, FaveLineActivity.class);
				startActivity(itt);
			}
			break;
		case R.id.line_search:
			itt = new Intent(getBaseContext(), LineSearchActivity.class);
			startActivity(itt);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The order matters: initMap needs mapView from initViews, and bindClicks needs the
		// baiduMap that initMap creates.
		setContentView(R.layout.activity_consumer_reside);
		avatarSize =getResources().getDimension(R.dimen.user_image_width_small);
		initViews();
		initMap();
		bindClicks();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Saves the map's last location before location display is turned off and the view
		// destroyed, so the next initMap starts from it.
		if (baiduMap != null) {
			if (baiduMap.getLocationData() != null) {
				SpUtils.putString(this, "last_location",
						baiduMap.getLocationData().latitude + ","
								+ baiduMap.getLocationData().longitude);
			}
			baiduMap.setMyLocationEnabled(false);
		}
		locationClient.stop();
		mapView.onDestroy();
		mapView = null;
		// Only stationIcon is recycled; stationSelectedIcon is left as it is.
		stationIcon.recycle();
		super.onDestroy();
	}
	@Override
	public void onInfoWindowClick() {
		if(UserSession.getInstance().isLoggedIn())
		{
	    	BusLine  bl = (BusLine)lines.get(selectedIndex);
			Intent intent = new Intent(context,LineDetailActivity.class);
			Bundle bundle = new Bundle();
			// The station names are copied into an ArrayList<String> because putStringArrayList
			// takes that type.
			ArrayList<String> sns = new ArrayList<String>();
			for(int i=0;i<bl.getStations().size();i++)
			{
				sns.add((String) bl.getStations().get(i));
			}
			bundle.putStringArrayList("line_station_list", (ArrayList<String>) sns);
			bundle.putInt("current_index", bl.getCurrentIndex());
			bundle.putInt("line_id", bl.getId());
			bundle.putString("line_name", bl.getName());
			bundle.putDouble("line_price", bl.getPrice());
			intent.putExtras(bundle);
			startActivity(intent);
			Logger.log(TAG, "map_info_window clicd "+ bl.getId());
		}else
			goLogin();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * The tapped marker's z-index is its line's position in lines. selectedLineId is set before
	 * drawLine, so the redraw gives this marker the selected icon. When the line has no station
	 * list, only the route is drawn and no info window appears.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		BusLine bl = (BusLine)lines.get(marker.getZIndex());
		selectedLineId = bl.getId();
		drawLine(bl);
		List stationNames = bl.getStations();
		if(stationNames !=null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.reside_line_start));
			int hLen=0,hStart=0;
			// Builds the prefix followed by the names joined with " > ", and records the span of
			// the station at currentIndex - 1, so currentIndex counts from 1. Example: with a
			// 3-character prefix, stations A, BB, C and currentIndex 2, at i = 1 the length is 12,
			// so hStart = 9 and hLen = 7; the span [7, 9) covers "BB". When currentIndex matches
			// no station, both values stay 0.
			for(int i=0;i<stationNames.size();i++)
			{
				sb.append((String)stationNames.get(i));
				sb.append(" > ");
				if(i==bl.getCurrentIndex()-1)
				{
					hStart = sb.length()-" > ".length();
					hLen = hStart - ((String)stationNames.get(i)).length();
				}
			}
			// Removes the trailing " > " left after the last name, so the recorded offsets remain
			// valid.
			if (sb.lastIndexOf(" > ") >= 0)
				sb.delete(sb.lastIndexOf(" > "),sb.length());
			SpannableString ss = new SpannableString(sb);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_orange)), hLen, hStart,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The inflated layout is turned into a bitmap by fromView, so the text must be set
			// before the InfoWindow is created.
			View bubbleView = View.inflate(context,R.layout.map_info_window, null);
			bubbleView.setTag(bl.getId());
			MyTag tag = new MyTag();
			tag.detailView = (TextView) bubbleView.findViewById(R.id.map_line_detail);
			tag.nameView = (TextView) bubbleView.findViewById(R.id.map_line_name);
			tag.priceView = (TextView) bubbleView.findViewById(R.id.map_line_price);
			tag.nameView.setText(bl.getName());
			tag.priceView.setText(bl.getPrice()+"");
			tag.detailView.setText(ss);
			LatLng    latLng = marker.getPosition();	
			moveMap(latLng.latitude, latLng.longitude);
			// The window is placed at the marker's position with a y offset of -47, and this
			// activity receives clicks on it.
			infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(bubbleView), latLng, -47, this);
			baiduMap.showInfoWindow(infoWindow);
			// selectedIndex is only updated when the line has a station list, so onInfoWindowClick
			// opens the line whose window is showing.
			selectedIndex = marker.getZIndex();
			return false;
		}
		return false;
	}
	/**
	 * Groups the info window's three text views while they are being filled.
	 */
	class MyTag {
		TextView detailView, nameView, priceView;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping the client here pairs with start() in onResume, so fixes arrive only while the
		// screen is in the foreground.
		locationClient.stop();
	}

	@Override
	protected void onResume() {
		Logger.log(TAG, "onResume()");
		super.onResume();
		mapView.onResume();
		locationClient.start();
		// This refresh runs on every resume, so the title and the menu header reflect a city
		// chosen or a login made on another screen. The title shows the chosen city, or the
		// default string until one is selected.
		getViewHelper().find(R.id.tv_title).setText(DateUtils.isEmpty(
				currentCity, true) ? getResources().getString(R.string.nan_jing)
				: currentCity);
		if (UserSession.getInstance().isLoggedIn()) {
			getViewHelper().find(R.id.login_info).setText(UserSession
					.getInstance().getLoginInfo());
			getViewHelper().find(R.id.login_info).setVisibility(View.VISIBLE);
			getViewHelper().find(R.id.userName).setText(UserSession
					.getInstance().getUserName());
			getViewHelper().find(R.id.user_image).loadImage(UserSession
					.getInstance().getAvatarUrl(), true, true, (int) avatarSize,
					R.drawable.icon_user_default_head);
		} else {
			getViewHelper().find(R.id.userName).setText("请登录");
			getViewHelper().find(R.id.login_info).setVisibility(View.GONE);
			getViewHelper().find(R.id.user_image).setImageResource(R.drawable.icon_user_default_head);
		}
	}
}
