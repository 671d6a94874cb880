/*
 * Shows a bitmap passed as a byte-array extra full screen and lets the user pan and pinch-zoom it
 * through the ImageView's matrix. onCreate decodes the bytes, and fitToScreen scales the image to
 * fill the screen along one axis and centres it. onTouch hands each event first to a
 * GestureDetector, whose double-tap listener is attached in setupGestureListener. Events the
 * detector does not consume drive dragging and zooming against savedMatrix, the snapshot taken
 * when a finger goes down. On release the scale is pulled toward 3 or 0.5 through updateScale, and
 * exposed edges are pulled back through moveBitmap; these post messages 2 and 1 to animHandler.
 */
package com.galmetra.bus.consumer.ui.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.R;

public class QrCodeImageActivity extends Activity implements
		View.OnTouchListener {
	ImageView imageView;
	static final String TAG = QrCodeImageActivity.class.getName();
	private Bitmap bitmap;
	/**
	 * Values of mode; 0 means no gesture is in progress.
	 */
	private final int DRAG_MODE = 1;
	private final int ZOOM_MODE = 2;
	/**
	 * transX, transY, stepX, stepY and pendingScale describe the move that moveBitmap starts: the
	 * starting translation, one tenth of the distance to the target on each axis, and the scale at
	 * that moment.
	 */
	float transX;
	float transY;
	float stepX;
	float stepY;
	/**
	 * Point the pending scale change is anchored at, either the screen centre or the pinch
	 * midpoint, set just before each updateScale call.
	 */
	float pivotX;
	float pivotY;
	/**
	 * Holds the scale read when the fingers lift; updateScale then overwrites it with the ratio of
	 * the target scale to that scale.
	 */
	private float targetScale;
	float pendingScale;
	/**
	 * Per-step factor from updateScale; raised to the eighth power it equals targetScale.
	 */
	float stepScale;
	/**
	 * moveFrames and animStep are reset to 0 by moveBitmap and updateScale when each starts a new
	 * move or scale change.
	 */
	int moveFrames;
	int animStep;
	/**
	 * Starts as the identity matrix; setMatrixValues overwrites only the scale and translation
	 * slots, so skew and perspective stay at identity whenever imageMatrix is loaded from this
	 * array.
	 */
	float[] matrixValues = new float[] { 1f, 0, 0f, 0.0f, 1f, 0f, 0.0f, 0.0f,
			1f };
	/**
	 * Scratch array that onTouch fills from imageMatrix before reading scale and translation.
	 */
	private float[] currentValues = new float[9];
	Matrix imageMatrix = new Matrix();
	/**
	 * Copy of imageMatrix taken at ACTION_DOWN and ACTION_POINTER_DOWN; every ACTION_MOVE restarts
	 * from it, so movement is measured from the start of the gesture rather than added up event by
	 * event.
	 */
	Matrix savedMatrix = new Matrix();
	// 第一个按下的手指的点
	PointF startPoint = new PointF();
	// 两个手指的中点
	PointF midPoint = new PointF();
	// 初始的两个手指按下的触控点的距离
	float oldDist = 1f;
	/**
	 * 0, DRAG_MODE or ZOOM_MODE; reset to 0 on every ACTION_UP and ACTION_POINTER_UP.
	 */
	int mode = 0;
	/**
	 * Size of the decoded bitmap; stays 0 when no bitmap was decoded, which makes fitToScreen do
	 * nothing.
	 */
	float bitmapWidth = 0;
	float bitmapHeight = 0;
	/**
	 * Display size in pixels, read in onCreate and again on each configuration change.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	private int screenOrientation = 0;
	/**
	 * False when the fitted image is smaller than the screen both ways, or after a pinch-in
	 * recentres it; any pinch zoom sets it back to true. ACTION_MOVE drags only while it is true.
	 */
	boolean canDrag;
	boolean isLoaded = false;
	/**
	 * True after fitToScreen or after a release that recentred the image; while set, the release
	 * skips snapping the edges back. ACTION_DOWN clears it.
	 */
	private boolean fitted;
	private GestureDetector gestureDetector;
	private GestureListener gestureListener;
	/**
	 * Receives message 1 from moveBitmap and message 2 from updateScale.
	 */
	@SuppressLint("HandlerLeak") public Handler animHandler = new AnimHandler(this);

	/**
	 * Distance between the first two pointers; getX(1) needs a second pointer, so callers use it
	 * only while two fingers are in the event.
	 */
	private float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes a uniform scale and a translation into matrixValues and leaves the other slots alone;
	 * callers then load the array with imageMatrix.setValues.
	 */
	final void setMatrixValues(float Scale, float x, float y) {
		matrixValues[Matrix.MSCALE_X] = Scale;
		matrixValues[Matrix.MTRANS_X] = x;
		matrixValues[Matrix.MSCALE_Y] = Scale;
		matrixValues[Matrix.MTRANS_Y] = y;
	}

	/**
	 * Scales the image to fill the screen along the tighter axis and centres it along the other.
	 * Example: a 600×600 bitmap on a 1080×1920 screen has ratio 1, above 1080/1920 = 0.5625, so
	 * the width is used: scale 1.8, offsetX 0, offsetY (1920 − 1080) / 2 = 420. Does nothing until
	 * both the bitmap and screen sizes are known.
	 */
	final void fitToScreen() {
		if (0 < bitmapWidth && 0 < bitmapHeight && screenWidth > 0
				&& screenHeight > 0) {
			float screen_width_slash_bitmap_width = (float) screenWidth
					/ bitmapWidth;
			float screen_height_slash_bitmap_height = (float) screenHeight
					/ bitmapHeight;
			float offsetX = 0, offsetY = 0, mScale = 0;
			// 图片比屏幕窄时按高度适配，否则按宽度适配
			if (bitmapWidth / bitmapHeight > 0
					&& bitmapWidth / bitmapHeight < (float) screenWidth / screenHeight) {
				mScale = screen_height_slash_bitmap_height;
				offsetX = (screenWidth - bitmapWidth * mScale) / 2;
			} else {
				mScale = screen_width_slash_bitmap_width;
				offsetY = (screenHeight - bitmapHeight * mScale) / 2;
			}
			setMatrixValues(mScale, offsetX, offsetY);
			imageMatrix.setValues(matrixValues);
			imageView.setImageMatrix(imageMatrix);
			Logger.log(TAG, "bmWidth * mscale=====" + bitmapWidth * mScale);
			// Dragging is allowed only if the fitted image reaches or exceeds the screen in at
			// least one direction.
			if ((bitmapWidth * mScale < screenWidth)
					&& (bitmapHeight * mScale < screenHeight))
				canDrag = false;
			else
				canDrag = true;
			fitted = true;
		}
	}

	/**
	 * Attaches the double-tap listener; gestureDetector must exist first, so onCreate calls this
	 * right after creating it.
	 */
	private void setupGestureListener() {
		gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
	}

	/**
	 * Prepares a stepped scale change from scale toScale to scale targetScale and posts message 2.
	 * Example: releasing at scale 6 with target 3 gives a ratio of 0.5, and three square roots
	 * give 0.5^(1/8) ≈ 0.917, so eight multiplications by stepScale cover the whole change.
	 */
	private void updateScale(float toScale, float targetScale) {
		this.targetScale = targetScale / toScale;
		Logger.log(TAG, "changeScale===" + (this.targetScale));
		// 每步的缩放量为总缩放比例的八次方根
		stepScale = (float) Math.sqrt(targetScale / toScale);
		Logger.log(TAG, "everyChangeScale===" + (stepScale));
		stepScale = (float) Math.sqrt(stepScale);
		Logger.log(TAG, "everyChangeScale===" + (stepScale));
		stepScale = (float) Math.sqrt(stepScale);
		Logger.log(TAG, "everyChangeScale===" + (stepScale));
		animStep = 0;
		animHandler.sendEmptyMessage(2);
	}

	/**
	 * Stores the midpoint of the first two pointers in point, in view coordinates.
	 */
	private void setMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void bindViews() {
		imageView = (ImageView) findViewById(R.id.chat_photo_view_image);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen size changes with rotation, so it is read again and the image refitted.
		screenOrientation = getRequestedOrientation();
		// Up to API 11 the size comes from the Display; later versions use the resource
		// DisplayMetrics.
		if (Build.VERSION.SDK_INT <= 11) {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		Logger.log(TAG, "screenWidth:" + screenWidth + "screenHeight:"
				+ screenHeight + "screenOrientation:" + screenOrientation);
		if (0 < bitmapWidth && 0 < bitmapHeight) {
			fitToScreen();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; the flags let the view
		// cover the whole screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.chat_photo_view);
		bindViews();
		if (Build.VERSION.SDK_INT <= 11) {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		Logger.log(TAG, "screenWidth:" + screenWidth + "screenHeight:"
				+ screenHeight + "screenOrientation:" + screenOrientation);
		// Without extras nothing is shown, and neither the touch listener nor the gesture detector
		// is created.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			Logger.log("Photo view", "onCreate: The bundle is null! ");
		} else {
			if (bundle.containsKey("bitmap")) {
				// The image arrives as encoded bytes under "bitmap"; if decoding fails, bitmap
				// stays null and the sizes stay 0.
				byte[] bbb = getIntent().getByteArrayExtra("bitmap");
				bitmap = BitmapFactory.decodeByteArray(bbb, 0, bbb.length);
			}
			if (bitmap != null) {
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				Logger.log(TAG, "bmWidth:" + bitmapWidth + "bmHeight:"
						+ bitmapHeight);
			}
			imageView.setImageBitmap(bitmap);
			imageView.setOnTouchListener(this);
			// Fitting needs the bitmap size, so it runs only after a successful decode.
			if (0 < bitmapWidth && 0 < bitmapHeight) {
				fitToScreen();
			}
			gestureListener = new GestureListener(this);
			gestureDetector = new GestureDetector(this, gestureListener);
			setupGestureListener();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(TAG, "on pause!!!");
	}

	/**
	 * The gesture detector sees each event first; only events it does not consume reach the manual
	 * drag and zoom handling below, which returns true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		if (gestureDetector.onTouchEvent(event))
			result = gestureDetector.onTouchEvent(event);
		else {
			ImageView view = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// A new gesture starts from the current matrix; fitted is cleared so this gesture's
			// release can snap the edges.
			case MotionEvent.ACTION_DOWN:
				fitted = false;
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				mode = DRAG_MODE;
				Logger.log(TAG, "mode=DRAG");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = getDistance(event);
				Logger.log(TAG, "oldDist=" + oldDist);
				// A second finger switches to zoom only when the fingers are more than 10 pixels
				// apart, which keeps later distance ratios from using a tiny divisor.
				if (oldDist > 10f) {
					savedMatrix.set(imageMatrix);
					setMidPoint(midPoint, event);
					mode = ZOOM_MODE;
					Logger.log(TAG, "mode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// On release the scale limits are handled first, then the edges.
				imageMatrix.getValues(currentValues);
				if (mode == ZOOM_MODE) {
					float newDist = getDistance(event);
					float changeScaleDiff = newDist / oldDist;
					// When spreading ends at scale 3 or more, the matrix is reset to its pre-pinch
					// state and rescaled to the scale reached. The pivot is the screen centre if
					// the pre-pinch image fit inside the screen, otherwise the pinch midpoint;
					// then updateScale heads back toward 3.
					if (changeScaleDiff >= 1) {
						if ((currentValues[Matrix.MSCALE_X] >= 3)) {
							targetScale = currentValues[Matrix.MSCALE_X];
							Logger.log(TAG, "changeScale===" + (targetScale));
							Logger.log(TAG, "mid.x= " + midPoint.x + " mid.y " + midPoint.y);
							imageMatrix.set(savedMatrix);
							imageMatrix.getValues(currentValues);
							if (bitmapWidth * currentValues[Matrix.MSCALE_X] <= screenWidth
									&& bitmapHeight * currentValues[Matrix.MSCALE_X] <= screenHeight) {
								imageMatrix.postScale(targetScale
										/ currentValues[Matrix.MSCALE_X],
										targetScale
												/ currentValues[Matrix.MSCALE_X],
										screenWidth / 2, screenHeight / 2);
								pivotX = screenWidth / 2;
								pivotY = screenHeight / 2;
								updateScale(targetScale, 3);
							} else {
								imageMatrix.postScale(targetScale
										/ currentValues[Matrix.MSCALE_X],
										targetScale
												/ currentValues[Matrix.MSCALE_X],
										midPoint.x, midPoint.y);
								pivotX = midPoint.x;
								pivotY = midPoint.y;
								updateScale(targetScale, 3);
							}
						}
					}
					// Precedence groups this as (pinched in and the image no larger than the
					// screen on some axis) or scale at most 0.5. Either way the image is centred
					// at its current scale, and at or below 0.5 a scale change toward 0.5 also
					// starts. Setting fitted skips the edge snap below.
					if ((changeScaleDiff <= 1)
							&& (bitmapWidth * currentValues[Matrix.MSCALE_X] <= screenWidth
									|| bitmapHeight * currentValues[Matrix.MSCALE_X] <= screenHeight)
							|| currentValues[Matrix.MSCALE_X] <= 0.5f) {
						if (currentValues[Matrix.MSCALE_X] <= 0.5f) {
							// Centring example: scale 0.4, a bitmap 1000 wide and a screen 1080
							// wide give offsetX (1080 − 400) / 2 = 340.
							float stretchedOffsetX = (screenWidth - bitmapWidth
									* currentValues[Matrix.MSCALE_X]) / 2;
							float stretchedOffsetY = (screenHeight - bitmapHeight
									* currentValues[Matrix.MSCALE_X]) / 2;
							setMatrixValues(currentValues[Matrix.MSCALE_X],
									stretchedOffsetX, stretchedOffsetY);
							imageMatrix.setValues(matrixValues);
							targetScale = currentValues[Matrix.MSCALE_X];
							pivotX = screenWidth / 2;
							pivotY = screenHeight / 2;
							updateScale(targetScale, 0.5f);
						} else {
							float stretchedOffsetX = (screenWidth - bitmapWidth
									* currentValues[Matrix.MSCALE_X]) / 2;
							float stretchedOffsetY = (screenHeight - bitmapHeight
									* currentValues[Matrix.MSCALE_X]) / 2;
							setMatrixValues(currentValues[Matrix.MSCALE_X],
									stretchedOffsetX, stretchedOffsetY);
							imageMatrix.setValues(matrixValues);
						}
						canDrag = false;
						fitted = true;
					} else
						fitted = false;
				}
				imageMatrix.getValues(currentValues);
				// Edge snap: when the image is larger than the screen on both axes, each
				// translation is clamped into [screen − scaled size, 0] and moveBitmap moves it
				// there. Example: screen width 1080 and scaled width 2000 make −920 the lower
				// bound, so a translation of −1000 goes to −920 and a translation of 30 goes to 0.
				if (currentValues[Matrix.MSCALE_X] != 0.5f && !fitted) {
					if (bitmapWidth * currentValues[Matrix.MSCALE_X] > screenWidth
							&& bitmapHeight * currentValues[Matrix.MSCALE_X] > screenHeight) {
						if (currentValues[Matrix.MTRANS_X] >= 0) {
							if (currentValues[Matrix.MTRANS_Y] >= 0) {
								moveBitmap(
										currentValues[Matrix.MSCALE_X],
										0,
										0);
							} else if (currentValues[Matrix.MTRANS_Y] < screenHeight
									- bitmapHeight
									* currentValues[Matrix.MSCALE_X]) {
								moveBitmap(
										currentValues[Matrix.MSCALE_X],
										0,
										screenHeight
												- bitmapHeight
												* currentValues[Matrix.MSCALE_X]);
							} else
								moveBitmap(currentValues[Matrix.MSCALE_X],
										0,
										currentValues[Matrix.MTRANS_Y]);
						} else if (currentValues[Matrix.MTRANS_X] < screenWidth
								- bitmapWidth
								* currentValues[Matrix.MSCALE_X]) {
							if (!(currentValues[Matrix.MTRANS_Y] >= 0)) {
								if (currentValues[Matrix.MTRANS_Y] < screenHeight
										- bitmapHeight
										* currentValues[Matrix.MSCALE_X]) {
									moveBitmap(
											currentValues[Matrix.MSCALE_X],
											screenWidth
													- bitmapWidth
													* currentValues[Matrix.MSCALE_X],
											screenHeight
													- bitmapHeight
													* currentValues[Matrix.MSCALE_X]);
								} else {
									moveBitmap(
											currentValues[Matrix.MSCALE_X],
											screenWidth
													- bitmapWidth
													* currentValues[Matrix.MSCALE_X],
											currentValues[Matrix.MTRANS_Y]);
								}
							} else {
								moveBitmap(currentValues[Matrix.MSCALE_X],
										screenWidth
												- bitmapWidth
												* currentValues[Matrix.MSCALE_X],
										0);
							}
						} else {
							if (!(currentValues[Matrix.MTRANS_Y] >= 0)) {
								if (currentValues[Matrix.MTRANS_Y] < screenHeight
										- bitmapHeight
										* currentValues[Matrix.MSCALE_X]) {
									moveBitmap(
											currentValues[Matrix.MSCALE_X],
											currentValues[Matrix.MTRANS_X],
											screenHeight
													- bitmapHeight
													* currentValues[Matrix.MSCALE_X]);
								} else {
									moveBitmap(
											currentValues[Matrix.MSCALE_X],
											currentValues[Matrix.MTRANS_X],
											currentValues[Matrix.MTRANS_Y]);
								}
							} else {
								moveBitmap(currentValues[Matrix.MSCALE_X],
										currentValues[Matrix.MTRANS_X],
										0);
							}
						}
					} else if (bitmapWidth * currentValues[Matrix.MSCALE_X] > screenWidth) {
						if (currentValues[Matrix.MTRANS_X] >= 0) {
							moveBitmap(
									currentValues[Matrix.MSCALE_X],
									0,
									currentValues[Matrix.MTRANS_Y]);
						} else if (currentValues[Matrix.MTRANS_X]
								+ bitmapWidth
								* currentValues[Matrix.MSCALE_X] <= screenWidth) {
							moveBitmap(
									currentValues[Matrix.MSCALE_X],
									screenWidth
											- bitmapWidth
											* currentValues[Matrix.MSCALE_X],
									currentValues[Matrix.MTRANS_Y]);
						}
					} else if (bitmapHeight * currentValues[Matrix.MSCALE_X] > screenHeight) {
						if (currentValues[Matrix.MTRANS_Y] >= 0) {
							moveBitmap(
									currentValues[Matrix.MSCALE_X],
									currentValues[Matrix.MTRANS_X],
									0);
						} else if (currentValues[Matrix.MTRANS_Y]
								+ bitmapHeight
								* currentValues[Matrix.MSCALE_X] <= screenHeight) {
							moveBitmap(
									currentValues[Matrix.MSCALE_X],
									currentValues[Matrix.MTRANS_X],
									screenHeight
											- bitmapHeight
											* currentValues[Matrix.MSCALE_X]);
						}
					}
				}
				mode = 0;
				Logger.log(TAG, "mode=NONE");
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move restarts from savedMatrix and preTranslates by the finger offset
				// divided by the scale, because preTranslate works in bitmap coordinates before
				// scaling. Example: at scale 2 a 100-pixel finger move gives dx 50, which moves
				// the image 100 pixels on screen.
				if (mode == DRAG_MODE && canDrag) {
					imageMatrix.set(savedMatrix);
					imageMatrix.getValues(currentValues);
					Logger.log(TAG, "scale= " + currentValues[Matrix.MSCALE_X]);
					float dx;
					// An axis whose scaled size does not exceed the screen by at least 0.001
					// pixels is not moved.
					if (0.001 > (bitmapWidth * currentValues[Matrix.MSCALE_X] - screenWidth))
						dx = 0;
					else
						dx = (event.getX() - startPoint.x)
								/ currentValues[Matrix.MSCALE_X];
					float dy;
					if (0.001 > (bitmapHeight * currentValues[Matrix.MSCALE_X] - screenHeight))
						dy = 0;
					else
						dy = (event.getY() - startPoint.y)
								/ currentValues[Matrix.MSCALE_X];
					imageMatrix.preTranslate(dx, dy);
				} else if (mode == ZOOM_MODE) {
					float newDist_ = getDistance(event);
					Logger.log(TAG, "newDist=" + newDist_);
					// Zoom updates are skipped once the fingers come within 10 pixels. The factor
					// is the current finger distance over the distance at POINTER_DOWN, applied to
					// the snapshot.
					if (newDist_ > 10f) {
						imageMatrix.set(savedMatrix);
						float scale_ = (newDist_ / oldDist);
						float[] sct = new float[9];
						savedMatrix.getValues(sct);
						// The pivot is the screen centre while the snapshot fits the screen in
						// height or width, or while the bitmap size times the factor alone fits
						// either axis; otherwise it is the pinch midpoint.
						if (bitmapHeight * sct[Matrix.MSCALE_X] <= screenHeight) {
							imageMatrix.postScale(scale_, scale_,
									screenWidth / 2, screenHeight / 2);
						}
						else if ((sct[Matrix.MSCALE_X] * bitmapWidth <= screenWidth)
								|| (bitmapHeight * scale_ <= screenHeight)
								|| (bitmapWidth * scale_ <= screenWidth)) {
							imageMatrix.postScale(scale_, scale_,
									screenWidth / 2, screenHeight / 2);
						} else {
							imageMatrix.postScale(scale_, scale_, midPoint.x,
									midPoint.y);
						}
						// Any pinch zoom turns dragging back on.
						canDrag = true;
					}
				}
				break;
			}
			// Every event handled here pushes the matrix to the view, including events that left
			// it unchanged.
			view.setImageMatrix(imageMatrix);
			Logger.log(TAG, "matrix " + imageMatrix);
		}
		return result;
	}

	/**
	 * Starts a move from the current translation to (x, y) at currentScale, split into ten equal
	 * steps. Example: from translation −50 to 0 each step is −5; when neither axis has any
	 * distance, no message is sent.
	 */
	private void moveBitmap(float currentScale, float x, float y) {
		Logger.log(TAG, "moveBitmap~~~~~~~~~~~~~");
		moveFrames = 0;
		float[] values = new float[9];
		imageMatrix.getValues(values);
		transX = values[Matrix.MTRANS_X];
		transY = values[Matrix.MTRANS_Y];
		pendingScale = currentScale;
		// 分10步平移到目标位置
		stepX = (values[Matrix.MTRANS_X] - x) / 10;
		stepY = (values[Matrix.MTRANS_Y] - y) / 10;
		if (0 != stepX || 0 != stepY) {
			animHandler.sendEmptyMessage(1);
		}
	}
}
