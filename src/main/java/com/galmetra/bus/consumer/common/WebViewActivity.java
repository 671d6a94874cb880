/*
 * Shows one web page inside the app with a back button and, when asked for, a share button.
 * onCreate reads the extras, builds the title bar, prepares sharing through the share SDK, then
 * configures the WebView and loads the URL behind a progress dialog. That dialog closes when a
 * page finishes, at once when there is no URL to load, and in onDestroy if it is still open.
 * onActivityResult passes sign-in results back to the share SDK so that a share started from this
 * page can complete.
 */
package com.galmetra.bus.consumer.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;

/**
 * 网页页面
 * <p>
 * Extras: "web_url" the page to load, "web_activity_title" the title, "isShare" "1" to show the
 * share button, "shareUrl" the link to share (web_url when absent).
 */
public class WebViewActivity extends BusgeBusBaseActivity {

	private WebView webView;
	private TextView titleView, backView, shareView;
	private SweetAlertDialog loadingDialog;
	private String title, webUrl, shareUrl;
	/**
	 * One share service serves two steps: initShare fills in the content, and the share button
	 * opens the panel.
	 */
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("web_url");
		title = intent.getStringExtra("web_activity_title");
		shareUrl = intent.getStringExtra("shareUrl");
		if (!AppHelper.isValidString(shareUrl)) {
			shareUrl = webUrl;
		}
		// Only the exact string "1" turns sharing on; a missing or different value hides the
		// button and skips initShare.
		boolean isShare = "1".equals(intent.getStringExtra("isShare"));

		titleView = (TextView) findViewById(R.id.title);
		backView = (TextView) findViewById(R.id.back);
		shareView = (TextView) findViewById(R.id.no_use);
		titleView.setText(title == null ? "" : title);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (isShare) {
			shareView.setText("分享");
			shareView.setVisibility(View.VISIBLE);
			// initShare runs once here, so the share content is fixed to the title and link read
			// above before the user taps the button.
			initShare();
			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareService.getConfig().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN, null, null);
					shareService.openShare(activity, false);
				}
			});
		} else {
			shareView.setVisibility(View.GONE);
		}

		// Closed in onPageFinished; the blank page loaded after an error finishes too.
		loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_loading_progress));
		loadingDialog.show();

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		// Location permissions granted to pages are stored in the app-private "database"
		// directory.
		settings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setGeolocationEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// The page's location request and its callback are handed to
				// AppUtility.askGeolocation, so the answer to the request is left to it.
				AppUtility.askGeolocation(WebViewActivity.this, origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// An empty page replaces whatever the failed load left in the view, and the toast
				// is the only error the user sees.
				view.loadData("<html><body></body></html>", "text/html", "UTF-8");
				Toast.makeText(WebViewActivity.this, getString(R.string.network_connect_error),
						Toast.LENGTH_LONG).show();
			}
		});
		webView.requestFocus();
		if (AppHelper.isValidString(webUrl)) {
			webView.loadUrl(webUrl);
		} else {
			// With no URL nothing loads, so onPageFinished would never close the dialog; it is
			// closed here instead.
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog can still be showing if the user leaves before the page finishes, and
		// dismissing it here keeps it from outliving its window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/** QQ、QQ空间、微信、朋友圈分享：title and link of this page. */
	private void initShare() {
		// Each handler added to the SDK makes one target available: QQ, QQ Zone, WeChat, and a
		// second WeChat handler that setToCircle switches to the friends circle.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.setTargetUrl(shareUrl);
		qqSsoHandler.addToSocialSDK();
		new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// The page title is also the share title; null becomes an empty string so that the share
		// text does not end in "null".
		String shareTitle = title == null ? "" : title;
		String shareText = "巴哥驾到，送你上下班";
		// This is the default text for targets without their own content object: the fixed slogan
		// followed by the page title.
		shareService.setShareContent(shareText + " " + shareTitle);
		// One image, decoded from the launcher icon, is reused by all four content objects below.
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.busge_consumer_launcher));

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(shareTitle);
		qzone.setTargetUrl(shareUrl);
		qzone.setShareContent(shareText);
		qzone.setShareMedia(image);
		shareService.setShareMedia(qzone);

		QQShareContent qq = new QQShareContent();
		qq.setTitle(shareTitle);
		qq.setTargetUrl(shareUrl);
		qq.setShareContent(shareText);
		qq.setShareMedia(image);
		shareService.setShareMedia(qq);

		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setTitle(shareTitle);
		weixin.setTargetUrl(shareUrl);
		weixin.setShareContent(shareText);
		weixin.setShareImage(image);
		shareService.setShareMedia(weixin);

		CircleShareContent circle = new CircleShareContent();
		circle.setTitle(shareTitle);
		circle.setTargetUrl(shareUrl);
		// For the friends circle, the page title serves as the text as well as the title, while
		// the other three targets use the slogan.
		circle.setShareContent(shareTitle);
		circle.setShareImage(image);
		shareService.setShareMedia(circle);
	}

	/** Hands QQ / WeChat sign-in results to the share SDK's handler for that request code. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getSsoHandler returns the handler registered for this request code, or null for results
		// that did not come from a share sign-in, and those are left alone.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
