/*
 * Lists push messages page by page in a pull-to-refresh list and lets the user delete messages
 * other than system ones. Each resume, pull-down refresh or retry tap requests a page through
 * BusApi.queryPagePushMessages. Pulling up for more increments mPage, and mNeedRefresh decides
 * whether a page replaces the list or is appended. Long-pressing an item opens a confirmation
 * dialog whose confirm calls BusApi.deletePushMessage and removes the remembered row on success.
 * All API callbacks forward outcomes as coded Messages to mHandler, which switches between the
 * loading, content and error layouts, fills the adapter and updates whether more pages can be
 * loaded.
 */
package com.galmetra.bus.consumer.ui.center;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.InfoListAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.PushMessage;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class InfoCenterNewActivity extends BusgeBusBaseActivity implements View.OnClickListener, RYListView.RefreshListener {

    /**
     * Adapter index of the long-pressed item, stored by setSelectedPosition and used to remove
     * that row when the delete succeeds.
     */
    private int mSelectedPosition;
    private InfoListAdapter mAdapter;

    private Context mContext;

    /**
     * Last page parsed from the server; it replaces or extends the adapter contents depending on
     * mNeedRefresh.
     */
    private List<PushMessage> mInfoList;
    private SweetAlertDialog mDeleteDialog;

    private LinearLayout mDataLoad;
    private LinearLayout mContentLayout;
    private LinearLayout mErrorLayout;
    private LinearLayout mEmptyLayout;

    private TextView mRefreshButton;

    /**
     * True makes the next loaded page replace the adapter contents, false appends it; each entry
     * point sets it before calling requestInfoList.
     */
    private Boolean mNeedRefresh = false;
    /**
     * Page number sent with the next list request; after each successful load it is overwritten
     * with the server's cur value.
     */
    private int mPage = 1;

    private RYListView mListView;
    /**
     * Total message count reported by the server, compared with the adapter size to decide whether
     * pulling up can load more.
     */
    private int mTotalCount = 0;

    /**
     * Value of the pushInfo intent extra; "1" makes a successful load record the newest message
     * id. getStringExtra can return null, which the "1".equals check tolerates.
     */
    private String mPushInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_center_new);
        BusApplication.getInstance().registerActivity(this);
        mContext = this;
        mPushInfo = getIntent().getStringExtra("pushInfo");
        initViews();
        initAdapter();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("MyLineFragment", "onResume()");
        // Every time the screen resumes, including right after onCreate, the list reloads from
        // page 1 in replace mode behind the loading layout.
        mPage = 1;
        mNeedRefresh = true;
        showLoading(true);
        requestInfoList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        getQuery().id(R.id.title).text("消息中心");
        mListView = (RYListView) findViewById(R.id.my_info_line);
        mDataLoad = (LinearLayout) findViewById(R.id.data_load);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mErrorLayout = (LinearLayout) findViewById(R.id.loading_error);
        mEmptyLayout = (LinearLayout) findViewById(R.id.list_empty_center_info);
        mRefreshButton = (TextView) findViewById(R.id.refresh);
        // The list shows this layout when the adapter has no rows, and tapping it retries the
        // load.
        mListView.setEmptyView(mEmptyLayout);
        mListView.setPullRefreshEnable(true);
        // Load-more starts disabled; updateLoadMoreState enables it once a load shows fewer rows
        // than the total.
        mListView.setPullLoadEnable(false);
        mListView.setRYListViewListener(this);
        mListView.setRefreshTime(AppHelper.getCurrentDateTime());
    }

    /**
     * 绑定Adapter
     */
    private void initAdapter() {
        mAdapter = new InfoListAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    public void setSelectedPosition(int selectedPosition) {
        // The long-click position is shifted down by one to match the index the long-click handler
        // passes to getPushMessage; e.g. position 3 is stored as 2.
        this.mSelectedPosition = selectedPosition - 1;
    }

    /**
     * 绑定相应的监听器
     */
    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry keeps the current mPage and replaces the list with that page.
                showLoading(true);
                mNeedRefresh = true;
                requestInfoList();
            }
        });

        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                mNeedRefresh = true;
                requestInfoList();
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedPosition(position);
                PushMessage item = mAdapter.getPushMessage(position - 1);
                // Messages of type 1 are reported as system messages that cannot be deleted. The
                // handler returns true either way, so the long press is consumed.
                if (item.getType() == 1) {
                    AppUtility.showToast(mContext, "系统消息不可以删除哦");
                } else {
                    showDeleteDialog("" + item.getMessageId());
                }
                return true;
            }
        });
    }

    /**
     * Each call builds a new dialog and keeps it in mDeleteDialog, so mHandler can dismiss it when
     * the delete finishes or fails.
     */
    public void showDeleteDialog(final String messageId) {
        mDeleteDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确认删除这条消息吗？")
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
                    public void onClick(SweetAlertDialog sDialog) {
                        // The request starts first, then the same dialog turns into a progress
                        // dialog without a cancel button; mHandler dismisses it on code 2 or -2.
                        deleteInfo(messageId);
                        sDialog.setTitleText("删除中").showCancelButton(false).changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                    }
                });
        mDeleteDialog.show();
    }

    /**
     * 实现点击事件
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 加载失败样式
     */
    private void showLoadFailed() {
        mDataLoad.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载中样式
     */
    private void showLoading(boolean isLoading) {
        // Returns early if the layouts were not found, logging which one is missing; in that case
        // no visibility changes at all.
        if (mContentLayout == null) {
            Logger.error("NULL", "contentLayout IS NULL");
            return;
        }
        if (mErrorLayout == null) {
            Logger.error("NULL", "failedLayout IS NULL");
            return;
        }
        // One of the first two layouts is shown: the loading indicator while loading, the content
        // otherwise. The error layout is shown only by showLoadFailed.
        if (isLoading) {
            mDataLoad.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.GONE);
        } else {
            mDataLoad.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新和加载更多
     */
    private void onLoadFinished() {
        // Stops both the refresh and load-more animations, since the finished request could have
        // come from either gesture.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(AppHelper.getCurrentDateTime());
        updateLoadMoreState();
    }

    @Override
    public void onRefresh() {
        mNeedRefresh = true;
        mPage = 1;
        requestInfoList();
    }

    @Override
    public void onLoadMore() {
        // Load-more appends the next page to what is already shown.
        mNeedRefresh = false;
        mPage++;
        requestInfoList();
    }

    /**
     * 更新是否可加载更多
     */
    private void updateLoadMoreState() {
        int dataCount = mAdapter.getCount();
        // For example, 20 rows with a total of 45 enables load-more, while 45 of 45 or an empty
        // list disables it.
        if (dataCount > 0 && dataCount < mTotalCount) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * 请求消息列表
     */
    private void requestInfoList() {
        // Only the page number is sent. Success maps to code 1 and both failure kinds to -1, with
        // a fixed network-error text for an IOException.
        BusApi.queryPagePushMessages(mPage, new Callback() {
            @Override
            public void onSuccess(String str) {
                Message message = new Message();
                message.what = 1;
                message.obj = str;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(IOException e) {
                Message message = new Message();
                message.what = -1;
                message.obj = "网络异常，请稍后重试";
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(ApiException error) {
                Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 删除消息
     */
    private void deleteInfo(String messageId) {
        // Delete results use their own codes, 2 and -2, so mHandler can tell them from list
        // results and close the dialog instead of switching layouts.
        BusApi.deletePushMessage(messageId, new Callback() {
            @Override
            public void onSuccess(String str) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = "网络异常，请稍后重试";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException error) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = error.getMessage();
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Codes: 1 is list JSON, 2 is delete JSON, -1 is list error text, -2 is delete error text.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The content layout is shown before parsing, so a failed result code still
                    // leaves the list visible with its previous rows.
                    showLoading(false);
                    String str = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(str);
                        ApiResponse response = new ApiResponse(json);
                        if (response.getResultCode() == 1) {
                            // Data is expected as a JSON object with count, cur and result. optInt
                            // yields 0 for a missing count or cur, and result is read as text and
                            // then parsed as an array.
                            if (AppHelper.isValidString(response.getData())) {
                                JSONObject data = new JSONObject(response.getData());
                                mTotalCount = data.optInt("count");
                                mPage = data.optInt("cur");
                                String jsonResult = data.optString("result");
                                JSONArray resultArray = new JSONArray(jsonResult);
                                mInfoList = PushMessage.parseList(resultArray);
                                // When the screen was opened with pushInfo "1", the first item of
                                // the loaded page is stored as last_remind_id and has_new_info is
                                // cleared.
                                if ("1".equals(mPushInfo) && !mInfoList.isEmpty()) {
                                    int messageId = mInfoList.get(0).getMessageId();
                                    SharedPrefsUtils.putInt(mContext, "last_remind_id", messageId);
                                    // 记录最新消息id并重置有新消息的标志
                                    SharedPrefsUtils.putBoolean(mContext, "has_new_info", Boolean.valueOf(false));
                                }
                                if (mNeedRefresh) {
                                    mAdapter.setData(mInfoList);
                                } else {
                                    mAdapter.addData(mInfoList);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                handleError(response.getMessage());
                            }
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the animations stop and the load-more state is
                    // recomputed even when the JSON could not be parsed.
                    onLoadFinished();
                    break;

                case 2:
                    showLoading(false);
                    // The progress dialog from showDeleteDialog is closed whatever the server
                    // answers.
                    mDeleteDialog.dismiss();
                    String resultStr = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        ApiResponse resultItem = new ApiResponse(jsonObject);
                        if (resultItem.getResultCode() == 1) {
                            ToastUtils.showShort(mContext, resultItem.getMessage());
                            // Removes the adapter index saved at long-press time; the rows are not
                            // reloaded.
                            mAdapter.removeItem(mSelectedPosition);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            handleError(resultItem.getMessage());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case -1:
                    // A failure replaces the whole screen with the error layout, whose refresh
                    // button retries the load.
                    showLoadFailed();
                    onLoadFinished();
                    ToastUtils.showErrorMessage(mContext, msg.obj.toString());
                    break;

                case -2:
                    mDeleteDialog.dismiss();
                    // String.valueOf turns a null message object into the text null instead of
                    // throwing.
                    ToastUtils.showErrorMessage(mContext, String.valueOf(msg.obj));
                    break;

                default:
                    break;
            }
        }
    };
}
