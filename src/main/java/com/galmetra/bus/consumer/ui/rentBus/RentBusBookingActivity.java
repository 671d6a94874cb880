/*
 * Booking and payment dialog for a rented bus. It takes the rent price and rental id from the
 * Intent and shows the price. It lets the user pick a coupon in DiscountCouponsActivity and a
 * payment way in LinePayWayActivity; both return through onActivityResult. Pressing pay asks
 * BusApi.saveRentOrder to create an order, and its callback posts to messageHandler, which hands
 * the returned obj to the Alipay PayTask on a worker thread or to the UnionPay plugin. Alipay
 * results come back as a handler message and UnionPay results through onActivityResult; both end
 * in onPayFinished, which on success stores the pay way and finishes with RESULT_OK.
 */
package com.galmetra.bus.consumer.ui.rentBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.PayResult;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.DiscountCouponsActivity;
import com.galmetra.bus.consumer.ui.line.LinePayWayActivity;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**预约包车*/
public class RentBusBookingActivity extends BusgeBusBaseActivity implements OnClickListener {

	/**
	 * what codes for messageHandler; -1 is used for API errors, so these must stay distinct from
	 * it and from each other.
	 */
	private static final int MSG_ALIPAY_ORDER = 4;
	private static final int MSG_UNIONPAY_ORDER = 5;
	private static final int MSG_PAY_RESULT = 6;

	/**
	 * payWay holds one of these values; it is sent to saveRentOrder and stored in preferences
	 * after a successful payment.
	 */
	private static final int PAY_WAY_ALIPAY = 0; // 支付宝付款
	private static final int PAY_WAY_UNIONPAY = 1; // 银联付款

	private final static int REQUEST_PAY_WAY_LIST = 3;
	private final static int REQUEST_PAY_WAY = 4;
	private final static int REQUEST_COUPONS = 11; // 优惠券

	/**
	 * Passed unchanged as the mode argument of startPayByJAR.
	 */
	private final String unionPayMode = "00"; // 银联支付环境

	private SweetAlertDialog loadingDialog;
	private Context context;
	private DisplayMetrics displayMetrics;
	private LinearLayout buyLayout, outsideLayout;
	private float marginTop; // 距离顶部的距离
	private String rentBusId; // 包车ID
	/**
	 * Kept as the string from the Intent and parsed to a double wherever it is used, so it must be
	 * numeric.
	 */
	private String rentPrice; // 包车费用
	// 支付
	private int payWay = PAY_WAY_ALIPAY;
	// 优惠券
	private String discountCouponsId; // 优惠券Id
	/**
	 * Always empty here; it is only forwarded to the pay-way picker as isWeiXin.
	 */
	private String weixinFlag = "";	// 微信支付标识
	/**
	 * The coupon id field above is null until a coupon is chosen, is reset to "" when
	 * applyDiscount rejects the coupon, and is sent as-is to saveRentOrder.
	 */
	private double discountPrice; // 优惠券金额

	/**
	 * Minimum rent the chosen coupon requires, where 0 means none; it is cleared only when the
	 * coupon is rejected for it.
	 */
	private double lessPrice = 0; // 抵用金额

	/** 从Intent提取信息 */
	private void readIntentExtras() {
		rentPrice = getIntent().getStringExtra("rentPrice"); // 包车费用
		rentBusId = getIntent().getStringExtra("rentBusId"); // 包车ID
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android refuses window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_line_booking_dialog);
		BusApplication.getInstance().registerActivity(this);

		context = this;
		displayMetrics = new DisplayMetrics();
		// Screen size and marginTop are read here because initViews needs them.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		marginTop = getResources().getDimension(R.dimen.common_margin_top);

