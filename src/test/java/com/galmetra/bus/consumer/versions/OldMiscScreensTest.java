/*
 * Opens the recommend web page, the share screen and the map test activity directly with
 * Robolectric. StubBackend's server is started once and the seed user is signed in before each
 * test. The web and share tests check that the referral URL built for user 1001 is the one the app
 * uses, and also a page the server really serves, fetched through get. The map test reads the
 * polyline and marker the activity adds and waits until the marker has moved along the ring.
 */
package com.galmetra.bus.consumer.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.common.RecommendViewActivity;
import com.galmetra.bus.consumer.test.MapTest;
import com.galmetra.bus.consumer.ui.mySheet.UserRecommendActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The recommend screens and the map test screen, opened directly (nothing starts them), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldMiscScreensTest {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Before
    public void signIn() {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    /** The recommend page shows the signed-in user's referral link, which the stand-in serves; the loading dialog goes when it is done. */
    @Test
    public void recommendViewLoadsTheReferralPage() throws Exception {
        // The title arrives as the web_activity_title extra and must appear unchanged in the title
        // view.
        RecommendViewActivity activity = Robolectric.buildActivity(RecommendViewActivity.class,
                new Intent().putExtra("web_activity_title", "推荐有奖")).setup().get();
        assertEquals("推荐有奖", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        // uuid=1001 is the seed user's id, so this checks that the URL is built from the signed-in
        // session.
        assertEquals(BusApi.BASE_URL + "/buscome/jsp/recommend?uuid=1001", url);
        assertTrue(get(url).contains("推荐有奖"));

        // A loading dialog shows until the page is done; onPageFinished is called by hand because
        // the shadow WebView does not load pages itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Any received error, here with code -2, is expected to produce the network_connect_error
        // toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", url);
        assertEquals(activity.getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
    }

    /** Sharing offers the configured platforms; the picked one gets the user's referral link, which the stand-in serves. */
    @Test
    public void userRecommendSharesTheReferralLink() throws Exception {
        UserRecommendActivity activity = Robolectric.buildActivity(UserRecommendActivity.class, new Intent()).setup().get();
        // The sharing service is fetched so that shares recorded before and after the click can be
        // counted.
        UMSocialService service = com.umeng.socialize.controller.a_2.a("com.umeng.share");
        int before = service.getShares().size();
        activity.findViewById(R.id.share_btn).performClick();
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The share board is an alert dialog with five platform items, and item 0 must lead to
        // WEIXIN.
        assertEquals(5, board.getItems().length);
        board.clickOnItem(0);

        // Exactly one share is appended; index before is the first entry added after the count was
        // taken.
        assertEquals(before + 1, service.getShares().size());
        UMSocialService.Share share = service.getShares().get(before);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals(BusApi.BASE_URL + "/buscome/jsp/recommend?uuid=1001", share.targetUrl);
        assertTrue(get(share.targetUrl).contains("推荐有奖"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** The map test screen draws a closed ring and moves the bus marker along it. */
    @Test
    public void mapTestMovesTheBusAlongTheRing() throws Exception {
        MapTest activity = Robolectric.buildActivity(MapTest.class, new Intent()).setup().get();
        final BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // The ring is the first polyline; equal first and last latitudes are taken as the sign
        // that it is closed.
        java.util.List<LatLng> ring = map.getPolylines().get(0).getPoints();
        assertEquals(ring.get(0).latitude, ring.get(ring.size() - 1).latitude, 0);
        final Marker bus = map.getMarkers().get(0);
        assertEquals(R.drawable.icon_bus_logo, bus.getIcon().getResourceId());
        final LatLng start = ring.get(0);
        // The marker starts at the ring's first point, within 0.0002 degrees of longitude.
        assertEquals(start.longitude, bus.getPosition().longitude, 0.0002);

        // Waits until the marker is more than 0.001 degrees east of the start, which needs the
        // activity's scheduled moves to run while idling.
        StubBackend.idleUntil(() -> bus.getPosition().longitude > start.longitude + 0.001);
        LatLng now = bus.getPosition();
        // Distance in degrees from the fixed centre; a point on the ring must lie 0.02 from it,
        // within 0.0005.
        double r = Math.hypot(now.latitude - 39.916049, now.longitude - 116.399792);
        assertEquals(0.02, r, 0.0005);
    }

    private static String get(String url) throws Exception {
        // Fails unless the status is 200, then returns the body decoded as UTF-8;
        // try-with-resources closes the stream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
