/*
 * Shows and edits the signed-in user's account screen: display name, masked phone, uid, birth
 * date, sex label and avatar, all filled in initViews from the UserProfile singleton and shared
 * preferences. Edits go out along three paths. The name and sex rows open other screens, and their
 * changes come back through the userInfoReceiver broadcast. The birth row sends a picked date with
 * BusApi.setBirthday. The avatar path runs camera or gallery, then ImageProcessor on a worker
 * thread, then ClipImageActivity, then BusApi.updateAvatar. Every network callback and the worker
 * thread post a Message to messageHandler, which updates views on the main thread by msg.what and
 * closes the shared progressDialog.
 */
package com.galmetra.bus.consumer.ui.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.UserInfo;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerBuilder;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerView;
import com.galmetra.bus.consumer.timePickerDialog.dialog.AlertDialogBuilder;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.FileUtils;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.common.widget.ClipImageActivity;
import com.galmetra.bus.consumer.widget.ImageProcessor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 **/
public class UserInfoActivity extends BusgeBusBaseActivity {

    /**
     * Built from BusApi.BASE_URL with one trailing slash appended; public and static, so it can be
     * read without an instance of this activity.
     */
    public static final String baseUrl = BusApi.BASE_URL + "/";
    /**
     * Created during construction with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that builds the activity, the main thread; that is what lets the worker
     * thread and the BusApi callbacks change views by posting here. msg.what picks the case: -1
     * for any request failure, 3 for the avatar upload reply, 4 for the logout reply, 5 for the
     * birthday reply and MSG_IMAGE_PROCESSED for a processed image path. msg.obj carries the text
     * in every case.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure path shared by all three requests; it dismisses the dialog only if it
                // exists and is showing, then shows the error text from msg.obj.
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                // Avatar upload reply. The body is parsed into ApiResponse; a result code of 1 is
                // success, and its data field holds the updated user as JSON.
                case 3:
                    progressDialog.dismiss();
                    String modifyStr = msg.obj.toString();
                    Logger.debug("modifyStr", modifyStr);
                    try {
                        JSONObject tosRdo = new JSONObject(modifyStr);
                        ApiResponse apiResponse = new ApiResponse(tosRdo);
                        if (apiResponse.getResultCode() == 1) {
                            String resultStr = apiResponse.getData();
                            if (AppHelper.isValidString(resultStr)) {
                                UserInfo userInfoBean = new UserInfo(new JSONObject(resultStr));
                                // The head image path must contain a slash after its first
                                // character: "a/b.jpg" gives index 1 and passes, "/b.jpg" gives 0
                                // and "b.jpg" gives -1. In both of those cases the image update is
                                // skipped and the old avatar stays on screen, while the success
                                // toast below still shows.
                                int index_str = userInfoBean.getHeadImage().indexOf("/");
                                if (index_str > 0 && index_str < userInfoBean.getHeadImage().length()) {
                                    if (!"null".equals(userInfoBean.getHeadImage())) {
                                        // buildApiUrl turns the relative path into the URL that is
                                        // cached under "user_image", the same key initViews reads
                                        // the next time the screen opens.
                                        String avatarUrl = AppUtility.buildApiUrl(userInfoBean.getHeadImage());
                                        SharedPrefsUtils.putString(context, "user_image", avatarUrl);
                                        // This stores the saved avatar URL through setAvatarUrl,
                                        // reading it back from prefs rather than using avatarUrl
                                        // directly. Keep the prefs write above it, or the profile
                                        // gets the previous URL.
                                        UserProfile.getInstance().setAvatarUrl(SharedPrefsUtils.getString(context, "user_image", ""));
                                        // An empty URL shows the default head drawable without
                                        // starting a load.
                                        if ("".equals(avatarUrl)) {
                                            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_default_head));
                                        } else {
                                            // Same options as in initViews: the default head shows
                                            // while loading and on failure, and the bitmap is
                                            // cached in memory and on disk as RGB_565, two bytes
                                            // per pixel instead of four.
                                            DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                                                    .showImageOnLoading(R.drawable.icon_user_default_head)
                                                    .showImageOnFail(R.drawable.icon_user_default_head).cacheInMemory(true).cacheOnDisk(true)
                                                    .imageScaleType(ImageScaleType.EXACTLY)
                                                    .bitmapConfig(Bitmap.Config.RGB_565).build();
                                            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, mOptions);
                                        }
                                    }
                                }
                                // This toast shows whenever the data field is a valid string,
                                // whether or not the image branch above ran.
                                ToastUtils.showShort(context, context.getString(R.string.modify_success));
                            } else {
                                ToastUtils.showErrorMessage(context, apiResponse.getMessage());
                            }
                        } else {
                            ToastUtils.showErrorMessage(context, apiResponse.getMessage());
                        }

                    } catch (JSONException e1) {
                        // A body that is not valid JSON is only logged. The dialog was already
                        // dismissed at the top of the case, so the screen stays usable.
                        e1.printStackTrace();
                    }
                    break;
                // Logout reply. logout is only called from confirmLogout, which calls finish()
                // right after sending, so this finish() runs on an activity that is already
                // finishing. A code other than 1 is dropped without a message.
                case 4:
                    progressDialog.dismiss();
                    String logoutStr = msg.obj.toString();
                    try {
                        JSONObject logoutJson = new JSONObject(logoutStr);
                        ApiResponse logoutResponse = new ApiResponse(logoutJson);
                        if (logoutResponse.getResultCode() == 1) {
                            finish();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Birthday reply. On code 1 the date is not read back from the response. The
                // birthDate field, set by the picker's confirm button just before the request, is
                // formatted and the same string goes to the label, the UserProfile and the
                // "user_birth" preference.
                case 5:
                    progressDialog.dismiss();
                    String getBirthdayStr = msg.obj.toString();
                    try {
                        JSONObject birthdayJson = new JSONObject(getBirthdayStr);
                        ApiResponse birthdayResponse = new ApiResponse(birthdayJson);
                        if (birthdayResponse.getResultCode() == 1) {
                            birthTimeText.setText(DateUtils.formatDate(birthDate));
                            UserProfile.getInstance().setBirthDate(DateUtils.formatDate(birthDate));
                            SharedPrefsUtils.putString(context, "user_birth", DateUtils.formatDate(birthDate));
                        } else {
                            // Other codes go to handleError from the base activity with the server
                            // message; the label keeps its old text.
                            handleError(birthdayResponse.getMessage());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // The path returned by ImageProcessor is checked on disk and handed to
                // ClipImageActivity in the "filePath" extra with request code 4, and
                // onActivityResult then uploads it. That request code 4 is separate from the
                // handler's message code 4.
                case MSG_IMAGE_PROCESSED:
                    progressDialog.dismiss();
                    String imagePath = msg.obj.toString();
                    File temp_file1 = new File(imagePath);
                    if (temp_file1.exists()) {
                        Intent intent = new Intent(context, ClipImageActivity.class);
                        intent.putExtra("filePath", imagePath);
                        startActivityForResult(intent, 4);
                    } else {
                        ToastUtils.showShort(context, getString(R.string.file_no_exist));
                    }
                    break;
            }
        }
    };
    private TextView userNameText;
    private TextView phoneText;
    private TextView birthTimeText;
    private TextView sexText;
    private AQuery aq;
    /**
     * Text for sexValue. Only 1, 2 and 3 have labels, so any other value leaves whatever label was
     * set before.
     */
    private String sexLabel;
    /**
     * 1, 2 or 3 as read from UserProfile, with 0 turned into 3 in initViews; it is sent to
     * UserSexActivity in the "sexy" extra.
     */
    private int sexValue;
    private TextView uidText;
    private Dialog dialog;
    private SweetAlertDialog progressDialog;
    private Activity activity;
    private Context context;
    /**
     * Message code for the image worker, kept apart from -1, 3, 4 and 5, which the request
     * callbacks use.
     */
    private static final int MSG_IMAGE_PROCESSED = 9;
    private ImageView avatarView;
    private float imageWidth;
    private float imageBorderWidth;
    private TextView pictureOptionText;
    private TimePickerView birthPicker;
    /**
     * Date seeded into or confirmed from the birth picker. showBirthPicker and its confirm button
     * write it, and case 5 of messageHandler reads it after the server accepts the request.
     */
    private Date birthDate;
    private Date tempDate;

