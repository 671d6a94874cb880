/*
 * Full-screen swipeable viewer for images passed as a string array extra, with a starting index.
 * onCreate rewrites the paths into the static imagePaths list, then posts MSG_SHOW_PAGER, so the
 * handler builds PhotoPagerAdapter and jumps to the index after onCreate returns. Each page loads
 * its image through AQuery into a ZoomImageView, and tapping the photo posts MSG_FINISH to close.
 * The back button returns the list under "dataList"; the back key closes without a result.
 * imagePaths and bitmapCache are static and shared by every instance; onDestroy clears both.
 */
package com.galmetra.bus.consumer.ui.enterpriseBus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.widget.CommonViewPager;
import com.galmetra.bus.consumer.widget.zoom.ZoomImageView;
import com.galmetra.bus.consumer.widget.zoom.ZoomViewAttacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowImagesActivity extends Activity {
	/**
	 * Message codes handled by handler: close the screen, or build and show the pager.
	 */
	public static final int MSG_FINISH = 2;
	public static final int MSG_SHOW_PAGER = 1;
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_PICS = "pics";
	private Context context;
	private static String TAG = ShowImagesActivity.class.getName();
	private String[] paths;
	private CommonViewPager viewPager;
	private ImageButton backButton;
	private TextView indexLabel;
	private int currentIndex = 0;
	/**
	 * Static so the static adapter can read it; onCreate clears it before refilling and onDestroy
	 * clears it again.
	 */
	private static ArrayList<String> imagePaths = new ArrayList<String>();
	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	private PhotoPagerAdapter adapter;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_images);
		this.context = this;
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
		backButton = (ImageButton) findViewById(R.id.ib_left);
		viewPager = (CommonViewPager) findViewById(R.id.zoom_imags);
		indexLabel = (TextView) findViewById(R.id.imags_index);

		Intent intent = getIntent();
		// The caller must supply EXTRA_PICS; the loop below reads paths.length without a null
		// check.
		paths = intent.getStringArrayExtra(EXTRA_PICS);
		currentIndex = intent.getIntExtra(EXTRA_INDEX, 0);

		imagePaths.clear();
		for (int i = 0; i < paths.length; i++) {
			Logger.debug(TAG, "-------imgPath " + paths[i]);
			// Paths containing "data/" are kept as given; any other path, such as "abc.jpg", is
			// passed through AppUtility.buildFileUrl.
			if (paths[i].contains("data/")) {
				imagePaths.add(paths[i]);
			} else {
				String imgPath = AppUtility.buildFileUrl(paths[i]);
				Logger.debug(TAG, " imgPath " + imgPath);
				imagePaths.add(imgPath);
			}
		}
		bindListeners();
		// Posting rather than calling directly defers pager setup to a later pass of the message
		// loop.
		Message msg = new Message();
		msg.what = MSG_SHOW_PAGER;
		handler.sendMessage(msg);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = getIntent();
				// Reuses the launching intent as the result and adds the current list to it.
				data.putStringArrayListExtra("dataList", imagePaths);
				setResult(RESULT_OK, data);

				finish();
				overridePendingTransition(0, R.anim.image_show_exit);

			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Logger.debug(TAG, "-----position:" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The index and label follow every scroll callback; position 0 of 3 images shows
				// "1/3".
				currentIndex = position;
				indexLabel.setText((position + 1) + "/" + imagePaths.size());
			}

			@Override
			public void onPageScrollStateChanged(int paramInt) {
				Logger.debug(TAG, "------paramInt:" + paramInt);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PAGER:
				// The adapter receives the handler so that a tap on a page can post MSG_FINISH.
				adapter = new PhotoPagerAdapter(context, handler);
				viewPager.setAdapter(adapter);
				// ViewPager clamps an out-of-range index to the valid page range.
				viewPager.setCurrentItem(currentIndex);
				break;
			case MSG_FINISH:
				finish();
				overridePendingTransition(0, R.anim.image_show_exit);
				break;
			}
		}
	};

	protected void onDestroy() {
		imagePaths.clear();
		bitmapCache.clear();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyCode) {
		// return if event consumed
		boolean res = false;
		// Only the key-down of back is consumed, and it finishes without setting a result, unlike
		// the back button.
		if (KeyEvent.KEYCODE_BACK == keyCode.getKeyCode()
				&& keyCode.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(0, R.anim.image_show_exit);
			return true;
		} else {
			res = super.dispatchKeyEvent(keyCode);
		}

		return res;
	}

	@Override
	public Resources getResources() {
		// On every call, a default Configuration (for example font scale 1) is applied to the
		// resources before they are returned.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@SuppressLint("ResourceAsColor")
	static class PhotoPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private AQuery query;
		private Context context;
		private Handler handler;

		public PhotoPagerAdapter(Context context, Handler handler) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			query = new AQuery(context);
			this.handler = handler;
		}

		// 返回要滑动的VIew的个数
		@Override
		public int getCount() {
			// The page count is the live size of the shared list.
			return imagePaths.size();
		}

		public int getPositionNone() {
			return POSITION_NONE;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		public View createPage(ViewGroup container, final int position) {
			View view = inflater.inflate(R.layout.zoom_image, container, false);

			ZoomImageView photoView = (ZoomImageView) view
					.findViewById(R.id.zoomview);
			ProgressBar progress = (ProgressBar) view
					.findViewById(R.id.progress);

			// The spinner shows until AQuery's request, which is tied to it by progress(),
			// completes.
			progress.setVisibility(View.VISIBLE);

			// 保证每个视图都显示相应的图片
			String imgPath = imagePaths.get(position);
			// In AQuery's image(url, memCache, fileCache, targetWidth, fallback) form, this caches
			// in memory and on file, targets width 800 and falls back to default_photo.
			query.id(photoView).progress(progress)
					.image(imgPath, true, true, 800, R.drawable.default_photo);
			photoView
					.setOnPhotoTapListener(new ZoomViewAttacher.OnPhotoTapListener() {
						@Override
						public void onPhotoTap(View view, float x, float y) {
							Logger.debug(TAG,
									"zoomImageView  ----  OnPhotoTapListener");
							Message msg = new Message();
							msg.what = MSG_FINISH;
							handler.sendMessage(msg);
						}
					});
			// The page is added to the container and returned as its own key, which lets
			// isViewFromObject match by identity and destroyItem remove the same view.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Logger.debug(TAG, "destroyItem-------position" + position);
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
