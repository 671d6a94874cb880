/*
 * Covers designing a custom line and voting on other users' designs against the stub backend. The
 * design test picks both ends through the real place-search screen, sets a noon departure in the
 * wheel picker, and submits. It then reads the new line back from the "my designs" list that the
 * app opens. The vote test pages the vote list, narrows it by keyword, and votes once. It then
 * checks both the UI and the server's "madeRoutes" data to confirm that only a single vote counts.
 * Screens are chained by taking each started intent and building the next activity from it.
 */
package com.galmetra.bus.consumer.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.timePickerDialog.WheelView;
import com.galmetra.bus.consumer.ui.line.LinePoiSearchActivity;
import com.galmetra.bus.consumer.ui.mySheet.DesignLineActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserDesignActivity;
import com.galmetra.bus.consumer.ui.mySheet.VoteDesignLineActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Design a line, see it in "my designs"; vote for others' designs. */
@RunWith(RobolectricTestRunner.class)
public class DesignAndVoteTest {

    /**
     * Starts the stub backend once before the tests; each test then signs in the seed user itself.
     */
    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    /** Picks a place on the real place-search screen (typed name) and hands its result back. */
    private static void pickPlace(Activity design, int layoutId, String name) {
        // Clicking the layout starts the search screen; its intent is expected to carry type 40.
        design.findViewById(layoutId).performClick();
        Intent request = shadowOf(design).getNextStartedActivity();
        assertEquals(40, request.getIntExtra("type", 0));
        // Builds the search screen from that intent so it sees the same extras.
        LinePoiSearchActivity search = Robolectric.buildActivity(LinePoiSearchActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.search_key)).setText(name);
        search.findViewById(R.id.search_btn).performClick();
        // Hands the search screen's result code and intent back to the design screen, as the
        // system would when a screen started for a result finishes.
        shadowOf(design).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Reads the text of a TextView found in a row or window.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void designedLineIsListedAsMine() throws Exception {
        // Sign-in comes before building the screen, so the screen starts with a signed-in user.
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
        final DesignLineActivity design = Robolectric.buildActivity(DesignLineActivity.class).setup().get();
        pickPlace(design, R.id.start_place_layout, "仙林中心");
        pickPlace(design, R.id.end_place_layout, "大行宫");
        design.findViewById(R.id.select_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentValue(12); // noon stays 12 (not 0)
        ((WheelView) picker.findViewById(R.id.min)).setCurrentValue(5);
        // Accepting the picker writes the chosen time to the start-time field once the main looper
        // has run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:05", text(design.getWindow().getDecorView(), R.id.start_time));

        // Submitting is asynchronous; the started activity marks the server's answer.
        design.findViewById(R.id.commit).performClick();
        StubBackend.idleUntil(() -> shadowOf(design).peekNextStartedActivity() != null);
        assertEquals("定制成功", ShadowToast.getTextOfLatestToast());
        Intent mine = shadowOf(design).getNextStartedActivity();
        assertEquals(UserDesignActivity.class.getName(), mine.getComponent().getClassName());

        UserDesignActivity list = Robolectric.buildActivity(UserDesignActivity.class, mine).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.my_design_line);
        // More than 2 rows means at least one design sits between the header and the footer.
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() > 2);
        // Position 1 is the first design after the header, the one just created.
        View newest = rows.getAdapter().getView(1, null, rows);
        assertEquals("仙林中心", text(newest, R.id.start_location));
        assertEquals("大行宫", text(newest, R.id.end_location));
        assertEquals("发车时间： 12:05", text(newest, R.id.start_bus_time));
    }

    @Test
    public void votePagedSearchedOnce() throws Exception {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
        DesignLineActivity design = Robolectric.buildActivity(DesignLineActivity.class).setup().get();
        // The design screen's link starts the vote screen, which is built from that intent.
        design.findViewById(R.id.go_to_design_line).performClick();
        VoteDesignLineActivity vote = Robolectric.buildActivity(VoteDesignLineActivity.class,
                shadowOf(design).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) vote.findViewById(R.id.vote_line);
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() == 12); // header, 10 of the 12 others' designs in 南京, footer
        // Position 11 is the footer; clicking it loads the next page, and the count reaches 14
        // with all 12 designs between the header and the footer.
        rows.getAdapter().getView(11, null, rows).performClick();
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() == 14);

        ((EditText) vote.findViewById(R.id.search_key)).setText("新街口");
        vote.findViewById(R.id.search_btn).performClick();
        // Searching replaces the list: 4 rows means two matching designs.
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() == 4);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("浦口高新区", text(row, R.id.start_location)); // design 105, newest first
        assertEquals("+0", text(row, R.id.appreciate_number));
        row.findViewById(R.id.appreciate_btn).performClick();
        // Each getView call with no recycled view builds a fresh row, so polling it shows the
        // count once the vote reply has been applied.
        StubBackend.idleUntil(() -> "+1".equals(text(rows.getAdapter().getView(1, null, rows), R.id.appreciate_number)));

        // One vote a user: the row ignores a second tap, and the server refuses a second vote.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.appreciate_btn).performClick();
        // A second vote for design 105, posted straight to the server, is refused with result 0.
        JSONObject again = Post.call("agreeMadeRoute", "token-1001", "madeRouteId", "105");
        assertEquals(0, again.getInt("result"));
        assertEquals("您已经投过票了", again.getString("msg"));
        // Finds design 105 in the server's data to read who voted for it.
        JSONArray voters = null;
        JSONArray designs = StubBackend.start().data().getJSONArray("madeRoutes");
        for (int i = 0; i < designs.length(); i++) {
            if (designs.getJSONObject(i).getInt("madeRouteId") == 105) {
                voters = designs.getJSONObject(i).getJSONArray("voters");
            }
        }
        // Only user 1001 is listed, so neither the repeated tap nor the repeated post added a
        // vote.
        assertEquals("[\"1001\"]", voters.toString());
        // A vote for design 114 is refused with a message that refers to the user's own design.
        assertTrue(Post.call("agreeMadeRoute", "token-1001", "madeRouteId", "114").getString("msg").contains("自己"));
    }
}
