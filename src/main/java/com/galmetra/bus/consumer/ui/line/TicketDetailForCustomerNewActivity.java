/*
 * Shows the details of one bus ticket passed in through Intent extras, and lets the rider apply
 * for a refund, change the ticket, pick a boarding station, buy again or share. onCreate reads the
 * extras into fields first, then fills the views, wires click listeners and prepares the share
 * content. Refund and change checks run through BusApi, and their callbacks post Messages to the
 * handler, which acts on msg.what on the main thread. The dialog field is shared: it holds
 * whichever loading or confirm dialog was created last, and the handler and callbacks dismiss it.
 * Results from the rebuy, refund-status and change screens come back through onActivityResult,
 * which may close this screen.
 */
package com.galmetra.bus.consumer.ui.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.c;
import com.umeng.socialize.sso.d;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.StationListAdapter2;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.ToastResponseHandler;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.model.event.TextEvent;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.ApplyRefundActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.RefundProcessActivity;
import com.galmetra.bus.consumer.widget.popup.PopupHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车票详情界面
 */
public class TicketDetailForCustomerNewActivity extends BusgeBusBaseActivity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result carries a "refundStatus" int
	 * that updates the refund button label.
	 */
	private static final int REQUEST_REFUND_STATUS = 3;
	private static final int REQUEST_CODE_OTHER = 4;
	/**
	 * Request code for ActivityChangeReelectDialog; a RESULT_OK result broadcasts
	 * "change_refund_status" and closes this screen.
	 */
	private static final int REQUEST_CHANGE_TICKET = 10;

	/**
	 * Ticket fields copied from the launching Intent's string extras; time strings are trimmed by
	 * fixed lengths in initViews and in the handler.
	 */
	private String totalTime,totalDistance,routeName,buyTime,takeBusTime,classTime,plateNum,ticketPrice,routeMessage,ticketId,routeId,ticketType,changeTime;
	/**
	 * flag is not an extra: the handler sets it from the refund-info response, and 1 means the
	 * refund may go ahead.
	 */
	private int shiftId,refundStatus,couponsCommon,isSheet,isCompany,flag,isMonthTicketly;
	private Context thisContext;
	private Activity thisActivity;
	private AQuery aQuery;
	private SweetAlertDialog dialog;
	private String dialogText;
	private List<ClassTimeInfo> classTimes = new ArrayList<ClassTimeInfo>();
	private List<RideDay> rideDays;
	private StationListAdapter2 timeAdapter;
	// 首先在您的Activity中添加如下成员变量
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	private TextView stationView, changeStationView;
	private ScrollView scrollView;
	private String locationId="";
	private String selectedStationName="";
	/**
	 * Replaced in readIntentExtras by the Intent's parcelable list, so it can be null; every use
	 * checks for null or runs only after a successful server reply.
	 */
	private ArrayList<ClassTimeInfo> stationList= new ArrayList<ClassTimeInfo>();
	private String buyType;
	private String pageTag = "TicketDetailForCustomerNewActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// readIntentExtras must run before initViews and setupShareContent, because both read the
		// fields it sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail_new);
		BusApplication.getInstance().registerActivity(this);
		thisContext = this;
		thisActivity = this;
		aQuery = new AQuery(this);
		readIntentExtras();
		initViews();
		bindListeners();
		initShareSdks();
		setupShareContent();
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
		ticketId = getIntent().getStringExtra("ticketId");
		shiftId = getIntent().getIntExtra("shiftId", 0);
		routeId = getIntent().getStringExtra("routeId");
		ticketType = getIntent().getStringExtra("ticketType");
		refundStatus = getIntent().getIntExtra("refundStatus", 0);
		couponsCommon = getIntent().getIntExtra("couponsCommon", 0);
		isSheet = getIntent().getIntExtra("isSheet", 0);
		isCompany = getIntent().getIntExtra("isCompany", 0);
		changeTime = getIntent().getStringExtra("changeTime");
		isMonthTicketly = getIntent().getIntExtra("isMonthTicketly", 0);
		locationId = getIntent().getStringExtra("locationId");
		stationList = getIntent().getParcelableArrayListExtra("stationList");
	}

	private void initViews() {
		stationView=(TextView) findViewById(R.id.tvStation);
		changeStationView=(TextView) findViewById(R.id.tvChangeStation);
		changeStationView.setOnClickListener(this);
		//set StationName
		markCurrentStation();
		aQuery.id(R.id.title).text("车票详情");
		aQuery.id(R.id.refund_remind).visibility(View.VISIBLE);
		aQuery.id(R.id.route_name).text(routeName);
		aQuery.id(R.id.total_time).text(totalTime + "分钟");
		aQuery.id(R.id.total_distance).text(totalDistance + "公里");
		try{
			// The try block catches null or too-short strings and an unparseable price; any view
			// after the failing line keeps its layout default. buyTime loses its last three
			// characters, so a 19-character value shows its first 16, and takeBusTime keeps only
			// its first 10.
			aQuery.id(R.id.buy_time).text(buyTime.substring(0, buyTime.length() - 3));
			aQuery.id(R.id.take_bus_time).text(takeBusTime.substring(0, 10));
			aQuery.id(R.id.line_time).text(classTime);
			// Splits the plate after the first and second characters, e.g. "XY123" becomes
			// "X-Y-123".
			String plate1 = plateNum.substring(0, 1);
			String plate2 = plateNum.substring(1, 2);
			String plate3 = plateNum.substring(2, plateNum.length());
			aQuery.id(R.id.plateNum).text(plate1 + "-" + plate2 + "-" + plate3);
			Double price = Double.parseDouble(ticketPrice);
			aQuery.id(R.id.ticket_price).text(price + "元");

			// A ticketType of "1" hides the change controls. The changeTime check below then
			// overrides that choice, so an already-changed ticket always shows its change time and
			// hides both the change and refund buttons.
			if("1".equals(ticketType)) {
				aQuery.id(R.id.change_time_layout).visibility(View.GONE);
				aQuery.id(R.id.change_reelect).visibility(View.GONE);
			}
			aQuery.id(R.id.apply_refund).visibility(View.VISIBLE);

			if (AppHelper.isValidString(changeTime)) {
				aQuery.id(R.id.change_time_layout).visibility(View.VISIBLE);
				aQuery.id(R.id.change_time).text(changeTime.substring(0, changeTime.length() - 3));
				aQuery.id(R.id.change_reelect).visibility(View.GONE);
				aQuery.id(R.id.apply_refund).visibility(View.GONE);
			} else {
				aQuery.id(R.id.change_time_layout).visibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Company tickets hide the share button; other tickets relabel the same no_use view as
		// "分享" and show it.
		if(isCompany == 1) {
			aQuery.id(R.id.route_name).textColor(thisContext.getResources().getColor(R.color.common_blue));
			aQuery.id(R.id.no_use).visibility(View.GONE);
		}else{
			aQuery.id(R.id.route_name).textColor(thisContext.getResources().getColor(R.color.common_black_text));
			aQuery.id(R.id.no_use).text("分享");
			aQuery.id(R.id.no_use).visibility(View.VISIBLE);
		}
		if(refundStatus == 1) {
			aQuery.id(R.id.apply_refund).text(R.string.refund_status);
		} else {
			aQuery.id(R.id.apply_refund).text("申请退票");
		}
		aQuery.id(R.id.refund_remind).text("提示：发车前30分钟开始不可以申请退票，此票只能改签一次，改签的票不能退款");
		// A ticketType of 1 replaces the general reminder set just above with the monthly-ticket
		// text. Integer.valueOf throws on a non-numeric string here, outside the try block.
		if(!DateUtils.isNullOrEmpty(ticketType)) {
			if(Integer.valueOf(ticketType)==1){
				aQuery.id(R.id.refund_remind).text("提示：发车前30分钟开始不可以申请退票,此票为月票，不支持改签");
			}
		}
		String text = thisContext.getString(R.string.refund_suggestion);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The span uses fixed character offsets into the refund_suggestion resource, so editing
		// that text shifts which characters are coloured orange.
		builder.setSpan(new ForegroundColorSpan(thisContext.getResources().getColor(R.color.common_orange_base)), 40, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		aQuery.id(R.id.suggest_info).text(builder);
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		timeAdapter = new StationListAdapter2(thisContext);
		scrollView.smoothScrollTo(0, 0);

		// The guide is posted to the view's queue so it runs after changeStationView is attached
		// and laid out, which gives the popup an anchor with a real position.
		if(!ConsumerResideActivity.isGuideShown(thisContext, pageTag)) {
			changeStationView.post(new Runnable() {
				@Override
				public void run() {
					showGuide();
				}
			});
		}

	}

	public void showGuide() {
		View content = View.inflate(thisContext, R.layout.popup_guide4, null);
		PopupHelper.getInstance(thisContext)
				.showGuide(changeStationView,
						content,
						2, pageTag);
	}

	private void showLoadingDialog() {
		// Overwrites the shared dialog field; the handler's error case and changeLocation dismiss
		// whatever this field holds at that moment.
		dialog = new SweetAlertDialog(thisContext, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setTitleText(getString(R.string.data_loading_progress));
		dialog.show();
	}

	private void bindListeners() {
		aQuery.id(R.id.back).clicked(this);
		aQuery.id(R.id.apply_refund).clicked(this);
		aQuery.id(R.id.buy_again).clicked(this);
		aQuery.id(R.id.no_use).clicked(this);
		aQuery.id(R.id.read_map).clicked(this);
		aQuery.id(R.id.change_reelect).clicked(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.apply_refund:
			// refundStatus 1 means a refund is already under way, so the button opens the progress
			// screen instead of checking again.
			if (refundStatus == 1) {
				// 查看退款状态
				Intent intent = new Intent(thisContext, RefundProcessActivity.class);
				intent.putExtra("ticketId", ticketId);
				startActivity(intent);
			} else {
				// 检查是否可以退票
				queryRefundInfo(ticketId);
			}
			break;
			case R.id.tvChangeStation:
				if(stationList!=null) {
					// Passes the handler so the popup can report a choice back; case 3 of the
					// handler treats msg.obj as the chosen location id.
					PopupHelper.getInstance(context).showStationPopup(changeStationView,handler,stationList);
				}else
					Toast.makeText(context,"服务器出错了",Toast.LENGTH_SHORT).show();
			break;
		case R.id.change_reelect:
			checkChangeTicket(ticketId);
			break;
		case R.id.buy_again:
			Intent intent = new Intent(thisContext,LineDetailNewActivity.class);
			Bundle bundle = new Bundle();
			// routeId is parsed as an int, so a missing or non-numeric id throws here. Request
			// code 1004 is matched in onActivityResult.
			bundle.putInt("line_id",Integer.valueOf(Integer.parseInt(routeId))); 
			bundle.putString("station", "");
			bundle.putInt("isSheet", isSheet);
			bundle.putInt("companyRoute", isCompany);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1004);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.no_use:
			// 点击分享按钮
			shareService.c().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			 				        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN, null, null);
			shareService.a(thisActivity, false);
			break;
		default:
			break;
		}
	}

	private void initShareSdks() {
		initQqShare();
		initWeixinShare();
	}

	/**
	 * Builds one share text, a launcher-icon image and a download link on BusApi.BASE_URL, and
	 * registers the same values with shareService for QZone, QQ, WeChat and WeChat Moments.
	 */
	private void setupShareContent() {
		// 分享内容
		String shareContent = this.routeName + " 这条线路不错哦，快来和我一起吧！";

		// 设置分享文字
		shareService.a("巴哥驾到，送你上下班" + shareContent);

		// 图片资源
		final UMImage image = new UMImage(thisContext, BitmapFactory.decodeResource(getResources(), R.drawable.busge_consumer_launcher));

		String targetUrl = BusApi.BASE_URL + "/busgebus/downLoad/downApp";
		String title = "巴哥驾到，送你上下班";

		// 打开QZone支持
		com.umeng.socialize.sso.b_2 qqZoneSsoHandler = new com.umeng.socialize.sso.b_2(thisActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqZoneSsoHandler.i();

		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.d(shareContent);
		qZoneShareContent.b(targetUrl);
		qZoneShareContent.a(title);
		qZoneShareContent.a(image);
		shareService.a(qZoneShareContent);

		// QQ分享
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.d(shareContent);
		qqShareContent.a(title);
		qqShareContent.a(image);
		qqShareContent.b(targetUrl);
		shareService.a(qqShareContent);

		// 微信分享文字内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.d(shareContent);
		weixinContent.a(title);
		weixinContent.b(targetUrl);
		weixinContent.a(image);
		shareService.a(weixinContent);

		// 朋友圈分享文字内容
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.d(shareContent);
		circleShareContent.a(shareContent);
		circleShareContent.a(image);
		circleShareContent.b(targetUrl);
		shareService.a(circleShareContent);
	}

	private void showConfirmDialog(String title, final int flag) {
		// Skipped once the activity is finishing, so no dialog is shown on a closing window.
		if (!thisActivity.isFinishing()) {
			dialog = new SweetAlertDialog(thisContext, SweetAlertDialog.WARNING_TYPE);
			dialog.setTitleText(title);
			dialog.setCancelText("取消");
			dialog.setConfirmText("确认");
			dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			});
			dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					// flag 0 is used for server messages and for refunds that are not allowed, so
					// confirming only closes the dialog. Any other flag opens ApplyRefundActivity
					// and closes this screen.
					if(flag == 0) {
						sDialog.dismiss();
					}else{
						Intent intent = new Intent(thisContext,ApplyRefundActivity.class);
						intent.putExtra("ticketId", ticketId);
						startActivity(intent);
						sDialog.dismiss();
						TicketDetailForCustomerNewActivity.this.finish();
					}
				}
			});
			dialog.show();
		}
	}

	//腾讯qq分享
	private void initQqShare() {
		// 设置腾讯分享的appId和appKey
		c qqSsoHandler = new c(thisActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.d(BusApi.BASE_URL + "/busgebus/downLoad/downApp");
		qqSsoHandler.i();

		// QZone分享 qzone的设置
		com.umeng.socialize.sso.b_2 qZoneSsoHandler = new com.umeng.socialize.sso.b_2(thisActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.i();
	}

	/* 微信分享 */
	private void initWeixinShare() {
		// 添加微信平台
		com.umeng.socialize.weixin.a.a_2 wxHandler = new com.umeng.socialize.weixin.a.a_2(thisActivity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.i();

		// 支持微信朋友圈
		com.umeng.socialize.weixin.a.a_2 wxCircleHandler = new com.umeng.socialize.weixin.a.a_2(thisActivity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.d(true);
		wxCircleHandler.i();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The rebuy flow succeeded, so this screen passes RESULT_OK on to its own caller and
		// closes.
		if (resultCode == RESULT_OK && requestCode == 1004) {

			setResult(RESULT_OK);
			TicketDetailForCustomerNewActivity.this.finish();
		}

		if (resultCode == RESULT_OK && requestCode == REQUEST_REFUND_STATUS) {
			Bundle bundle = data.getExtras();
			int status = bundle.getInt("refundStatus");
			// Only a status of 1 is stored in refundStatus; any other value resets the label but
			// leaves the field unchanged.
			if (status == 1) {
				aQuery.id(R.id.apply_refund).text(R.string.refund_status);
				refundStatus = status;
			} else {
				aQuery.id(R.id.apply_refund).text("申请退票");

			}

		}
		if (resultCode == RESULT_OK && requestCode == REQUEST_CHANGE_TICKET) {
			sendBroadcast(new Intent("change_refund_status"));
			finish();
		}
		/** 使用SSO授权必须添加如下代码 */
		d ssoHandler = m.b().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	/**
	 * Unlike checkChangeTicket, this shows no loading dialog. Success posts what 1 and
	 * ApiException posts what -1; onFailure posts nothing, so an IOException gives no feedback.
	 */
	private void queryRefundInfo(String ticketId) {
		BusApi.getRefundInfo(ticketId, new Callback() {

			@Override
			public void onSuccess(String responseBody) {
				Message message = new Message();
				message.what = 1;
				message.obj = responseBody;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(IOException e) {
			}

			@Override
			public void onError(ApiException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = e.getMessage();
				handler.sendMessage(message);
			}
		});

	}

	private void checkChangeTicket(String ticketId) {
		
		// The loading dialog opened here is dismissed by the handler in cases 2 and -1.
		showLoadingDialog();
		// Same posting scheme as queryRefundInfo, but success posts what 2 and IOException posts what -1.
		BusApi.checkChangeTicketRoute(ticketId, new Callback() {

			@Override
			public void onSuccess(String responseBody) {
				Message message = new Message();
				message.what = 2;
				message.obj = responseBody;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(IOException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = String.valueOf(e.getMessage());
				handler.sendMessage(message);
			}

			@Override
			public void onError(ApiException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = e.getMessage();
				handler.sendMessage(message);
			}
		});
	}

	private void changeLocation(final String locationId) {
		showLoadingDialog();
		// onFailure wraps the IOException and sends it through onError, so the loading dialog is
		// dismissed on both failure paths as well as on success.
		BusApi.changeLocationForTicket(locationId, ticketId, new ToastResponseHandler(activity) {
			@Override
			public void onFailure(IOException e) {
				onError(new ApiException(e));
			}

			@Override
			public void onError(ApiException e) {
				super.onError(e);
				dialog.dismiss();
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// After super.onSuccess, a status of "Y" marks an accepted change. The label and
				// the EventBus TextEvent use the first station whose id matches; if none matches,
				// only the success toast appears.
				if (status.equals("Y")) {
					for (ClassTimeInfo info : stationList) {
						if (locationId.equals(info.getLocationId())) {
							stationView.setText(info.getLocationName());
							TextEvent textEvent = new TextEvent();
							textEvent.setValue(locationId);
							EventBus.getDefault().post(textEvent);
							break;
						}
					}
					Toast.makeText(TicketDetailForCustomerNewActivity.this.context, TicketDetailForCustomerNewActivity.this.context.getResources().getString(R.string.change_success), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * Checks the first station whose id equals locationId and shows its name, or "未选择" when there
	 * is no match. When stationList is null, stationView keeps its layout text.
	 */
	private void markCurrentStation() {
		if(stationList!=null){
			for (ClassTimeInfo info : stationList) {
				if (locationId.equals(info.getLocationId())) {
					selectedStationName=info.getLocationName();
					info.setChecked(true);
					break;
				}
			}
			stationView.setText(selectedStationName.equals("")?"未选择":selectedStationName);
		}
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * messages posted from API callbacks are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error path shared by both requests: it closes any showing dialog, then shows msg.obj
			// as an error toast.
			case -1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showErrorMessage(thisContext, msg.obj.toString());
				break;
			case 1:
				String jsonStr = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					ApiResponse response = new ApiResponse(json);
					// The data object must hold "dialog" and "flag", otherwise the JSONException
					// is only printed. With flag 1, buyType "1" and couponsCommon 0, the refund
					// screen opens directly; every other combination asks first with the server's
					// dialog text.
					if (response.getResultCode() == 1) {
						String data = response.getData();
						json = new JSONObject(data);
						String dialog = json.getString("dialog");
						flag = json.getInt("flag");
						dialogText = dialog;
						if(flag == 1) {
							if("1".equals(buyType)) {
								if(couponsCommon == 0) {
									Intent intent = new Intent(thisContext, ApplyRefundActivity.class);
									intent.putExtra("ticketId", ticketId);
									startActivity(intent);
									finish();
								}else{
									showConfirmDialog(dialogText, flag);
								}
							}else{
								showConfirmDialog(dialogText, flag);
							}
						}else{
							showConfirmDialog(dialogText, flag);
						}

					} else {
						// A non-success result code shows the server message with flag 0, so
						// confirming does nothing further.
						showConfirmDialog(response.getMessage(), 0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				String jsonStr2 = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(jsonStr2);
					ApiResponse response = new ApiResponse(json);
					if (response.getResultCode() == 1) {
						String data = response.getData();
						json = new JSONObject(data);
						JSONArray jsonArray = json.getJSONArray("mapList");
						// mapList holds the dates the ticket can be changed to. When it has
						// entries, the full data string goes to ActivityChangeReelectDialog along
						// with the first 10 characters of takeBusTime.
						rideDays = RideDay.parseList(jsonArray);
						if (rideDays.size()==0) {
							ToastUtils.showShort(thisContext, "暂无其他时间可以改签");
						} else {
							Intent intent = new Intent(thisContext, ActivityChangeReelectDialog.class);
							intent.putExtra("changelist", data);
							intent.putExtra("ticketId", ticketId);
							intent.putExtra("nowStr", takeBusTime.substring(0, 10));
							startActivityForResult(intent, REQUEST_CHANGE_TICKET);
						}
					} else {
						// On this branch the dialog is dismissed before the confirm dialog
						// replaces the field, and break skips the later dismiss, which would
						// otherwise close the new confirm dialog.
						dialog.dismiss();
						showConfirmDialog(response.getMessage(), 0);
						break;
					}
					dialog.dismiss();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				changeLocation(String.valueOf(msg.obj));
				break;
			}

			super.handleMessage(msg);
		}
	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if(hasFocus) {
			// Caps the station label at the screen width minus 400 px: on a 1080 px screen, a
			// label 700 px wide is set to 680, and a label 600 px wide keeps its current params.
			int width = stationView.getWidth();
			Point outSize = new Point();
			getWindowManager().getDefaultDisplay().getSize(outSize);
			ViewGroup.LayoutParams stationParams = stationView.getLayoutParams();
			if (width >= outSize.x - 400) {
				stationParams.width = outSize.x - 400;
			}
			stationView.setLayoutParams(stationParams);
		}
	}
}
