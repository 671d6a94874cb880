/*
 * Final step of a bus-rental request. It takes the trip details that arrive as intent extras and
 * collects contact and invoice fields. It validates them according to the chosen invoice option
 * and submits everything through BusApi.addRentBus. The API callback posts a Message to the
 * handler, which runs on the thread that created the activity. On status 1, the handler parses the
 * returned order, opens RentBusDetailActivity, reports RESULT_OK and finishes. On failure, it
 * shows a toast and re-enables the submit button. The invoice option decides which field groups
 * are visible and which ones are required.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusDetailActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusText;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdRentBusActivity extends BusgeBusBaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Built once in initViews and reused. onClick shows it before submitting, and the handler
	 * dismisses it when the response arrives.
	 */
	private SweetAlertDialog progressDialog;
	private ClearContentEditText contactPeopleView; // 联系人姓名
	/**
	 * Each ClearContentEditText below wraps an EditText from getEditText(). The validation and
	 * submission code reads the wrapped EditText, not the wrapper.
	 */
	private EditText contactPeopleEdit;  
	private ClearContentEditText contactPhoneView; // 联系人电话
	private EditText contactPhoneEdit; 
	private ClearContentEditText invoiceHeadView; // 发票抬头
	private EditText invoiceHeadEdit; 
	private ClearContentEditText payTaxesView; // 纳税证号
	private EditText payTaxesEdit; 
	private ClearContentEditText invoiceAddressView; // 公司地址
	private EditText invoiceAddressEdit; 
	private ClearContentEditText companyPhoneView; // 公司电话
	private EditText companyPhoneEdit; 
	private ClearContentEditText accountBankView; // 开户银行
	private EditText accountBankEdit;
	private ClearContentEditText bankAccountView; // 银行账号
	private EditText bankAccountEdit;
	private ClearContentEditText mailingAddressView; // 寄送地址
	private EditText mailingAddressEdit; 
	private ClearContentEditText addresseeView; // 收件人
	private EditText addresseeEdit;
	private ClearContentEditText addresseeNumberView; // 收件人手机
	private EditText addresseeNumberEdit;
	private RadioGroup invoiceSelect;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_rent_bus);
		context = this;
		aq = new AQuery(this);
		// The order matters: setListeners uses invoiceSelect and the colour fields, and initViews
		// is what assigns them.
		initIntentData();
		initViews();
		setListeners();
	}
	
	/**
	 * These are filled only from intent extras and passed unchanged to submitRentBus. A missing
	 * extra leaves the field null.
	 */
	private String locationStr; // 经过的地点 address
	private String remarkStr; // 备注 remarkStr
	private String startPlace; // 出发地
	private String endPlace; // 目的地
	private String startLonLat; // 出发地经纬度
	private String endLonLat; // 目的地经纬度
	private String startTime; // 出发时间
	private String endTime; // 结束时间
	private String rentWayStr; // 出行方式
	private String totalNum; // 总人数
	private String busNum; // 车辆数
	
	/**
	 * 初始化传递过来的数据
	 */
	private void initIntentData() {
		locationStr = getIntent().getStringExtra("locationStr");
		remarkStr = getIntent().getStringExtra("remarkStr");
		startPlace = getIntent().getStringExtra("startPlace");
		endPlace = getIntent().getStringExtra("endPlace");
		startLonLat = getIntent().getStringExtra("startLonLat");
		endLonLat = getIntent().getStringExtra("endLonLat");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		rentWayStr = getIntent().getStringExtra("rentWayStr");
		totalNum = getIntent().getStringExtra("totalNum");
		busNum = getIntent().getStringExtra("busNum");
	}

	/**
	 * 初始化界面布局
	 */
	private void initViews() {
		progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.setTitleText(getString(R.string.data_is_commiting));
		getQuery().id(R.id.title).text("联系");

		/** 联系电话 **/
		contactPeopleView = (ClearContentEditText) findViewById(R.id.contact_people);
		contactPeopleView.bindFocusListener();
		contactPeopleEdit = contactPeopleView.getEditText();
		ClearContentEditText.styleEditText(context, contactPeopleEdit, "请输入联系人姓名", 1);
		contactPhoneView = (ClearContentEditText) findViewById(R.id.contact_telephone);
		contactPhoneView.bindFocusListener();
		contactPhoneEdit = contactPhoneView.getEditText();
		ClearContentEditText.styleEditText(context, contactPhoneEdit, "请输入联系人号码", 2);

		/** 发票信息 **/
		invoiceHeadView = (ClearContentEditText) findViewById(R.id.invoice_head_et);
		invoiceHeadView.bindFocusListener();
		invoiceHeadEdit = invoiceHeadView.getEditText();
		ClearContentEditText.styleEditText(context, invoiceHeadEdit, "如果需要请输入发票抬头", 1);
		invoiceAddressView = (ClearContentEditText) findViewById(R.id.invoice_address_et);
		invoiceAddressView.bindFocusListener();
		invoiceAddressEdit = invoiceAddressView.getEditText();
		ClearContentEditText.styleEditText(context, invoiceAddressEdit, "输入您的公司地址", 1);

		// invoiceNeedLayout holds the whole invoice section. The radio listener hides it for
		// option 4, and setInvoiceType shows it again.
		invoiceNeedLayout = (LinearLayout) findViewById(R.id.invoice_need_layout);
		invoiceSelect = (RadioGroup) findViewById(R.id.invoice_select);
		// The checked radio button's text gets selectedColor. The other two buttons get
		// normalColor.
		selectedColor = context.getResources().getColor(R.color.white);
		normalColor = context.getResources().getColor(R.color.common_orange);

		payTaxesView = (ClearContentEditText) findViewById(R.id.pay_taxes_et);
		payTaxesView.bindFocusListener();
		payTaxesEdit = payTaxesView.getEditText();
		ClearContentEditText.styleEditText(context, payTaxesEdit, "税务登记证上的编号", 1);
		companyPhoneView = (ClearContentEditText) findViewById(R.id.company_phone_et);
		companyPhoneView.bindFocusListener();
		companyPhoneEdit = companyPhoneView.getEditText();
		ClearContentEditText.styleEditText(context, companyPhoneEdit, "公司开票电话号码", 1);
		accountBankView = (ClearContentEditText) findViewById(R.id.account_bank_et);
		accountBankView.bindFocusListener();
		accountBankEdit = accountBankView.getEditText();
		ClearContentEditText.styleEditText(context, accountBankEdit, "请与开户许可证保持一致", 1);
		bankAccountView = (ClearContentEditText) findViewById(R.id.bank_account_et);
		bankAccountView.bindFocusListener();
		bankAccountEdit = bankAccountView.getEditText();
		ClearContentEditText.styleEditText(context, bankAccountEdit, "请与开户许可证保持一致", 1);

		mailingAddressView = (ClearContentEditText) findViewById(R.id.email_address_et);
		mailingAddressView.bindFocusListener();
		mailingAddressEdit = mailingAddressView.getEditText();

		ClearContentEditText.styleEditText(context, mailingAddressEdit, "邮寄地址", 1);
		addresseeView = (ClearContentEditText) findViewById(R.id.addressee_et);
		addresseeView.bindFocusListener();
		addresseeEdit = addresseeView.getEditText();

		ClearContentEditText.styleEditText(context, addresseeEdit, "请输入收件人姓名", 1);
		addresseeNumberView = (ClearContentEditText) findViewById(R.id.addressee_number_et);
		addresseeNumberView.bindFocusListener();
		addresseeNumberEdit = addresseeNumberView.getEditText();

		ClearContentEditText.styleEditText(context, addresseeNumberEdit, "收件人手机号", 2);

        TextView call_phone = (TextView) findViewById(R.id.call_phone);
        class CallSpan extends ClickableSpan {
            private String url;

            public CallSpan(String url) {
                this.url = url;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the span keeps the colour set by the ForegroundColorSpan
                // instead of the default link colour, and it has no underline.
                ds.setUnderlineText(false); // 去除超链接的下划线
            }
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly instead of opening the dialer, so the
                // platform's CALL_PHONE permission applies.
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:4001234567");
                intent.setData(data);
                startActivity(intent);
            }
        } CallSpan urlSpan = new CallSpan("http://profile.example/users/sample");
        SpannableString spStr = new SpannableString("需求提交后我们的客服会及时与您联系，如有疑问，请联系客服人员");
        // The string is 30 characters long, so offset 26 to the end covers its last four
        // characters. Those are the only characters that turn blue and respond to taps. If the
        // text changes, 26 must change with it.
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0099EE")), 26, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spStr.setSpan(urlSpan, 26, spStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        call_phone.setMovementMethod(LinkMovementMethod.getInstance());
		call_phone.setText(spStr);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		// The back, submit and no_use buttons all go to onClick, which tells them apart by view
		// id.
		getQuery().id(R.id.back).clicked(this);
		getQuery().id(R.id.rent_commit).clicked(this);
		aq.id(R.id.no_use).clicked(this);
		this.invoiceSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Option 3 shows every invoice row. Option 5 shows the section but hides the
				// address, phone and bank rows. Option 4 hides the whole section.
				switch (checkedId) {
				case R.id.need:
					setInvoiceType(3);
					aq.id(R.id.need).textColor(selectedColor);
					aq.id(R.id.definitive).textColor(normalColor);
					aq.id(R.id.no_need).textColor(normalColor);
					break;
				case R.id.definitive:
					setInvoiceType(5);
					aq.id(R.id.need).textColor(normalColor);
					aq.id(R.id.definitive).textColor(selectedColor);
					aq.id(R.id.no_need).textColor(normalColor);
					break;
				case R.id.no_need:
					// Option 4 is stored directly instead of going through setInvoiceType, because
					// that method would make the invoice layout visible. Storing 4 still matters:
					// a later change to 3 or 5 differs from it, so setInvoiceType will show the
					// layout again.
					invoiceOption = 4;
					invoiceNeedLayout.setVisibility(View.GONE);
					aq.id(R.id.need).textColor(normalColor);
					aq.id(R.id.definitive).textColor(normalColor);
					aq.id(R.id.no_need).textColor(selectedColor);
					break;
				}
			}
		});
	}

	/**
	 * 设置发票选项，显示发票信息布局（选项为5时隐藏公司地址、电话及银行信息）
	 * 
	 * @param type 发票选项
	 */
	private void setInvoiceType(int type) {
		// Re-selecting the current option does nothing. The visibility work runs only on a real
		// change, for example from 4 to 3 or from 3 to 5.
		if (invoiceOption != type) {
			invoiceNeedLayout.setVisibility(View.VISIBLE);
			invoiceOption = type;
			// For example, type 5 gives GONE for the four rows below, and type 3 gives VISIBLE for
			// them.
			int vis = type == 5 ? View.GONE : View.VISIBLE;
			
			LinearLayout bank_account_layout = (LinearLayout) findViewById(R.id.bank_account_layout);
			
			LinearLayout account_bank_layout = (LinearLayout) findViewById(R.id.account_bank_layout);
			LinearLayout company_phone_layout = (LinearLayout) findViewById(R.id.company_phone_layout);
			LinearLayout invoice_address_layout = (LinearLayout) findViewById(R.id.invoice_address_layout);
			
			bank_account_layout.setVisibility(vis);

			account_bank_layout.setVisibility(vis);
			company_phone_layout.setVisibility(vis);
			invoice_address_layout.setVisibility(vis);
		}
	}

	/**
	 * Returns true only if the name passes AppHelper.isValidString and the phone passes it too, is
	 * exactly 11 characters long and starts with "1". Otherwise it shows a toast for the first
	 * rule that fails and returns false. For example, "13800000000" passes, while "23800000000"
	 * fails the format check.
	 */
	private boolean checkContact(String contact, String phone) {
		if (!AppHelper.isValidString(contact)) {
			ToastUtils.showShort(context, "请输入联系人姓名");
			return false;
		}

		if (!AppHelper.isValidString(phone)) {
			ToastUtils.showShort(context, "请输入联系电话");
			return false;
		}

		// The length check comes first, so substring(0, 1) below always has at least one character
		// to work with.
		if (phone.length() != 11) {
			ToastUtils.showShort(context, "联系电话长度不正确");
			return false;
		}

		String valid = phone.substring(0, 1);
		if (!"1".equals(valid)) {
			ToastUtils.showShort(context, "联系电话格式不正确");
			return false;
		}

		String first = phone.substring(0, 1);
		if (!"1".equals(first)) {
			ToastUtils.showShort(context, "您输入的手机号码有误，请重新输入");
			return false;
		}

		return true;
	}

	/**
	 * Checks run in this order: name, then phone (same length and first-digit rules as
	 * checkContact), then mailing address. Only the first failure produces a toast.
	 */
	private boolean checkAddressee(String name, String address, String addresseePhone) {
		if (!AppHelper.isValidString(name)) {
			ToastUtils.showShort(context, "请输入人姓名");
			return false;
		}
		
		if (!AppHelper.isValidString(addresseePhone)) {
			ToastUtils.showShort(context, "请输入联系电话");
			return false;
		}

		if (addresseePhone.length() != 11) {
			ToastUtils.showShort(context, "联系电话长度不正确");
			return false;
		}

		String valid = addresseePhone.substring(0, 1);
		if (!"1".equals(valid)) {
			ToastUtils.showShort(context, "联系电话格式不正确");
			return false;
		}
		
		if (!AppHelper.isValidString(address)) {
			ToastUtils.showShort(context, "请输入邮寄地址");
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rent_commit:
			// With option 4, the invoice title and address stay empty and invoiceType stays 0.
			// Otherwise, option 3 maps to -1 and any other value maps to 1. That includes 5, and
			// also 0 when no radio button has been checked yet.
			String invoiceName = "";
			String invoiceAddress = "";
			 int invoiceType = 0;
			 if (invoiceOption != 4) {
				invoiceName = invoiceHeadEdit.getText().toString();
				invoiceAddress = invoiceAddressEdit.getText().toString();
				invoiceType = invoiceOption == 3 ? -1 : 1;
			 }
			String contactPeopleName = contactPeopleEdit.getText().toString();
			String contactPhoneNumber = contactPhoneEdit.getText().toString();
			// The contact check runs for every option. If it fails, a toast appears and nothing is
			// submitted.
			boolean isRight = checkContact(contactPeopleName, contactPhoneNumber);
			
			// Any option other than 4 also requires a valid addressee block, an invoice title and
			// a tax number. Each failure returns early, after its own toast.
			if (isRight && invoiceOption != 4) {
				String addressee = addresseeEdit.getText().toString();
				String emailAddress = mailingAddressEdit.getText().toString();
				String addresseePhone = addresseeNumberEdit.getText().toString();
				isRight = checkAddressee(addressee, emailAddress, addresseePhone);
				if (!isRight) {
					return;
				}
				if (!AppHelper.isValidString(invoiceName)) {
					ToastUtils.showShort(context, "发票抬头不能为空");
					return;
				}
				if (!AppHelper.isValidString(payTaxesEdit.getText().toString())) {
					ToastUtils.showShort(context, "纳税号不能为空");
					return;
				}
			}
			
			if (isRight) {
				// Only option 3 requires the registered address, bank account, bank and company
				// phone. These are the rows that setInvoiceType hides for option 5.
				if (invoiceOption == 3) {
					if (!AppHelper.isValidString(invoiceAddress)) {
						ToastUtils.showShort(context, "注册地址不能为空");
						return;
					}
					if (!AppHelper.isValidString(bankAccountEdit.getText().toString())) {
						ToastUtils.showShort(context, "银行账户不能为空");
						return;
					}
					if (!AppHelper.isValidString(accountBankEdit.getText().toString())) {
						ToastUtils.showShort(context, "开户银行不能为空");
						return;
					}
					if (!AppHelper.isValidString(companyPhoneEdit.getText().toString())) {
						ToastUtils.showShort(context, "公司电话不能为空");
						return;
					}
				}
				
				// The dialog is shown and the submit button disabled until the handler re-enables
				// it, so a second tap cannot send a duplicate request.
				progressDialog.show();
				aq.id(R.id.rent_commit).clickable(false);
				// The arguments must follow submitRentBus's parameter order. The tax, phone, bank
				// and mailing fields are read at click time even when their rows are hidden, so
				// any text left in them is still sent.
				submitRentBus(startPlace, endPlace, startTime, endTime, rentWayStr, totalNum, busNum, contactPeopleName, contactPhoneNumber, invoiceName, invoiceAddress, invoiceType, 
						remarkStr, startLonLat, endLonLat, locationStr, payTaxesEdit.getText().toString(), companyPhoneEdit.getText().toString(), accountBankEdit.getText().toString(), bankAccountEdit.getText().toString(), 
						mailingAddressEdit.getText().toString(), addresseeEdit.getText().toString(), addresseeNumberEdit.getText().toString());
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.no_use:
			// The activity is started with FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(context, RentBusText.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	
	private LinearLayout invoiceNeedLayout; // 发票选项布局
	/**
	 * Stays 0 until a radio button is checked. onClick treats 0 like an invoice-needed option that
	 * is not 3.
	 */
	private int invoiceOption; // 发票选项（3、5为需要发票，4为不需要）
	private int selectedColor, normalColor; // 选中和未选中文字颜色

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity. As a
	 * result, handleMessage runs there whatever thread the API callback uses. what 0 carries the
	 * raw response body, and what -1 carries an error message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				String result = msg.obj.toString();
				JSONObject response;
				try {
					response = new JSONObject(result);
					ApiResponse resp = new ApiResponse(response);
					// Status 1 means the request was accepted. The data string is itself JSON
					// describing the created order.
					if (resp.getStatus() == 1) {
						String mResult = resp.getData();
						JSONObject object = new JSONObject(mResult);
						
						// getString and getInt throw JSONException when a key is missing. The
						// catch below then skips navigation, but the button is still re-enabled.
						String createTime = object.getString("createTime");
						String startAddress = object.getString("startAddress");
						String endAddress = object.getString("endAddress");
						String contacts = object.getString("contacts");
						String phoneNumber = object.getString("phoneNumber");
						
						int peopleCount = object.getInt("peopleCount");
						int rentBusType = object.getInt("rentBusType");
						int rentBusCount = object.getInt("rentBusCount");
						String startTime = object.getString("startTime");
						
						String rentBusNumber = object.getString("rentBusNumber");
						String endTime = object.getString("endTime");
						object.getString("receiptTitle");
						String remarks = object.getString("remarks");
						String rentBusId = object.getString("rentBusId");
						String receiptStatus = object.getString("receiptStatus");
						
						/*
						 * 详细内容
						 */
						String receiptTitle_ = object.getString("receiptTitle");
						String receiptAddress = object.getString("receiptAddress");
						String pathwayLongLat = object.getString("pathwayLongLat");
					  
						String accountOpeningBank = object.getString("accountOpeningBank");
						String bankAccount = object.getString("bankAccount");
						String payTaxes = object.getString("payTaxes");
						String addressee = object.getString("addressee");
						String addresseeNumber = object.getString("addresseeNumber");
						String companyPhone = object.getString("companyPhone");
						String mailingAddress = object.getString("mailingAddress");
						
						// The order's fields are copied into extras under the keys
						// RentBusDetailActivity reads. Several keys differ from the server names,
						// such as startAddress becoming startPlace and rentBusNumber becoming
						// orderNumber.
						Intent intent__ = new Intent(context, RentBusDetailActivity.class);
						intent__.putExtra("createTime", createTime);
						intent__.putExtra("startPlace", startAddress);//起始地址
						intent__.putExtra("endPlace", endAddress);
						intent__.putExtra("people", contacts);//拨车人
						intent__.putExtra("phone",phoneNumber);
						intent__.putExtra("startTime", startTime);//出发时间
						
						intent__.putExtra("rentType", rentBusType);
						intent__.putExtra("peopleNum", peopleCount);
						intent__.putExtra("busNum", rentBusCount);//车数量
						intent__.putExtra("typeStatus", "null");//当前状态
						intent__.putExtra("rentPrice", "0");
						
						intent__.putExtra("orderNumber", rentBusNumber);//订单编号
						intent__.putExtra("endTime", endTime);//结束时间
						intent__.putExtra("remark", remarks);//需求备注
						intent__.putExtra("rentBusId", rentBusId);//订单ID
						intent__.putExtra("receiptStatus", receiptStatus);//开票与否
						
						/** 详细 */
						intent__.putExtra("receiptTitle", receiptTitle_);//发票抬头
						intent__.putExtra("receiptAddress", receiptAddress);//发票地址
						intent__.putExtra("pathwayLongLat", pathwayLongLat);//经过路段
						
						intent__.putExtra("accountOpeningBank", accountOpeningBank);//开户银行
						intent__.putExtra("bankAccount", bankAccount);//银行账号
						intent__.putExtra("companyPhone", companyPhone);//公司电话
						intent__.putExtra("payTaxes", payTaxes);//纳税号
						
						intent__.putExtra("addressee", addressee);//收件人
						intent__.putExtra("addresseeNumber", addresseeNumber);//收件人手机
						intent__.putExtra("mailingAddress", mailingAddress);//邮件地址
						
						startActivity(intent__);
						
						// RESULT_OK lets an activity that started this one with
						// startActivityForResult know that a request was created. finish() then
						// removes the form from the back stack.
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						handleError(resp.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs on every path through case 0, including parse failures and non-1
				// statuses.
				aq.id(R.id.rent_commit).clickable(true);
				break;
			case -1:
				// The dialog is dismissed only if it is showing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showErrorMessage(context, msg.obj.toString());
				aq.id(R.id.rent_commit).clickable(true);
				break;
			}
		}
	};
	
	/**
	 * Forwards the collected values to BusApi.addRentBus under the API's parameter names, for
	 * example carType for the travel mode and consignee for the addressee. It turns each callback
	 * outcome into a handler message.
	 */
	private void submitRentBus(String startPlace, String endPlace, String startTime, String endTime, 
			String carType, String peopleNumber, String carNumber, String linkMan, String linkPhone, 
			String invoiceTitle, String invoiceAddress, int invoiceStatus, String remark, String startLatitude, String endLatitude, 
			String rentBusPath, String tax, String telephoneNumber, String bank, String account, 
			String address, String consignee, String consigneeTelephone) {
		BusApi.addRentBus(startPlace, endPlace, startTime, endTime, 
				carType, peopleNumber, carNumber, linkMan, linkPhone, invoiceTitle, invoiceAddress,
				invoiceStatus, remark, startLatitude, endLatitude, rentBusPath, tax, telephoneNumber, 
				bank, account, address, consignee, consigneeTelephone, new Callback() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(IOException e) {
						Message msg = new Message();
						msg.what = -1;
						// An IOException always shows this fixed network-error message. An
						// ApiException passes its own message through instead.
						msg.obj = "网络异常，请稍后重试";
						handler.sendMessage(msg);
					}

					@Override
					public void onError(ApiException tryException) {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = tryException.getMessage();
						handler.sendMessage(msg);
					}
				});
	}
}
