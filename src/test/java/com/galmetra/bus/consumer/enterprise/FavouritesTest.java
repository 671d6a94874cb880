package com.galmetra.bus.consumer.enterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserFaveActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lines the user marked, from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Test
    public void markedLineListedAndOpened() throws Exception {
        // The post must report result 1 before any screen is checked.
        assertEquals(1, Post.call("collectRoute", "token-1001", "routeId", "2", "classesId", "22", "collectionStatus", "1").getInt("result"));
        try {
            ConsumerResideActivity home = Home.open();
            home.findViewById(R.id.id_tab_bottom_mine).performClick();
            // The tab switch queues work on the main looper; idling runs it so my_fave exists and
            // responds before it is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.my_fave).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(UserFaveActivity.class.getName(), started.getComponent().getClassName());

            UserFaveActivity fave = Robolectric.buildActivity(UserFaveActivity.class, started).setup().get();
            final ListView list = (ListView) fave.findViewById(R.id.line_fave_listview);
            StubBackend.idleUntil(() -> list.getAdapter().getCount() > 0);
            int at = 0;
            // Rows are searched by route name because other favourites may also be listed. If the
            // name never appears, getView runs past the adapter's range and the test errors.
            while (!"江宁百家湖-鼓楼".equals(((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.route_name_tv)).getText().toString())) {
                at++;
            }
            View row = list.getAdapter().getView(at, null, list);
            // The expected class time keeps its trailing space, exactly as the row renders it.
            assertEquals("07:40 ", ((TextView) row.findViewById(R.id.class_time)).getText().toString());

            // The row's own view and position are passed, so the click reaches the entry that was
            // just checked.
            list.performItemClick(row, at, at);
            Intent detail = shadowOf(fave).getNextStartedActivity();
            assertEquals(LineDetailNewActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(2, detail.getIntExtra("line_id", 0));
        } finally {
            Post.call("collectRoute", "token-1001", "routeId", "2", "classesId", "22", "collectionStatus", "0");
        }
    }
}
