/*
 * Robolectric tests that run the two older tour screens against a stub server started once for the
 * class, signing in a seeded user before each test. One test opens the list of more routes for a
 * type and waits for its adapter to fill. The other fetches city routes through BusApi and passes
 * their JSON to the detail screen as an extra. Both tap a row and check that the started
 * activity's web URL carries that route's id.
 */
package com.galmetra.bus.consumer.versions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.ui.tour.TourLineDetailActivity;
import com.galmetra.bus.consumer.ui.tour.TourLineMoreListActivity;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The older tour screens of ui/tour (more routes of a type, routes given in extras), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldTourScreensTest {

    /**
     * Both tests share this server and build their expected page URLs from its base URL.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() {
        // Started before any activity is built, so the screens' requests find it running.
        server = StubBackend.start();
    }

    @Before
    public void signIn() {
        // Runs before every test, so each one starts signed in whatever the test order.
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    /** "More" of the holiday section: its routes load, and a tapped one opens its page. */
    @Test
    public void moreListLoadsATypesRoutesAndOpensOne() throws Exception {
        Intent more = new Intent(RuntimeEnvironment.getApplication(), TourLineMoreListActivity.class)
                .putExtra("moreTitle", "假日游").putExtra("type", 3); // as TourListFragment's long_more
        TourLineMoreListActivity screen = Robolectric.buildActivity(TourLineMoreListActivity.class, more).setup().get();
        assertEquals("假日游", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        final ListView list = (ListView) screen.findViewById(R.id.tour_list);
        // The list has a header view, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter's count leaves the header out. The wait is needed because the routes load
        // asynchronously.
        StubBackend.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);
        // This position goes through the header-wrapped adapter, so it names the same row that is
        // tapped below.
        assertEquals("黄山三日游", title(list, 2));

        list.performItemClick(null, 2, 1); // row 2 under the header: the second holiday route
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/tour/route/305.html?tourismRouteId=305&uuid=1001", page.getStringExtra("web_url"));
        assertEquals("黄山三日游", page.getStringExtra("web_activity_title"));
    }

    /** The detail lists the routes handed to it (here the city routes as the server gives them) and opens a tapped one. */
    @Test
    public void detailShowsTheRoutesOfItsExtras() throws Exception {
        // A one-element array lets the anonymous callback hand back the reply. Success, API error
        // and I/O failure each fill it, so the wait ends on any outcome.
        final String[] reply = new String[1];
        BusApi.queryTourismRoutesByType(2, 1, new Callback() {
            @Override
            public void onSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void onError(ApiException e) {
                reply[0] = e.getMessage();
            }

            @Override
            public void onFailure(IOException e) {
                reply[0] = e.toString();
            }
        });
        StubBackend.idleUntil(() -> reply[0] != null);
        // The "obj" field holds JSON as a string, so it is parsed a second time before
        // cityRouteList is read.
        String cityRoutes = new JSONObject(new JSONObject(reply[0]).getString("obj")).getString("cityRouteList");

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), TourLineDetailActivity.class)
                .putExtra("moreTitle", "市内游").putExtra("tourInfo", cityRoutes);
        TourLineDetailActivity screen = Robolectric.buildActivity(TourLineDetailActivity.class, detail).setup().get();
        assertEquals("市内游", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.line_tour_detail);
        // This list has no header, so position 0 is the first route.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("秦淮河夜游", title(list, 0));
        assertEquals("老门东古街漫步", title(list, 2));

        // Position 1 is the second city route, whose id 307 appears in the expected URL.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/tour/route/307.html?tourismRouteId=307&uuid=1001", page.getStringExtra("web_url"));
    }

    /**
     * Builds a fresh row through getView with no view to reuse and reads its title. This works
     * whether or not the row is laid out on screen.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tour_title)).getText().toString();
    }
}
