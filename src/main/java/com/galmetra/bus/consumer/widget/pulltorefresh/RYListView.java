/*
 * Turns finger drags at the list's two ends into a stretchable header and footer. onTouchEvent
 * divides each move by OFFSET_RADIO and grows the header's height while row 0 is on screen, or the
 * footer content's bottom margin while the last row is. On release it starts a refresh or
 * load-more once past the threshold, and the single Scroller eases the stretch back, applied frame
 * by frame in computeScroll. The refreshing and loadingMore flags block new requests until the
 * caller answers with stopRefresh or stopLoadMore.
 */
package com.galmetra.bus.consumer.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * The refresh header is always header row 0, so item click positions are one more than the
 * adapter index (callers use position - 1). The load-more footer sits after the last row and
 * shows only while pull-load is enabled.
 */
public class RYListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉刷新 / 加载更多回调
     */
    public interface RefreshListener {
        /**
         * Called once when a release arms a refresh; the header stays in LOADING at its resting
         * height until stopRefresh.
         */
        void onRefresh();

        /**
         * Called from startLoadMore, by a footer tap or a release past the pull threshold; answer
         * with stopLoadMore.
         */
        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    /**
     * READY means releasing now would start the request; LOADING means it is running.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Tells computeScroll whether the Scroller's current value is a header height or a footer
     * margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过该距离(px)松手即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** 拖动阻尼 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw screen Y of the previous touch event; -1 means no reference yet.
     */
    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;
    private RefreshListener listener;

    // header
    private LinearLayout headerContainer;
    private View headerContent;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHintText;
    private TextView headerTimeText;
    /**
     * Height the header must exceed to arm a refresh, and where it rests while refreshing. Starts
     * at 60dp (120 px at density 2) and takes the content's measured height once laid out.
     */
    private int headerContentHeight;
    private int headerState = STATE_NORMAL;
    private boolean pullRefreshEnable = true;
    private boolean refreshing = false;

    // footer
    private View footerView;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerHintText;
    private boolean pullLoadEnable;
    private boolean loadingMore;
    private boolean footerAdded;

    /**
     * Counts header and footer rows, so totalItemCount - 1 is the footer's position.
     */
    private int totalItemCount;

    public RYListView(Context context) {
        super(context);
        init(context);
    }

    public RYListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RYListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // AbsListView keeps one scroll listener, so a caller's setOnScrollListener would replace
        // this one and totalItemCount would stop updating.
        super.setOnScrollListener(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        headerContainer = (LinearLayout) inflater.inflate(R.layout.vw_header, this, false);
        // Height 0 keeps the header row collapsed until a drag opens it.
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = headerContainer.findViewById(R.id.header_content);
        headerArrow = (ImageView) headerContainer.findViewById(R.id.header_arrow);
        headerProgress = (ProgressBar) headerContainer.findViewById(R.id.header_progressbar);
        headerHintText = (TextView) headerContainer.findViewById(R.id.header_hint_text);
        headerTimeText = (TextView) headerContainer.findViewById(R.id.header_hint_time);
        addHeaderView(headerContainer);

        footerView = inflater.inflate(R.layout.vw_footer, this, false);
        // The stretch is this child's LinearLayout bottom margin, so the footer layout needs a
        // LinearLayout root.
        footerContent = ((ViewGroup) footerView).getChildAt(0);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progressbar);
        footerHintText = (TextView) footerView.findViewById(R.id.footer_hint_text);
        // A disabled view does not fire clicks, so this only runs while the footer is shown.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        headerContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (headerContent.getHeight() > 0) {
                            headerContentHeight = headerContent.getHeight();
                        }
                    }
                });
        setFooterVisible(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it always stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            // false makes the footer row unselectable, so it never reaches the item-click
            // listener.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setRYListViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * With refresh disabled the header never opens.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * Shows or hides the load-more footer. Callers switch it on when a full page came back.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            // Clearing the flag lets a new load start once load is enabled again.
            loadingMore = false;
        }
        setFooterVisible(enable);
        setFooterState(STATE_NORMAL);
    }

    public void setRefreshTime(String time) {
        headerTimeText.setText(time);
    }

    public void stopRefresh() {
        // Only a running refresh animates the header shut; with refreshing already false,
        // resetHeaderHeight closes it fully.
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
        setHeaderState(STATE_NORMAL);
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void setFooterVisible(boolean visible) {
        footerContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        footerView.setEnabled(visible);
    }

    private void startLoadMore() {
        // No request while disabled, while one is running, or during a refresh.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderVisibleHeight(int height) {
        // Negative sums from upward drags are clamped, fully closing the header.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderState(int state) {
        // Skipping an unchanged state avoids resetting texts and rotation on every move event.
        if (state == headerState) {
            return;
        }
        if (state == STATE_LOADING) {
            headerArrow.setVisibility(View.INVISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
            headerHintText.setText("正在加载...");
        } else {
            headerArrow.setVisibility(View.VISIBLE);
            headerProgress.setVisibility(View.INVISIBLE);
            if (state == STATE_READY) {
                headerArrow.setRotation(180);
                headerHintText.setText("松开刷新数据");
            } else {
                headerArrow.setRotation(0);
                headerHintText.setText("下拉刷新");
            }
        }
        headerState = state;
    }

    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            footerProgress.setVisibility(View.VISIBLE);
            footerHintText.setVisibility(View.INVISIBLE);
        } else {
            footerProgress.setVisibility(View.INVISIBLE);
            footerHintText.setVisibility(View.VISIBLE);
            footerHintText.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = margin;
        footerContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // A positive delta opens the header, a negative one closes it.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (pullRefreshEnable && !refreshing) {
            // Example with headerContentHeight 120: height 130 arms READY, 110 drops back to
            // NORMAL. A running refresh keeps LOADING.
            setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Pins the list to row 0 so the growing header pushes rows down instead of scrolling.
        setSelection(0);
    }

    /**
     * Scrolls the header back: fully closed, or to its own height while a refresh runs.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // During a refresh a header at or below its resting height stays where it is.
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        // Example: refreshing at height 200 with rest 120 scrolls by -80; not refreshing, it
        // scrolls by -200 to closed.
        int finalHeight = refreshing ? headerContentHeight : 0;
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // Example: margin 40 plus 15 gives 55, above 50, so the hint turns READY. The state uses
        // the sum before it is clamped at 0.
        int margin = getFooterBottomMargin() + (int) delta;
        if (pullLoadEnable && !loadingMore) {
            setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch wins when both ends show: it takes a downward drag or any drag
                // while open, so pushing up closes an open header before the footer stretches.
                // Example: 90 px down grows the header 50 px.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一行可见且在下拉：拉开头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (pullLoadEnable && getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一行可见且在上拉：拉开底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Any action other than DOWN and MOVE, such as UP or CANCEL, ends the drag.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Refresh starts before the reset, so resetHeaderHeight sees refreshing and
                    // stops at the resting height.
                    if (pullRefreshEnable && !refreshing
                            && getHeaderVisibleHeight() > headerContentHeight) {
                        refreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // startLoadMore still refuses during a refresh or a running load.
                    if (pullLoadEnable && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Events always reach ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            // Schedules the next frame, which calls computeScroll again until the Scroller
            // finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
