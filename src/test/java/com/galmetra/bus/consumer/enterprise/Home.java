package com.galmetra.bus.consumer.enterprise;

import static org.robolectric.Shadows.shadowOf;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.widget.MyAdGallery;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home screen of the seed user, as the tests start from it. */
final class Home {
    private Home() {
    }

    static ConsumerResideActivity open() throws Exception {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
        ConsumerResideActivity home = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        // The banner autoplay (a real-time Timer) scrolls without end under the paused looper clock: stop it.
        final MyAdGallery banners = (MyAdGallery) home.findViewById(R.id.adgallery);
        StubBackend.idleUntil(() -> banners.getAdapter() != null);
        banners.stopTimer();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what a first start opens (the privacy notice) is not these tests'
        }
        return home;
    }
}
