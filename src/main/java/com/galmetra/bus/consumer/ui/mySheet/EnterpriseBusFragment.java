/*
 * Lists the user's enterprise shared-commute entries and lets a long press delete one. The list
 * request and the delete request both answer through BusApi callbacks, which post Messages to the
 * fragment's handler. The handler parses the JSON reply, updates the adapter and switches among
 * the loading, content and error layouts. The reload flag, set before each load, decides whether a
 * reply replaces the adapter's entries or is appended to them. The long-press listener stores
 * selectedPosition and opens the dialog, and the handler later uses both to remove the row and
 * close the dialog.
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
import com.galmetra.bus.consumer.adapter.EnterpriseAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.CommuteShare;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.AppHelper;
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
 * 我的票夹  企业班车
 * 
 */
public class EnterpriseBusFragment extends Fragment implements RYListView.RefreshListener{
	
	/**
	 * Host activity captured in onAttach, which runs before onCreate and onActivityCreated, so the
	 * AQuery and adapter built there get a non-null context.
	 */
	private Activity activity;
	private RYListView listView;
	private EnterpriseAdapter adapter;
	private LinearLayout dataLoadLayout;
	private LinearLayout contentLayout;
	private LinearLayout loadingErrorLayout;
	private LinearLayout emptyLayout;
	private TextView refreshView;
	private List<CommuteShare> items = new ArrayList<CommuteShare>();
	/**
	 * True for a fresh load (resume, pull-down, retry taps), false for load-more; it is read only
	 * when the reply is handled, so it must be set before loadData is called.
	 */
	private Boolean reload = false;
	private int totalCount = 0;
	private AQuery query;
	/**
	 * Adapter index of the long-pressed entry, already one less than the list position; the delete
	 * reply removes whatever entry sits at this index when it arrives.
	 */
	private int selectedPosition;
	private SweetAlertDialog dialog; 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		query = new AQuery(activity);
	}
	
	/**
	 * 根据错误结果,判断是否需要登录
	 * @param errorMsg
	 */
	public void showMessage(String errorMsg){
		if(errorMsg.equals("token失效，请重新登录！")){
			UserProfile.getInstance().reset(activity);
			startActivity(new Intent(activity,LoginActivity.class));
			ToastUtils.showErrorMessage(activity, errorMsg);
		}else{
			ToastUtils.showErrorMessage(activity, errorMsg);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_enterprise, container, false);
		listView = (RYListView) rootView.findViewById(R.id.entprise_line);
		dataLoadLayout = (LinearLayout) rootView.findViewById(R.id.data_load);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
		loadingErrorLayout = (LinearLayout) rootView.findViewById(R.id.loading_error);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.list_empty);
		refreshView = (TextView) rootView.findViewById(R.id.refresh);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new EnterpriseAdapter(activity);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyLayout);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRYListViewListener(this);
		listView.setRefreshTime(AppHelper.getCurrentDateTime());
		bindClickListeners();

	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment discards the list and loads it again, with the loading
		// layout shown until the reply is handled.
		reload = true;
		showLoading(true);	
		loadData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void bindClickListeners(){
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoading(true);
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
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position p maps to adapter entry p-1, so position 1 is the first entry;
				// that entry's share id is what the dialog deletes.
				setSelectedPosition(position-1);
				CommuteShare enterprise = adapter.getEnterprise(position-1);
				showDeleteDialog(enterprise.getShareId());
				return true;
			}
		});
	}
	
	private void showLoadError() {
		dataLoadLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		loadingErrorLayout.setVisibility(View.VISIBLE);
	}

	private void showLoading(boolean loading) {
		// Returns without change while contentLayout or loadingErrorLayout is still null, as
		// before onCreateView has run.
		if (contentLayout == null || loadingErrorLayout == null) return;
		if (loading) {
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
	 * Runs after each list reply, including a malformed or non-success one, to end the pull
	 * animations, stamp the refresh time and re-evaluate load-more.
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
		// Load-more is offered only when some entries are shown and fewer than totalCount: 10
		// shown with totalCount 25 enables it, while 25 of 25 or 0 shown disables it.
		if(loadCount > 0 && loadCount < totalCount){
			listView.setPullLoadEnable(true);
		}else{
			listView.setPullLoadEnable(false);
		}
	}
	private void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	private void showDeleteDialog(final String itemId){
		dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
		.setTitleText("确认删除该条企业拼车吗？")
	    .setCancelText("取消")
	    .setConfirmText("确认")
	    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
	        @Override
	        public void onClick(SweetAlertDialog sweetAlertDialog) {
	            sweetAlertDialog.dismiss();
	        }
	    })
	    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	        @Override
	        public void onClick(SweetAlertDialog sweetAlertDialog) {
	        	// The request is sent before the dialog switches to its progress form.
	        	deleteItem(itemId);
	            // The dialog stays open in a progress state. Only the handler dismisses it, once the
	            // delete call answers.
	            sweetAlertDialog.setTitleText("删除中").showCancelButton(false).changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
	        }
	    });
		dialog.show();
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment, and all view and adapter changes run there. Codes: 0 list reply, 1
	 * delete reply, -1 list failure, -2 delete failure.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Content is shown before parsing, so a malformed reply still leaves the
					// current list visible.
					showLoading(false);
					String result = msg.obj.toString();
					try {
							JSONObject jsonObject = new JSONObject(result);
							ApiResponse response = new ApiResponse(jsonObject);
							int resultCode = response.getResultCode();
							// Code 1 with a blank data string leaves the adapter untouched; any
							// other code goes to showMessage, which may send the user to login.
							if(resultCode == 1){
								String dataObject = response.getData();
								//有数据返回
								if(AppHelper.isValidString(dataObject)){
									JSONArray jsonArray = new JSONArray(dataObject);
									items = CommuteShare.parseList(jsonArray);
									if (reload) {
										adapter.setEnterprises(items);
									} else {
										adapter.addEnterprises(items);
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
					finishLoad();
					break;
				case 1:
					// The progress dialog closes before the reply is parsed, whatever the reply
					// contains.
					dialog.dismiss();
					String result1 = msg.obj.toString();
					try {
							JSONObject jsonObject = new JSONObject(result1);
							ApiResponse response = new ApiResponse(jsonObject);
							int resultCode = response.getResultCode();
							if(resultCode == 1){
								ToastUtils.showShort(activity, response.getMessage());
								// 更新列表
								adapter.removeEnterprise(selectedPosition);
								adapter.notifyDataSetChanged();
							}else{
								showMessage(response.getMessage());
							}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// loadData posts this code; msg.obj is set but not read here.
				case -1:
					listView.stopRefresh();
					listView.stopLoadMore();
					// showLoading(false) shows the content layout and showLoadError hides it
					// again, leaving only the error layout visible.
					showLoading(false);
					showLoadError();
					break;
				case -2:
					// A failed delete closes the dialog and toasts the error text, leaving the
					// list unchanged.
					dialog.dismiss();
					ToastUtils.showErrorMessage(activity, String.valueOf(msg.obj));
					break;
			}
		}
	};
	
	private void loadData() {
		// An IOException posts the same code as an API error.
		BusApi.queryCompanyShareBusList(new Callback() {
			@Override
			public void onFailure(IOException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = e.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void onError(ApiException ex) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = ex.getMessage();
				handler.sendMessage(msg);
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
	
	/**
	 * Unlike loadData, failures here post -2, so the handler closes the delete dialog instead of
	 * showing the error layout.
	 */
	private void deleteItem(final String itemId) {
		BusApi.deleteCompanyShareBus(itemId, new Callback() {
			@Override
			public void onFailure(IOException e) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = e.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void onError(ApiException ex) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = ex.getMessage();
				handler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess(String result) {
				Message resp = new Message();
				resp.what = 1;
				resp.obj = result;
				handler.sendMessage(resp);
			}
		});
	}
	
}
