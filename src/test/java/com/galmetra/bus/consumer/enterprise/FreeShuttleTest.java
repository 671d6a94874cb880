/*
 * Follows the free-shuttle path under Robolectric: park list, the customise page, a park's shuttle
 * list, a shuttle's detail and its free ticket. Each hop goes through open, which checks the
 * intent the previous screen started and builds the next activity from it. After the ticket
 * screen, the test counts the server's issued tickets to confirm that exactly one was recorded. A
 * second test posts directly to check an empty park and a refused ticket, then confirms that an
 * empty park's screen shows the empty view and no error.
 */
package com.galmetra.bus.consumer.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.ui.freebus.CustomizeGardenActivity;
import com.galmetra.bus.consumer.ui.freebus.FreeBusActivity;
import com.galmetra.bus.consumer.ui.freebus.FreeBusLineTicketActivty;
import com.galmetra.bus.consumer.ui.freebus.FreeBusListDetailActivity;
import com.galmetra.bus.consumer.ui.freebus.FreeListActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Parks, a park's shuttles near the user, a shuttle's detail and its free-ride ticket; the customise page. */
@RunWith(RobolectricTestRunner.class)
public class FreeShuttleTest {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    /**
     * Asserts that the next intent started from `from` targets the given class, then builds that
     * activity from it through setup. Each step therefore follows what the app really launched.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Reads a TextView's text under root; it throws if the id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void parkShuttleTicket() throws Exception {
        ConsumerResideActivity home = Home.open();
        // The position is stored before the park list is opened, so the screens opened afterwards
        // read it.
        AppSettings.getInstance().setLatitude(32.084); // beside the park's second stop
        AppSettings.getInstance().setLongitude(118.871);
        home.findViewById(R.id.free_bus_layout).performClick();
        FreeListActivity parks = open(home, FreeListActivity.class);
        final ListView parkList = (ListView) parks.findViewById(R.id.lvFreeList);
        // The adapter can still be null right after setup, hence the null check before counting
        // rows.
        StubBackend.idleUntil(() -> parkList.getAdapter() != null && parkList.getAdapter().getCount() == 4); // 3 parks + "customise"
        // Each park's own picture from the server, not the loading/failed one.
        final ImageView icon = (ImageView) parkList.getAdapter().getView(0, null, parkList).findViewById(R.id.ivIcon);
        // Waits until the icon is a bitmap not created from search_park, i.e. an image loaded from
        // the server rather than the placeholder.
        StubBackend.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.search_park);

        // Position 3 is the fourth row, the customise entry after the three parks.
        parkList.performItemClick(null, 3, 3);
        assertEquals("定制园区出行", text(open(parks, CustomizeGardenActivity.class).getWindow().getDecorView(), R.id.title));

        parkList.performItemClick(null, 0, 0);
        FreeBusActivity shuttles = open(parks, FreeBusActivity.class);
        final ListView lines = (ListView) shuttles.findViewById(R.id.enterprise_design_listview);
        StubBackend.idleUntil(() -> lines.getAdapter().getCount() == 3); // header, the park's one line, footer
        View row = lines.getAdapter().getView(1, null, lines);
        assertEquals("金马路-徐庄软件园(园区)", text(row, R.id.route_name));
        assertEquals("徐庄软件园", text(row, R.id.take_station));

        lines.performItemClick(row, 1, 1);
        final FreeBusListDetailActivity detail = open(shuttles, FreeBusListDetailActivity.class);
        // The detail fills asynchronously; an empty route name means its data has not arrived yet.
        StubBackend.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.route_name).length() > 0);
        detail.findViewById(R.id.take_bus_btn).performClick();
        final FreeBusLineTicketActivty ticket = open(detail, FreeBusLineTicketActivty.class);
        final View screen = ticket.getWindow().getDecorView();
        StubBackend.idleUntil(() -> text(screen, R.id.routeName).length() > 0);
        assertEquals("金马路-徐庄软件园(园区)", text(screen, R.id.routeName));
        assertEquals("徐庄软件园免费班车", text(screen, R.id.first_title));
        assertEquals("上车请出示此票", text(screen, R.id.second_title));
        // The ticket's date is expected to be today by the test JVM's clock, in the screen's
        // dotted format.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(screen, R.id.date));

        // Counts the server's free tickets for user 1001 on route 5 dated today; exactly one means
        // taking the bus issued a single ticket.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray issued = StubBackend.start().data().getJSONArray("freeTickets");
        int mine = 0;
        for (int i = 0; i < issued.length(); i++) {
            JSONObject t = issued.getJSONObject(i);
            mine += "1001".equals(t.getString("userId")) && t.getInt("routeId") == 5 && today.equals(t.getString("date")) ? 1 : 0;
        }
        assertEquals(1, mine);
    }

    /** A park without shuttles is an empty page, not an error; a commuter line has no free ticket. */
    @Test
    public void parkWithoutLines() throws Exception {
        // Server rules checked without a screen: park 3002 returns an empty page, and
        // freeTicketOut for route 1 returns result 0.
        JSONObject page = new JSONObject(Post.call("queryFreeRouteListByLocation", "", "companyId", "3002", "page", "1").getString("obj"));
        assertEquals(0, page.getInt("count"));
        assertEquals(0, page.getJSONArray("list").length());
        assertEquals(0, Post.call("freeTicketOut", "token-1001", "routeId", "1").getInt("result"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeBusActivity.class).putExtra("companyId", "3002");
        FreeBusActivity shuttles = Robolectric.buildActivity(FreeBusActivity.class, intent).setup().get();
        // An empty list gives nothing to wait for, so the looper is idled 20 times with 50 ms
        // sleeps, about one second, to let the request finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // No toast at all means the empty page raised no error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shuttles.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
        assertTrue(shuttles.findViewById(R.id.loading_error).getVisibility() == View.GONE);
    }
}