		readIntentExtras();
		initViews();
		bindClicks();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied on every finish path, including a tap outside the panel and a successful
		// payment.
		overridePendingTransition(R.anim.dialog_anim_enter, R.anim.dialog_anim_exit);
	}

	/** 初始化View */
	private void initViews() {
		buyLayout = (LinearLayout) findViewById(R.id.buy_layout);
		outsideLayout = (LinearLayout) findViewById(R.id.outside);
		// 隐藏总价和张数
		getAQuery().id(R.id.total_calculte).visibility(View.GONE);
		getAQuery().id(R.id.ticket_num).visibility(View.GONE);
		// 显示优惠券
		getAQuery().id(R.id.select_coupons_layout).visibility(View.VISIBLE);
		// For example, rentPrice "120" shows as "120.0元" in both price rows until a coupon changes
		// the final one.
		Double ticketPriceDouble = Double.valueOf(rentPrice);
		getAQuery().id(R.id.ticket_price).text(ticketPriceDouble + "元");
		getAQuery().id(R.id.line_booking_last_price).text(ticketPriceDouble + "元");
		// 获取购买布局的高度
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		buyLayout.measure(w, h);
		int buyLayoutHeight = buyLayout.getMeasuredHeight();
		// 设置外部LinearLayout尺寸
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The outside area takes the height the panel and top margin leave: a 1920px screen with a
		// 700px panel and a 48px margin gives 1172px.
		layoutParams.height = (int) (displayMetrics.heightPixels - buyLayoutHeight - marginTop);
		layoutParams.width = displayMetrics.widthPixels;
		outsideLayout.setLayoutParams(layoutParams);
	}

	/** 绑定事件监听器到View */
	private void bindClicks() {
		getAQuery().id(R.id.select_coupons_layout).clicked(this);
		getAQuery().id(R.id.pay_way).clicked(this);
		getAQuery().id(R.id.pay).clicked(this);
		// 点击屏幕其他部分,退出
		outsideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps outside the panel close the dialog.
				finish();
			}
		});
	}

	private void updatePayWayName() {
		// Any other payWay leaves the label as it was.
		if (payWay == PAY_WAY_ALIPAY) {
			getAQuery().id(R.id.pay_way_name).text("支付宝");
		} else if (payWay == PAY_WAY_UNIONPAY) {
			getAQuery().id(R.id.pay_way_name).text("银联支付");
		}
	}


	/***
	 * 计算优惠券优惠后的金额
	 * @param coupPrice 优惠券金额
	 * @param lessPrice 最低抵用金额
	 */
	private void applyDiscount(double coupPrice, double lessPrice) {
		// 租金
		Double rentPrice = Double.parseDouble(this.rentPrice);
		// A negative threshold matches neither branch, so the price and coupon stay as they were.
		if(lessPrice > 0) {
			// With a minimum of 100 and a coupon of 20, any rent below 100 is rejected.
			if (rentPrice < this.lessPrice) {
				// The threshold is checked through the field. The only caller passes that same
				// field as the argument, so both hold one value. On rejection the coupon state is
				// reset (amount 0, id "", threshold 0) and the full rent is shown.
				getAQuery().id(R.id.line_booking_last_price).text(this.getString(R.string.rent_price, rentPrice));
				discountPrice = 0;
				discountCouponsId = "";
				this.lessPrice = 0;
				getAQuery().id(R.id.discount_number).text("不使用");
				ToastUtils.showShort(context, "包车金额小于抵用金额");
			} else {
				// 计算优惠后的车票费用
				Double serviceChargeDouble = rentPrice - coupPrice;
				DecimalFormat df = new DecimalFormat("0.00");
				getAQuery().id(R.id.line_booking_last_price).text(this.getString(R.string.rent_price, df.format(serviceChargeDouble)));
				getAQuery().id(R.id.discount_number).text("优惠" + coupPrice + "元"); // 显示优惠金额
			}
		}else if(lessPrice == 0){
			// With no threshold, a coupon that covers the whole rent is refused. Rent 20 with
			// coupon 20 leaves 0 and is rejected, while coupon 19.5 shows 0.50.
			if (rentPrice - coupPrice <= 0) {
				ToastUtils.showShort(context, "不能零元包车哦");
				getAQuery().id(R.id.line_booking_last_price).text(this.getString(R.string.rent_price, rentPrice));
				discountPrice = 0;
				discountCouponsId = "";
				getAQuery().id(R.id.discount_number).text("不使用");
			} else {
				DecimalFormat df = new DecimalFormat("0.00");
				getAQuery().id(R.id.line_booking_last_price).text(this.getString(R.string.rent_price, df.format(rentPrice - coupPrice)));
				getAQuery().id(R.id.discount_number).text("优惠" + coupPrice + "元"); // 显示优惠金额
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked apart from the chain below, so a 1004 result still reaches the else branch after
		// finish is requested.
		if(resultCode == Activity.RESULT_OK && requestCode == 1004) {
			finish();
		}

		if (requestCode == REQUEST_COUPONS) { // 优惠券
			if (resultCode == DiscountCouponsActivity.RESULT_SELECTED) {
				Bundle bundle = data.getExtras();
				// 优惠券Id
				discountCouponsId = bundle.getString("discountCouponsId");
				// If parsing fails, the values stored before the failure remain, so a bad
				// lessPrice still keeps the new discountPrice.
				try {
					// 优惠金额
					discountPrice = Double.valueOf(bundle.getString("price"));
					// 最低抵用金额
					lessPrice = Double.valueOf(bundle.getString("lessPrice"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The current fields are applied even after a parse failure, and a zero amount
				// then labels the coupon as unused.
				applyDiscount(discountPrice, lessPrice);
				if (discountPrice == 0) {
					getAQuery().id(R.id.discount_number).text("不使用");
				}
			}
		} else if (requestCode == REQUEST_PAY_WAY) {
			if (resultCode == LinePayWayActivity.RESULT_PAY_WAY) {
				// The picker's choice replaces payWay and is used on the next pay tap.
				payWay = data.getExtras().getInt("pay_way");
				updatePayWayName();
			}
		} else {// 从银联返回
			// Any other request code is read as a UnionPay plugin result. Alipay reports through
			// messageHandler instead, so it returns here, as does a result with no data.
			if (payWay == PAY_WAY_ALIPAY || data == null) {
				return;
			}
			String pay_result = data.getExtras().getString("pay_result");
			// Matched without regard to case; a pay_result other than success, fail or cancel is
			// ignored.
			if (pay_result.equalsIgnoreCase("success")) {
				onPayFinished(true, "");
			} else if (pay_result.equalsIgnoreCase("fail")) {
				String msg = getString(R.string.fail_payment);
				onPayFinished(false, msg);
			} else if (pay_result.equalsIgnoreCase("cancel")) {
				String msg = getString(R.string.user_cancel_payment);
				onPayFinished(false, msg);
			}
		}
	}

	// 支付结果
	private void onPayFinished(Boolean isSuccess, String msg) {
		if (isSuccess) {
			ToastUtils.showShort(context, getString(R.string.success_payment));
			// 更新默认付款方式
			SharedPrefsUtils.putInt(context, "pay_way", payWay);
			setResult(RESULT_OK);
			finish();
		} else {// 支付失败
			// A null or blank message, such as for a missing Alipay result, fails without a toast.
			if (msg != null && !DateUtils.isBlankString(msg, true)) {
				ToastUtils.showShort(context, msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.select_coupons_layout:
				intent = new Intent(context, DiscountCouponsActivity.class);
				// The same MODE_CHARTER value is sent under both select_coupons and
				// discount_coupons_mode.
				intent.putExtra("select_coupons", DiscountCouponsActivity.MODE_CHARTER);
				intent.putExtra("discount_coupons_mode", DiscountCouponsActivity.MODE_CHARTER);
				startActivityForResult(intent, REQUEST_COUPONS);
				break;
			case R.id.pay_way:
				intent = new Intent(context, LinePayWayActivity.class);
				// Passes isCompanyPay 0, the current payWay as mPayType and weixinFlag as
				// isWeiXin.
				intent.putExtra("isCompanyPay", 0);
				intent.putExtra("mPayType", payWay);
				intent.putExtra("isWeiXin", weixinFlag);
				startActivityForResult(intent, REQUEST_PAY_WAY);
				break;
			case R.id.pay:
				//走支付宝流程
				if(payWay == PAY_WAY_ALIPAY) {
					requestAlipayOrder(rentBusId, payWay, discountCouponsId);
				}else if(payWay == PAY_WAY_UNIONPAY){//走银联流程
					requestUnionPayOrder(rentBusId, payWay, discountCouponsId);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 生成订单(支付宝)
	 * @param consumeWay 包车ID
	 * @param payWay 支付方式
	 * @param couponId 优惠券Id
	 */
	private void requestAlipayOrder(String consumeWay, int payWay, String couponId) {
		// consumeWay carries rentBusId here. Both outcomes are posted to messageHandler so the UI
		// work runs on the thread that created the handler.
		BusApi.saveRentOrder(consumeWay,payWay,couponId, new Callback() {
			@Override
			public void onFailure(IOException e){}

			@Override
			public void onError(ApiException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = e.getMessage();
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String response) {
				Message msg = new Message();
				msg.what = MSG_ALIPAY_ORDER;
				msg.obj = response;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 生成订单(银联)
	 * @param consumeWay 包车ID
	 * @param payWay 支付方式
	 * @param couponId 优惠券Id
	 */
	private void requestUnionPayOrder(String consumeWay, int payWay, String couponId) {

		// Same request as requestAlipayOrder; only the success message code differs, and that
		// decides how messageHandler uses the returned obj.
		BusApi.saveRentOrder(consumeWay,payWay,couponId, new Callback() {
			@Override
			public void onFailure(IOException e){}

			@Override
			public void onError(ApiException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = e.getMessage();
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String response) {
				Message msg = new Message();
				msg.what = MSG_UNIONPAY_ORDER;
				msg.obj = response;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created while the activity is built on the main thread, so every case runs on the UI thread
	 * whichever thread sent the message.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					ToastUtils.showErrorMessage(context, msg.obj.toString());
					break;
				//电子支付订单
				case MSG_ALIPAY_ORDER:
					if (msg.obj != null) {
						String result = msg.obj.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							ApiResponse response = new ApiResponse(jsonObject);
							// Code 1 marks success, and obj then holds the order string for
							// PayTask; any other code reports the server message as a failure.
							if (response.getCode() == 1) {
								final String orderInfo = jsonObject.optString("obj");
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(RentBusBookingActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(orderInfo, true);
										Message msg = new Message();
										msg.what = MSG_PAY_RESULT;
										msg.obj = result;
										// The raw SDK result comes back as MSG_PAY_RESULT so that
										// onPayFinished runs on the main thread.
										messageHandler.sendMessage(msg);
									}
								};
								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else {
								onPayFinished(false, response.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showShort(context, "Failure calling remote service");
						}
					}
					break;
				//电子支付结果
				case MSG_PAY_RESULT:
					if (msg.obj != null) {
						PayResult payResult = new PayResult(msg.obj.toString());
						String resultStatus = payResult.getResultStatus();
						// Only status "9000" is handled as success; every other status and a null
						// result take the failure path.
						if (TextUtils.equals(resultStatus, "9000")) {
							// 支付成功
							onPayFinished(true, payResult.getResultMessage(resultStatus));

						} else {
							// 支付失败
							onPayFinished(false, payResult.getResultMessage(resultStatus));
						}
					} else {
						// 支付错误
						onPayFinished(false, null);
					}
					break;
				//银联支付结果
				case MSG_UNIONPAY_ORDER:
					if (msg.obj != null) {
						String result = msg.obj.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							ApiResponse response = new ApiResponse(jsonObject);
							if (response.getCode() == 1) {
								JSONObject data = new JSONObject(result);
								// obj is the transaction number handed to the UnionPay plugin,
								// whose outcome returns through onActivityResult under pay_result.
								String tn = data.optString("obj");
								UPPayAssistEx.startPayByJAR(RentBusBookingActivity.this, PayActivity.class, null, null, tn, unionPayMode);
							} else {
								onPayFinished(false, response.getMessage());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	};

}
