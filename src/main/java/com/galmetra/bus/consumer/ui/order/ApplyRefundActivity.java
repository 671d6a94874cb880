/*
 * Screen for requesting a refund on one ticket. ticketId and buyType come from the launching
 * Intent, a fixed list of six reason strings fills a checkable list, and a text box takes a
 * free-form reason. When buyType is "1" the reason list is hidden and a cannot-refund panel is
 * shown instead. On submit the checked reasons and the typed text are joined into one string and
 * sent with the ticket id through ConsumerApi.applyRefund.
 */
package com.galmetra.bus.consumer.ui.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.query.ViewHelper;
import com.galmetra.bus.common.util.AppUtil;
import com.galmetra.bus.common.util.ToastUtils;
import com.galmetra.bus.common.widget.ListViewForScrollView;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.RefundReasonAdapter;
import com.galmetra.bus.consumer.api.ConsumerApi;

import java.util.ArrayList;
import java.util.List;

public class ApplyRefundActivity extends Activity implements View.OnClickListener {
	String ticketId;
	String otherReason;
	Context context;
	RefundReasonAdapter reasonAdapter;
	EditText reasonInput;
	String[] reasons;
	private ListViewForScrollView reasonList;
	private ViewHelper finder;
	private String buyType;
	/**
	 * Each element is cast to String when the refund text is built, so anything else stored here
	 * throws ClassCastException on submit.
	 */
	List checkedReasons = new ArrayList();
	private String fullReason = "";//退款理由
	private String reasonsText = "";//退款理由
	
	Handler handler = new RefundHandler(this);
	
	private void initViews() {
		finder.find(R.id.tv_title).text((CharSequence)getString(R.string.apply_refund));
		finder.find(R.id.tv_left).visibility(View.VISIBLE);
		reasonInput = (EditText)findViewById(R.id.applyReason);
		reasonList = (ListViewForScrollView)findViewById(R.id.reason_item);
		reasonAdapter = new RefundReasonAdapter(context, reasons);
		reasonList.setAdapter(reasonAdapter);
		
		if("1".equals(buyType)) {
			finder.find(R.id.can_not_refund).visibility(View.VISIBLE);
			finder.find(R.id.refund_list).visibility(View.GONE);
		}else {
			finder.find(R.id.can_not_refund).visibility(View.GONE);
			finder.find(R.id.refund_list).visibility(View.VISIBLE);
		}
	}
	
	private void submitRefund(String returnReason, String ticketId) {
		ConsumerApi.applyRefund(returnReason, ticketId, new RefundCallback2(this));
	}
	
	private void initData() {
		ticketId = getIntent().getStringExtra("ticketId");
		this.buyType = getIntent().getStringExtra("buyType");
		reasons = new String[] { context.getString(R.string.contact_driver_fail), 
				context.getString(R.string.driver_attitude_bad),
				context.getString(R.string.buy_more), 
				context.getString(R.string.buy_error),
				context.getString(R.string.plan_change), 
				context.getString(R.string.buy_regret)};
	}
	
	private void initListeners() {
		finder.find(R.id.commit_refund).clicked(this);
		finder.find(R.id.layout_left).clicked(this);
		reasonInput.addTextChangedListener(new ReasonTextWatcher(this));
		reasonList.setOnItemClickListener(new ReasonItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_refund:
			// Each checked reason is followed by a semicolon, and the typed reason is appended
			// last without one: checked "A" and "B" plus typed "late" gives "A;B;late", and a null
			// otherReason adds nothing, giving "A;B;".
			for (int i = 0; i < checkedReasons.size(); i++) {
				reasonsText = reasonsText + (String) checkedReasons.get(i) + ";";
			}
			fullReason = reasonsText + (otherReason == null ? "" : otherReason);
			// Submitting is refused with a toast only when no reason is checked and
			// AppUtil.isNotEmpty rejects the typed text.
			if(reasonsText.length() == 0 && !AppUtil.isNotEmpty(otherReason)) {
				ToastUtils.show(context, (CharSequence)"退款理由");
			}else{
				submitRefund(fullReason, ticketId);
			}
			// reasonsText is a field, so it is cleared after each press; otherwise a second press
			// would append the same reasons again.
			reasonsText ="";
			break;
		case R.id.layout_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund);
		context = this;
		finder = new ViewHelper(this);
		// initData must run first, with context already set: it reads buyType and builds the
		// reasons array that initViews hands to the adapter.
		initData();
		initViews();
		initListeners();
	}
}
