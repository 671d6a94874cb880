package com.galmetra.bus.consumer.xch.scanzxing.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.galmetra.bus.consumer.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import device.camera.CameraStandIn;

/**
 * QR code scanner. CheckTicketActivity and LineTicketActivity start it for result with request
 * code 1; when a code is read it replies result code 1 with the text in the "code" extra and
 * finishes. The back arrow leaves without a result.
 * While the screen is in front it takes a camera frame every FRAME_INTERVAL_MS and decodes it
 * with ZXing; a frame without a readable QR code keeps the scanner open (the user is told once).
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_SCANNED = 1;
    public static final String EXTRA_CODE = "code";
    static final long FRAME_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean scanning;
    private boolean toldNotFound;

    private final Runnable scanFrame = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            Bitmap frame = CameraStandIn.grabFrame();
            String text = frame == null ? null : decode(frame);
            if (text != null) {
                scanning = false;
                Intent data = new Intent();
                data.putExtra(EXTRA_CODE, text);
                setResult(RESULT_SCANNED, data);
                finish();
                return;
            }
            if (!toldNotFound) {
                toldNotFound = true;
                Toast.makeText(CaptureActivity.this,
                        frame == null ? "无法获取相机画面" : "未识别到二维码，请对准后重试",
                        Toast.LENGTH_SHORT).show();
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        findViewById(R.id.capture_imageview_back).setOnClickListener(this);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        toldNotFound = false;
        handler.post(scanFrame);
    }

    @Override
    protected void onPause() {
        scanning = false;
        handler.removeCallbacks(scanFrame);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.capture_imageview_back) {
            finish();
        }
    }

    /** The text of the QR code in the frame, or null when there is none. */
    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = reader.decodeWithState(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
