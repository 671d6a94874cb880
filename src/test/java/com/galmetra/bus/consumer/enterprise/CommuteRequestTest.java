/*
 * Drives the enterprise commute form on the home screen's rental tab against the stub backend, and
 * checks both the UI and the server's stored "commuteShares" array. The first test fills the form
 * and is refused without a phone. It then submits, follows the started intent into the request
 * list, and deletes the new row by long-press and confirmation. The second test posts straight to
 * the server to check its own validation. Both tests compare the array's length to a count taken
 * before the action, so they rely on the array being the server's live data.
 */
package com.galmetra.bus.consumer.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserRentBusNewActivity;
import com.galmetra.bus.consumer.widget.ClearContentEditText;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The enterprise commute request on the rental tab, then "my enterprise requests". */
@RunWith(RobolectricTestRunner.class)
public class CommuteRequestTest {

    /**
     * Starts the stub backend once before any test in the class; the tests call start again to get
     * the server handle whose data they inspect.
     */
    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    /**
     * The fields are ClearContentEditText wrappers, so the text goes into the inner EditText they
     * expose.
     */
    private static void type(View form, int id, String text) {
        ((ClearContentEditText) form.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void requestListedThenDeleted() throws Exception {
        StubServer server = StubBackend.start();
        JSONArray shares = server.data().getJSONArray("commuteShares");
        final ConsumerResideActivity home = Home.open();
        home.findViewById(R.id.rent_bus).performClick();
        // Runs queued main-thread work so the rental tab is shown before its enterprise button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.enterprise_bus).performClick();
        View form = (View) home.findViewById(R.id.my_bus).getParent(); // the tab's page; its pager gets a made-up id
        type(form, R.id.company_address, "南京市栖霞区仙林大道163号");
        type(form, R.id.people_num, "24");
        type(form, R.id.contact_people, "周宁");

        // The phone is missing: refused on the screen, nothing is sent.
        int before = shares.length();
        form.findViewById(R.id.commit).performClick();
        assertEquals("请输入联系人电话", ShadowToast.getTextOfLatestToast());
        // Lets a second of queued work run, so a request sent late would still show up in the
        // length check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, shares.length());

        type(form, R.id.phone, "13912345678");
        form.findViewById(R.id.commit).performClick();
        // Submitting is asynchronous; a started activity marks that the server answered and the
        // app moved on to the list.
        StubBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(before + 1, shares.length());
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(UserRentBusNewActivity.class.getName(), mine.getComponent().getClassName());
        // An empty phone field after a successful submit shows the form was cleared.
        assertEquals("", ((ClearContentEditText) form.findViewById(R.id.phone)).getEditText().getText().toString());

        // The list screen is built from the very intent the app started, so it sees the same
        // extras.
        UserRentBusNewActivity list = Robolectric.buildActivity(UserRentBusNewActivity.class, mine).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.entprise_line);
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() == 4); // header, the new and the older request, footer
        // Position 1 is the first request after the header and is expected to be the one just
        // sent.
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("南京市栖霞区仙林大道163号", ((TextView) first.findViewById(R.id.company_address)).getText().toString());
        assertEquals("17:30", ((TextView) first.findViewById(R.id.off_work_time)).getText().toString());
        assertEquals("24", ((TextView) first.findViewById(R.id.people_num)).getText().toString());

        // Calls the long-click listener directly for that row, which should open a confirmation
        // dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, first, 1, 1);
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        // The deletion has gone through once the list loses a row, going from 4 to 3.
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shares.length());
        assertFalse(confirm.isShowing());
    }

    /** The server's own checks: a bad phone or count is refused and stores nothing; another user's request can't be deleted. */
    @Test
    public void serverRefusesBadRequests() throws Exception {
        JSONArray shares = StubBackend.start().data().getJSONArray("commuteShares");
        int before = shares.length();
        // The server refuses a phone number beginning with 2 with its own message.
        assertEquals("您输入的手机号码有误，请重新输入", Post.call("submitEnterpriseBus", "token-1001", "companyAddress", "园区",
                "workTime", "8:00", "offWorkTime", "17:00", "memberCount", "3", "contactName", "周", "phone", "23912345678").optString("msg"));
        // The server also refuses a member count of 0.
        assertEquals("拼车人数不正确", Post.call("submitEnterpriseBus", "token-1001", "companyAddress", "园区",
                "workTime", "8:00", "offWorkTime", "17:00", "memberCount", "0", "contactName", "周", "phone", "13912345678").optString("msg"));
        // Share 302 is not this user's, so deletion reports result 0, and the array keeps its
        // length after all three calls.
        assertEquals(0, Post.call("deleteCompanyShareBus", "token-1001", "shareId", "302").optInt("result"));
        assertEquals(before, shares.length());
    }
}
