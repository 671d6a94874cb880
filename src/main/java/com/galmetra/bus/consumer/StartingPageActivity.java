/*
 * Splash screen shown at launch. onCreate picks one ad from the list the application cached in
 * shared preferences, shows its cached image cropped to the screen with a skip button and a
 * per-second countdown, and schedules a delayed exit. Every exit goes through the handler.
 * MSG_START_MAIN loads the stored login fields into UserProfile and opens the main screen, while
 * MSG_START_GUIDE opens the guide. The jumped flag lets only the first exit request run.
 */
package com.galmetra.bus.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.model.Advertisement;
import com.galmetra.bus.consumer.ui.login.GuideActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.cache.UserProfile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StartingPageActivity extends Activity {
    /**
     * MSG_START_GUIDE is 1001; code 120 is used as a literal for countdown ticks.
     */
    private static final int MSG_START_MAIN = 1000;
    private static final int MSG_START_GUIDE = MSG_START_MAIN + 1;
    /**
     * Wait before leaving while an ad is shown; without an ad, onCreate uses 2500 ms instead.
     */
    private static final long SPLASH_DELAY_MS = 4000;
    private String savedVersion;
    private Context context;
    private boolean jumped = false;
    private AQuery query;
    private ImageView adImage;
    /**
     * Shown and then decremented by each tick, so the button reads 3, 2, 1, and the count reaches
     * 0 after three ticks.
     */
    private int countdown = 3;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A null message is ignored before the switch.
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // countdown tick on the skip button
                case 120:
                    query.id(R.id.get_verification).text(countdown + "S 跳过");
                    countdown--;
                    break;
                case MSG_START_GUIDE:
                    if (!jumped) {
                        jumped = true;
                        Intent intent = new Intent(StartingPageActivity.this,
                                GuideActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case MSG_START_MAIN:
                    // jumped ensures the skip button, an ad click and the delayed message open the
                    // main screen only once. The guide case shares the same guard.
                    if (!jumped) {
                        jumped = true;
                        Intent intent1 = new Intent();
                        // Login state and profile fields are copied from shared preferences into
                        // UserProfile before the main screen starts. Token and uid default to "0",
                        // the rest to empty text.
                        boolean isLogin = SharedPrefsUtils.getBoolean2(context,
                                "is_login", false);
                        UserProfile.getInstance().setLogin(isLogin);
                        UserProfile.getInstance().setLoginName(
                                SharedPrefsUtils.getString2(context,
                                        "ligin_name", ""));
                        UserProfile.getInstance().setAccessToken(
                                SharedPrefsUtils.getString2(context,
                                        "accessToken", "0"));
                        UserProfile.getInstance().setDisplayName(
                                SharedPrefsUtils.getString2(context,
                                        "user_name", ""));
                        UserProfile.getInstance().setUid(
                                SharedPrefsUtils.getString2(context, "uid", "0"));
                        UserProfile.getInstance().setAvatarUrl(
                                SharedPrefsUtils.getString2(context,
                                        "user_image", ""));
                        UserProfile.getInstance().setIntegral(
                                SharedPrefsUtils.getString2(context,
                                        "integral", ""));

                        intent1.setClass(StartingPageActivity.this,
                                ConsumerResideActivity.class);

                        startActivity(intent1);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_starting_page);
        context = this;
        query = new AQuery(this);
        // Compared with currentVersion at the end to choose between the main screen and the guide.
        savedVersion = SharedPrefsUtils.getString2(context, "version_code", "");
        final String currentVersion = AppUtility
                .getVersionInfo(getApplicationContext());
        adImage = (ImageView) findViewById(R.id.load_image);
        TextView getVerification = (TextView) findViewById(R.id.get_verification);
        // The skip button stays hidden unless an ad image is decoded below.
        getVerification.setVisibility(View.GONE);
        getVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MSG_START_MAIN);
            }
        });

        // A missing key gives the text "null", which is not empty, but parsing it yields an empty
        // list, so no ad is chosen.
        String advertisement_list = SharedPrefsUtils.getString2(context, "advertisement_list", "null");

        //判断广告是否有效
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String advertisement_start_date = null;
        String advertisement_end_date = null;
        Advertisement advertisementLast = null;
        adImage.setVisibility(View.GONE);
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Today's date in the same pattern. Parsing it again below gives midnight, so start dates
        // are compared by day.
        String asd = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        if (!advertisement_list.isEmpty()) {
            // parseAdvertisements also clears AdvertiseManager's primary ads and tags each ad with
            // its cache path.
            List<Advertisement> advertisement = BusApplication.getInstance().parseAdvertisements(context, advertisement_list);
            // Among dated ads starting today or earlier, the latest start wins, and on equal dates
            // the later one in the list. For example, ads starting three days ago and yesterday
            // give yesterday's. Any such dated ad replaces an undated pick, while an undated ad is
            // taken only when nothing is chosen yet. Unparseable dates skip the ad.
            for (Advertisement a : advertisement) {

                if (a.getStartDate().equals("2050-01-01")) {
                    //不限日期的广告
                    advertisement_end_date = a.getStartDate();
                    if (advertisementLast == null) {

                        advertisementLast = a;
                    }
                } else {
                    try {
                        Date date = simpleDateFormat.parse(a.getStartDate());
                        Date d = simpleDateFormat.parse(asd);
                        //比较当前日期时间戳开始日期大
                        if ((date.getTime() <= d.getTime())) {
                            //第一次有值
                            if (advertisement_start_date == null) {
                                advertisement_start_date = a.getStartDate();
                                advertisementLast = a;
                            } else {
                                if (date.getTime() >= simpleDateFormat.parse(advertisement_start_date).getTime()) {
                                    advertisement_start_date = a.getStartDate();
                                    advertisementLast = a;
                                }
                            }
                        }
                    } catch (ParseException p) {

                    }
                }
            }
            //判断最后保存一个广告是否显示
            if (advertisement_start_date != null || advertisement_end_date != null) {
                // advertisementLast is always assigned together with either marker, so it is set
                // here.
                String adImagePath = advertisementLast.getTag();
                File file = new File(adImagePath);
                // Decoded from the file itself; the cropped copy is what the view shows.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A missing or undecodable file gives null, which leaves the ad hidden and the
                // shorter delay.
                if (bitmap != null) {
                    adImage.setVisibility(View.VISIBLE);
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    //获取屏幕宽度
                    int width = dm.widthPixels;
                    //获取屏幕高度
                    int height = dm.heightPixels;
                    ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    //显示广告
                    getVerification.setVisibility(View.VISIBLE);
                    adImage.setLayoutParams(layoutParams);
                    //判断图片与屏幕宽高比例 (integer ratios)
                    // Never negative: a wide image on a tall screen would give a negative y.
                    int cutHeight = Math.max(0, (bitmap.getHeight() / bitmap.getWidth() - height / width) / 2
                            * bitmap.getWidth());
                    // With integer ratios, a 500x2000 image on a 1080x1920 screen gives (4 - 1) /
                    // 2 * 500 = 500. That cuts 500 rows from the top and bottom, leaving 1000; a
                    // ratio difference under 2 gives no cut.
                    int finHeight = bitmap.getHeight() - cutHeight * 2;
                    Bitmap finBitmap = Bitmap.createBitmap(bitmap, 0, cutHeight,
                            bitmap.getWidth(), finHeight);
                    adImage.setImageBitmap(finBitmap);
                    // Sends a tick every second for at most ten seconds, stopping once countdown
                    // reads 0 or the thread is interrupted. Leaving the screen is driven by the
                    // delayed message, not by this thread.
                    Thread splash = new Thread() {

                        @Override
                        public void run() {
                            for (int i = 10; i > 0; i--) {
                                try {
                                    Thread.sleep(1000);
                                    handler.sendEmptyMessage(120);
                                    if (countdown == 0) {
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    };
                    splash.start();
                    // A link counts only if it is non-empty and not the text "null"; without one
                    // the image is not clickable.
                    if (advertisementLast.getLinkUrl() != null && !advertisementLast.getLinkUrl().isEmpty()
                            && !advertisementLast.getLinkUrl().equals("") && !advertisementLast.getLinkUrl().equals("null")) {
                        final String linkUrl = advertisementLast.getLinkUrl();//点击地址
                        final String title = advertisementLast.getTitle();//名字
                        //设置可点
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (linkUrl == null && "".equals(linkUrl)) {
                                    //直接进入主界面
                                    handler.sendEmptyMessage(MSG_START_MAIN);
                                } else {
                                    // Link and title are saved under these keys, then the same
                                    // exit as the skip button runs.
                                    SharedPrefsUtils.putString(getApplicationContext(), "advertisement_one", linkUrl);
                                    SharedPrefsUtils.putString(getApplicationContext(), "advertisement_two", title);
                                    handler.sendEmptyMessage(MSG_START_MAIN);
                                }
                            }
                        });
                    }
                }
            }
        }
        // 4000 ms with an ad on screen, 2500 ms without.
        long delaySec = SPLASH_DELAY_MS;
        if (adImage.getVisibility() == View.GONE) {
            delaySec = 2500;
        }
        // An empty or different saved version opens the guide; only an exact match goes straight
        // to the main screen.
        if (AppHelper.isValidString(savedVersion)) {
            if (savedVersion.equals(currentVersion)) {
                handler.sendEmptyMessageDelayed(MSG_START_MAIN, delaySec);
            } else {
                handler.sendEmptyMessageDelayed(MSG_START_GUIDE, delaySec);
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_START_GUIDE, delaySec);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.info("StartingPageActivity", "back_key_pressed");
                return true;
            default:
                return true;
        }
    }

}
