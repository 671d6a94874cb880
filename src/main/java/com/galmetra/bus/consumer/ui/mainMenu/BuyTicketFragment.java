/*
 * Home screen for finding and buying bus tickets. The user picks start and end places through a
 * map-search screen, can clear or swap them, and then starts a route search that carries
 * coordinates and keywords. The fragment also runs a rotating banner gallery built from cached
 * announcements. For logged-in users it fetches recent routes, passes the JSON through
 * messageHandler to the handler's thread, and shows up to four shortcut buttons that open line
 * details. The activity captured in onAttach is used by every later step, and aq, created in
 * onActivityCreated, must exist before refreshPlaceDeleteButtons or bindClickListeners run.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.AnnouncementManager;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.Banner;
import com.galmetra.bus.consumer.model.RouteInfo;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.PrivacyMessageActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.AnnouncementActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.EnterpriseDesignActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.ShowImagesActivity;
import com.galmetra.bus.consumer.ui.freebus.FreeListActivity;
import com.galmetra.bus.consumer.ui.line.GetNearbyStationActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.ui.line.LineSearchResultActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.consumer.widget.guideview.GuideBuilder;
import com.galmetra.bus.consumer.widget.guideview.GuideView;
import com.galmetra.bus.consumer.widget.highlight.GuideStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketFragment extends Fragment implements OnClickListener {
	public static final int MAX_TICKET_SLOTS = 10;
	private static final int TICKET_SLOT_THREE = 3;
	private static final int TICKET_SLOT_FOUR = 4;

	/**
	 * Request codes given to LineMapSearchActivity; onActivityResult uses them to decide whether a
	 * picked place fills the start fields or the end fields.
	 */
	private static final int REQUEST_START_PLACE = 30;
	private static final int REQUEST_END_PLACE = 31;

	/**
	 * Local fallback image given to the gallery with every setup; it is the only source when no
	 * announcement is enabled.
	 */
	private int[] bannerImages = { R.drawable.banner_image };
	/**
	 * Recent routes in server order; indexes 0 to 3 back the four shortcut buttons, so onClick
	 * reads the same index the button shows.
	 */
	private List<RouteInfo> lineTickets = new ArrayList<RouteInfo>();
	private List<Banner> banners = new ArrayList<Banner>();
	/**
	 * Enabled-banner map last handed to the gallery; loadBanners compares against it to choose
	 * between rebuilding the gallery and only resuming rotation.
	 */
	private HashMap<String, Banner> bannerMap = new HashMap<String, Banner>();

	/**
	 * Static, so every instance shares it; holds full banner URLs in gallery order for the
	 * full-screen image viewer.
	 */
	private static ArrayList<String> pictureUrls = new ArrayList<String>();
	private int imageWidth;

	/**
	 * Chosen endpoints: display name, coordinates as strings, and the picker's keyword; the delete
	 * buttons reset them to empty strings and exchange swaps them.
	 */
	private String startPlaceName;
	private String endPlaceName;
	private String fromLongitude;
	private String fromLatitude;
	private String toLongitude;
	private String toLatitude;
	private String fromKeyWord;
	private String toKeyWord;

	private AQuery aq;

	private TextView startPlaceView;
	private TextView endPlaceView;
	private LinearLayout recentBuyLayout;
	private ImageView enterpriseImage;
	private TextView nearbyLineView;

	private GuideView guideView;

	private LinearLayout dotLayout;

	// 页面滚动控件
	private ProgressBar progressBar;
	private MyAdGallery adGallery;

	/**
	 * Host activity stored in onAttach; onCreateView already uses it for the loading dialog, which
	 * the lifecycle allows because attach runs first.
	 */
	private Activity activity;

	private SweetAlertDialog loadingDialog;

	private boolean hasLoaded = false;

	/**
	 * Holding slot for the keyword during a full start/end swap.
	 */
	private String tempKeyWord;

	/**
	 * Name appended to the guide preference when the guide is dismissed.
	 */
	private String guideTag = "ConsumerResideActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and caches the widgets the other methods use; the progress dialog is
		// only built here and is dismissed in the handler's error case.
		View view = inflater.inflate(R.layout.fragment_buy_ticket, container,
				false);
		loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_loading_progress));
		adGallery = (MyAdGallery) view.findViewById(R.id.adgallery);
		progressBar = (ProgressBar) view.findViewById(R.id.tb_progress);
		dotLayout = (LinearLayout) view.findViewById(R.id.ll_dot);
		startPlaceView = (TextView) view.findViewById(R.id.start_place_view);
		endPlaceView = (TextView) view.findViewById(R.id.end_place_view);
		recentBuyLayout = (LinearLayout) view.findViewById(R.id.recent_buy);
		enterpriseImage = (ImageView) view.findViewById(R.id.enterprise_image);
		nearbyLineView = (TextView) view.findViewById(R.id.watch_nearby_line);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// aq must be created before refreshPlaceDeleteButtons, which reads and writes views
		// through it.
		aq = new AQuery(activity);
		banners = AnnouncementManager.getInstance().getAnnouncements();
		imageWidth = activity.getResources().getDimensionPixelSize(
				R.dimen.image_width);
		refreshPlaceDeleteButtons();
		// A pending announcement is stored as a URL plus title; a non-empty URL opens it once.
		String announUrl = SharedPrefsUtils.getString2(activity,
				"advertisement_one", "");
		String title = SharedPrefsUtils.getString2(activity,
				"advertisement_two", "");
		if (announUrl != null && !"".equals(announUrl)) {
			Intent intent = new Intent(activity, AnnouncementActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("announUrl", announUrl);
			startActivity(intent);
			// Both keys are cleared after launch, so the same stored announcement never reopens on
			// a later creation.
			SharedPrefsUtils
					.putString(activity, "advertisement_one", null);
			SharedPrefsUtils
					.putString(activity, "advertisement_two", null);
		}

		// 未显示过隐私提示时弹出
		if (!AppHelper.isValidString(SharedPrefsUtils.getString2(activity,
				"usr_privacy_msg", ""))) {
			// Storing "1" marks the privacy notice as shown; any value that passes isValidString
			// skips it from then on.
			Intent intent = new Intent(activity, PrivacyMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			SharedPrefsUtils.putString(activity, "usr_privacy_msg", "1");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_START_PLACE) {
			if (resultCode == LineMapSearchActivity.RESULT_PICK_PLACE) {
				// Assumes a pick result always carries extras with these keys.
				Bundle bundle = data.getExtras();
				startPlaceName = bundle.getString("placeName");
				fromLongitude = bundle.getString("longitude");
				fromLatitude = bundle.getString("latitude");
				fromKeyWord = bundle.getString("keyword");
				startPlaceView.setText(startPlaceName);
			}
		} else if (requestCode == REQUEST_END_PLACE) {
			if (resultCode == LineMapSearchActivity.RESULT_PICK_PLACE) {
				Bundle bundle = data.getExtras();
				endPlaceName = bundle.getString("placeName");
				toLongitude = bundle.getString("longitude");
				toLatitude = bundle.getString("latitude");
				toKeyWord = bundle.getString("keyword");
				endPlaceView.setText(endPlaceName);
			}
		}
		refreshPlaceDeleteButtons();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops automatic rotation; onResume restarts it through either setup or startTimer in
		// loadBanners.
		adGallery.stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBanners();
		if (UserProfile.getInstance().isLogin()) {
			requestTickets();
		} else {
			recentBuyLayout.setVisibility(View.GONE);
		}

		// 企业定制logo地址
		String logoUrl = SharedPrefsUtils.getString2(activity,
				"enter_small_logo", "null");
		String requestUrl = AppUtility.buildApiUrl(logoUrl);
		if (!AppHelper.isValidString(requestUrl)) {
			enterpriseImage.setImageDrawable(getResources().getDrawable(
					R.drawable.e_design_logo_default));
		} else {
			// The default logo is shown while loading and on failure. RGB_565 uses 2 bytes per
			// pixel instead of 4 for ARGB_8888, so the cached logo takes half the memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.e_design_logo_default)
					.showImageOnFail(R.drawable.e_design_logo_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(requestUrl, enterpriseImage,
					options);
		}
		bindClickListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Created during fragment construction, so it runs on that thread's looper (normally the main
	 * thread), which lets it update views with results posted from BusApi callbacks.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// what 0 carries the raw recent-routes JSON. Code 1 is success: empty data or the
			// literal text "null" hides the section, and anything else is parsed and shown. A
			// JSONException is only printed, leaving the section as it was.
			case 0:
				// 请求成功，取到<最近乘坐的线路>
				String json = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(json);
					ApiResponse response = new ApiResponse(obj);

					if (response.getCode() == 1) {
						// 如果没有历史线路记录
						if (DateUtils.isEmpty(response.getData(), true)
								|| response.getData().equals("null")) {
							recentBuyLayout.setVisibility(View.GONE);
						} else {
							recentBuyLayout.setVisibility(View.VISIBLE);
							JSONArray array = new JSONArray(response.getData());
							lineTickets = RouteInfo.parseList(array);
							showTicketButtons();
						}
					} else {
						// Any non-1 code sends the server message to handleError.
						handleError(response.getMessage());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// what -1 comes from onError; it only dismisses the loading dialog if it is showing,
			// and the error text in obj is not displayed.
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posting to the target view defers the guide until after that view's pending layout, so the
	 * highlight can use its real position and size.
	 */
	public void postShowGuide() {
		nearbyLineView.post(new Runnable() {
			@Override
			public void run() {
				showGuide();
			}
		});
	}

	public void showGuide() {

		// Highlights the nearby-line entry with radius 150, padding 5 and offset -40; touch and
		// back cannot dismiss it, and dismissal records guideTag.
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(nearbyLineView).setRadius(150).setPadding(5)
				.setOffsetY(-40).setDismissOnTouch(false).setCancelable(false);
		builder.setOnGuideListener(new GuideBuilder.OnGuideListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onDismissed() {
				recordGuideShown(activity, guideTag);
			}
		});
		builder.addHighlightStyle(new GuideStyle());
		guideView = builder.build();
		guideView.setCancelOnTouch(false);
		guideView.show(activity);
	}

	/**
	 * Appends "|" plus the name to the "new_user_guide" preference; a null context or empty name
	 * is ignored. Example: stored "" plus "ConsumerResideActivity" gives
	 * "|ConsumerResideActivity", and a second call appends the name again.
	 */
	public static void recordGuideShown(Context context, String guideClassName) {
		if (context == null || guideClassName == null
				|| "".equalsIgnoreCase(guideClassName)) {
			return;
		}
		String strKey = "new_user_guide";
		String strValue = SharedPrefsUtils.getString2(context, strKey, "");
		SharedPrefsUtils.putString(context, strKey, strValue + "|"
				+ guideClassName);
	}

	/**
	 * Only an exact match with the server's token-expiry message resets the profile, opens login
	 * and shows a short toast; any other text becomes an error toast. error must not be null.
	 */
	public void handleError(String error) {
		if (error.equals("token失效，请重新登录！")) {
			UserProfile.getInstance().reset(activity);
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			this.startActivity(loginIntent);
			ToastUtils.showShort(activity, error);
		} else {
			ToastUtils.showErrorMessage(activity, error);
		}
	}

	/**
	 * Reveals slots only for routes that exist, so a five-route list fills four slots and ignores
	 * the fifth. Slots are never hidden here, so a shorter later list leaves earlier slots
	 * visible.
	 */
	private void showTicketButtons() {
		if (lineTickets.size() >= 1) {
			aq.id(R.id.first_ticket).visibility(View.VISIBLE);
			aq.id(R.id.first_ticket_tv).text(
					lineTickets.get(0).getRouteName());
		}
		if (lineTickets.size() >= 2) {
			aq.id(R.id.second_ticket).visibility(View.VISIBLE);
			aq.id(R.id.second_ticket_tv).text(
					lineTickets.get(1).getRouteName());
		}
		if (lineTickets.size() >= 3) {
			aq.id(R.id.three_ticket).visibility(View.VISIBLE);
			aq.id(R.id.three_ticket_tv).text(
					lineTickets.get(2).getRouteName());
		}
		if (lineTickets.size() >= 4) {
			aq.id(R.id.four_ticket).visibility(View.VISIBLE);
			aq.id(R.id.four_ticket_tv).text(
					lineTickets.get(3).getRouteName());
		}
	}

	/**
	 * Each clear button is visible only while its text view holds a string that passes
	 * isValidString.
	 */
	private void refreshPlaceDeleteButtons() {
		String start = startPlaceView.getText().toString();
		String end = endPlaceView.getText().toString();
		if (AppHelper.isValidString(start)) {
			aq.id(R.id.start_delete).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.start_delete).visibility(View.GONE);
		}
		if (AppHelper.isValidString(end)) {
			aq.id(R.id.end_delete).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.end_delete).visibility(View.GONE);
		}
	}

	private void loadBanners() {
		// Builds one gallery URL per enabled announcement, in getKeys order. The note's file name
		// is kept from the last "/" inclusive. Example: a note ending in "/img/a.png" gives
		// "/a.png", then BASE_URL + "/file/banner/a.png". The array is sized by the map, so each
		// key must resolve to a banner in it.
		HashMap<String, Banner> announcements = AnnouncementManager
				.getInstance().getEnabledMap();
		if (announcements != null && announcements.size() > 0) {
			String[] bannerUrls = new String[announcements.size()];
			Boolean isAnnouncementsChanged = false;
			List<String> imageNames = AnnouncementManager.getInstance()
					.getKeys();
			int i = 0;
			// banners, pictureUrls and bannerUrls are rebuilt together, so a gallery index points
			// to the same banner in all three.
			banners.clear();
			pictureUrls.clear();
			for (String imageName : imageNames) {
				Banner banner = announcements.get(imageName);
				banners.add(banner);
				String bannerUrl = banner.getNote();
				String fileName = bannerUrl.substring(
						bannerUrl.lastIndexOf("/"), bannerUrl.length());
				bannerUrls[i] = BusApi.BASE_URL + "/file/banner" + fileName;
				pictureUrls.add(bannerUrls[i]);

				// 本地bannerMap已有这张图片，且图片地址相同
				if (bannerMap.containsKey(banner.getImageFileName())
						&& bannerMap.get(banner.getImageFileName()) != null
						&& bannerMap.get(banner.getImageFileName()).getNote()
								.equals(banner.getNote())) {
					;
				} else {
					// 广告图片有变化
					isAnnouncementsChanged = true;
				}
				i++;
			}
			// On first load bannerMap is empty, so any enabled banner triggers setup with a 5000
			// ms interval and the orange/white dot indicators.
			if (isAnnouncementsChanged==true) {
				bannerMap = AnnouncementManager.getInstance().getEnabledMap();
				adGallery.setup(activity, bannerUrls, progressBar,
						bannerImages, 5000, dotLayout, R.drawable.ic_orange_dot,
						R.drawable.ic_white_dot);
			} else {
				// 广告列表无变化时接着轮播图片
				adGallery.startTimer();
			}
		} else {
			// 若没有公告，使用本地图片
			adGallery.setup(activity, null, progressBar, bannerImages, 5000,
					dotLayout, R.drawable.ic_orange_dot,
					R.drawable.ic_white_dot);
		}
	}

	private void bindClickListeners() {
		// Every listed view routes to onClick; the gallery gets its own image listener below.
		aq.id(R.id.start_place).clicked(this);
		aq.id(R.id.end_place).clicked(this);
		aq.id(R.id.search).clicked(this);
		aq.id(R.id.first_ticket).clicked(this);
		aq.id(R.id.second_ticket).clicked(this);
		aq.id(R.id.three_ticket).clicked(this);
		aq.id(R.id.four_ticket).clicked(this);
		aq.id(R.id.watch_nearby_line_layout).clicked(this);
		aq.id(R.id.start_delete).clicked(this);
		aq.id(R.id.end_delete).clicked(this);
		aq.id(R.id.exchange).clicked(this);
		aq.id(R.id.enterprise_design).clicked(this);
		aq.id(R.id.free_bus_layout).clicked(this);

		// A banner with a valid link opens as an announcement with its title. Otherwise all banner
		// pictures open in the image viewer at the tapped index. When banners is non-empty, index
		// is assumed to be within its size.
		adGallery.setMyOnItemClickListener(new MyAdGallery.OnImageClickListener() {
			@Override
			public void onImageClick(int index) {
				String targetUrl = "";
				Boolean isBannerListExists = false;
				if (banners != null && banners.size() > 0) {
					isBannerListExists = true;
				}
				if (isBannerListExists) {
					targetUrl = banners.get(index).getLinkUrl();
				}
				if (AppUtility.isValidString(targetUrl)) {
					String announcementTitle = banners.get(index).getTitle();
					Intent intent = new Intent(activity,
							AnnouncementActivity.class);
					intent.putExtra("title", announcementTitle);
					intent.putExtra("announUrl", targetUrl);
					startActivity(intent);
				} else if (pictureUrls != null && pictureUrls.size() > 0) {
					Intent intent = new Intent(activity,
							ShowImagesActivity.class);
					intent.putExtra("pics",
							pictureUrls.toArray(new String[0]));
					intent.putExtra("index", index);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case starts a screen or edits the endpoint fields; several launch cases then
		// disable their trigger.
		switch (v.getId()) {
		// The result returns through onActivityResult with REQUEST_START_PLACE.
		case R.id.start_place:
			startActivityForResult(new Intent(activity,
					LineMapSearchActivity.class), REQUEST_START_PLACE);
			break;
		// The end fields are cleared before any result arrives, so a cancelled pick leaves the end
		// empty.
		case R.id.end_place:
			startActivityForResult(new Intent(activity,
					LineMapSearchActivity.class), REQUEST_END_PLACE);
			endPlaceView.setText("");
			toLongitude = "";
			toLatitude = "";
			toKeyWord = "";
			break;
		case R.id.search: {
			// A side showing the current-location label takes live coordinates from AppSettings.
			// The end side is checked only when the start side does not show that label.
			String strStart = startPlaceView.getText().toString();
			String strEnd = endPlaceView.getText().toString();
			if ("当前位置".equals(strStart)) {
				fromLongitude = String.valueOf(AppSettings.getInstance()
						.getLongitude());
				fromLatitude = String.valueOf(AppSettings.getInstance()
						.getLatitude());
			} else if ("当前位置".equals(strEnd)) {
				toLongitude = String.valueOf(AppSettings.getInstance()
						.getLongitude());
				toLatitude = String.valueOf(AppSettings.getInstance()
						.getLatitude());
			}
			// At least one endpoint text is required; with both empty, a toast is shown and
			// nothing launches.
			if (!AppHelper.isValidString(strStart)
					&& !AppHelper.isValidString(strEnd)) {
				ToastUtils.showShort(activity, "请输入起点或者终点");
				break;
			}

			Intent searchResults = new Intent(activity,
					LineSearchResultActivity.class);
			searchResults.putExtra("fromLongitude", fromLongitude);
			searchResults.putExtra("fromLatitude", fromLatitude);
			searchResults.putExtra("toLongitude", toLongitude);
			searchResults.putExtra("toLatitude", toLatitude);
			searchResults.putExtra("fromKeyWord", fromKeyWord);
			searchResults.putExtra("toKeyWord", toKeyWord);
			startActivity(searchResults);
			if (!AppHelper.isValidString(fromLongitude)) {
				fromLongitude = "";
			} else if (!AppHelper.isValidString(fromLatitude)) {
				fromLatitude = "";
			} else if (!AppHelper.isValidString(toLongitude)) {
				toLongitude = "";
			} else if (!AppHelper.isValidString(toLatitude)) {
				toLatitude = "";
			}
			// Search stays disabled after launching until onResume rebinds the listeners.
			aq.id(R.id.search).clickable(false);
			break;
		}
		// Clearing a side resets its text, coordinates and keyword together so a later search
		// sends no stale values.
		case R.id.start_delete: {
			startPlaceView.setText("");
			fromLongitude = "";
			fromLatitude = "";
			fromKeyWord = "";
			aq.id(R.id.start_delete).visibility(View.GONE);
			break;
		}
		case R.id.end_delete: {
			endPlaceView.setText("");
			toLongitude = "";
			toLatitude = "";
			toKeyWord = "";
			aq.id(R.id.end_delete).visibility(View.GONE);
			break;
		}
		// Three cases. If only start is set, it moves to the end. If only end is set, it moves to
		// the start. If both are set, everything swaps. If neither is set, nothing happens.
		// Example: start "A", end empty gives start empty, end "A", and the to-coordinates take
		// the old from-coordinates.
		case R.id.exchange: {
			String strStart = startPlaceView.getText().toString();
			String strEnd = endPlaceView.getText().toString();
			String transfer;
			// A current-location start gets live coordinates before the swap so they move with it.
			if ("当前位置".equals(strStart)) {
				fromLongitude = String.valueOf(AppSettings.getInstance()
						.getLongitude());
				fromLatitude = String.valueOf(AppSettings.getInstance()
						.getLatitude());
			}
			if (AppHelper.isValidString(strStart)
					|| AppHelper.isValidString(strEnd)) {
				if (AppHelper.isValidString(strStart)
						&& !AppHelper.isValidString(strEnd)) {
					startPlaceView.setText("");
					aq.id(R.id.start_delete).visibility(View.GONE);
					aq.id(R.id.end_delete).visibility(View.VISIBLE);
					endPlaceView.setText(strStart);
					toLongitude = fromLongitude;
					toLatitude = fromLatitude;
					fromLongitude = "";
					fromLatitude = "";
					toKeyWord = fromKeyWord;
					fromKeyWord = "";
				} else if (!AppHelper.isValidString(strStart)
						&& AppHelper.isValidString(strEnd)) {
					startPlaceView.setText(strEnd);
					endPlaceView.setText("");
					aq.id(R.id.start_delete).visibility(View.VISIBLE);
					aq.id(R.id.end_delete).visibility(View.GONE);
					fromLongitude = toLongitude;
					fromLatitude = toLatitude;
					toLongitude = "";
					toLatitude = "";
					fromKeyWord = toKeyWord;
					toKeyWord = "";
				} else {
					startPlaceView.setText(strEnd);
					endPlaceView.setText(strStart);
					// transfer and tempKeyWord hold one side's value while the other side
					// overwrites it.
					transfer = fromLongitude;
					fromLongitude = toLongitude;
					toLongitude = transfer;
					transfer = fromLatitude;
					fromLatitude = toLatitude;
					toLatitude = transfer;
					tempKeyWord = fromKeyWord;
					fromKeyWord = toKeyWord;
					toKeyWord = tempKeyWord;
				}
			}
			break;
		}

		case R.id.watch_nearby_line_layout:
			Intent intent = new Intent(activity,
					GetNearbyStationActivity.class);
			startActivity(intent);
			// Disabled after launch, like the search button.
			aq.id(R.id.watch_nearby_line_layout).clickable(false);
			break;
		case R.id.enterprise_design:
			// Enterprise design requires login; without it, login opens and the click ends here.
			if (!UserProfile.getInstance().isLogin()) {
				openLogin();
				return;
			}
			Intent enterIntent = new Intent(activity,
					EnterpriseDesignActivity.class);
			startActivity(enterIntent);
			break;
		case R.id.free_bus_layout:
			Intent freeIntent = new Intent(activity, FreeListActivity.class);
			startActivity(freeIntent);
			break;
		// Each slot opens details for the route at its own index, passing the route id, an empty
		// station, the monthly-ticket flag and the company-route flag. A slot is only visible when
		// showTicketButtons filled it, so the index exists.
		case R.id.first_ticket: {
			Intent intentTicket = new Intent(activity,
					LineDetailNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("line_id", lineTickets.get(0).getRouteId());
			bundle.putString("station", "");
			bundle.putString("monthTicketStatus", lineTickets.get(0)
					.getIsMonthlyTicket());
			bundle.putInt("companyRoute", lineTickets.get(0)
					.getIsCompanyRoute());
			intentTicket.putExtras(bundle);
			startActivity(intentTicket);
			// The slot stays unclickable until onResume rebinds it.
			aq.id(R.id.first_ticket).clickable(false);
			break;
		}
		case R.id.second_ticket: {
			Intent intentTicket = new Intent(activity,
					LineDetailNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("line_id", lineTickets.get(1).getRouteId());
			bundle.putString("station", "");
			bundle.putString("monthTicketStatus", lineTickets.get(1)
					.getIsMonthlyTicket());
			bundle.putInt("companyRoute", lineTickets.get(1)
					.getIsCompanyRoute());
			intentTicket.putExtras(bundle);
			startActivity(intentTicket);
			aq.id(R.id.second_ticket).clickable(false);
			break;
		}
		case R.id.three_ticket: {
			Intent intentTicket = new Intent(activity,
					LineDetailNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("line_id", lineTickets.get(2).getRouteId());
			bundle.putString("station", "");
			bundle.putString("monthTicketStatus", lineTickets.get(2)
					.getIsMonthlyTicket());
			bundle.putInt("companyRoute", lineTickets.get(2)
					.getIsCompanyRoute());
			intentTicket.putExtras(bundle);
			startActivity(intentTicket);
			aq.id(R.id.three_ticket).clickable(false);
			break;
		}
		case R.id.four_ticket: {
			Intent intentTicket = new Intent(activity,
					LineDetailNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("line_id", lineTickets.get(3).getRouteId());
			bundle.putString("station", "");
			bundle.putString("monthTicketStatus", lineTickets.get(3)
					.getIsMonthlyTicket());
			bundle.putInt("companyRoute", lineTickets.get(3)
					.getIsCompanyRoute());
			intentTicket.putExtras(bundle);
			startActivity(intentTicket);
			aq.id(R.id.four_ticket).clickable(false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing login activity in the task forward instead
	 * of stacking a new one.
	 */
	private void openLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void requestTickets() {
		// Success and API errors are posted to messageHandler as what 0 and -1. An IOException
		// failure posts nothing, so the recent-routes section keeps its current state.
		BusApi.queryRecentRoutes(new Callback() {
			@Override
			public void onFailure(IOException e) {
			}

			@Override
			public void onError(ApiException error) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = error.getMessage();
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String json) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				messageHandler.sendMessage(msg);
			}
		});
	}

}
