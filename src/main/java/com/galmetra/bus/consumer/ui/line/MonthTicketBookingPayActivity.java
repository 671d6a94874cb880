/*
 * Dialog-style screen that shows a month-ticket order built from intent extras and takes payment
 * through Alipay, UnionPay or WeChat. Pressing pay sends saveMonthTicketOrder with the current
 * payWay. Each BusApi callback only posts a Message to handler, whose what code (-1 for failures,
 * one MSG_ code per channel) decides how the response is parsed and which payment SDK is started.
 * Alipay results return through handler, UnionPay results through onActivityResult, and WeChat
 * results are not handled here. Failed or cancelled Alipay and UnionPay payments call cancelPay
 * with orderNumber from the order response, and the "is_common_buy" preference is set to 3 on
 * create and 4 on destroy.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.PayResult;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthTicketBookingPayActivity extends BusgeBusBaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * instance.
	 */
	private static MonthTicketBookingPayActivity instance;
	
	private static final int MSG_ALIPAY_ORDER = 3;
	private static final int MSG_UNIONPAY_ORDER = 4;
	private static final int MSG_ALIPAY_RESULT = 5;
	
	/**
	 * Shares the value 4 with MSG_UNIONPAY_ORDER without clashing, because one is an activity
	 * request code and the other a Handler what code.
	 */
	private static final int REQUEST_PAY_WAY = 4;
	
	/**
	 * These values are sent to the server, saved under the "pay_way" preference, and must match
	 * what LinePayWayActivity returns in "pay_way".
	 */
	private static final int PAY_WAY_ALIPAY = 0;
	private static final int PAY_WAY_UNIONPAY = 1;
	private static final int PAY_WAY_WECHAT = 3;
	
	/**
	 * Same value as PAY_WAY_WECHAT; onActivityResult uses it to skip WeChat, which reports no
	 * result there.
	 */
	private static final int PAY_WAY_WECHAT_LEGACY = PAY_WAY_WECHAT;
	private static final int MSG_WECHAT_ORDER = 7;
	
	private static final int MSG_CANCEL_ORDER = 8;
	
	private Context context;
	
	private AQuery aQuery;
	private SweetAlertDialog loadingDialog;
	
	private int ticketNum;
	private int routeId;
	private String shiftId, locationId;
	/**
	 * Stays -1 when the extra is missing and is passed unchanged to saveMonthTicketOrder.
	 */
	private int month = -1;
	private double discountPrice, discountRate;
	private int isSheet;
	private int isFixedPrice;
	
	private int payWay = PAY_WAY_ALIPAY;
	/**
	 * Passed as the mode argument to UPPayAssistEx.startPayByJAR.
	 */
	private final String unionPayMode = "00";
	private String orderId;
	/**
	 * Created when the activity object is constructed; registerApp is called just before each
	 * sendReq.
	 */
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created once in onCreate and refilled by every startWechatPay call.
	 */
	PayReq payReq;
	
	private LinearLayout buyLayout,outsideLayout;
	private float marginTop;
	private DisplayMetrics displayMetrics;
	/**
	 * Taken from the Alipay or UnionPay order response and handed to cancelPay when that payment
	 * fails or is cancelled.
	 */
	private String orderNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_line_booking_dialog);
		
		BusApplication.getInstance().registerActivity(this);
		aQuery = new AQuery(this);
		payReq = new PayReq();
		context = this;
		instance = this;
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		marginTop = getResources().getDimension(R.dimen.common_margin_top);
		
		//读取页面间传值
		readIntentExtras();
		
		initViews();
		
		setListeners();
		
		//更新购票状态
		SharedPrefsUtils.putInt(context, "is_common_buy", 3);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//页面退出时，更新购票状态
		SharedPrefsUtils.putInt(context, "is_common_buy", 4);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.dialog_anim_enter,R.anim.dialog_anim_exit);//此处一定要调用finish()方法
      // 或者startActivity()方法
	}

	private void readIntentExtras() {
		ticketNum = getIntent().getIntExtra("ticketNum", 0);
		routeId = getIntent().getIntExtra("routeId", 0);
		shiftId = getIntent().getStringExtra("shiftId");
		discountPrice = getIntent().getDoubleExtra("discountPrice", 0);
		discountRate = getIntent().getDoubleExtra("discount", 0);
		isSheet = getIntent().getIntExtra("isSheet", 0);
		isFixedPrice = getIntent().getIntExtra("isFixedPrice", 0);
		
		locationId = getIntent().getStringExtra("locationId");
		
		month = getIntent().getIntExtra("month", -1);
	}

	private void initViews() {
		aQuery.id(R.id.month_discount).visibility(View.VISIBLE);
		aQuery.id(R.id.ticket_num).text(ticketNum + "张");
		aQuery.id(R.id.ticket_price).text(discountPrice + "元");
		// Only non-fixed prices show the discount rate with a 折 suffix; fixed prices show 无.
		if(isFixedPrice == 0){
			aQuery.id(R.id.discount).text(discountRate + "折");
		}else{
			aQuery.id(R.id.discount).text("无");
		}
		aQuery.id(R.id.line_booking_last_price).text(discountPrice + "元");
		
		buyLayout = (LinearLayout)findViewById(R.id.buy_layout);
		outsideLayout = (LinearLayout)findViewById(R.id.outside);
		// Measuring with UNSPECIFIED gives the panel's natural height before layout has run.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		buyLayout.measure(w, h);
		
		int height =buyLayout.getMeasuredHeight();
		RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The outside area fills the screen height left over after the panel and the top margin.
        // For example, 1920 - 600 - 48 = 1272 px.
        imagebtn_params.height = (int) (displayMetrics.heightPixels - height - marginTop);
        Logger.error("bhghjvgvb 1122", "height = " + height);
        Logger.error("bhghjvgvb 1122", "imagebtn_params.height = " + imagebtn_params.height);
        
        imagebtn_params.width = displayMetrics.widthPixels;
        // These are RelativeLayout params, so outsideLayout's parent must be a RelativeLayout.
        outsideLayout.setLayoutParams(imagebtn_params);
	}

	private void setListeners() {
		aQuery.id(R.id.pay_way).clicked(this);
		aQuery.id(R.id.pay).clicked(this);
		// Tapping the area outside the panel closes the dialog.
		outsideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pay-way pick only counts when the picker returns RESULT_PAY_WAY; any other request
		// code is treated as a payment-SDK result.
		if (requestCode == REQUEST_PAY_WAY) {
			if (resultCode == LinePayWayActivity.RESULT_PAY_WAY) {
				Bundle extras = data.getExtras();
				payWay = extras.getInt("pay_way");
				updatePayWayName();
			}
		} else {
			if (payWay == PAY_WAY_ALIPAY) {
				// 消息处理已经到handler里面去处理了，都ok。
			} else {
				// Reads the "pay_result" string case-insensitively. "cancel" also cancels the
				// server order, and values other than success, fail and cancel are ignored.
				if (data != null && PAY_WAY_WECHAT_LEGACY != payWay) {
					Bundle extras = data.getExtras();
					String result = extras.getString("pay_result");
	
					if (result.equalsIgnoreCase("success")) {
						onPayResult(true, "");
					} else if (result.equalsIgnoreCase("fail")) {
						String msg = getString(R.string.fail_payment);
						onPayResult(false, msg);
					} else if (result.equalsIgnoreCase("cancel")) {
						String msg = getString(R.string.user_cancel_payment);
						onPayResult(false, msg);
						cancelPay(orderNumber);
					}
				} else {
					// 微信支付的话，由也没回调....
				}
			}
		}
	}
	
	/**
	 * Sets RESULT_OK first so the caller sees success when this activity finishes.
	 */
	public void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public int getIsSheet(){
		return isSheet;
	}
	
	private void showLoading() {
		// Each call creates a new dialog and replaces the reference, so dismissLoading only
		// reaches the most recent one.
		loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_loading_progress));
		loadingDialog.show();
	}
	
	private void dismissLoading() {
		// Does nothing when no dialog exists or it is already hidden.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
		} else {
			loadingDialog.dismiss();
		}
	}
	
	private void updatePayWayName() {
		// An unknown payWay leaves the label unchanged.
		if (payWay == PAY_WAY_ALIPAY) {
			getAQuery().id(R.id.pay_way_name).text("支付宝");
		} else if (payWay == PAY_WAY_UNIONPAY) {
			getAQuery().id(R.id.pay_way_name).text("银联支付");
		} else if (payWay == PAY_WAY_WECHAT) {
			getAQuery().id(R.id.pay_way_name).text("微信支付");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_way:
			// Opens the picker with the current payWay; the choice comes back in onActivityResult
			// under REQUEST_PAY_WAY.
			Intent intent = new Intent(context, LinePayWayActivity.class);
			intent.putExtra("isCompanyPay", 0);
			intent.putExtra("mPayType", payWay);
			intent.putExtra("isWeixin", "1");
			startActivityForResult(intent, REQUEST_PAY_WAY);
			break;
			
		case R.id.pay:
			pay();
			break;
			
		default:break;
		}
	}
	
	/**
	 * 处理支付结果
	 */
	private void onPayResult(Boolean success, String msg) {
		// On success, remembers the pay way, opens UserSheetActivity with back "1", and finishes
		// with RESULT_OK. On failure it only shows msg, and only if msg is neither null nor blank.
		if (success) {
			ToastUtils.showShort(context, getString(R.string.success_payment));
			SharedPrefsUtils.putInt(context, "pay_way", payWay);
			
			Intent intent = new Intent(context, UserSheetActivity.class);
			intent.putExtra("back", "1");
			startActivity(intent);
			
			setResult(RESULT_OK);
			finish();
			
		} else {
			if (msg != null && !DateUtils.isBlankString(msg, true)) {
				ToastUtils.showShort(context, msg);
			}
		}
	}
	
	private void startWechatPay(String appId, String partnerId, String prepayId, String nonceStr, 
			String timeStamp, String sign) {

		payReq.appId = appId;
		payReq.partnerId = partnerId;
		payReq.prepayId = prepayId;
		// The package value is fixed; every other field comes from the server's order response.
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = nonceStr;
		payReq.timeStamp = timeStamp;
		payReq.sign = sign;

		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);
		
	}
	
	private void pay() {
		// Each request method is passed its own pay-way constant, which becomes the payWay
		// argument of saveMonthTicketOrder.
		if (payWay == PAY_WAY_ALIPAY) {
			requestAlipayOrder(PAY_WAY_ALIPAY);
		} else if (payWay == PAY_WAY_UNIONPAY) {
			requestUnionPayOrder(PAY_WAY_UNIONPAY);
		} else if (payWay == PAY_WAY_WECHAT) {
			requestWechatOrder(PAY_WAY_WECHAT);
		}
	}
	
	/**
	 * Confirming retries pay() with the current payWay; cancelling only closes the dialog.
	 */
	public void showCancelPayDialog(Context context) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		dialog.setCancelText(context.getString(R.string.refund_cancel));
		dialog.setConfirmText(context.getString(R.string.ok));
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				pay();
				sweetAlertDialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * activity, so network callbacks can safely hand UI work to it.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every request posts -1 on failure, with msg.obj holding the error text.
			case -1:
				dismissLoading();
				ToastUtils.showErrorMessage(context, msg.obj.toString());
				break;
	
			case MSG_ALIPAY_RESULT: {
				loadingDialog.dismiss();
				
				// A null Alipay result counts as failure with no message, so no toast is shown.
				if (msg.obj == null) {
					onPayResult(false, null);
					break;
				}
				
				final PayResult payResult = new PayResult(msg.obj.toString());
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					onPayResult(true, payResult.getValue(resultStatus));
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					onPayResult(false, payResult.getValue(resultStatus));
					// Any status other than success also cancels the order stored in orderNumber.
					cancelPay(orderNumber);
				}
				break;
			}
	
			case MSG_ALIPAY_ORDER: {
				loadingDialog.dismiss();
				
				if (msg.obj == null) {
					break;
				}
				
				String response = msg.obj.toString();
				
				try {
					final JSONObject obj = new JSONObject(response);
					ApiResponse apiResponse = new ApiResponse(obj);
					
					// A resultCode of 1 means the order was created; its "obj" field carries the
					// Alipay order string.
					if (apiResponse.getResultCode() == 1) {
						final String payInfo = obj.optString("obj");
						// 完整的符合支付宝参数规范的订单信息
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(MonthTicketBookingPayActivity.this);
								// 调用支付接口
								String result = alipay.pay(payInfo, true);
								
								Message msg = new Message();
								msg.what = MSG_ALIPAY_RESULT;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						
						//获取交易号 for cancel order
						String[] s = payInfo.split("&");
						for (int i = 0; i < s.length && i <= 0; i++) {
							orderNumber = s[0].substring(10, s[0].length() - 1);
						}
					} else {
						handleError(apiResponse.getMessage());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils.showShort(context, "Failure calling remote service");
				}
				break;
			}
	
			case MSG_UNIONPAY_ORDER: {
				loadingDialog.dismiss();
				
				if (msg.obj == null) {
					break;
				}
				
				String response = msg.obj.toString();
				
				try {
					final JSONObject data = new JSONObject(response);
					ApiResponse apiResponse = new ApiResponse(data);
					
					if (apiResponse.getResultCode() == 1) {
						JSONObject obj = new JSONObject(response);
						String apiData = obj.optString("obj");
	
						// The "obj" string is split at its first "|": the part before it is the
						// UnionPay transaction number and the part after it is orderNumber, so
						// "A|B" gives "A" and "B".
						String tn = apiData.substring(0, apiData.indexOf("|"));
						orderNumber = apiData.substring(apiData.indexOf("|") + 1, apiData.length());
						// The UnionPay outcome comes back through onActivityResult as
						// "pay_result".
						UPPayAssistEx.startPayByJAR(MonthTicketBookingPayActivity.this,
								PayActivity.class, null, null, tn,
								unionPayMode);
					} else {
						handleError(apiResponse.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case MSG_WECHAT_ORDER: {
				loadingDialog.dismiss();
				
				if (msg.obj == null) {
					break;
				}
				
				String response = msg.obj.toString();
				
				try {
					final JSONObject data = new JSONObject(response);
					ApiResponse apiResponse = new ApiResponse(data);
					
					if (apiResponse.getResultCode() == 1) {
						String resultData = apiResponse.getData();
						// getString throws JSONException when a field is missing; that is caught
						// below, so WeChat is not started.
						JSONObject nameValuePairs = new JSONObject(resultData);
						
						String appId = nameValuePairs.getString("appId");
						String partnerId = nameValuePairs.getString("partnerId");
						String prepayId = nameValuePairs.getString("prepayId");
						String nonceStr = nameValuePairs.getString("nonceStr");
						String timeStamp = nameValuePairs.getString("timeStamp");
						String paySign = nameValuePairs.getString("paySign");
						// Stored for getOrderId.
						orderId = nameValuePairs.getString("orderId");
						
						startWechatPay(appId, partnerId, prepayId, nonceStr, timeStamp, paySign);
						
						//微信支付启动后，更新SharedPreference
						if(isSheet == 1){
							SharedPrefsUtils.putInt(context, "is_in_sheet", 1);
						}
					} else {
						handleError(apiResponse.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case MSG_CANCEL_ORDER: {
				loadingDialog.dismiss();
				
				String response = msg.obj.toString();
				
				try {
					final JSONObject obj = new JSONObject(response);
					ApiResponse apiResponse = new ApiResponse(obj);
					
					// For cancellation, a resultCode of -1 shows the server's message as a toast;
					// any other code goes to handleError.
					if (apiResponse.getResultCode() == -1) {
						ToastUtils.showShort(context, apiResponse.getMessage());
					} else {
						handleError(apiResponse.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * All three request methods send the same saveMonthTicketOrder call and differ only in the
	 * what code their onSuccess posts.
	 */
	private void requestAlipayOrder(int payWay) {
		DeviceInfo deviceInfo = new DeviceInfo(context);
		deviceInfo.loadBuildInfo();
		// The app's version code from DeviceInfo is sent with the order.
		String versionCode = deviceInfo.getVersionCode();
		
		showLoading();
		
		BusApi.saveMonthTicketOrder(month, shiftId, routeId, ticketNum, payWay, versionCode, locationId, new Callback() {
			@Override
			public void onFailure(IOException exception) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "Failure calling remote service";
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
			public void onSuccess(String response) {
				Message msg = new Message();
				msg.what = MSG_ALIPAY_ORDER;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Success is posted as MSG_UNIONPAY_ORDER, which starts the UnionPay SDK.
	 */
	private void requestUnionPayOrder(int payWay) {
		DeviceInfo deviceInfo = new DeviceInfo(context);
		deviceInfo.loadBuildInfo();
		String versionCode = deviceInfo.getVersionCode();
		
		showLoading();
		
		BusApi.saveMonthTicketOrder(month, shiftId, routeId, ticketNum, payWay, versionCode, locationId, new Callback() {
			
			@Override
			public void onFailure(IOException exception) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "Failure calling remote service";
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
			public void onSuccess(String response) {
				Message msg = new Message();
				msg.what = MSG_UNIONPAY_ORDER;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Success is posted as MSG_WECHAT_ORDER, which starts WeChat with the signed request.
	 */
	private void requestWechatOrder(int payWay) {
		DeviceInfo deviceInfo = new DeviceInfo(context);
		deviceInfo.loadBuildInfo();
		String versionCode = deviceInfo.getVersionCode();
		
		showLoading();
		
		BusApi.saveMonthTicketOrder(month, shiftId, routeId, ticketNum, payWay, versionCode, locationId, new Callback() {
			
			@Override
			public void onFailure(IOException exception) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "Failure calling remote service";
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
			public void onSuccess(String response) {
				Message msg = new Message();
				msg.what = MSG_WECHAT_ORDER;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Shows the loading dialog; the response comes back as MSG_CANCEL_ORDER, or as -1 on failure.
	 */
	private void cancelPay(String orderNumber) {
		showLoading();
		
		BusApi.cancelPay(orderNumber, new Callback() {
			@Override
			public void onFailure(IOException exception) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "Failure calling remote service";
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
			public void onSuccess(String response) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_ORDER;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Returns the instance stored by the latest onCreate, or null if none has run.
	 */
	public static MonthTicketBookingPayActivity getInstance() {
		return instance;
	}
}