    /**
     * Starts false, so the first avatar tap sets both the camera and the picture buttons to
     * VISIBLE.
     */
    private boolean optionsVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run before bindListeners and before the receiver is registered, because
        // both use the views it looks up and the progress dialog it creates.
        setContentView(R.layout.activity_user_info);
        super.onCreate(savedInstanceState);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        activity = this;
        aq = new AQuery(this);
        imageWidth = getResources().getDimension(R.dimen.user_image_width);
        imageBorderWidth = getResources().getDimension(R.dimen.user_image_border_width);
        initViews();
        bindListeners();
        // The receiver registered here is removed in onDestroy. The two calls must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter userInfoChanged = new IntentFilter(modifyUserInfoAction);
        registerReceiver(userInfoReceiver, userInfoChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(userInfoReceiver);
    }

    private void initViews() {
        // The progress dialog is created once and made non-cancelable, so the user cannot close it
        // while a request runs; only messageHandler or confirmLogout dismisses it.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setCancelable(false);
        getQuery().id(R.id.title).text("账号信息");
        userNameText = findViewById(R.id.userName);
        phoneText = findViewById(R.id.phone);
        birthTimeText = findViewById(R.id.birthTime);
        sexText = findViewById(R.id.userSex);
        uidText = findViewById(R.id.uid);
        avatarView = findViewById(R.id.user_info_image);

        userNameText.setText(UserProfile.getInstance().getDisplayName());
        // The phone is masked from the login name: the first three characters, four asterisks,
        // then characters 7 to 10, so "12345678901" shows as "123****8901". A login name shorter
        // than 11 characters makes substring throw StringIndexOutOfBoundsException.
        String phoneHead = UserProfile.getInstance().getLoginName().substring(0, 3);
        String phoneTail = UserProfile.getInstance().getLoginName().substring(7, 11);
        phoneText.setText(phoneHead + "****" + phoneTail);
        uidText.setText(UserProfile.getInstance().getUid());
        avatarView.setOnClickListener(avatarClickListener);
        pictureOptionText = findViewById(R.id.picture);

        // An invalid birth string leaves the label empty, and showBirthPicker reads an empty label
        // as no date and starts from the current clock.
        String birthTime = UserProfile.getInstance().getBirthDate();
        if (AppHelper.isValidString(birthTime)) {
            birthTimeText.setText(birthTime);
        } else {
            birthTimeText.setText("");
        }
        // 0 is shown with the third label and then stored as 3, so the lookup below gives the same
        // text and the sex screen receives 3 rather than 0.
        sexValue = UserProfile.getInstance().getSex();
        if (sexValue == 0) {
            sexText.setText("保密");
            sexValue = 3;
        }
        if (sexValue == 1) {
            sexLabel = "帅哥";
        } else if (sexValue == 2) {
            sexLabel = "美女";
        } else if (sexValue == 3) {
            sexLabel = "保密";
        }
        sexText.setText(sexLabel);
        // The avatar URL comes from the "user_image" preference that the upload reply writes; an
        // empty value shows the default drawable without any load.
        String avatarPath = SharedPrefsUtils.getString(context, "user_image", "");
        if ("".equals(avatarPath)) {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_default_head));
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_user_default_head)
                    .showImageOnFail(R.drawable.icon_user_default_head).cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(avatarPath, avatarView, options);
        }

        // When the profile is not logged in, the logout row is hidden instead of being given its
        // text.
        if (UserProfile.getInstance().isLoggedIn()) {
            aq.id(R.id.out_login).text(R.string.exit_login);
        } else {
            aq.id(R.id.out_login).visibility(View.GONE);
        }
    }

    /**
     * Wires each row through AQuery. The name row passes the shown name as "userName" and the sex
     * row passes sexValue as "sexy". Both are started with startActivity, so their changes return
     * only through userInfoReceiver and never through onActivityResult.
     */
    private void bindListeners() {
        aq.id(R.id.back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });

        aq.id(R.id.username_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ModifyUserNameActivity.class);
                it.putExtra("userName", userNameText.getText().toString());
                startActivity(it);
            }
        });
        aq.id(R.id.sex_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, UserSexActivity.class);
                it.putExtra("sexy", sexValue);
                startActivity(it);
            }
        });
        aq.id(R.id.birth_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBirthPicker();
            }
        });

        aq.id(R.id.moreInfo_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, UserAddressActivity.class);
                startActivity(it);
            }
        });

        aq.id(R.id.change_password_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ModifyPasswordActivity.class);
                startActivity(it);
            }
        });

        aq.id(R.id.out_login).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });

        aq.id(R.id.camera).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        aq.id(R.id.picture).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

    }

    /**
     * Builds a new picker view each time and seeds it from the label. Confirm sends the date with
     * updateBirthDate. birthDate is overwritten with the label's date before the dialog opens,
     * even if the user then cancels.
     */
    private void showBirthPicker() {
        final Calendar calendar = Calendar.getInstance();
        View view = LayoutInflater.from(activity).inflate(
                R.layout.birth_time_view, null);
        TimePickerBuilder builder = new TimePickerBuilder(activity);
        birthPicker = new TimePickerView(view, false);
        birthPicker.screenHeight = builder.getScreenHeight();
        // An empty label starts the picker at the current date: the current time is formatted, cut
        // to its first 11 characters and parsed back into birthDate.
        if (!AppHelper.isValidString(birthTimeText.getText().toString())) {
            birthDate = new Date(System.currentTimeMillis());
            String dateStr = DateUtils.formatDateTime(birthDate).substring(0, 11);
            birthDate = DateUtils.parseDate(dateStr);
        } else {
            // The label holds a DateUtils.formatDate value ("yyyy-MM-dd", 10 characters).
            String dateStr = birthTimeText.getText().toString().substring(0, 10);
            birthDate = DateUtils.parseDate(dateStr);
        }
        // Calendar.MONTH counts from 0 and is passed to initDatePicker as it is.
        calendar.setTime(birthDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        birthPicker.initDatePicker(year, month, day);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                activity);
        alertDialogBuilder.setTitle("选择时间");
        alertDialogBuilder.setView(view);
        alertDialogBuilder
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strDate = birthPicker.getTime();
                        birthDate = DateUtils.parseDate(strDate);
                        calendar.setTime(birthDate);
                        // The picked text is parsed and split into year, month and day, then
                        // rebuilt with the month shifted by one because Calendar.MONTH counts from
                        // 0. A MONTH of 2 becomes "3", with no zero padding. Parsing that string
                        // and formatting it again with formatDate gives the form that
                        // updateBirthDate sends and that case 5 later stores.
                        strDate = calendar.get(Calendar.YEAR) + "-"
                                + (calendar.get(Calendar.MONTH) + 1) + "-"
                                + calendar.get(Calendar.DAY_OF_MONTH);
                        // 将时间统一格式
                        birthDate = DateUtils.parseDate(strDate);
                        updateBirthDate(DateUtils.formatDate(birthDate));
                        dialog.dismiss();

                    }
                });
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).create().show();
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Needs mounted external storage; otherwise only a toast shows. The picker result comes
        // back with request code 3 and is read by handleGalleryResult.
        if (Environment.getExternalStorageState().equals(  Environment.MEDIA_MOUNTED)) {
            Intent intent_pic = new Intent();
            intent_pic.setType("image/*");
            intent_pic.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent_pic, 3);
            sendBroadcast(new Intent(  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        } else {
            ToastUtils.showShort(context, "没有SD卡");
        }
    }

    /**
     * 打开照相
     */
    private void openCamera() {
        // The camera writes its photo to camera_image.jpg in FileUtils.getPhotoDir(), the same
        // path processCameraImage rebuilds as a string, so both must change together. Every
        // capture reuses that one name, so a new photo replaces the last one.
        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Logger.warn("TestFile",
                    "SD card is not avaiable/writeable right now.");
            ToastUtils.showShort(context, getString(R.string.sdCard_no_use));
        } else {
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getPhotoDir(), "camera_image.jpg")));
            startActivityForResult(intent_camera, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker or clip, is ignored. The
        // request codes are 2 for camera, 3 for gallery and 4 for the clip screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    processCameraImage();
                    break;
                case 3:
                    handleGalleryResult(data);
                    break;
                case 4:
                    // The clip screen returns its output in the "filePath" extra. An existing file
                    // is uploaded as the new avatar through uploadAvatar, which calls
                    // BusApi.updateAvatar.
                    String imagePath = data.getStringExtra("filePath");
                    Logger.error("aaaaaaaaaaaaaaaaaa", "imagePath = " + imagePath);
                    File temp_file1 = new File(imagePath);
                    if (temp_file1.exists()) {
                        uploadAvatar(imagePath);
                    } else {
                        ToastUtils.showShort(context, getString(R.string.file_no_exist));
                    }
                    break;
            }
        }
    }

    /**
     * Takes the scheme as the text before the first colon of the URI string. A file URI gives its
     * path directly, and a content URI is resolved to a file path through the MediaStore DATA
     * column. Any other scheme leaves imagePath null, and it is still passed on to
     * processImageAsync.
     */
    @SuppressLint("NewApi")
    private void handleGalleryResult(Intent data) {
        String imagePath = null;
        String filePathFromGallery = data.getData().toString();
        int index = filePathFromGallery.indexOf(":");
        String scheme = filePathFromGallery.substring(0, index);
        if (scheme.equals("file")) {
            imagePath = data.getData().getPath();
        } else if (scheme.equals("content")) {
            Uri selectedImage = data.getData();
            // 如果是4.4以后的版本
            if (Build.VERSION.SDK_INT >= 19) {
                // 如果是document类型的uri，通过document id处理
                if (DocumentsContract.isDocumentUri(context, selectedImage)
                        && "com.android.providers.media.documents".equals(selectedImage.getAuthority())
                        && DocumentsContract.getDocumentId(selectedImage).startsWith("image:")) {
                    // A media document id has the form "image:42"; the part after the colon is the
                    // row id matched against _ID in the external images table. If no row matches,
                    // imagePath stays null.
                    String wholeID = DocumentsContract.getDocumentId(selectedImage);
                    String id = wholeID.split(":")[1];
                    String[] column = {MediaStore.Images.Media.DATA};
                    String sel = MediaStore.Images.Media._ID + "=?";
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                } else {
                    // 如果是其它类型的uri，例如file等等
                    String[] column = {MediaStore.Images.Media.DATA};
                    // Other content URIs are queried directly for the DATA column;
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider does
                    // not return that column.
                    Cursor cursor = this.getContentResolver().query(selectedImage, column, null, null, null);
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(columnIndexOrThrow);
                }
            } else {// 4.4以下版本
                // Below API 19 every content URI takes this direct query.
                String[] column = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(selectedImage, column, null, null, null);
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndexOrThrow);
            }
        }
        // MSG_IMAGE_PROCESSED sends the processed path through messageHandler on to
        // ClipImageActivity.
        processImageAsync(imagePath, MSG_IMAGE_PROCESSED);
    }

    /**
     * Rebuilds the path the camera was told to write to; if the camera left no file there, only a
     * toast shows.
     */
    private void processCameraImage() {
        String imagePath = FileUtils.getPhotoDir() + "/camera_image.jpg";
        File temp_file = new File(imagePath);
        if (temp_file.exists()) {
            processImageAsync(imagePath, MSG_IMAGE_PROCESSED);
        } else {
            ToastUtils.showShort(context, getString(R.string.file_no_exist));
        }
    }

    /**
     * Shows the progress dialog on the calling thread, then runs ImageProcessor.processImage on a
     * new thread so the work stays off the main thread. The returned path comes back as a Message
     * with the given code. The thread reads imagePath and what, which Java allows because neither
     * parameter is reassigned. The MSG_IMAGE_PROCESSED case dismisses the dialog.
     */
    private void processImageAsync(String imagePath, int what) {
        progressDialog.setTitleText(getString(R.string.car_image_processing));
        progressDialog.show();

        new Thread() {

            public void run() {
                String path = ImageProcessor.processImage(imagePath);
                Message message = new Message();
                message.what = what;
                message.obj = path;
                messageHandler.sendMessage(message);
            }
        }.start();
    }

    private void confirmLogout() {
        // This uses a separate confirm-style dialog. The shared progress dialog built in initViews
        // stays in place for logout and any later request.
        SweetAlertDialog confirmDialog = new SweetAlertDialog(context,
                SweetAlertDialog.WARNING_TYPE);
        confirmDialog.setTitleText("确认退出巴哥驾到吗？");
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确认");
        // Cancel only closes the confirm dialog; the profile and the session are left as they
        // were.
        confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The session's token is sent before reset clears it. The response is still
                // handled by messageHandler after finish().
                logout(UserProfile.getInstance().getAccessToken());
                // The profile is reset before finish(), and the progress dialog that logout just
                // showed is dismissed so it does not stay open on a finishing activity.
                UserProfile.getInstance().reset(context);
                progressDialog.dismiss();
                finish();
                sweetAlertDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Sends the clipped file with BusApi.updateAvatar. IOException failures and ApiException
     * errors both become code -1, and String.valueOf turns a null IOException message into the
     * text "null". On success the raw body goes to case 3.
     */
    private void uploadAvatar(String filePath) {
        progressDialog.setTitleText(getString(   R.string.data_is_committing));
        progressDialog.show();
        BusApi.updateAvatar(filePath, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = String.valueOf(e.getMessage());
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String responseString) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = responseString;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the value it is given, which is the access token from confirmLogout, to
     * BusApi.logOutRemote. Errors go to -1 and the reply body goes to case 4.
     */
    private void logout(String uid) {
        progressDialog.setTitleText("正在退出登录");
        progressDialog.show();
        BusApi.logOutRemote(uid,
                new Callback() {
                    @Override
                    public void onFailure(IOException e) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = String.valueOf(e.getMessage());
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = ex.getMessage();
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = responseString;
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 提交出生日期
     */
    private void updateBirthDate(String date) {
        // The date is not stored here. Only case 5, on result code 1, writes it, so a rejected or
        // failed request leaves the label, the profile and the preference unchanged.
        progressDialog.setTitleText("正在提交");
        progressDialog.show();
        BusApi.setBirthday(date,
                new Callback() {
                    @Override
                    public void onFailure(IOException e) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = String.valueOf(e.getMessage());
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = ex.getMessage();
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = responseString;
                        messageHandler.sendMessage(msg);
                    }
                });
    }



    /**
     * Each tap flips optionsVisible and sets the camera and picture buttons to the same
     * visibility, so after any tap the two match.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (optionsVisible) {
                optionsVisible = false;
                aq.id(R.id.camera).visibility(View.GONE);
                aq.id(R.id.picture).visibility(View.GONE);
            } else {
                optionsVisible = true;
                aq.id(R.id.camera).visibility(View.VISIBLE);
                aq.id(R.id.picture).visibility(View.VISIBLE);
            }
        }
    };

    /**
     * Broadcast action this screen listens for; the "status" int extra chooses what to refresh.
     */
    public static final String modifyUserInfoAction = "modify_user_info";
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 1 reloads the display name and status 2 reloads the sex label from
            // UserProfile. Any other value, including the default 0 when the extra is missing,
            // changes nothing. Unlike initViews, a sex of 0 here is not turned into 3, so sexLabel
            // keeps its previous text.
            if (intent.getAction().equals(modifyUserInfoAction)) {
                int status = intent.getIntExtra("status", 0);
                switch (status) {
                    case 1:

                        userNameText.setText(UserProfile.getInstance().getDisplayName());
                        break;
                    case 2:
                        sexValue = UserProfile.getInstance().getSex();
                        if (sexValue == 1) {
                            sexLabel = "帅哥";
                        } else if (sexValue == 2) {
                            sexLabel = "美女";
                        } else if (sexValue == 3) {
                            sexLabel = "保密";
                        }
                        sexText.setText(sexLabel);
                        break;
                }
            }
        }
    };
}
