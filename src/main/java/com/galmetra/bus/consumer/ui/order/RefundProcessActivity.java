/*
 * Shows the progress of one ticket's refund request and lets the user withdraw it. onCreate reads
 * ticketId and refundStatus from the intent extras. initViews then picks the icon, and
 * bindClickListeners sends the back and cancel views to onClick.
 */
package com.galmetra.bus.consumer.ui.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.a.a_2;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.ConsumerApi;

/**
 * 退款申请进度
 */
public class RefundProcessActivity extends Activity implements View.OnClickListener {
	Context  context;
	private a_2 viewFinder;
	private String ticketId;
	private String refundStatus;  //退款状态
 
	Handler handler = new RefundHandler2(this);
	
	private void initViews() {
		((a_2)viewFinder.a(R.id.tv_title)).a((CharSequence) getString(R.string.apply_refund));
		((a_2)viewFinder.a(R.id.tv_left)).d(View.VISIBLE);
		// Status "1" shows the success icon and hides the cancel view; any other value, including
		// a missing extra, shows the in-progress icon and leaves the cancel view as the layout has
		// it.
		if("1".equals(refundStatus)){
			((a_2)viewFinder.a(R.id.apply_progress)).c(R.drawable.icon_apply_refund_success);
			((a_2)viewFinder.a(R.id.cancel_refund)).d(View.GONE);
		}else{
			((a_2)viewFinder.a(R.id.apply_progress)).c(R.drawable.icon_apply_deal_with);
		}
	}
	/**
	 * Sends the cancel request for this ticket; the response goes to a RefundCallback that holds
	 * this activity.
	 */
	private void cancelRefund(String ticketId) {
		ConsumerApi.cancelRefund(ticketId,new RefundCallback(this));
		
	}
	private void bindClickListeners() {
		((a_2)viewFinder.a(R.id.layout_left)).a(this);
		((a_2)viewFinder.a(R.id.cancel_refund)).a(this);

	}
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.cancel_refund:
			cancelRefund(ticketId);//撤销退款申请
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_progress);
		context = this;
		viewFinder = new a_2(this);
		
		ticketId = getIntent().getStringExtra("ticketId");
		refundStatus = getIntent().getStringExtra("refundStatus");
		
		// initViews needs refundStatus, so the extras are read first.
		initViews();
		bindClickListeners();
	}

}
