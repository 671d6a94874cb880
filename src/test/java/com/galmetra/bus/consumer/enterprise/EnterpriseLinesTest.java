/*
 * Drives the company-lines screen under Robolectric against the StubBackend server, which is
 * started once for the class and shared by both tests. The first test reaches the screen through
 * the home screen's button, checks its titles and row count, then clicks the company's line and
 * checks the extras passed to the line detail. The second test appends eleven copies of the
 * company's line to the server's shared "lines" data so the list needs a second page. It removes
 * them again in a finally block, so later tests see the original data.
 */
package com.galmetra.bus.consumer.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.ui.enterpriseBus.EnterpriseDesignActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's company and its lines, from the buy-ticket tab. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseLinesTest {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Test
    public void companyHeaderLinesAndDetail() throws Exception {
        ConsumerResideActivity home = Home.open();
        home.findViewById(R.id.enterprise_design).performClick();
        // Under Robolectric a click only records the intent it starts; the next screen is built
        // from that recorded intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EnterpriseDesignActivity.class.getName(), started.getComponent().getClassName());

        EnterpriseDesignActivity screen = Robolectric.buildActivity(EnterpriseDesignActivity.class, started).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.enterprise_design_listview);
        // The list fills asynchronously; more than two rows means the header, the footer and at
        // least one line have arrived.
        StubBackend.idleUntil(() -> list.getAdapter().getCount() > 2);
        assertEquals("企业专属定制 - 麒麟智造科技", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("欢迎乘坐公司为您定制的班车", ((TextView) screen.findViewById(R.id.company_title)).getText().toString());
        assertEquals(3, list.getAdapter().getCount()); // header, the company's one line, footer

        // Position 0 is the header, so position 1 is the company's single line.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(LineDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("line_id", 0));
        assertEquals(2001, detail.getIntExtra("companyId", 0));
        assertEquals(1, detail.getIntExtra("companyRoute", 0));
    }

    /** More lines than a page: the footer loads page 2, and a row of page 2 opens its own line. */
    @Test
    public void pagedLines() throws Exception {
        StubServer server = StubBackend.start();
        JSONArray lines = server.data().getJSONArray("lines");
        int first = lines.length();
        // The shared data is edited while holding the server's monitor, which the cleanup below
        // also takes.
        synchronized (server) {
            JSONObject model = null;
            for (int i = 0; i < lines.length(); i++) {
                // The last line with companyId 2001 becomes the template; if there is none, model
                // stays null and model.toString() below throws.
                if (lines.getJSONObject(i).optInt("companyId") == 2001) {
                    model = lines.getJSONObject(i);
                }
            }
            for (int i = 0; i < 11; i++) {
                // Each copy gets its own routeId, 9100 to 9110, so with the original there are 12
                // company lines.
                lines.put(new JSONObject(model.toString()).put("routeId", 9100 + i).put("routeName", "企业加班线" + i));
            }
        }
        try {
            StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
            EnterpriseDesignActivity screen = Robolectric.buildActivity(EnterpriseDesignActivity.class).setup().get();
            final ListView list = (ListView) screen.findViewById(R.id.enterprise_design_listview);
            // 12 rows means header, footer and ten lines, so the first page holds ten of the
            // twelve lines.
            StubBackend.idleUntil(() -> list.getAdapter().getCount() == 12);
            final ListAdapter rows = list.getAdapter();
            // The last adapter position is the footer, and clicking its view asks for page 2,
            // which adds the remaining two lines (14 rows).
            View footer = rows.getView(rows.getCount() - 1, null, list);
            footer.performClick();
            StubBackend.idleUntil(() -> list.getAdapter().getCount() == 14);
            // With the header at 0 and lines at 1 to 12, position 12 is the last line loaded, the
            // copy with routeId 9110.
            list.performItemClick(null, 12, 12);
            assertEquals(9110, shadowOf(screen).getNextStartedActivity().getIntExtra("line_id", 0));
            assertFalse(footer.isEnabled()); // all 12 shown
        } finally {
            synchronized (server) {
                // Removing from the end until the original length is reached drops exactly the
                // appended copies.
                while (lines.length() > first) {
                    lines.remove(lines.length() - 1);
                }
            }
        }
    }
}
