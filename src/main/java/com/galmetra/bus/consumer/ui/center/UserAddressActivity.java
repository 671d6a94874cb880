/*
 * Shows and edits the user's saved home and company addresses. initViews reads four address and
 * location strings from shared preferences into fields and displays the addresses. Tapping a row
 * opens LineMapSearchActivity for a result, and onActivityResult copies the picked place name and
 * a "latitude,longitude" string into the matching pair of fields. The delete buttons clear a pair,
 * and commit sends all four fields through BusApi. On a result code of 1, messageHandler writes
 * them to UserProfile and shared preferences, broadcasts the change and finishes.
 */
package com.galmetra.bus.consumer.ui.center;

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
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressActivity extends BusgeBusBaseActivity implements View.OnClickListener{

    /**
     * These request codes tell onActivityResult which pair of fields a picker result belongs to,
     * so the two values must differ.
     */
    private static final int REQUEST_HOME_ADDRESS = 30;
    private static final int REQUEST_COMPANY_ADDRESS = 31;

    /**
     * Status extra for the "modify_user_info" broadcast. ModifyUserNameActivity sends 1 on the
     * same action.
     */
    public final static int STATUS_ADDRESS_CHANGED = 3;

    private AQuery aQuery;
    /**
     * Each address travels with a location string. A pair is set together when a place is picked,
     * cleared together on delete and submitted together.
     */
    private String homeLocation;
    private String homeAddress;
    private String companyLocation;
    private String companyAddress;
    private Context context;
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sddress);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        aQuery = new AQuery(this);
        initViews();
        initListeners();
    }

    private void initViews() {
        aQuery.id(R.id.title).text("更多资料");
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // If a preference is missing, the field gets the literal string "null" as its default.
        // That value is later passed to AppHelper.isValidString and, on commit, to the server.
        homeLocation = SharedPrefsUtils.getString2(context, "user_home_loc", "null");
        companyLocation = SharedPrefsUtils.getString2(context, "user_company_loc", "null");
        homeAddress = SharedPrefsUtils.getString2(context, "user_home_addr", "null");
        companyAddress = SharedPrefsUtils.getString2(context, "user_company_addr", "null");
        // Only the address strings decide what is displayed; the location strings are kept in
        // fields for submission only.
        if (AppHelper.isValidString(homeAddress)) {
            aQuery.id(R.id.home_address).text(homeAddress);
            aQuery.id(R.id.home_delete).visibility(View.VISIBLE);
        }else{
            aQuery.id(R.id.home_address).text("");
            aQuery.id(R.id.home_delete).visibility(View.GONE);
        }
        if (AppHelper.isValidString(companyAddress)) {
            aQuery.id(R.id.company_address).text(companyAddress);
            aQuery.id(R.id.company_delete).visibility(View.VISIBLE);
        }else {
            aQuery.id(R.id.company_address).text("");
            aQuery.id(R.id.company_delete).visibility(View.GONE);
        }
        // Derives the delete buttons from the text just displayed, so their final state always
        // follows the address views.
        refreshDeleteButtons();
    }

    /**
     * Shows each delete button only when its address view holds valid text. It runs after the
     * first load and after every picker result. The delete handlers hide their own button directly
     * instead.
     */
    private void refreshDeleteButtons() {
        String curHomeAddress = aQuery.id(R.id.home_address).getText().toString();
        String curCompanyAddress = aQuery.id(R.id.company_address).getText().toString();
        if (AppHelper.isValidString(curHomeAddress)) {
            aQuery.id(R.id.home_delete).visibility(View.VISIBLE);
        }else {
            aQuery.id(R.id.home_delete).visibility(View.GONE);
        }
        if (AppHelper.isValidString(curCompanyAddress)) {
            aQuery.id(R.id.company_delete).visibility(View.VISIBLE);
        }else {
            aQuery.id(R.id.company_delete).visibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for either request is applied only when the picker returns RESULT_PICK_PLACE;
        // any other result code leaves the fields and views unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 65 carries the picked place
        if (requestCode == REQUEST_HOME_ADDRESS) {
            if (resultCode == LineMapSearchActivity.RESULT_PICK_PLACE) {
                Bundle bundle = data.getExtras();
                homeAddress = bundle.getString("placeName");
                // Joins the picker's two extras into one string. For example, latitude "31.2" and
                // longitude "121.4" become "31.2,121.4".
                homeLocation = bundle.getString("latitude") + "," + bundle.getString("longitude");
                aQuery.id(R.id.home_address).text(homeAddress);
            }
        }else if (requestCode == REQUEST_COMPANY_ADDRESS) {
            if (resultCode == LineMapSearchActivity.RESULT_PICK_PLACE) {
                Bundle bundle = data.getExtras();
                companyAddress = bundle.getString("placeName");
                companyLocation = bundle.getString("latitude") + "," + bundle.getString("longitude");
                aQuery.id(R.id.company_address).text(companyAddress);
            }
        }
        // Runs for every result, including request codes this screen did not start.
        refreshDeleteButtons();
    }

    private void initListeners() {
        aQuery.id(R.id.back).clicked(this);
        aQuery.id(R.id.home_layout).clicked(this);
        aQuery.id(R.id.company_layout).clicked(this);
        aQuery.id(R.id.commit).clicked(this);
        aQuery.id(R.id.home_delete).clicked(this);
        aQuery.id(R.id.company_delete).clicked(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deleting sets the view and both fields to empty strings, so a later commit sends
            // empty values for that place instead of the old ones.
            case R.id.home_delete:
                aQuery.id(R.id.home_address).text("");
                homeAddress = "";
                homeLocation = "";
                aQuery.id(R.id.home_delete).visibility(View.GONE);
                break;
            case R.id.company_delete:
                aQuery.id(R.id.company_address).text("");
                companyAddress = "";
                companyLocation = "";
                aQuery.id(R.id.company_delete).visibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.home_layout:
                // Both rows open the same picker; only the request code decides which pair
                // onActivityResult fills.
                startActivityForResult(new Intent(context, LineMapSearchActivity.class), REQUEST_HOME_ADDRESS);
                break;
            case R.id.company_layout:
                startActivityForResult(new Intent(context, LineMapSearchActivity.class), REQUEST_COMPANY_ADDRESS);
                break;
            case R.id.commit:
                // Sends the current field values, which may be empty after a delete or still the
                // "null" default. This case then falls into default, which only breaks.
                submitAddress(homeAddress, homeLocation, companyAddress, companyLocation);
            default:
                break;
        }
    }

    private void submitAddress(String homeAddress, String homeLocation, String companyAddress, String companyLocation) {
        // The title is set just before each show, because initViews creates the dialog without
        // one.
        progressDialog.setTitleText("正在提交");
        progressDialog.show();
        BusApi.saveHomeWorkAddress(homeAddress, homeLocation, companyAddress, companyLocation, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                // Uses the exception message when present and falls back to toString, so msg.obj
                // is not null for transport failures.
                msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String res) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = res;
                messageHandler.sendMessage(msg);
            }
        });
    }

    // Handles the server response on the main thread
    private Handler messageHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what is -1 for a transport or API error and 0 for a server reply, matching the
            // callbacks in submitAddress. Other values are ignored.
            switch (msg.what) {
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                case 0:
                    progressDialog.dismiss();
                    String res = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(res);
                        ApiResponse result = new ApiResponse(json);
                        // The local copies change only after the server accepts the update, so a
                        // rejected or failed submit leaves the stored addresses as they were.
                        if (result.getResultCode() == 1) {
                            // Reads the activity fields rather than the arguments given to
                            // submitAddress, so it stores whatever the fields hold when the reply
                            // arrives.
                            UserProfile.getInstance().setHomeAddress(homeAddress);
                            UserProfile.getInstance().setHomeLocation(homeLocation);
                            UserProfile.getInstance().setCompanyAddress(companyAddress);
                            UserProfile.getInstance().setCompanyLocation(companyLocation);
                            // Writes the same keys that initViews reads, so reopening the screen
                            // shows the saved pairs.
                            SharedPrefsUtils.putString(context, "user_home_addr", homeAddress);
                            SharedPrefsUtils.putString(context, "user_home_loc", homeLocation);
                            SharedPrefsUtils.putString(context, "user_company_addr", companyAddress);
                            SharedPrefsUtils.putString(context, "user_company_loc", companyLocation);

                            Intent intent = new Intent("modify_user_info");
                            intent.putExtra("status", STATUS_ADDRESS_CHANGED);
                            context.sendBroadcast(intent);
                            finish();
                        } else {
                            handleError(result.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
