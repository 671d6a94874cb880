/*
 * Shows a ticket's details from values passed in the launching intent, and offers sharing, buying
 * again and a refund confirmation. onCreate must read the extras before initViews, because
 * initViews formats those fields into the views. initShare then sets up the share platforms, and
 * shareTicket fills in the text, link and image each platform will show. Clicks dispatch by view
 * id, and the share button is shown only when isCompany is not 1. handler turns a reply carrying a
 * "dialog" text into a confirmation dialog that opens the refund screen, and onActivityResult
 * passes results to share handlers and forwards result code 2 to the caller with the ticket id.
 */
package com.galmetra.bus.consumer.ui.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.b_2;
import com.umeng.socialize.sso.c;
import com.umeng.socialize.sso.d;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.StationListAdapter2;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.ApplyRefundActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAndShareNewActivity extends BusgeBusBaseActivity implements
		View.OnClickListener {

	private Context context;
	/**
	 * Bound to this activity. Every view lookup and text update in initViews and bindClicks goes
	 * through it.
	 */
	private AQuery query;
	private String totalTime;
	private String routeMessage;
	private String totalDistance;
	private String buyTime;
	private String takeBusTime;
	private String classTime;
	private String plateNum;
	private String ticketPrice;
	private String buyType;
	private String ticketNum;
	private String ticketId;
	/**
	 * The same object as context, kept typed as Activity for the share setup calls and the share
	 * click, which take one.
	 */
	private Activity hostActivity;
	/**
	 * Last dialog text received by handler; it becomes the title of the refund confirmation.
	 */
	private String dialogText;
	private SweetAlertDialog confirmDialog;
	private int shiftId;
	private String routeId;
	private int count;
	private String routeName;
	private ScrollView scrollView;
	private List<ClassTimeInfo> classTimes = new ArrayList<ClassTimeInfo>();
	private StationListAdapter2 routeAdapter;
	private String ticketType;
	private int commentStatus;
	/**
	 * A value of 1 marks a company route: the route name turns blue and the share button is
	 * hidden. Any other value, including the default 0 when the extra is absent, shows the share
	 * button.
	 */
	private int isCompany;
	private int shareCount;
	/**
	 * Obtained once when the activity is constructed. shareTicket uses it to set content, and the
	 * share click uses it again.
	 */
	private final UMSocialService shareService = com.umeng.socialize.controller.a_2.a("com.umeng.share");
	private TextView changeStationView;
	private TextView stationView;
	/**
	 * Starts empty, but readIntentExtras overwrites it with the extra, which is null when the
	 * extra is absent.
	 */
	private String locationName = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries a raw JSON reply and message -1 carries an error text to show as a
			// toast.
			switch (msg.what) {
			case 1:
				String response = msg.obj.toString();
				try {
					JSONObject jsonObj = new JSONObject(response);
					ApiResponse apiResponse = new ApiResponse(jsonObj);
					// On result code 1, the data field is a nested JSON string whose "dialog"
					// entry becomes the dialog title. If that entry is missing, getString throws
					// JSONException, which is logged, and no dialog appears.
					if (apiResponse.getResultCode() == 1) {
						String jsonString = apiResponse.getData();
						JSONObject jsonObject = new JSONObject(jsonString);
						String text = jsonObject.getString("dialog");
						dialogText = text;
						showRefundConfirmDialog(dialogText);

					} else {
						ToastUtils.showErrorMessage(context,
								apiResponse.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case -1:
				ToastUtils.showErrorMessage(context, msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail_new);
		BusApplication.getInstance().registerActivity(this);
		context = this;
		hostActivity = this;
		query = new AQuery(this);
		// Order matters here: initViews reads the fields these extras fill, and shareTicket uses
		// routeName.
		readIntentExtras();
		initViews();
		bindClicks();
		initShare();
		shareTicket();
	}

	private void readIntentExtras() {
		totalTime = getIntent().getStringExtra("totalTime");
		totalDistance = getIntent().getStringExtra("totalDistance");
		routeName = getIntent().getStringExtra("routeName");
		buyTime = getIntent().getStringExtra("buyTime");
		takeBusTime = getIntent().getStringExtra("takeBusTime");
		classTime = getIntent().getStringExtra("classTime");
		plateNum = getIntent().getStringExtra("plateNum");
		ticketPrice = getIntent().getStringExtra("ticketPrice");
		routeMessage = getIntent().getStringExtra("routeMessage");
		buyType = getIntent().getStringExtra("buyType");
		ticketNum = getIntent().getStringExtra("tricketNum");
		ticketId = getIntent().getStringExtra("ticketId");
		ticketNum = getIntent().getStringExtra("tricketNum");
		shiftId = getIntent().getIntExtra("shiftId", 0);
		routeId = getIntent().getStringExtra("routeId");
		ticketType = getIntent().getStringExtra("ticketType");
		commentStatus = getIntent().getIntExtra("commentStatus", 0);
		isCompany = getIntent().getIntExtra("isCompany", 0);
		locationName = getIntent().getStringExtra("locationName");
	}

	private void initViews() {
		changeStationView = (TextView) findViewById(R.id.tvChangeStation);
		stationView = (TextView) findViewById(R.id.tvStation);
		changeStationView.setVisibility(View.GONE);
		// Both an empty string and the literal text "null" count as no station and show a
		// placeholder label.
		stationView.setText(locationName.equals("") || locationName.equals("null")? "未设置" : locationName);
		query.id(R.id.title).text("车票详情");
		query.id(R.id.change_reelect).visibility(View.GONE);
		query.id(R.id.refund_remind).visibility(View.GONE);

		query.id(R.id.total_time).text(totalTime + "分钟");
		query.id(R.id.total_distance).text(totalDistance + "公里");
		query.id(R.id.buy_time).text(buyTime);
		// Only the first ten characters of the boarding time are shown.
		query.id(R.id.take_bus_time).text("" + takeBusTime.substring(0, 10));
		query.id(R.id.line_time).text(classTime);
		// Splits the plate after its first two characters and joins the parts with a hyphen, so
		// "AB1234" becomes "AB-1234". A null or shorter plate throws inside the try; the exception
		// is logged and the view keeps its layout text.
		try {
			String plateNumBefore = plateNum.substring(0, 2);
			String plateNumAfter = plateNum.substring(2, plateNum.length());
			query.id(R.id.plateNum).text(plateNumBefore + "-" + plateNumAfter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		query.id(R.id.ticket_price).text(ticketPrice + "元");
		query.id(R.id.apply_refund).visibility(View.GONE);
		query.id(R.id.route_name).text(routeName);
		if (isCompany == 1) {
			query.id(R.id.route_name).textColor(
					context.getResources().getColor(R.color.common_blue));
			query.id(R.id.no_use).visibility(View.GONE);
		} else {
			query.id(R.id.route_name).textColor(
					context.getResources()
							.getColor(R.color.common_black_text));
			query.id(R.id.no_use).text("分享");
			query.id(R.id.no_use).visibility(View.VISIBLE);
		}

		// Scrolls back to the top once the content has been filled in.
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 0);
	}

	private void bindClicks() {
		query.id(R.id.back).clicked(this);
		query.id(R.id.buy_again).clicked(this);
		query.id(R.id.no_use).clicked(this);
		query.id(R.id.read_map).clicked(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_again:
			Intent lineDetailIntent = new Intent(context,
					LineDetailNewActivity.class);
			Bundle bundle = new Bundle();
			// routeId arrives as a string, but the line screen takes an int, so it must be numeric
			// or parseInt throws. The station is passed as an empty string.
			bundle.putInt("line_id", Integer.parseInt(routeId));
			bundle.putString("station", "");
			bundle.putInt("companyRoute", isCompany);
			lineDetailIntent.putExtras(bundle);

			startActivity(lineDetailIntent);
			break;
		case R.id.no_use:
			// The share content used here was already set by shareTicket during onCreate, so this
			// click only chooses the platforms and opens the share.
			shareService
					.c()
					.a(com.umeng.socialize.bean.h.WEIXIN,
							com.umeng.socialize.bean.h.WEIXIN_CIRCLE,
							com.umeng.socialize.bean.h.QQ,
							com.umeng.socialize.bean.h.QZONE,
							com.umeng.socialize.bean.h.DOUBAN, null, null);

			shareService.a(hostActivity, false);

			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	private void initShare() {
		initQqShare();
		initWeixinShare();
	}

	/**
	 * Builds one sentence from routeName and one link from the base URL plus a download path. Both
	 * are attached, along with the launcher image, to four share contents, and each content is
	 * handed to shareService.
	 */
	private void shareTicket() {
		// 设置分享内容
		String str = routeName + " 这条线路不错哦，快来和我一起吧！";

		String url = BusApi.BASE_URL;
		url += "/busgebus/downLoad/downApp";
		new b_2(hostActivity, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY").i();

		// The text set directly on shareService puts the same slogan in front of the route
		// sentence.
		shareService.a("巴哥驾到，送你上下班" + str);
		// Decoded once and shared by all four contents.
		UMImage localImage = new UMImage(context, BitmapFactory.decodeResource(getResources(), R.drawable.busge_consumer_launcher));
		// QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.d(str);
		// 设置点击消息的跳转URL
		qzone.b(url);
		// 设置分享内容的标题
		qzone.a("巴哥驾到，送你上下班");
		// 设置分享图片
		qzone.a(localImage);
		shareService.a(qzone);
		// QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享文字
		qqShareContent.d(str);
		// 设置分享titile
		qqShareContent.a("巴哥驾到，送你上下班");
		// 设置分享图片
		qqShareContent.a(localImage);
		// 设置点击分享内容的跳转链接
		qqShareContent.b(url);
		shareService.a(qqShareContent);
		// 微信分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.d(str);
		// 设置title
		weixinContent.a("巴哥驾到，送你上下班");
		// 设置分享内容跳转URL
		weixinContent.b(url);
		// 设置分享图片
		weixinContent.a(localImage);
		shareService.a(weixinContent);
		// 微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		// 设置分享文字
		circleMedia.d(str);
		// 设置朋友圈title
		circleMedia.a(str);
		// Unlike the other three, the circle content gets the route sentence, rather than the
		// fixed slogan, in the single-String a() setter.
		circleMedia.a(localImage);
		circleMedia.b(url);
		shareService.a(circleMedia);

	}

	/**
	 * Cancel only dismisses the dialog. Confirm opens the refund screen with buyType and ticketId,
	 * then dismisses and finishes this screen, so going back skips the detail screen.
	 */
	private void showRefundConfirmDialog(String dialogText) {
		confirmDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		confirmDialog.setTitleText(dialogText);
		confirmDialog.setCancelText("取消");
		confirmDialog.setConfirmText("确认");
		confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();

			}
		});
		confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				Intent applyRefundIntent = new Intent(context,
						ApplyRefundActivity.class);
				applyRefundIntent.putExtra("buyType", buyType);
				applyRefundIntent.putExtra("ticketId", ticketId);
				startActivity(applyRefundIntent);
				sweetAlertDialog.dismiss();
				finish();
			}
		});
		confirmDialog.show();

	}

	private void initQqShare() {
		c qqShareInfo = new c(hostActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqShareInfo.d(BusApi.BASE_URL + "/busgebus/downLoad/downApp");
		qqShareInfo.i();
		b_2 qZoneSsoHandler = new b_2(hostActivity, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qZoneSsoHandler.i();
	}

	private void initWeixinShare() {

		// 添加微信平台
		com.umeng.socialize.weixin.a.a_2 weixinHandler = new com.umeng.socialize.weixin.a.a_2(
				hostActivity, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		weixinHandler.i();

		// 支持微信朋友圈
		com.umeng.socialize.weixin.a.a_2 circleHandler = new com.umeng.socialize.weixin.a.a_2(
				hostActivity, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		circleHandler.d(true);
		circleHandler.i();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is looked up by request code and passed to the matching handler when the
		// lookup returns non-null, before the result-code check below.
		d ssoHandler = m.b().a(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
		// Result code 2 from any child, whatever the request code, is passed up under the same
		// code with this screen's ticketId, and this screen then closes. This lets a chain of
		// screens unwind together.
		if (resultCode == 2) {
			Intent or_cancalOrderIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ticketId", ticketId);
			or_cancalOrderIntent.putExtras(bundle);
			setResult(2, or_cancalOrderIntent);
			finish();
		}
	}

}
