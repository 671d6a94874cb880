/*
 * Shows one tour order passed entirely through intent extras and lets the user open the route
 * page, leave a comment or request a refund. initData copies the extras into fields, fillViews
 * renders them, and onClick routes taps. A refund takes two calls to the same API method:
 * applyRefund (flag 0) fetches a message that is shown in a confirm dialog, and only confirming
 * that dialog calls submitRefund (flag 1). Both calls report back by posting Messages to handler,
 * and the what code (0, 1 or -1) decides how each reply is handled.
 */
package com.galmetra.bus.consumer.ui.tour;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 订单详情*/
public class MyTourlistDetailActivity extends BusgeBusBaseActivity implements View.OnClickListener {
	/**
	 * Every string here comes from an intent extra and is null when the caller did not supply it.
	 * fillViews calls substring on orderTime and sendTime, and onClick calls startsWith on
	 * webLink, so those three must be present.
	 */
	private String imgUrl, routeName, childTicketPrice, adultTicketPrice,
	orderStatus, orderNum, orderTime,adultTicket,sendTime, 
	childrenTicket, totalPrice, discount,payTotal,touristId,touristRouteId, childChoice, webLink,orderId; 
	private int commentStatus,tourType;
	private Context context;
	private AQuery aq;
	private SweetAlertDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tourist_detail);
		BusApplication.getInstance().registerActivity(this);
		context=this;
		aq=new AQuery(this);
		// initData must run before fillViews, which reads the fields it sets.
		initData();
		fillViews();
		bindClickListeners();
	}
	/** 初始化数据*/
	private void initData(){
		imgUrl=getIntent().getStringExtra("imgUrl");
		routeName=getIntent().getStringExtra("routeName");
		childTicketPrice=getIntent().getStringExtra("childTicketPrice");
		adultTicketPrice=getIntent().getStringExtra("adultTicketPrice");
		orderStatus=getIntent().getStringExtra("orderStatus");
		orderNum=getIntent().getStringExtra("orderNum");
		orderTime=getIntent().getStringExtra("orderTime");
		adultTicket=getIntent().getStringExtra("adultTicket");
		childrenTicket=getIntent().getStringExtra("childrenTicket");
		totalPrice=getIntent().getStringExtra("totalPrice");
		discount=getIntent().getStringExtra("discount");
		payTotal=getIntent().getStringExtra("payTotal");
		touristId=getIntent().getStringExtra("touristId");
		touristRouteId=getIntent().getStringExtra("touristRouteId");
		childChoice=getIntent().getStringExtra("childChoice");
		webLink=getIntent().getStringExtra("webLink");
		sendTime=getIntent().getStringExtra("sendTime");
		// tourType defaults to -1 when absent. commentStatus defaults to 0, which keeps the
		// comment button hidden.
		tourType=getIntent().getIntExtra("tourType",-1);
		commentStatus = getIntent().getIntExtra("commentStatus",0);
		orderId=getIntent().getStringExtra("orderId");
	}
	
	/**
	 * Builds a new dialog on each call and overwrites progressDialog, so dismissLoadingDialog can
	 * only close the latest one.
	 */
	private void showLoadingDialog() {
		progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.setTitleText(getString(R.string.data_loading_progress));
		progressDialog.show();
	}
	
	private void fillViews(){
		aq.id(R.id.title).text("订单详情");
		aq.id(R.id.tour_name).text(routeName);
		// childChoice "0" means adult tickets only and "1" lists both prices. Any other value
		// leaves the ticket views as the layout defines them.
		if("0".equals(childChoice)){
			aq.id(R.id.ticket_type).text(adultTicketPrice+"元/成人");
			aq.id(R.id.adult_ticket).text(adultTicket);
			aq.id(R.id.child).visibility(View.GONE);
			aq.id(R.id.children_ticket).visibility(View.GONE);
		}else if("1".equals(childChoice)){
			aq.id(R.id.ticket_type).text(adultTicketPrice+"元/成人  "+childTicketPrice+"元/儿童");
			// Counts are compared as strings, so only the exact text "0" means none. If both
			// counts are "0", none of these branches runs and the ticket views keep their layout
			// state.
			if(!"0".equals(childrenTicket)&&!"0".equals(adultTicket)){
				aq.id(R.id.adult_ticket).text(adultTicket);
				aq.id(R.id.children_ticket).text(childrenTicket);
				aq.id(R.id.child).visibility(View.VISIBLE);
				aq.id(R.id.children_ticket).visibility(View.VISIBLE);
			}else if("0".equals(childrenTicket)&&!"0".equals(adultTicket)){
				aq.id(R.id.adult_ticket).text(adultTicket);
				aq.id(R.id.child).visibility(View.GONE);
				aq.id(R.id.children_ticket).visibility(View.GONE);
			}else if(!"0".equals(childrenTicket)&&"0".equals(adultTicket)){
				aq.id(R.id.adult_ticket).text(adultTicket);
				aq.id(R.id.children_ticket).text(childrenTicket);
				aq.id(R.id.child).visibility(View.VISIBLE);
				aq.id(R.id.children_ticket).visibility(View.VISIBLE);
			}
		}
		if(commentStatus == 1){
			aq.id(R.id.comment).visibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			aq.id(R.id.comment).visibility(View.INVISIBLE);
		}
		String url=AppUtility.buildApiUrl(imgUrl);
		aq.id(R.id.tour_image).image(url, true, true, 0, 0);
		// Status codes are "1" paid, "2" refund in progress and "3" refunded; anything else means
		// unpaid. Only "1" leaves the refund button clickable. The unpaid branch does not set the
		// button's visibility, so it keeps its layout state.
		if("1".equals(orderStatus)){
			aq.id(R.id.order_status).text("已付款");
			aq.id(R.id.apply_refund).visibility(View.VISIBLE);
			aq.id(R.id.apply_refund).clickable(true);
		}else if("2".equals(orderStatus)){//正在退款
			aq.id(R.id.order_status).text("退款中");
			aq.id(R.id.apply_refund).visibility(View.VISIBLE);
			aq.id(R.id.apply_refund).text("正在退款");
			aq.id(R.id.apply_refund).clickable(false);
		}else if("3".equals(orderStatus)){//退款完成
			aq.id(R.id.order_status).text("退款完成");
			aq.id(R.id.apply_refund).visibility(View.GONE);
		}else{//未付款
			aq.id(R.id.order_status).text("未付款");
		}
		// Shows the first 16 characters of orderTime and the first 10 of sendTime. Both strings
		// must be at least that long, or substring throws.
		aq.id(R.id.order_time).text(orderTime.substring(0, 16));
		aq.id(R.id.send_time).text(sendTime.substring(0,10));
		aq.id(R.id.order_num).text(orderNum);
		aq.id(R.id.total_price).text(totalPrice+"元");
		// A discount of exactly "0" is shown as "无"; any other value gets the 元 suffix.
		if("0".equals(discount)){
			aq.id(R.id.discount).text("无");
		}else{
			aq.id(R.id.discount).text(discount+"元");
		}
		aq.id(R.id.pay).text(payTotal+"元");
	}
	private void bindClickListeners(){
		aq.id(R.id.back).clicked(this);
		aq.id(R.id.apply_refund).clicked(this);
		aq.id(R.id.tour_introduce).clicked(this);
		aq.id(R.id.comment).clicked(this);
	}
	
	private void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * The handler is created as a field while the activity is being constructed on the main
	 * thread, so handleMessage runs on that thread. The callbacks below only pack their results
	 * into Messages. Code 0 is the refund pre-check reply, 1 is the submit reply, and -1 is a
	 * network or API error whose text is in obj.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dismissLoadingDialog();
				String str=msg.obj.toString();
				try {
					JSONObject obj=new JSONObject(str);
					ApiResponse resultItem=new ApiResponse(obj);
					// Result code 1 means the pre-check passed. Its message becomes the title of
					// the dialog the user must confirm before any refund is submitted. Any other
					// code only shows the message.
					if(resultItem.getResultCode()==1){
						showRefundDialog(context, resultItem.getMessage());
					}else {
						ToastUtils.showErrorMessage(context, resultItem.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1://申请退款中
				dismissLoadingDialog();
				String dataStr1 = msg.obj.toString();
				try{
					JSONObject obj = new JSONObject(dataStr1);
					ApiResponse resultItem = new ApiResponse(obj);
					if(resultItem.getResultCode() == 1){ // 成功
						ToastUtils.showShort(context, resultItem.getMessage());
						// Repeats the "2" branch of fillViews so the screen shows the refund as in
						// progress without reloading.
						aq.id(R.id.order_status).text("退款中");
						aq.id(R.id.apply_refund).visibility(View.VISIBLE);
						aq.id(R.id.apply_refund).text("正在退款");
						aq.id(R.id.apply_refund).clickable(false);
					}else{ //失败
						handleError(resultItem.getMessage());
					}
				}catch(JSONException e){
					e.printStackTrace();
				}

				break;
			case -1:
				dismissLoadingDialog();
				ToastUtils.showErrorMessage(context, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Cancel only closes the dialog. Confirm sends the refund request for the current touristId
	 * through submitRefund and then closes the dialog.
	 */
	public void showRefundDialog(Context context, String message) {
		final SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		alertDialog.setTitleText(message)
		.setCancelText(context.getString(R.string.refund_cancel))
		.setConfirmText(context.getString(R.string.ok))
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				alertDialog.dismiss();
			}
		}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				submitRefund(touristId);
				alertDialog.dismiss();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.apply_refund://申请退款
			// When the order is in status "2" (refund already running), nothing is sent.
			if(!"2".equals(orderStatus)){
				applyRefund(touristId);
			}
			break;
		case R.id.tour_introduce://游玩线路介绍
			Intent intent=new Intent(context, WebViewActivity.class);
			String web_url="";
			if(webLink.startsWith("http://")||webLink.startsWith("https://")){
				web_url=webLink+"?tourismRouteId="+touristRouteId+"&uuid="+UserProfile.getInstance().getUid() ;
			}else{
				web_url="http://"+webLink+"?tourismRouteId="+touristRouteId+"&uuid="+UserProfile.getInstance().getUid() ;
			}
			Logger.error("devtag", "webUrl = " + web_url);
			intent.putExtra("isShare", "1");
			intent.putExtra("web_url", web_url); 
			intent.putExtra("shareUrl", web_url.substring(0, web_url.lastIndexOf("&"))); 
			intent.putExtra("web_activity_title", routeName);
			startActivity(intent);
			break;
		case R.id.comment://评论
			Intent comment = new Intent(context,TourCommentActivity.class);
			comment.putExtra("orderId",orderId);
			startActivity(comment);
			break;
		
		default:
			break;
		}
	}
	
	/** 查询退款前的信息*/
	private void applyRefund(String touristId){
		// Uses flag 0. Success is posted as what 0, so handler shows the confirm dialog rather
		// than changing the status.
		showLoadingDialog();
		BusApi.applyTourismRefund(0, touristId, new Callback()  {
			@Override
			public void onFailure(IOException e) {
				Message msg=new Message();
				msg.what=-1;
				// String.valueOf turns a null exception message into the text "null", so handler's
				// toString call still has an object.
				msg.obj=String.valueOf(e.getMessage());
				handler.sendMessage(msg);
			}
			@Override
			public void onError(ApiException e) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=e.getMessage();
				handler.sendMessage(msg);
			}
			@Override
			public void onSuccess(String result) {
				Message msg=new Message();
				msg.what=0;
				msg.obj=result;
				handler.sendMessage(msg);
			}    	
		});
	}
	/** 申请退款*/
	private void submitRefund(String touristId){
		// Uses the same API method with flag 1. Success is posted as what 1, so handler updates
		// the status views instead of opening the dialog again.
		showLoadingDialog();
		BusApi.applyTourismRefund(1, touristId, new Callback()  {
			@Override
			public void onFailure(IOException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = String.valueOf(e.getMessage());
				handler.sendMessage(msg);
			}
			@Override
			public void onError(ApiException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
			@Override
			public void onSuccess(String result) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}    	
		});
	}
}
