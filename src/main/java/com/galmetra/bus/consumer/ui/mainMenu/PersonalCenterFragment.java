/*
 * Builds the personal-center screen: a header with the user's masked login name, display name,
 * avatar and score, plus a list of rows that open account screens. On each resume it redraws the
 * header from the UserProfile singleton, re-registers the row listeners, and asks BusApi for the
 * first page of push messages. The network callback passes the reply to messageHandler, which
 * compares the newest message id with the id kept in SharedPrefsUtils and sets the has_new_info
 * flag that drives the badge. Opening the message center clears that flag.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.PushMessage;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.center.InfoCenterNewActivity;
import com.galmetra.bus.consumer.ui.center.UserInfoActivity;
import com.galmetra.bus.consumer.ui.line.DiscountCouponsActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.mySheet.SettingActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserDesignActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserFaveActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserRentBusNewActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;
import com.galmetra.bus.consumer.ui.tour.MyTouristListActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, before onCreateView runs, so the dialog and intents built later always have
     * a context.
     */
    private Activity activity;
    private float density;
    private AQuery aQuery;
    private TextView updateNumView;
    private ImageView userImage;

    /**
     * Copy of the stored last_remind_id, loaded by the handler just before it compares ids; zero
     * means no id has been stored yet.
     */
    private int lastRemindId;
    private List<PushMessage> infoList;
    private SweetAlertDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once and kept in fields, because the handler later updates the badge
        // and onResume updates the avatar through them.
        View view = inflater.inflate(R.layout.fragment_personal_all, container, false);
        updateNumView = (TextView)view.findViewById(R.id.update_num);
        userImage = (ImageView)view.findViewById(R.id.user_image);
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, so it exists before the first onResume, which uses it for every header and
        // listener update.
        aQuery = new AQuery(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("MyFragmentCenter", "onResume()");

        // Starts the asynchronous badge check first. The header below is filled from locally held
        // profile data and does not wait for it.
        requestRemindInfo();

        if (UserProfile.getInstance().isLogin()) {
            String uName = UserProfile.getInstance().getLoginName();
            // Assumes the login name has at least seven characters, or substring throws. For an
            // 11-character name "abcdefghijk" this keeps "abc" and "hijk" and shows "abc****hijk".
            String uName1 = uName.substring(0, 3);
            String uName2 = uName.substring(7, uName.length());
            aQuery.id(R.id.login_info).text(uName1 + "****" + uName2);
            aQuery.id(R.id.login_info).visibility(View.VISIBLE);

            // Only a nickname of exactly one space falls back to the user name. Any other nickname
            // is shown as it is.
            if (" ".equals(UserProfile.getInstance().getNickName())) {
                aQuery.id(R.id.userName).text(UserProfile.getInstance().getUserName());
            } else {
                aQuery.id(R.id.userName).text(UserProfile.getInstance().getNickName());
            }

            /** 没有头像添加默认头像 */
            if ("".equals(UserProfile.getInstance().getHeadUrl())) {
                userImage.setImageDrawable(getResources().getDrawable(com.galmetra.bus.consumer.R.drawable.icon_user_default_head));
            } else {
                // The default head is also shown while loading and on failure. RGB_565 stores 2
                // bytes per pixel instead of ARGB_8888's 4, and caching to memory and disk avoids
                // refetching on every resume.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon_user_default_head)
                        .showImageOnFail(R.drawable.icon_user_default_head)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                ImageLoader.getInstance().displayImage(UserProfile.getInstance().getHeadUrl(), userImage, options);
            }

            // Score value, icon and label are shown or hidden together, so the row never shows a
            // label without a number.
            if (AppHelper.isNotEmpty(UserProfile.getInstance().getScore())) {
                aQuery.id(R.id.integral).text(UserProfile.getInstance().getScore()).visibility(View.VISIBLE);
                aQuery.id(R.id.icon_img).visibility(View.VISIBLE);
                aQuery.id(R.id.text_score).visibility(View.VISIBLE);
            } else {
                aQuery.id(R.id.integral).visibility(View.GONE);
                aQuery.id(R.id.icon_img).visibility(View.GONE);
                aQuery.id(R.id.text_score).visibility(View.GONE);
            }
        } else {
            // Logged-out state resets every header field. Otherwise values left from an earlier
            // login would stay on screen after logout.
            aQuery.id(R.id.userName).text("未登录");
            aQuery.id(R.id.login_info).visibility(View.GONE);
            aQuery.id(R.id.user_image).image(R.drawable.icon_user_default_head);
            aQuery.id(R.id.integral).visibility(View.GONE);
            aQuery.id(R.id.icon_img).visibility(View.GONE);
            aQuery.id(R.id.text_score).visibility(View.GONE);
        }

        // Runs on every resume, after onClick has made a tapped row unclickable while its screen
        // was open.
        bindClickListeners();
    }

    /**
     * Needs a non-null message. Only the exact token-expiry text clears the stored profile through
     * reset and opens LoginActivity with a short toast. Any other text gets a plain error toast.
     */
    public void showErrorMessage(String message) {
        if (message.equals("token失效，请重新登录！")){
            UserProfile.getInstance().reset(activity);
            startActivity(new Intent(activity, LoginActivity.class));
            ToastUtils.showShort(activity, message);
        }else {
            ToastUtils.showErrorMessage(activity, message);
        }
    }

    private void bindClickListeners() {
        aQuery.id(R.id.user_info).clicked(this);
        aQuery.id(R.id.my_line).clicked(this);
        aQuery.id(R.id.my_coupons).clicked(this);
        aQuery.id(R.id.my_design).clicked(this);
        aQuery.id(R.id.my_fave).clicked(this);
        aQuery.id(R.id.my_rent).clicked(this);
        aQuery.id(R.id.my_tourist).clicked(this);
        aQuery.id(R.id.my_message).clicked(this);
        aQuery.id(R.id.my_score).clicked(this);
        aQuery.id(R.id.my_setting).clicked(this);
        aQuery.id(R.id.buy_ticket_help).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Most rows need a login and send guests to gotoLogin. The message center and
        // purchase-help rows open for anyone.
        switch (v.getId()) {
            case R.id.user_info://我的信息
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, UserInfoActivity.class));
                    // Disabling the row right after startActivity stops a second tap from
                    // launching a duplicate screen before this fragment pauses.
                    aQuery.id(R.id.user_info).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_line://我的行程（我的订单）
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, UserSheetActivity.class));
                    aQuery.id(R.id.my_line).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_coupons://我的优惠券
                if (UserProfile.getInstance().isLogin()) {
                    Intent couponsIntent = new Intent(activity, DiscountCouponsActivity.class);
                    // The coupon list is opened with DiscountCouponsActivity.MODE_NONE under the
                    // "select_coupons" key.
                    couponsIntent.putExtra("select_coupons", DiscountCouponsActivity.MODE_NONE);
                    startActivity(couponsIntent);
                    aQuery.id(R.id.my_coupons).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_design://我的定制
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, UserDesignActivity.class));
                    aQuery.id(R.id.my_design).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_fave://我的收藏
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, UserFaveActivity.class));
                    aQuery.id(R.id.my_fave).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_rent://我的包车
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, UserRentBusNewActivity.class));
                    aQuery.id(R.id.my_rent).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_tourist://我的游客
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, MyTouristListActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.my_message://我的消息
                startActivity(new Intent(activity, InfoCenterNewActivity.class));
                // Clearing the flag here hides the badge on a later check, unless a message with a
                // higher id has arrived by then.
                SharedPrefsUtils.put(activity,"has_new_info",false);
                aQuery.id(R.id.my_message).clickable(false);
                break;
            case R.id.my_setting://设置页面
                if (UserProfile.getInstance().isLogin()) {
                    startActivity(new Intent(activity, SettingActivity.class));
                    aQuery.id(R.id.my_setting).clickable(false);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.buy_ticket_help://购买须知
                Intent WebIntent = new Intent(activity, WebViewActivity.class);
                // The help page URL is BusApi.BASE_URL plus a fixed path, and its title comes from
                // the help_center string.
                WebIntent.putExtra("web_url", BusApi.BASE_URL + "/buscome/jsp/appExplain");
                WebIntent.putExtra("web_activity_title", getString(R.string.help_center));
                startActivity(WebIntent);
                break;
        }
    }

    /**
     * @Description: (Fragment 初始化或初始化后更新新消息提醒标记)
     */
    private void updateNewInfoBadge() {
        // The badge follows only the stored flag, so it shows the last known state even when the
        // current request fails.
        if (SharedPrefsUtils.get(activity,"has_new_info", false)) {
            updateNumView.setVisibility(View.VISIBLE);
        } else {
            updateNumView.setVisibility(View.GONE);
        }

    }

    /**
     * @Description: (去登录页面)
     */
    private void gotoLogin() {
        Intent LoginIntent = new Intent(activity, LoginActivity.class);
        // REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
        // stacking a second one.
        LoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(LoginIntent);
    }

    /**
     * @Description: (获取第一页推送消息，用于新消息提醒)
     */
    private void requestRemindInfo() {
        // Asks for page 1 only, since only its first item is compared. Network failures and API
        // errors are not shown, and the badge keeps its last stored state.
        BusApi.queryPagePushMessages(1, new Callback() {
            @Override
            public void onSuccess(String result) {
                // The result is posted to messageHandler instead of touching views here. Parsing
                // and the badge update then run on the thread whose looper the handler was created
                // on.
                Message message = new Message();
                message.what = 2;
                message.obj = result;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
            }
        });
    }

    private void requestNoticeCount() {
        // Sends getShopLink's reply to messageHandler under what 4, and an ApiException's message
        // under what -2. IOExceptions are dropped.
        BusApi.getShopLink(new Callback() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 4;
                message.obj = result;
                messageHandler.sendMessage(message);

            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
                Message message = new Message();
                message.what = -2;
                message.obj = e.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs this
     * fragment. Messages from the BusApi callbacks run there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                /** 推送消息返回 */
                case 2:
                    String mNotifycationsJson = msg.obj.toString();
                    try {
                        JSONObject root = new JSONObject(mNotifycationsJson);
                        ApiResponse response = new ApiResponse(root);

                        // Any status other than 1 sends the server message to showErrorMessage,
                        // which may log the user out.
                        if (response.getStatus() == 1){
                            if (AppHelper.isNotEmpty(response.getData())) {
                                JSONObject rootobj = new JSONObject(response.getData());
                                // optString gives the array's JSON text whether "result" holds an
                                // array or a string containing one. A missing key gives "", which
                                // makes new JSONArray throw; the exception is caught below.
                                String nextSitResult = rootobj.optString("result");
                                JSONArray reject = new JSONArray(nextSitResult);
                                infoList = PushMessage.parseList(reject);
                                if (infoList != null && !infoList.isEmpty()) {
                                    // Index 0 is taken as the newest message.
                                    int recentMessageId = infoList.get(0).getId();
                                    lastRemindId = SharedPrefsUtils.get(activity, "last_remind_id", 0);
                                    // Worked cases with the newest id 15: stored 0 saves 15 and
                                    // raises the flag; stored 15 leaves the flag as it was; stored
                                    // 20 lowers the flag; stored 12 saves 15 and raises the flag.
                                    if (lastRemindId == 0) {
                                        SharedPrefsUtils.put(activity, "last_remind_id", recentMessageId);
                                        SharedPrefsUtils.put(activity, "has_new_info", true);
                                    } else if (lastRemindId == recentMessageId) {
                                        if (SharedPrefsUtils.get(activity, "has_new_info", false)) {
                                            SharedPrefsUtils.put(activity, "has_new_info", true);
                                        } else {
                                            SharedPrefsUtils.put(activity, "has_new_info", false);
                                        }
                                    } else if (lastRemindId > recentMessageId) {
                                        SharedPrefsUtils.put(activity, "has_new_info", false);
                                    } else if (lastRemindId < recentMessageId) {
                                        SharedPrefsUtils.put(activity, "last_remind_id", recentMessageId);
                                        SharedPrefsUtils.put(activity, "has_new_info", true);
                                    }
                                }
                                // Runs whenever data was present, even for an empty list. In that
                                // case the badge just reflects the previously stored flag.
                                updateNewInfoBadge();
                            }
                        } else {
                            showErrorMessage(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
