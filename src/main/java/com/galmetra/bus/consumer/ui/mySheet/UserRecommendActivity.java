/*
 * Shows the referral screen and lets the user share an invitation link through the Umeng social
 * library. onCreate wires up the back and share buttons. Each onResume rebuilds the QQ, Qzone,
 * WeChat and WeChat moments handlers and refills the share content, so the link always carries the
 * uid that UserProfile currently holds. The share button hands its platform list to the shared
 * service, and onActivityResult passes activity results on to the object looked up for the request
 * code.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.bean.h;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class UserRecommendActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    /**
     * One service instance per activity: shareContent attaches all content to this object and
     * onClick opens sharing through it, so content must be attached before the button is used.
     */
    private final UMSocialService shareService = com.umeng.socialize.controller.a_2.a("com.umeng.share");
    /**
     * activity and context both point at this activity; onCreate sets them before any handler,
     * content object or image is built with them.
     */
    private Activity activity;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recommend);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        activity = this;
        initTitle();
        initButtons();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, not just once, so handlers and share content are
        // rebuilt with whatever uid UserProfile holds at that moment.
        super.onResume();
        initSsoPlatforms();
        shareContent();
    }

    private void initTitle() {
        getQuery().id(R.id.title).text("推荐有奖");
    }

    private void initButtons() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.share_btn).clicked(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.share_btn:
                Logger.error("lantish", "点击分享");
                // Platforms are passed in this order: WeChat, moments, QQ, Qzone, Douban, then two
                // null arguments. shareContent supplies content for the first four, and onResume
                // has already run it before any click can reach here.
                shareService.c().a(h.WEIXIN, h.WEIXIN_CIRCLE, h.QQ, h.QZONE, h.DOUBAN, null, null);
                shareService.a(activity, false);
                break;
            default:
                break;
        }
    }

    private void initSsoPlatforms() {
        //设置qq分享平台
        initQqPlatform();
        //设置微信分享平台
        initWeixinPlatform();
    }

    private void initQqPlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        com.umeng.socialize.sso.c qqSsoHandler = new com.umeng.socialize.sso.c(activity, appId,
                appKey);
        // The target is the same recommend page that shareContent builds: BASE_URL +
        // "/buscome/jsp/recommend?uuid=" + uid, so uid 42 gives .../buscome/jsp/recommend?uuid=42.
        qqSsoHandler
                .d(BusApi.BASE_URL + "/buscome/jsp/recommend?uuid=" + UserProfile.getInstance().getUid());
        qqSsoHandler.i();
        // Qzone gets its own handler built from the same QQ id and key, and shareContent builds
        // another one with the same literal values.
        com.umeng.socialize.sso.b_2 qzoneSsoHandler = new com.umeng.socialize.sso.b_2(activity, appId, appKey);
        qzoneSsoHandler.i();
    }

    private void initWeixinPlatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        com.umeng.socialize.weixin.a.a_2 wxHandler = new com.umeng.socialize.weixin.a.a_2(activity, appId, appSecret);
        wxHandler.i();
        // A second WeChat handler with the same id and secret; it differs from the first only by
        // the d(true) call before i().
        com.umeng.socialize.weixin.a.a_2 wxCircleHandler = new com.umeng.socialize.weixin.a.a_2(activity, appId, appSecret);
        wxCircleHandler.d(true);
        wxCircleHandler.i();
    }

    private void shareContent() {
        // The uid is read again here rather than shared with initQqPlatform, so both places must
        // keep the same URL pattern.
        String share_url = BusApi.BASE_URL + "/buscome/jsp/recommend?uuid=" + UserProfile.getInstance().getUid();
        com.umeng.socialize.sso.b_2 qzoneSsoHandler = new com.umeng.socialize.sso.b_2(activity, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qzoneSsoHandler.i();
        shareService.a("巴哥驾到，送你上下班" + "下载巴哥驾到app，跟我一起注册领奖吧");
        // One image, decoded from the launcher drawable, is reused by all four content objects.
        UMImage urlImage = new UMImage(
                context, BitmapFactory.decodeResource(getResources(), R.drawable.busge_consumer_launcher));
        //qzone
        QZoneShareContent qz = new QZoneShareContent();
        qz.d("下载巴哥驾到app，跟我一起注册领奖吧");
        qz.b(share_url);
        qz.a("巴哥驾到，送你上下班");
        qz.a(urlImage);
        shareService.a(qz);
        //qq
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.d("下载巴哥驾到app，跟我一起注册领奖吧");
        qqShareContent.a("巴哥驾到，送你上下班");
        qqShareContent.a(urlImage);
        qqShareContent.b(share_url);
        shareService.a(qqShareContent);
        //weixin
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.d("下载巴哥驾到app，跟我一起注册领奖吧");
        weixinContent.a("巴哥驾到，送你上下班");
        weixinContent.b(share_url);
        weixinContent.a(urlImage);
        shareService.a(weixinContent);
        //circle
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.d("下载巴哥驾到app，跟我一起注册领奖吧");
        // Unlike the other three, moments content passes the invitation sentence to both d(...)
        // and a(...), so the shorter tagline is not used here.
        circleMedia.a("下载巴哥驾到app，跟我一起注册领奖吧");
        circleMedia.a(urlImage);
        circleMedia.b(share_url);
        shareService.a(circleMedia);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1004 with RESULT_OK closes the screen, but the method keeps going, so the
        // result is still dispatched below.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 将授权结果交给对应的SSO处理器
        com.umeng.socialize.sso.d ssoHandler = m.b().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }
}
