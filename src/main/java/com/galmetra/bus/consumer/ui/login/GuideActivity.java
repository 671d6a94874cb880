/*
 * Shows a two-page swipeable intro with a row of dot indicators, one per page. The activity is its
 * own page-change listener and moves the focused dot to the selected page. Pages are inflated once
 * in onCreate and passed to the inner adapter, which adds and removes those same View objects as
 * the ViewPager asks. Tapping the llJump view, or llExperience on the last page, saves the app
 * version under "version_code" and opens ConsumerResideActivity in place of this screen.
 */
package com.galmetra.bus.consumer.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DensityUtils;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GuideActivity extends BusgeBusBaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private List<View> pageViews;
	private ViewGroup indicatorContainer;
	private Context mContext;
	/**
	 * Of these colours, only backgroundColor is read, as the window background behind the pages.
	 */
	@SuppressWarnings("unused")
	private int colorDark = 0xFF03D3C7,
			backgroundColor = 0xFFFFFFFF,
			colorWarm = 0xFFF39800,
			colorCool = 0xFF8FCD3E;
	private ImageView[] indicatorImages;
	private ImageView indicatorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN); //窗口布局占满整个屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); //允许窗口延伸到屏幕之外
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
        setContentView(R.layout.activity_guide);

        getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        mContext = this;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        pageViews = new ArrayList<View>();
        pageViews.add(layoutInflater.inflate(R.layout.page_one, null));
        pageViews.add(layoutInflater.inflate(R.layout.page_two, null));

        indicatorContainer = (ViewGroup) findViewById(R.id.ll);

        pagerAdapter = new GuidePagerAdapter(pageViews, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // Each dot is 8dp square with half of the 12dp gap on each side. At density 2.0 that gives
        // 16px dots with 12px margins on both sides.
        int sl_width  = DensityUtils.dp2px(mContext, 8);
        int sl_leftMargin = DensityUtils.dp2px(mContext, 12);

        indicatorImages = new ImageView[pageViews.size()];
        // One dot is made per inflated page, and the first starts focused to match the pager's
        // initial page 0.
        for (int i = 0; i < pageViews.size(); i++) {
            indicatorImage = new ImageView(this);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    sl_width, sl_width);
            relativeLayoutParams.setMargins(sl_leftMargin / 2, 0, sl_leftMargin / 2, 0);

            indicatorImage.setLayoutParams(relativeLayoutParams);
            indicatorImages[i] = indicatorImage;
            if (i == 0) {
                indicatorImages[i].setImageResource(R.drawable.page_indicator_focused);

            } else {
                indicatorImages[i].setImageResource(R.drawable.page_indicator);
            }
            indicatorContainer.addView(indicatorImages[i]);

        }
    }
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int idx) {
        for (int i = 0; i < indicatorImages.length; i++) {
        	indicatorImages[idx].setImageResource(R.drawable.page_indicator_focused);
            
            if (idx != i) {
            	indicatorImages[i].setImageResource(R.drawable.page_indicator);
            }
        }
	}

	/**
	 * Holds the same list the activity built; getCount returns 0 if the list is null.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		private List<View> pageViews;
		private Activity activity;
		public GuidePagerAdapter(List<View> views, Activity activity) {
            this.pageViews = views;
            this.activity = activity;
        }

        /**
         * Removes the page by its position in the list, the same View that instantiateItem added.
         */
        @Override
        public void destroyItem(View v, int position, Object object) {
            ((ViewPager) v).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View v) {
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            LinearLayout llJump = (LinearLayout)container.findViewById(R.id.llJump);
            
            llJump.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	// The version is saved before navigating, because navigateToMain finishes the
                	// activity.
                	saveCurrentVersion();
                	navigateToMain();
                	
                }
            });
            
            // The second-to-last page gets no extra wiring. The last page also wires llExperience,
            // found with ViewFinder within the container.
            if (position == pageViews.size() - 2){

            }else if (position == pageViews.size() -1){
            	LinearLayout llExperience = (LinearLayout)ViewFinder.findSubView(container, R.id.llExperience);
            	
            	llExperience.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	saveCurrentVersion();
                    	navigateToMain();
                    }
                });
            }

            return pageViews.get(position);
        }
        
        /**
         * Finishing here removes the guide from the back stack, so Back from the main screen does
         * not return to it.
         */
        private void navigateToMain(){
        	Intent intent = new Intent(activity, ConsumerResideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        	
        }
        
        /**
         * Reads the version through the application context and writes it through the activity
         * context.
         */
        private void saveCurrentVersion(){
        	//版本号
        	String versionCode = AppUtility.getVersionInfo(getApplicationContext());
        	SharedPrefsUtils.putString(mContext, "version_code", versionCode);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page View itself as the key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept; pages are always rebuilt from the list.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }
}
