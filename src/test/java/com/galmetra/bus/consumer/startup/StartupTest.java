/*
 * Robolectric tests of the launch path: the splash screen with its cached ad and skip countdown,
 * the main screen's banners and privacy notice, the guide and leaving with back. Before each test
 * the user profile is reset and the current version code is stored, so the guide is skipped unless
 * a test clears that value. adsCached() waits until the stub backend's ad list and two ad images
 * have been cached, which the splash tests need before they build the activity. started() drains
 * an activity's queue of started intents and returns the last one of a given class, so a test can
 * pick one screen out of several.
 */
package com.galmetra.bus.consumer.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StartingPageActivity;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.androidquery.util.AQUtility;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.AnnouncementManager;
import com.galmetra.bus.consumer.ui.PrivacyMessageActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.AnnouncementActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.ShowImagesActivity;
import com.galmetra.bus.consumer.ui.login.GuideActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.widget.MyAdGallery;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Start-up ads, banners, the privacy notice, the guide and leaving the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The application context every test and helper reads and writes preferences through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Started once per class; each test then works against the same stub data.
        StubBackend.start();
        StubBackend.stopBanners = true;
    }

    @Before
    public void freshInstallSeenTheGuide() {
        // Clears the stored user state so each test starts signed out and, as the banner test
        // relies on, with the privacy notice still due.
        com.galmetra.bus.consumer.cache.UserProfile.getInstance().reset(app);
        // Storing the installed version code marks the guide as seen, so the splash goes straight
        // to the main screen.
        SharedPrefsUtils.putString(app, "version_code", AppUtility.getVersionInfo(app));
    }

    private void adsCached() throws Exception {
        final File cache = AQUtility.getCacheDir(app);
        // The list must include the future-dated entry and both image files must be non-empty
        // before a splash test reads them.
        StubBackend.idleUntil(() -> SharedPrefsUtils.getString2(app, "advertisement_list", "").contains("ad_future")
                && new File(cache, "ad_spring.png").length() > 0 && new File(cache, "ad_commute.png").length() > 0);
    }

    @Test
    public void theNextStartShowsTheNewestStartedAdWithItsSkipCountdown() throws Exception {
        adsCached();
        // The countdown ticks in real time from onCreate on: every text it shows is recorded.
        ActivityController<StartingPageActivity> launch = Robolectric.buildActivity(StartingPageActivity.class).create();
        final List<String> shown = new ArrayList<String>();
        ((TextView) launch.get().findViewById(R.id.get_verification)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records every text the countdown shows, in order, for the comparison after the
                // wait.
                shown.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        StartingPageActivity splash = launch.start().postCreate(null).resume().visible().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.load_image).getVisibility());
        // The countdown ticks in real time, so this waits for at least two recorded texts.
        StubBackend.idleUntil(() -> shown.size() >= 2);
        // A three-second countdown shows "3S" first and "2S" one second later; later ticks are
        // ignored.
        assertEquals(Arrays.asList("3S 跳过", "2S 跳过"), shown.subList(0, 2));
        // Tapping the ad keeps its page for the main screen, which opens it once.
        splash.findViewById(R.id.load_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("春季出行", SharedPrefsUtils.getString2(app, "advertisement_two", ""));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConsumerResideActivity.class.getName(), main.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(ConsumerResideActivity.class, main).setup().get();
        Intent page = started(home, AnnouncementActivity.class);
        assertEquals("html/spring.htm", page.getStringExtra("announUrl"));
        // A second main screen opens no ad page, since the first one already opened it.
        Activity again = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        assertNull(started(again, AnnouncementActivity.class));

        // The skip button and the timer open the main screen too.
        splash = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        splash.findViewById(R.id.get_verification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsumerResideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        // Four seconds covers the three-second countdown, after which the splash finishes and
        // starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(ConsumerResideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Under the native graphics of the start, the saved ad is decoded and shown too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedAdShowsUnderNativeGraphics() throws Exception {
        adsCached();
        StartingPageActivity splash = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.load_image).getVisibility());
        assertTrue(((ImageView) splash.findViewById(R.id.load_image)).getDrawable().getIntrinsicWidth() > 0);
    }

    /** The screen of this type that activity started, or null; the other started screens are dropped. */
    static Intent started(Activity activity, Class<?> type) {
        Intent found = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Shown: the started ad with the latest start date; an undated one only when none has started. */
    @Test
    public void theAdShownIsTheLatestStartedOne() throws Exception {
        adsCached();
        // Each case pairs the ad list written to preferences with the title a tap must store, or
        // null when no ad may show.
        String undated = ad("undated", "ad_commute.png", "2050-01-01");
        String future = ad("future", "ad_future.png", "2049-01-01");
        String[][] cases = {{undated + "," + future, "undated"},
                {undated + "," + ad("older", "ad_commute.png", "2024-01-01") + "," + ad("newer", "ad_spring.png", "2025-01-01")
                        + "," + future, "newer"}, {future, null}};
        for (String[] c : cases) {
            SharedPrefsUtils.putString(app, "advertisement_list", "[" + c[0] + "]");
            StartingPageActivity splash = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
            View image = splash.findViewById(R.id.load_image);
            assertEquals(c[1] == null ? View.GONE : View.VISIBLE, image.getVisibility());
            image.performClick();
            // After the check the stored title is cleared, so the next case starts with nothing
            // stored.
            assertEquals(c[1] == null ? "" : c[1], SharedPrefsUtils.getString2(app, "advertisement_two", ""));
            SharedPrefsUtils.putString(app, "advertisement_two", "");
        }
    }

    /**
     * Builds one ad entry whose link comes from its title: ad("newer", "ad_spring.png",
     * "2025-01-01") gives image "../file/startup/ad_spring.png", link "html/newer.htm", status 1.
     */
    private static String ad(String title, String image, String start) {
        return "{\"STARTUP_PAGE_TITLE\":\"" + title + "\",\"STARTUP_PAGE_IMAGE\":\"../file/startup/" + image
                + "\",\"STARTUP_PAGE_LINK\":\"html/" + title + ".htm\",\"STARTUP_PAGE_STATUS\":1,\"START_DATE\":\"" + start + "\"}";
    }

    @Test
    public void bannersOpenTheirPageOrThePicturesAndThePrivacyNoticeComesOnTheFirstStartOnly() throws Exception {
        // The home screen must see both banners, so the test waits until both announcement keys
        // are loaded.
        StubBackend.idleUntil(() -> AnnouncementManager.getInstance().getKeys().size() == 2);
        Activity home = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        // On a first start the main screen opens the privacy notice; confirming it closes the
        // notice.
        Intent privacy = started(home, PrivacyMessageActivity.class);
        Activity notice = Robolectric.buildActivity(PrivacyMessageActivity.class, privacy).setup().get();
        notice.findViewById(R.id.sure).performClick();
        assertTrue(notice.isFinishing());

        MyAdGallery gallery = home.findViewById(R.id.adgallery);
        // Small dots of a fixed height under the banner, not a block over it.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.ll_dot)).getChildCount());
        assertTrue(((ViewGroup) home.findViewById(R.id.ll_dot)).getChildAt(0).getLayoutParams().height > 0);
        // The first banner is selected and clicked; it opens its announcement page, whose web view
        // loads the base address plus "/html/commute.htm".
        int first = gallery.getSelectedItemPosition();
        gallery.setSelection(first);
        gallery.performItemClick(gallery.getSelectedView(), first, first);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("上下班专线", page.getStringExtra("title"));
        Activity announcement = Robolectric.buildActivity(AnnouncementActivity.class, page).setup().get();
        assertEquals(BusApi.BASE_URL + "/html/commute.htm",
                shadowOf((android.webkit.WebView) announcement.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The second banner opens the picture viewer instead, with both banner images and index 1,
        // so the viewer starts on that banner.
        gallery.setSelection(first + 1);
        gallery.performItemClick(gallery.getSelectedView(), first + 1, first + 1);
        Intent pictures = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowImagesActivity.class.getName(), pictures.getComponent().getClassName());
        assertArrayEquals(new String[] {BusApi.BASE_URL + "/file/banner/banner_commute.png",
                BusApi.BASE_URL + "/file/banner/banner_rent.png"}, pictures.getStringArrayExtra("pics"));
        assertEquals(1, pictures.getIntExtra("index", -1));
        Activity viewer = Robolectric.buildActivity(ShowImagesActivity.class, pictures).setup().get();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.zoom_imags)).getAdapter().getCount());

        // A later start of the main screen does not open the privacy notice again.
        Activity nextStart = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        assertNull(started(nextStart, PrivacyMessageActivity.class));
    }

    @Test
    public void theGuidesTwoPagesLeadToTheMainScreenAndBackTwiceLeavesIt() {
        // Clearing the stored version code makes this run count as a first start.
        SharedPrefsUtils.putString(app, "version_code", "");
        // Skipped on a first start, the splash opens the main screen, and the guide doesn't follow.
        StartingPageActivity splash = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        splash.findViewById(R.id.get_verification).performClick();
        // Five seconds also lets the countdown run out, yet only one main screen may have been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(ConsumerResideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // Moving to page 1 must switch the focused indicator to the second dot once the main
        // looper has run.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup dots = guide.findViewById(R.id.ll);
        assertEquals(R.drawable.page_indicator_focused,
                shadowOf(((android.widget.ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Jumping from the guide opens the main screen and stores the installed version code, so
        // the guide counts as seen.
        guide.findViewById(R.id.llJump).performClick();
        assertEquals(ConsumerResideActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppUtility.getVersionInfo(app), SharedPrefsUtils.getString2(app, "version_code", ""));

        Activity home = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        // The first back press only shows the toast; the second, with the same event, finishes the
        // main screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }
}
