package com.galmetra.bus.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app as Android would (BusApplication, then the launcher StartingPageActivity)
 * against the stand-in server, follows it to the main screen, prints each screen's texts and saves
 * a PNG of each window to target/start/ (the build dir's start/). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Test
    public void start() throws Exception {
        warmUpNativeDecoder();
        Activity screen = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        for (int step = 0; screen != null && step < 4; step++) {
            settle();
            show(screen);
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                View jump = screen.findViewById(R.id.llJump);
                if (jump == null) {
                    break;
                }
                jump.performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = next == null ? null : open(next);
        }
    }

    /**
     * The native graphics runtime sets up its JNI class references on the first decode from a file
     * descriptor; when that first decode happens on several image-loading threads at once it aborts
     * the JVM ("JniConstants: Class not found: java/nio/..."). One decode on the main thread first.
     */
    private static void warmUpNativeDecoder() throws Exception {
        File empty = File.createTempFile("warm-up", ".png");
        FileInputStream in = new FileInputStream(empty);
        BitmapFactory.decodeFileDescriptor(in.getFD());
        in.close();
        empty.delete();
    }

    /** Lets the server answer and the images load (on their own threads) for about two seconds. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // <build dir>/start, beside the resource package the build names in test_config.properties.
        java.util.Properties config = new java.util.Properties();
        config.load(AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        File dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "start");
        dir.mkdirs();
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
