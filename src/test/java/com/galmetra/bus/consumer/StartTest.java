/*
 * The tests drive the app from StartingPageActivity against the server StubBackend starts once per
 * class. launch() runs the splash on virtual time and returns the intent it hands over to. The
 * first test follows that intent through the guide to the main screen and then launches again; the
 * main screen must be set up before that second launch. The second test clicks the four bottom
 * tabs of a freshly set up main screen.
 */
package com.galmetra.bus.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galmetra.bus.consumer.ui.login.GuideActivity;
import com.galmetra.bus.consumer.ui.mainMenu.BuyTicketFragment;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mainMenu.NewTourListFragment;
import com.galmetra.bus.consumer.ui.mainMenu.PersonalCenterFragment;
import com.galmetra.bus.consumer.ui.mainMenu.RentBusPagerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The start from the launcher: splash, the guide on a first start, the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    /** Runs the launcher until it hands over; returns the screen it starts. */
    static Intent launch() {
        Activity splash = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        // Advances the main looper's clock by five seconds, so the splash's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Takes the intent the splash started; a launcher that started nothing gives null here.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndTheNextStartGoesStraightThere() {
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // Clicking the guide's llExperience view is expected to start the main screen.
        guideScreen.findViewById(R.id.llExperience).performClick();
        Intent main = shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(ConsumerResideActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(ConsumerResideActivity.class, main).setup();

        // A second launch in the same class loader must skip the guide, going by the state the
        // first pass left.
        assertEquals(ConsumerResideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void eachTabOpensItsScreen() {
        FragmentActivity main = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        // The three arrays are read by the same index: the tab view, the fragment class it shows
        // and the title text.
        int[] tabs = {R.id.rent_bus, R.id.id_tab_bottom_tourist, R.id.id_tab_bottom_mine, R.id.id_tab_bottom_buy};
        Class<?>[] screens = {RentBusPagerFragment.class, NewTourListFragment.class, PersonalCenterFragment.class,
                BuyTicketFragment.class};
        String[] titles = {"包车", "旅游", "我的", "上下班"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs what the click posted, such as a fragment change, before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.id_content);
            // The fragment in id_content is only a fallback: the last visible fragment in the
            // manager's list wins, so a tab shown among hidden fragments is still found.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    shown = f;
                }
            }
            assertEquals(screens[i], shown.getClass());
            // isShown also requires every ancestor to be visible, not just the fragment's root
            // view.
            assertTrue(shown.getView().isShown());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        }
    }
}
