/*
 * Shows a bus route on a Baidu map and, when opened with the vehicle-position title, follows one
 * bus on it. onCreate reads routeId, shiftId and title from the intent, sets up the map, then
 * requests the route. Network callbacks hand their results to messageHandler as what -1 (error), 0
 * (route and stops) or 1 (bus position), so parsing and drawing happen on the main thread. Case 0
 * draws the stops, centres the map and draws the route line, then may start a 10-second timer
 * whose requests feed case 1. The latitude/longitude fields are shared: they are first set to the
 * first stop, then overwritten by each bus fix.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.BusLocation;
import com.galmetra.bus.consumer.model.StationLocation;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineWatchInMapActivity extends BusgeBusBaseActivity implements View.OnClickListener {

	// onCreate初始化
	private Context context;
	private String routeId;
	private int shiftId;
	private MapView mapView;

	// initMap初始化
	private BaiduMap baiduMap;
	private Marker marker;
	private LocationClient locationClient;

	// 初始化默认经纬度用
	private final static String defaultLocation = "118.790578,32.048147";
	private BitmapDescriptor locationPointer;
	private BitmapDescriptor locatorIcon;

	/**
	 * Stops from the last route reply; its first and last entries set the initial map centre and
	 * the route line comes from the first entry.
	 */
	private List<StationLocation> busPositions;

	// 当前选择的站点经纬度用
	private Double longitude;
	private Double latitude;
	private String stopName;
	private Marker currentMarker = null;

	public LocationListener locationListener = new LocationListener();

	private TimerTask refreshTask = null;
	private Timer refreshTimer = null;
	private boolean isRefreshing = false;

	/**
	 * Replaced in onCreate by the intent's title extra; besides labelling the screen, it decides
	 * in case 0 whether bus tracking starts.
	 */
	private String title = "查看站点";

	/**
	 * Created on the main thread, so messages sent from API callbacks or the timer thread are
	 * handled there, where map and view calls are made.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case -1:
				ToastUtils.showShort(context, "请检查网络连接");
				break;
			// Route reply: only a result code of 1 with non-empty data is drawn; other codes go to
			// handleError, and malformed JSON is only printed.
			case 0:
				String result = message.obj.toString();
				JSONObject replyJson = null;
				try {
					replyJson = new JSONObject(result);
					ApiResponse responseObj = new ApiResponse(replyJson);
					if (responseObj.getResultCode() == 1) {
						if (AppHelper.isValidString(responseObj.getData())) {
							JSONObject positionsJson = new JSONObject(
									responseObj.getData());
							busPositions = StationLocation.parseList(positionsJson);
							// With no stops nothing is drawn or centred, but auto-refresh can
							// still start below.
							if (busPositions.size() > 0) {
								drawBusStops();
								longitude = busPositions.get(0).getLongitude();
								latitude = busPositions.get(0).getLatitude();
								StationLocation start = busPositions.get(0);
								// Centres on the midpoint of the first and last stops, e.g.
								// latitudes 32.00 and 32.10 give 32.05; a single stop is centred
								// on directly.
								if (busPositions.size() > 1) {
									StationLocation end = busPositions
											.get(busPositions.size() - 1);
									moveMapTo((start.getLatitude() / 2.0)
											+ (end.getLatitude() / 2.0),
											(start.getLongitude() / 2.0)
													+ (end.getLongitude() / 2.0));
								} else {
									moveMapTo(start.getLatitude(),
											start.getLongitude());
								}
								// drawRoute clears every overlay and redraws the stops before
								// adding the line, so the first stop's point list becomes the
								// drawn route.
								drawRoute(start);
							}
							if ("查看车辆位置".equals(title))
								startAutoRefresh();
						}
					} else {
						handleError(responseObj.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Bus position reply: only the first entry of the data array is used, and a result
			// code other than 1 is ignored without a message.
			case 1:
				String busLocationStr = message.obj.toString();
				try {
					JSONObject objectTmp = new JSONObject(busLocationStr);
					ApiResponse response = new ApiResponse(objectTmp);
					if (response.getResultCode() == 1) {
						String busLocationInfo = response.getData();
						JSONArray array = new JSONArray(busLocationInfo);
						List<BusLocation> busLocations = BusLocation
								.parseList(array);
						if (busLocations.size() > 0) {
							BusLocation busLocation = busLocations.get(0);
							LatLng busPoint = new LatLng(Double
									.parseDouble(busLocation.getLatitude()),
									Double.parseDouble(busLocation
											.getLongitude()));

							Date d = new Date();
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							// The fix is shown only if gpsTime starts with today's local date as
							// yyyy-MM-dd; a position from an earlier day hides the time label and
							// reports an error instead.
							if (AppHelper
									.isValidString(busLocation.getGpsTime())
									&& df.format(d).equals(
											busLocation.getGpsTime().substring(
													0, 10))) {
								getQuery().id(R.id.gps_time).visibility(
										View.VISIBLE);
								// Expects gpsTime as "yyyy-MM-dd HH:mm:ss": characters 11-13,
								// 14-16 and 17-19 are hour, minute and second, e.g. a time part
								// 08:15:30 shows 08, 15 and 30.
								getQuery().id(R.id.gps_time).text(
										"位置最后更新时间"
												+ busLocation.getGpsTime()
														.substring(11, 13)
												+ "时"
												+ busLocation.getGpsTime()
														.substring(14, 16)
												+ "分"
												+ busLocation.getGpsTime()
														.substring(17, 19)
												+ "秒");
								// gpsType "1" marks raw GPS coordinates, which are converted to
								// Baidu map coordinates before drawing; any other type is used as
								// it arrives.
								if (busLocation.getGpsType().toString()
										.equals("1")) {
									CoordinateConverter coordinateConverter = new CoordinateConverter();
									coordinateConverter
											.from(CoordinateConverter.CoordType.GPS);
									// 待转换坐标
									coordinateConverter.coord(busPoint);
									LatLng desLatLng = coordinateConverter
											.convert();
									latitude = desLatLng.latitude;
									longitude = desLatLng.longitude;
								} else {
									longitude = busPoint.longitude;
									latitude = busPoint.latitude;
								}
								// Rebuilt from the fields so marker and camera use the converted
								// point; zIndex 50 is used for the bus, while stop markers use
								// their list index as zIndex.
								busPoint = new LatLng(latitude, longitude);
								updateBusMarker(busPoint, 50);
								moveMapTo(latitude, longitude);
							} else {
								handleError("获取不到车辆位置");
								getQuery().id(R.id.gps_time).visibility(
										View.GONE);
							}
						} else {
							handleError("获取不到车辆位置");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stop points collected by drawBusStops for fitting the camera; the delayed fit task replaces
	 * its first and last entries.
	 */
	List<LatLng> pathPoints = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_watch_in_map);
		BusApplication.getInstance().registerActivity(this);

		context = this;

		// A missing shiftId defaults to 0, which makes fetchBusPosition send nothing.
		routeId = getIntent().getStringExtra("routeId");
		shiftId = getIntent().getIntExtra("shiftId", 0);
		title = getIntent().getStringExtra("title");

		initViews();
		initMap();

		loadRouteInfo(routeId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no further position requests are sent while the map is
		// torn down.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			Logger.error("autoSendTimer", "stop");
		}
		// Bitmaps are recycled only when the map was set up; mapView is nulled so a still-pending
		// bounds task sees it and returns.
		if (baiduMap != null) {
			locationPointer.recycle();
			locatorIcon.recycle();
			baiduMap.setMyLocationEnabled(false);
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		getQuery().id(R.id.title).text(title);
		getQuery().id(R.id.back).clicked(this);
		mapView = (MapView) findViewById(R.id.mapView);
	}

	private void initMap() {
		baiduMap = mapView.getMap();
		hideZoomControls();

		// 默认中心点
		String[] locations = defaultLocation.split(",");
		// Default centre, shown at zoom 15 until route data arrives.
		LatLng currentLocArea = new LatLng(
				DateUtils.parseDoubleSafe(locations[1]),
				DateUtils.parseDoubleSafe(locations[0]));

		MapStatusUpdate update = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder(baiduMap.getMapStatus())
						.zoom(15).target(currentLocArea).build());
		baiduMap.setMapStatus(update);
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		baiduMap.setMyLocationEnabled(true);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		// Location options: GPS on, results in bd09ll (Baidu latitude/longitude), a 5000 ms scan
		// interval and address lookup.
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setCoorType("bd09ll");
		locationOption.setScanSpan(5000);
		locationOption.setIsNeedAddress(true);
		locationClient.setLocOption(locationOption);
		baiduMap.getUiSettings().setCompassEnabled(false);

		locationPointer = BitmapDescriptorFactory
				.fromResource(R.drawable.map_location_pointer);
		locatorIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_locator);
	}

	private void startAutoRefresh() {

		// The task runs on the timer's background thread, once at once and then every 10000 ms;
		// fetchBusPosition only sends a request and posts the reply to messageHandler.
		refreshTimer = new Timer();
		Logger.error("autoSendTimer", "start");
		refreshTask = new TimerTask() {

			@Override
			public void run() {
				fetchBusPosition(shiftId);
			}
		};
		refreshTimer.schedule(refreshTask, 0, 10000);
	}

	private void moveMapTo(double latitude, double longitude) {
		// Changes only the map centre, keeping the current zoom, and animates the move.
		MapStatusUpdate MyLocation = MapStatusUpdateFactory
				.newLatLng(new LatLng(latitude, longitude));
		baiduMap.animateMapStatus(MyLocation);
	}

	/**
	 * 隐藏地图自带的缩放控件
	 */
	private void hideZoomControls() {
		View zoom = null;

		// Only direct children of the MapView are checked, and only the first ZoomControls found
		// is hidden.
		int childCount = mapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		if (zoom != null) {
			zoom.setVisibility(View.GONE);
		}

	}

	/**
	 * 地图上显示所选线路
	 * 
	 * @param mapDraw
	 *            路线
	 */
	private void drawRoute(StationLocation mapDraw) {
		// clearMap removes every overlay and redraws the stops; a point list with fewer than two
		// points adds no line.
		clearMap();
		if (mapDraw.getPoints() != null && mapDraw.getPoints().size() > 1) {
			// 定义折线
			PolylineOptions ooPolyLine = new PolylineOptions().width(12)
					.color(0xFF0068B7).points(mapDraw.getPoints());

			// 在百度地图上添加折线
			baiduMap.addOverlay(ooPolyLine);
		}
	}

	/**
	 * 添加所有站点覆盖物，并延迟调整地图显示范围
	 */
	private void drawBusStops() {
		if (busPositions != null) {
			for (int i = 0; i < busPositions.size(); i++) {
				StationLocation stop = busPositions.get(i);
				// Each stop gets a marker whose zIndex is its index, so later stops draw above
				// earlier ones, plus a text label with its name.
				LatLng point = new LatLng(stop.getLatitude(),
						stop.getLongitude());
				addStopMarker(point, i, stop.getLocationName());
				pathPoints.add(point);
			}
			// The fit is posted to messageHandler and runs on the main thread 1000 ms later; it
			// returns if onDestroy has already nulled mapView.
			TimerTask fitBoundsTask = new TimerTask() {
				@Override
				public void run() {
					if (mapView == null) {
						return;
					}
					// 地图显示所有站点
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					// Midpoint m of the first and last stops; each end is then pushed 10% further
					// from m as m + 1.1*(p - m). E.g. latitudes 32.00 and 32.10 give m 32.05 and
					// new ends 31.995 and 32.105, widening the bounds a little past the end stops.
					double minLatTemp = (pathPoints.get(0).latitude / 2.0)
							+ (pathPoints.get(pathPoints.size() - 1).latitude / 2.0);
					double minLngTemp = (pathPoints.get(0).longitude / 2.0)
							+ (pathPoints.get(pathPoints.size() - 1).longitude / 2.0);
					double minLatNew, maxLatNew, minLngNew, maxLngNew;

					minLatNew = minLatTemp
							+ 1.1 * (pathPoints.get(0).latitude - minLatTemp);
					maxLatNew = minLatTemp
							+ 1.1
							* (pathPoints.get(pathPoints.size() - 1).latitude - minLatTemp);

					minLngNew = minLngTemp
							+ 1.1 * (pathPoints.get(0).longitude - minLngTemp);
					maxLngNew = minLngTemp
							+ 1.1
							* (pathPoints.get(pathPoints.size() - 1).longitude - minLngTemp);

					pathPoints.set(0, new LatLng(minLatNew, minLngNew));
					pathPoints.set(pathPoints.size() - 1, new LatLng(maxLatNew,
							maxLngNew));

					// The bounds cover every collected stop, including the two moved ends, and the
					// camera animates to fit them.
					for (LatLng latLng : pathPoints) {
						builder = builder.include(latLng);
					}
					LatLngBounds bound = builder.build();
					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLngBounds(builder.build());
					MapStatusUpdateFactory.newLatLngBounds(bound,
							mapView.getWidth(), mapView.getHeight());
					baiduMap.animateMapStatus(update);
				}
			};
			messageHandler.postDelayed(fitBoundsTask, 1000);
		}
	}

	/**
	 * 添加站点覆盖物
	 * 
	 * @param latLng
	 *            位置坐标
	 * @param position
	 *            顺序号，zIndex
	 * @param stopName
	 *            站点名称
	 */
	private void addStopMarker(LatLng latLng, int position, String stopName) {
		if (locatorIcon != null) {
			MarkerOptions options = new MarkerOptions().position(latLng)
					.icon(locatorIcon).zIndex(position).draggable(false);
			baiduMap.addOverlay(options);
		}

		TextOptions text = new TextOptions().fontSize(25).fontColor(0xFFFFFFFF)
				.bgColor(0xCC2ECEFF).text(stopName).rotate(1).position(latLng);
		baiduMap.addOverlay(text);
	}

	/**
	 * 清除地图覆盖物并重新添加站点
	 */
	private void clearMap() {
		baiduMap.clear();
		drawBusStops();
	}

	/**
	 * 添加当前车辆位置覆盖物，已有车标时先移除
	 * 
	 * @param latLng
	 *            车辆位置坐标
	 * @param position
	 *            顺序号，zIndex
	 */
	private void updateBusMarker(LatLng latLng, int position) {
		// The previous bus marker is removed before a new one is added, so this method keeps one
		// bus marker on the map; if the icon is null no marker is added.
		if (currentMarker == null) {
			if (locationPointer != null) {
				MarkerOptions options = new MarkerOptions().position(latLng)
						.icon(locationPointer).zIndex(position).draggable(false);
				marker = (Marker) baiduMap.addOverlay(options);
				currentMarker = marker;
			}
		} else {
			if (currentMarker != null) {
				currentMarker.remove();
				if (locationPointer != null) {
					MarkerOptions options = new MarkerOptions().position(latLng)
							.icon(locationPointer).zIndex(position)
							.draggable(false);
					marker = (Marker) baiduMap.addOverlay(options);
					currentMarker = marker;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取路线站点信息
	 */
	private void loadRouteInfo(String routeId) {

		// Errors post what -1 for the network toast and a body posts what 0; onFailure posts
		// nothing, so the map keeps its default view.
		BusApi.getRouteInfoInMap(routeId, new Callback() {
			@Override
			public void onFailure(IOException e) {

			}

			@Override
			public void onError(ApiException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = e.getMessage();
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String responseBody) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = responseBody;
				messageHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * 获取车辆位置信息
	 */
	private void fetchBusPosition(int shiftId) {
		// Shift 0 means no shift was passed, so no request is made; replies post what 1 and errors
		// what -1.
		if (shiftId != 0) {
			BusApi.getBusLngLat(routeId, shiftId, new Callback() {

				@Override
				public void onFailure(IOException e) {

				}

				@Override
				public void onError(ApiException e) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e.getMessage();
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(String responseBody) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = responseBody;
					messageHandler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * 定位监听
	 */
	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && mapView == null) {
			}
		}

		public void handleLocation(BDLocation location) {
		}
	}
}
