/*
 * Collects a start place, an end place and a departure time for a custom bus route and sends them
 * to the server. Each place is picked in LinePoiSearchActivity through startActivityForResult and
 * comes back through onActivityResult, which stores the name and coordinates and shows the name.
 * The time is chosen in a dialog. On commit the three views are checked, the coordinates are
 * joined into "longitude,latitude" strings and BusApi.saveMadeRoute is called. Its callbacks post
 * messages to handler, which dismisses the loading dialog and then either leaves the screen or
 * reports the error.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerBuilder;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerDialog;
import com.galmetra.bus.consumer.timePickerDialog.dialog.AlertDialogBuilder;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.line.LinePoiSearchActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignLineActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which of the two place views a returned POI belongs
	 * to.
	 */
	private static final int REQUEST_START_PLACE = 30;
	private static final int REQUEST_END_PLACE = 31;
    /**
     * Sent as the "type" extra to LinePoiSearchActivity for both place picks.
     */
    public static final int TYPE_POI_SEARCH = 40; // POI 搜索

	private Context context;
    private Activity activity;
	private AQuery query;
	private SweetAlertDialog loadingDialog;
	private TimePickerDialog timePicker;
	/**
	 * Time last parsed for the picker; it is rewritten each time the dialog opens and again on
	 * confirm.
	 */
	private Date selectedTime;


	private TextView startPlaceView;
	private TextView endPlaceView;
	private TextView commitView;
	private TextView startTimeView;

	private String startPlaceName;
	private String endPlaceName;
	/**
	 * Boxed so that null means no place has been picked yet; in that case commit sends an empty
	 * location.
	 */
	private Double startLongitude, startLatitude;
	private Double endLongitude, endLatitude;

	private int defaultHour = 7;
	private int defaultMinute = 30;
	/**
	 * Seeds the picker when the start time view is empty.
	 */
	private String defaultTime = "7:30";
    /**
     * Read from the "close" intent extra. A value of 1 makes a successful commit only finish; any
     * other value opens UserDesignActivity first.
     */
    private int closeAfterCommit = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design_line);
		BusApplication.getInstance().registerActivity(this);
		context = this;
        activity = this;
		query = new AQuery(this);
		
		// Created once here and shown by commitDesignLine; handler dismisses it.
		loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_is_commiting));
		
        closeAfterCommit = getIntent().getIntExtra("close", 0);
        
		initViews();
        bindClicks();
	}
	
	private void initViews(){
		query.id(R.id.title).text("定制班车");
		startPlaceView = (TextView) findViewById(R.id.start_place);
		endPlaceView = (TextView) findViewById(R.id.end_place);
		startTimeView = (TextView) findViewById(R.id.start_time);
		commitView = (TextView) findViewById(R.id.commit);
	}
	
	private void bindClicks(){
		query.id(R.id.back).clicked(this);
		query.id(R.id.start_place_layout).clicked(this);
		query.id(R.id.end_place_layout).clicked(this);
		query.id(R.id.select_time).clicked(this);
		query.id(R.id.commit).clicked(this);
        query.id(R.id.go_to_design_line).clicked(this); // 去定制班车点赞列表
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data); 
	    // Other request codes, and results without RESULT_PLACE_SELECTED, are ignored, so the
	    // previous pick stays.
	    if (requestCode == REQUEST_START_PLACE) {
	    	if (resultCode == LinePoiSearchActivity.RESULT_PLACE_SELECTED){
		    	Bundle bundle = data.getExtras();
		    	startPlaceName = bundle.getString("placeName");
		    	// Bundle.getDouble yields 0.0 when the key is absent, so a result without
		    	// coordinates still stores a non-null 0.0.
		    	startLongitude = bundle.getDouble("longitude");
		    	startLatitude = bundle.getDouble("latitude");
		    	startPlaceView.setText(startPlaceName);
	    	}
	    }else if (requestCode == REQUEST_END_PLACE){
	    	if (resultCode == LinePoiSearchActivity.RESULT_PLACE_SELECTED){
	    		Bundle bundle = data.getExtras();
		    	endPlaceName = bundle.getString("placeName");
		    	endLongitude = bundle.getDouble("longitude");
		    	endLatitude = bundle.getDouble("latitude");
		    	endPlaceView.setText(endPlaceName);
	    	}
	    }
	}
	
	/**
	 * Bound to the thread that builds the activity, so BusApi callbacks are handled there whatever
	 * thread they run on. A what of 0 carries the raw response body; -1 carries an error text.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
	            if (loadingDialog != null && loadingDialog.isShowing()) {
	            	loadingDialog.dismiss();
	            }
				// Network and API errors only show a toast; the entered values stay, so the user
				// can commit again.
				ToastUtils.showShort(context, msg.obj.toString());
				break;
			case 0:
			{
				loadingDialog.dismiss();
	            String response = msg.obj.toString();
	            try {
					JSONObject jsonObject = new JSONObject(response);
					ApiResponse resultObj = new ApiResponse(jsonObject);
					// 请求成功
	            	if (resultObj.getCode() == 1) {
	            		ToastUtils.showShort(context, "定制成功");
                        // When the screen was opened with close=1, it just finishes and returns to
                        // whatever launched it.
                        if (closeAfterCommit == 1){
                            finish();
                            return;
                        }
                        Intent intent1 = new Intent(context, UserDesignActivity.class);
                        startActivity(intent1);
                        startPlaceView.setText("");
                        endPlaceView.setText("");
                        startTimeView.setText("");
                        finish();
                        return;
	            	}
	            	// 请求失败
					handleError(resultObj.getMessage());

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
	
	/**
	 * Compares against the exact token-expired message text. On a match the stored user profile is
	 * reset and LoginActivity is opened; any other text is shown as an error message.
	 */
	public void handleError(String value){
		if (value.equals("token失效，请重新登录！")){
            UserProfile.getInstance().reset(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
			ToastUtils.showShort(activity, value);
		}else{
			ToastUtils.showErrorMessage(activity, value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.start_place_layout:
			Intent intent = new Intent(context,LinePoiSearchActivity.class);
			intent.putExtra("type", TYPE_POI_SEARCH);
			startActivityForResult(intent, REQUEST_START_PLACE);
			break;
		case R.id.end_place_layout:
			Intent eintent = new Intent(context,LinePoiSearchActivity.class);
			eintent.putExtra("type", TYPE_POI_SEARCH);
			startActivityForResult(eintent, REQUEST_END_PLACE);
			break;
		case R.id.select_time:
			showTimePicker();
			break;
		case R.id.commit:
			{
				// Validation and the request use the view text, not the stored name fields.
				String startPlace = startPlaceView.getText().toString();
				String endPlace = endPlaceView.getText().toString();
				String startTime = startTimeView.getText().toString();
				String startLocation = "";
				// onActivityResult sets both coordinates together, so either test is enough. For
				// example, longitude 116.4 and latitude 39.9 give "116.4,39.9", while no pick
				// leaves "".
				if (startLongitude != null || startLatitude != null){
					startLocation = startLongitude + "," + startLatitude;
				}
				String endLocation = "";
				if (endLongitude != null || endLatitude != null){
					endLocation = endLongitude + "," + endLatitude;
				}
				if (validateInput(startPlace, endPlace, startTime)){
					commitDesignLine(startPlace, endPlace, startLocation, endLocation, startTime);
				}
			}
			break;
        case R.id.go_to_design_line:
            Intent intent1 = new Intent(context, VoteDesignLineActivity.class);
            startActivity(intent1);
            break;
		default:
			break;
		}
	}
	
	/**
	 * Checks start, end and time in that order and shows a toast only for the first empty one.
	 * Returns true only when all three pass AppHelper.isValidString.
	 */
	private boolean validateInput(String startPlace, String endPlace, String time){
		boolean result = false;
		if (!AppHelper.isValidString(startPlace)){
			ToastUtils.showShort(context, "起点不能为空");
		}else if (!AppHelper.isValidString(endPlace)){
			ToastUtils.showShort(context, "终点不能为空");
		}else if (!AppHelper.isValidString(time)){
			ToastUtils.showShort(context, "发车时间不能为空");
		}else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Builds a fresh picker and dialog on every call. It is seeded with the time shown in the
	 * view, or with defaultTime when the view is empty.
	 */
	private void showTimePicker() {
		Calendar calendar = Calendar.getInstance();
		// 获取自定义View
		View view = LayoutInflater.from(context).inflate(R.layout.view_time_select_dialog, null);
		TimePickerBuilder timePickerBuilder = new TimePickerBuilder(activity);
		timePicker = new TimePickerDialog(view, true);
		timePicker.screenHeight = timePickerBuilder.getScreenHeight();

		String timeString = startTimeView.getText().toString();
		if (AppHelper.isValidString(timeString)) {
			selectedTime = DateUtils.parseTime(timeString);
		} else {
			selectedTime = DateUtils.parseTime(defaultTime);
		}
		calendar.setTime(selectedTime);
		// Only hour and minute are used; the date part that parseTime produces is ignored.
		int h = calendar.getTime().getHours();
		int m = calendar.getTime().getMinutes();
		timePicker.setTime(h, m);
		
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle("选择时间");
		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击确定
				String picker_time = timePicker.getTime();
				// The picked time is reparsed and reformatted so the view holds an unpadded hour
				// and a two-digit minute. For example, 8 and 5 become "8:05", which parseTime
				// reads back the next time the dialog opens.
				selectedTime = DateUtils.parseTime(picker_time);
				calendar.setTime(selectedTime);
				int m = calendar.getTime().getMinutes();
				String mtext = formatMinute(m);

				String checkedTime = calendar.getTime().getHours() + ":" + mtext;
				startTimeView.setText(checkedTime);

				dialog.dismiss();
			}
		});
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Pads to two digits: 5 gives "05", 30 gives "30".
	 */
	private String formatMinute(int minute) {
		if (minute < 10) {
			return "0" + minute;
		} else {
			return minute + "";
		}
	}
	
	
	private void commitDesignLine(String startPlace, String endPlace, String startLocation, 
			String endLocation, String startTime){
		// Shown before the request; handler dismisses it in both the success branch and the error
		// branch.
		loadingDialog.show();
		BusApi.saveMadeRoute(startPlace, endPlace, startLocation, endLocation, startTime, new Callback() {
			
			@Override
			public void onSuccess(String result) {
				Message message = new Message();
	            message.what = 0;
	            message.obj = result;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(IOException e) {
				// Failure and error both post what -1 with a text that handler shows in a toast.
				Message message = new Message();
                message.what = -1;
                message.obj = e.toString();
                handler.sendMessage(message);
				
			}
			
			@Override
			public void onError(ApiException error) {
				Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                handler.sendMessage(message);
			}
		});
	}

}
