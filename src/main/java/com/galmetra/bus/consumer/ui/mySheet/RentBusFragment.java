/*
 * Lists the user's rent-bus orders and opens RentBusDetailActivity with an order's fields when the
 * order is tapped. loadData sends the request through BusApi, and its callbacks post code 0 with
 * the reply or -1 with an error text to the handler. The handler parses the JSON, replaces or
 * appends the adapter's orders according to reload, and switches among the loading, content and
 * error layouts. Both handled codes end in finishLoad, which stops the pull animations, stamps the
 * refresh time and re-evaluates load-more.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.RentOrderAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RentBusOrder;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusDetailActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的票夹 包车订单
 * 
 */
public class RentBusFragment extends Fragment implements RYListView.RefreshListener{
	private RYListView listView;
	/**
	 * Host activity, set in onAttach, which runs before onActivityCreated builds the adapter with
	 * it.
	 */
	private Activity activity;
	private RentOrderAdapter adapter;
	private LinearLayout dataLoadLayout;
	private LinearLayout contentLayout;
	private LinearLayout loadingErrorLayout;
	private LinearLayout emptyLayout;
	private TextView refreshView;
	/**
	 * Holds only the orders parsed from the latest successful reply; the adapter keeps the
	 * accumulated list.
	 */
	private List<RentBusOrder> items = new ArrayList<RentBusOrder>();
	/**
	 * Set before each load: true makes the reply replace the adapter's orders, false appends it.
	 */
	private Boolean reload = false;
	private int totalCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_user_rent_bus, container, false);
		listView = (RYListView) view.findViewById(R.id.rent_line);
		dataLoadLayout = (LinearLayout) view.findViewById(R.id.data_load);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		loadingErrorLayout = (LinearLayout) view.findViewById(R.id.loading_error);
		emptyLayout = (LinearLayout) view.findViewById(R.id.list_empty);
		refreshView = (TextView) view.findViewById(R.id.refresh);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new RentOrderAdapter(activity);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyLayout);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until updateLoadMore, called from finishLoad, finds fewer entries
		// shown than totalCount.
		listView.setPullLoadEnable(false);
		listView.setRYListViewListener(this);
		listView.setRefreshTime(AppHelper.getCurrentDateTime());
		bindListeners();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the whole list, with the loading layout showing until the reply is
		// handled.
		reload = true;
		showLoading(true);	
		loadData();
	}
	/**
	 * 根据错误结果,判断是否需要登录
	 * @param errorMsg
	 */
	public void showMessage(String errorMsg){
		// Only an exact match on the token-expiry text clears the cached profile and opens login
		// before a short toast; any other text shows as an error toast. errorMsg must be non-null.
		if(errorMsg.equals("token失效，请重新登录！")){
			goToLogin();
			ToastUtils.showShort(activity, errorMsg);
		}else{
			ToastUtils.showErrorMessage(activity, errorMsg);
		}
	}
	private void goToLogin() {
		UserProfile.getInstance().reset(activity);
		startActivity(new Intent(activity,LoginActivity.class));
	}
	private void bindListeners() {
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoading(true);
				// The retry text and the empty view both repeat the onResume sequence.
				reload = true;
				loadData();
			}
		});
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoading(true);
				reload = true;
				loadData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position p maps to adapter entry p-1, so position 1 opens the first order.
				String createTime = adapter.getOrderAt(position - 1).getCreateTime();
				String startPlace = adapter.getOrderAt(position - 1).getStartAddress();
				String endPlace = adapter.getOrderAt(position - 1).getEndAddress();
				String people = adapter.getOrderAt(position - 1).getContacts();
				String phone = adapter.getOrderAt(position - 1).getPhoneNumber();
				String startTime = adapter.getOrderAt(position - 1).getStartTime();
				String rentBusId = adapter.getOrderAt(position - 1).getRentBusId();
				String rentPrice = adapter.getOrderAt(position - 1).getRentOrder();
				String priceTime = adapter.getOrderAt(position - 1).getPrice();
				String orderNumber = adapter.getOrderAt(position - 1).getRentBusNumber();
				String endTime = adapter.getOrderAt(position - 1).getEndTime();
				adapter.getOrderAt(position - 1).getReceiptTitle();
				String remark = adapter.getOrderAt(position - 1).getRemarks();
				String receiptStatus = adapter.getOrderAt(position - 1).getReceiptStatus();
				String invoiceTitle = adapter.getOrderAt(position - 1).getInvoiceTitle();
				String receiptAddress = adapter.getOrderAt(position - 1).getReceiptAddress();
				String pathwayLongLat = adapter.getOrderAt(position - 1).getPathwayLongLat();
				String accountOpeningBank = adapter.getOrderAt(position - 1).getAccountOpeningBank();
				String bankAccount = adapter.getOrderAt(position - 1).getBankAccount();
				String payTaxes = adapter.getOrderAt(position - 1).getPayTaxes();
				String addressee = adapter.getOrderAt(position - 1).getAddressee();
				String addresseeNumber = adapter.getOrderAt(position - 1).getAddresseeNumber();
				String companyPhone = adapter.getOrderAt(position - 1).getCompanyPhone();
				String mailingAddress = adapter.getOrderAt(position - 1).getMailingAddress();
				
				// The counts and the rent type are ints and go in as int extras; the other fields
				// are Strings.
				int busNum = adapter.getOrderAt(position - 1).getRentBusCount();
				int peopleNum = adapter.getOrderAt(position - 1).getPeopleCount();
				int rentType = adapter.getOrderAt(position - 1).getRentBusType();
				Intent intent = new Intent(activity, RentBusDetailActivity.class);
				intent.putExtra("createTime", createTime);
				intent.putExtra("startPlace", startPlace);
				intent.putExtra("endPlace", endPlace);
				intent.putExtra("people", people);
				intent.putExtra("phone", phone);
				intent.putExtra("startTime", startTime);
				intent.putExtra("rentType", rentType);
				intent.putExtra("peopleNum",peopleNum );
				intent.putExtra("busNum",busNum );
				// Some extra keys differ from the getters: typeStatus carries getRentOrder,
				// rentPrice carries getPrice, and receiptTitle carries getInvoiceTitle. The detail
				// screen must read these keys.
				intent.putExtra("typeStatus", rentPrice);
				intent.putExtra("rentPrice", priceTime);
				intent.putExtra("rentBusId", rentBusId);
				intent.putExtra("orderNumber", orderNumber);
				intent.putExtra("endTime", endTime);
				intent.putExtra("remark", remark);
				intent.putExtra("receiptStatus", receiptStatus);
				intent.putExtra("receiptTitle", invoiceTitle);
				intent.putExtra("receiptAddress", receiptAddress);
				intent.putExtra("pathwayLongLat", pathwayLongLat);
				intent.putExtra("accountOpeningBank", accountOpeningBank);
				intent.putExtra("bankAccount", bankAccount);
				intent.putExtra("companyPhone", companyPhone);
				intent.putExtra("payTaxes", payTaxes);
				intent.putExtra("addressee", addressee);
				intent.putExtra("addresseeNumber", addresseeNumber);
				intent.putExtra("mailingAddress", mailingAddress);
				startActivity(intent);
			}
		});
	}
	private void showLoadError() {
		dataLoadLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		loadingErrorLayout.setVisibility(View.VISIBLE);
	}
	private void showLoading(boolean loading) {
		// A missing layout is logged and the call changes nothing. Otherwise the loading or the
		// content layout becomes visible, the other is hidden and the error layout is hidden.
		if (null == contentLayout) {
			Logger.error("NULL", "contentLayout IS NULL");
		} else if (null == loadingErrorLayout) {
			Logger.error("NULL", "failedLayout IS NULL");
		} else if (loading) {
			dataLoadLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			loadingErrorLayout.setVisibility(View.GONE);
		} else {
			dataLoadLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			loadingErrorLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Also runs after a failed load, so the list's refresh time is stamped even when nothing was
	 * loaded.
	 */
	private void finishLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(AppHelper.getCurrentDateTime());
		updateLoadMore();

	}
	@Override
	public void onRefresh() {
		reload = true;
		loadData();
	}
	@Override
	public void onLoadMore() {
		reload = false;
		loadData();
	}
	private void updateLoadMore(){
		int loadCount = adapter.getCount();
		// Example: 10 orders shown with totalCount 25 enables load-more, while 25 of 25, or 0
		// shown, disables it.
		if(loadCount > 0 && loadCount < totalCount){
			listView.setPullLoadEnable(true);
		}else{
			listView.setPullLoadEnable(false);
		}
	}
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; the callbacks post Messages so that parsing and view changes run on
	 * that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Content is shown before parsing, so a JSONException leaves the current list
					// visible.
					showLoading(false);
					String rent = msg.obj.toString();
					try {
							JSONObject jsonObject = new JSONObject(rent);
							ApiResponse response = new ApiResponse(jsonObject);
							int resultCode = response.getResultCode();
							// Code 1 with a blank data string changes nothing; any other code goes
							// to showMessage, which may redirect to login.
							if(resultCode == 1){

								String strResult = response.getData();
								if(AppHelper.isValidString(strResult)){
									JSONArray jsonArray = new JSONArray(strResult);
									items = RentBusOrder.parseList(jsonArray);
									if (reload) {
										adapter.replaceOrders(items);
									} else {
										adapter.addOrders(items);
									}
									// 填入数据
									adapter.notifyDataSetChanged();
								}
							}else{//表示异常
								showMessage(response.getMessage());
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Also reached after a JSONException or a non-success code.
					finishLoad();
					break;
				case -1:
					// showLoadError hides the content layout that showLoading(false) just showed,
					// leaving only the error layout; finishLoad then ends the pull animations.
					showLoading(false);
					showLoadError();
					finishLoad();
					break;

			}
		}
	};
	
	private void loadData() {
		// An IOException posts the same error message as an ApiException.
		BusApi.queryMyRentBus(new Callback() {
			@Override
			public void onFailure(IOException e) {
				Message err = new Message();
				err.what = -1;
				// The handler's -1 case never reads obj, so this text is not shown.
				err.obj = e.getMessage();
				handler.sendMessage(err);
			}

			@Override
			public void onError(ApiException ex) {
				Message err = new Message();
				err.what = -1;
				err.obj = ex.getMessage();
				handler.sendMessage(err);
			}
			
			@Override
			public void onSuccess(String result) {
				Message resp = new Message();
				resp.what = 0;
				resp.obj = result;
				handler.sendMessage(resp);
			}
		});
	}
	
}
