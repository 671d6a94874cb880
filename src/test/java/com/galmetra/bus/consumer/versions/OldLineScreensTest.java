/*
 * Drives the older line search and favourites activities under Robolectric against the server that
 * StubBackend starts once for the class, with the seed user signed in before each test. Each test
 * builds an activity and waits through StubBackend.idleUntil until a list adapter has been filled
 * from the server. It then taps a row and checks the intent that would open LineDetailNewActivity.
 * The favourites test changes server state directly through post, so its finally block clears both
 * routes' favourite marks. The text and row helpers read rows by inflating adapter views, not by
 * looking at visible children.
 */
package com.galmetra.bus.consumer.versions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.ui.line.FaveLineActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.line.LineSearchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The older line screens of ui/line (search, favourites), opened as the host opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldLineScreensTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test; the returned server is not kept here, and post calls
        // StubBackend.start again only to get the base URL.
        StubBackend.start();
    }

    @Before
    public void signIn() {
        // Runs before every test so the screens' own server calls carry the seed user; post does
        // not read this session and sends the token itself.
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    /** Search: the hot words are listed; a tapped one goes into the box and searches; a found line opens its detail. */
    @Test
    public void searchFindsLinesAndOpensTheDetail() throws Exception {
        LineSearchActivity search = Robolectric.buildActivity(LineSearchActivity.class, new Intent()).setup().get();
        final ListView hot = (ListView) search.findViewById(R.id.line_hot_listview);
        // Hot words load asynchronously, so this waits until the adapter holds exactly five
        // entries before reading row 2.
        StubBackend.idleUntil(() -> hot.getAdapter().getCount() == 5);
        assertEquals("鼓楼", text(hot, 2, R.id.search_hot_name));

        // The click passes no view; the next lines expect the word copied into search_key, the
        // hot-word panel gone and a search started.
        hot.performItemClick(null, 2, 2);
        assertEquals("鼓楼", ((EditText) search.findViewById(R.id.search_key)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.search_line_hot_layout).getVisibility());
        final ListView found = (ListView) search.findViewById(R.id.line_search_listview);
        StubBackend.idleUntil(() -> found.getAdapter().getCount() > 0);
        // The row is found by route name so the test does not depend on the order in which the
        // server returns results.
        int at = row(found, "江宁百家湖-鼓楼");

        found.performItemClick(null, at, at);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(LineDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        // With a default of 0, a missing line_id extra fails as 0 instead of throwing.
        assertEquals(2, detail.getIntExtra("line_id", 0));
    }

    /** Favourites: the lines marked on the server show once the user comes back to the screen; a row opens the detail. */
    @Test
    public void favouritesComeFromTheServer() throws Exception {
        // Marks route 3, classes 31, as a favourite before the screen opens; the server must
        // answer with result 1.
        assertEquals(1, post("collectRoute", "routeId", "3", "classesId", "31", "collectionStatus", "1").getInt("result"));
        try {
            final ActivityController<FaveLineActivity> controller =
                    Robolectric.buildActivity(FaveLineActivity.class, new Intent()).setup();
            final ListView list = (ListView) controller.get().findViewById(R.id.line_fave_listview);
            // Each poll pauses and resumes the activity, because the list is expected to reload
            // from the server when the screen comes back.
            StubBackend.idleUntil(() -> {
                controller.pause().resume();
                return list.getAdapter().getCount() > 0;
            });
            int at = row(list, "河西万达-南京站");

            list.performItemClick(null, at, at);
            Intent detail = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(LineDetailNewActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(3, detail.getIntExtra("line_id", 0));

            // One favourite taken off and another marked: the count stays, the rows change.
            post("collectRoute", "routeId", "3", "classesId", "31", "collectionStatus", "0");
            // Swapping route 3 for route 2 keeps one favourite, so the same position shows the new
            // route after a reload.
            post("collectRoute", "routeId", "2", "classesId", "22", "collectionStatus", "1");
            StubBackend.idleUntil(() -> {
                controller.pause().resume();
                return text(list, at, R.id.route_name_tv).equals("江宁百家湖-鼓楼");
            });
        } finally {
            // Clearing both marks here means a failed assertion above does not leave route 2 or 3
            // marked on the shared server.
            post("collectRoute", "routeId", "3", "classesId", "31", "collectionStatus", "0");
            post("collectRoute", "routeId", "2", "classesId", "22", "collectionStatus", "0");
        }
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row for any position, including rows
        // that are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Returns the first position whose route_name_tv text equals routeName, or throws
     * AssertionError if no row matches.
     */
    private static int row(ListView list, String routeName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (routeName.equals(text(list, i, R.id.route_name_tv))) {
                return i;
            }
        }
        throw new AssertionError("no row " + routeName);
    }

    /** A call of the seed user straight to the stand-in server, as the app would post it. */
    private static JSONObject post(String name, String... kv) throws Exception {
        // The seed user's token always comes first, and kv is read as name/value pairs. Only
        // values are URL-encoded, and an odd trailing key is dropped by the i + 1 bound; for
        // example, post("collectRoute", "routeId", "3") sends token=token-1001&routeId=3.
        StringBuilder form = new StringBuilder("token=token-1001");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StubBackend.start().baseUrl() + "/api/" + name).openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST body.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        // The whole response is parsed as one JSON object, so a body that is not JSON makes this
        // throw.
        return new JSONObject(body.toString("UTF-8"));
    }
}
