/*
 * Banner carousel on Gallery that loops through remote or local images, moves to the next one on a
 * timer and keeps a row of indicator dots in step. setup must be called first: it builds the image
 * views, attaches the adapter and listeners, draws the dots, picks a starting position and starts
 * the timer. The adapter repeats the images over Integer.MAX_VALUE positions, so position modulo
 * image count gives the real index. A touch stops the timer and lifting or cancelling restarts it.
 */
package com.galmetra.bus.consumer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyAdGallery extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    private Context context;

    private AQuery aQuery;

    private int currentIndex = 0;

    private LinearLayout indicatorLayout;

    private int lastIndex = 0;

    private int selectedDrawable;

    private int unselectedDrawable;

    private String[] imageUrls;

    List<ImageView> imageViews;

    private int[] localImages;

    private Timer timer;

    private int interval;

    private OnImageClickListener itemClickListener;

    ProgressBar progressBar;

    public interface OnImageClickListener {
        public void onImageClick(int index);
    }

    public MyAdGallery(Context context) {
        super(context);
    }

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAdGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(Context context, String[] imageUrls, ProgressBar progressBar, int[] localImages,
            int interval, LinearLayout indicatorLayout, int selectedDrawable, int unselectedDrawable) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.progressBar = progressBar;
        this.localImages = localImages;
        this.interval = interval;
        this.indicatorLayout = indicatorLayout;
        this.selectedDrawable = selectedDrawable;
        this.unselectedDrawable = unselectedDrawable;
        aQuery = new AQuery(context);

        createImages();

        setAdapter(new ImageAdapter());
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setSoundEffectsEnabled(false);
        setUnselectedAlpha(1.0f);
        setSpacing(0);
        // The dots must exist before setSelection, which may report the selection at once.
        updateIndicator();
        // Starts near the middle of the repeating range, on a multiple of the image count, so the
        // first image is shown and the user can scroll either way. With 3 images, 2147483647 / 2 =
        // 1073741823, and / 3 * 3 keeps 1073741823, whose remainder by 3 is 0.
        setSelection(getCount() / 2 / this.imageViews.size() * this.imageViews.size());
        setFocusableInTouchMode(true);

        startTimer();
    }

    /**
     * Remote URLs take priority, and local resources are used only when the URL array is null or
     * empty. A URL with a "/" is loaded as given; any other value goes through
     * AppUtility.buildApiUrl. Failed loads show banner_loading_fail.
     */
    private void createImages() {
        this.imageViews = new ArrayList<ImageView>();
        int mCount = 0;

        if (imageUrls != null && imageUrls.length > 0) {
            mCount = imageUrls.length;
        } else {
            mCount = localImages.length;
        }

        for (int i = 0; i < mCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            if (imageUrls != null && imageUrls.length > 0) {
                progressBar.setVisibility(View.VISIBLE);
                if (imageUrls[i].contains("/")) {
                    progressBar.setVisibility(View.GONE);
                    aQuery.id(imageView).progress(progressBar)
                            .image(imageUrls[i].trim(), true, true, 0, R.drawable.banner_loading_fail);
                    Logger.error("bghfgcfgcfgbm,.m", "mUris[i] = " + imageUrls[i].trim());
                } else {
                    aQuery.id(imageView).progress(progressBar)
                            .image(AppUtility.buildApiUrl(imageUrls[i]), true, true, 0,
                                    R.drawable.banner_loading_fail);
                }
            } else {
                imageView.setImageResource(localImages[i]);
            }

            this.imageViews.add(imageView);
        }
    }

    private void updateIndicator() {
        // With fewer than two images the dot row is collapsed to zero height. Otherwise each dot
        // is 70% of the row height with 20% margins at each side, so a 20px row gives 14px dots
        // 4px apart.
        if (this.indicatorLayout != null && this.imageViews.size() < 2) {
            indicatorLayout.getLayoutParams().height = 0;
        } else if (this.indicatorLayout != null) {
            int mIndicatorSize = (int) (indicatorLayout.getLayoutParams().height * 0.7);
            int mIndicatorMargin = (int) (indicatorLayout.getLayoutParams().height * 0.2);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorSize,
                    mIndicatorSize);
            params.setMargins(mIndicatorMargin, 0, mIndicatorMargin, 0);

            indicatorLayout.removeAllViews();
            for (int i = 0; i < imageViews.size(); i++) {
                View view = new View(context);
                view.setLayoutParams(params);
                view.setBackgroundResource(unselectedDrawable);

                indicatorLayout.addView(view);
            }

            // The first dot starts selected, which matches lastIndex starting at 0.
            indicatorLayout.getChildAt(0).setBackgroundResource(selectedDrawable);
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // One image, or none, is not repeated. Two or more give Integer.MAX_VALUE positions
            // over the same views, which makes the scrolling endless.
            return imageViews.size() < 2 ? imageViews.size() : Integer.MAX_VALUE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = imageViews.get(position % imageViews.size());

            return convertView;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Each fling becomes a single key step, so it moves exactly one image. It goes back only
        // when the finger ends more than 50px to the right of where it started, and forward in
        // every other case.
        onKeyDown(isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX() + 50;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position is reduced to the real image index, and only the previous and new
        // dots are redrawn.
        currentIndex = position % imageViews.size();
        if (this.indicatorLayout != null && imageViews.size() > 1) {
            indicatorLayout.getChildAt(this.lastIndex).setBackgroundResource(unselectedDrawable);
            indicatorLayout.getChildAt(currentIndex).setBackgroundResource(selectedDrawable);

            this.lastIndex = currentIndex;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            onScroll(null, null, 1, 0);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Listeners get the real image index, not the adapter position.
        if (this.itemClickListener != null)
            this.itemClickListener.onImageClick(this.currentIndex);
    }

    public void setMyOnItemClickListener(OnImageClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch other than up or cancel stops the auto-advance, and lifting or cancelling
        // restarts it. Returning false lets the gallery handle the touch as usual.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
            startTimer();
        else
            stopTimer();

        return false;
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so clearing it lets startTimer create a
            // new one.
            timer = null;
        }
    }

    public void startTimer() {
        // Only one timer runs at a time, and only with more than one image and a positive
        // interval. The first move comes after one interval, then one every interval milliseconds.
        if (timer == null && imageViews != null && imageViews.size() > 1 && interval > 0) {
            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage(1));
                }

            }, this.interval, this.interval);
        }
    }

}
