/*
 * Shows an announcement page in a WebView and can offer it for sharing to social platforms through
 * the Umeng social SDK. onCreate reads the title, address and share flag from the intent, and
 * resolveUrl turns the address into fullUrl. That resolved address is then used both to load the
 * page and as the target link of every share item. A progress dialog stays up until the page
 * finishes loading or fails; on failure a blank page replaces it. onActivityResult passes
 * single-sign-on results back to the SDK handler that matches the request code.
 */
package com.galmetra.bus.consumer.ui.enterpriseBus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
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
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class AnnouncementActivity extends BusgeBusBaseActivity {

	private WebView webView;
	private Activity activity;
	private String title,url,fullUrl;
	private TextView titleView,backView,shareView;
	private SweetAlertDialog loadingDialog;
	private Context context;
	/**
	 * Only the exact string "1" makes the share button visible; a missing extra hides it.
	 */
	private String isShare="";
	/**
	 * One social service instance under the descriptor "com.umeng.share" holds the platform
	 * handlers and per-platform content set up in onCreate, and the share button opens that same
	 * instance.
	 */
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	private  String className = AnnouncementActivity.class.getName();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		activity = this;
		context=this;
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Must be non-null and at least four characters long, because resolveUrl compares its
		// first four characters.
		url = intent.getStringExtra("announUrl");
		isShare = intent.getStringExtra("isShare");

		//处理url
		resolveUrl();

		titleView = (TextView)findViewById(R.id.title);
		shareView= (TextView) findViewById(R.id.no_use);
		if(AppHelper.isValidString(title)){
			titleView.setText(title);
		}

		if ("1".equals(isShare)) {
			shareView.setText("分享");
			shareView.setVisibility(View.VISIBLE);
		} else {
			shareView.setVisibility(View.GONE);
		}
		backView =  (TextView)findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);

		// Platform handlers are registered first, then shareToPlatforms attaches the content each
		// platform will receive.
		initShareSdk();
		shareToPlatforms();

		loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_loading_progress));
		loadingDialog.show();

		webView = (WebView)findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Geolocation data is kept in the app-private "database" directory, and the page may ask
		// for position through the chrome client below.
		String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationDatabasePath(cacheDirPath);
		webSettings.setGeolocationEnabled(true);
		// 开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.loadUrl(fullUrl);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The only place where a successful load closes the dialog opened above.
				loadingDialog.dismiss();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);	
				Logger.error(className, "-MyWebViewClient->onReceivedError()--\n" +
						" errorCode=" + errorCode + " \n" +
						"description=" + description + " \n" +
						"failingUrl=" + failingUrl);
				// Swaps the browser's error page for an empty document, then logs the failure and
				// shows the network error toast.
				view.loadData("<html><body></body></html>", "text/html", "UTF-8");// 显示空白页面 
				Toast.makeText(AnnouncementActivity.this, getString(R.string.network_connect_error),
						Toast.LENGTH_LONG).show();
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareService.getConfig().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.DOUBAN, null,null);
				// Opens the share panel built from the handlers and content registered in
				// onCreate.
				shareService.openShare(activity,false);
			}
		});
		
	}

	private class CustomWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// Hands the origin and the permission callback to AppUtility before the default
			// handling runs.
			AppUtility.askGeolocation(activity, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}
	@Override
	protected void onPause() {
		// Each pause makes the WebView reload the current page.
		webView.reload();
		super.onPause();
	}
		
	private void resolveUrl(){
		
		if("http".equals(url.substring(0, 4))){
			fullUrl = url;
		}else if("www.".equals(url.substring(0, 4))){
			fullUrl = "http://"+url;
		}else{
			fullUrl = BusApi.BASE_URL + "/" + url;
	 }	
		
	}
	/**
	 * 初始化QQ、微信分享
	 */
	private void initShareSdk(){
		initQqShare();
        initWeixinShare();
	}

	private void shareToPlatforms(){
        // Every platform gets the intent title followed by the same fixed invitation phrase.
        String titleShare=title+" 真的好棒，快来跟我一起吧！";
        // Shares fullUrl, so a relative address is shared with BASE_URL.
        String urlShare=fullUrl;

		// Registers a QZone handler again, after initQqShare has already added one.
		new QZoneSsoHandler(activity,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();

		shareService.setShareContent("巴哥驾到，送你上下班"+titleShare);
		// Every share item carries the app launcher icon as its image.
		UMImage drawable= new UMImage(context, BitmapFactory.decodeResource(getResources(), R.drawable.busge_consumer_launcher));

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(titleShare);
		qzone.setTargetUrl(urlShare);
		qzone.setShareContent("巴哥驾到，送你上下班");
		qzone.setShareMedia(drawable);
		// Each setShareMedia call adds content of a different platform type, so the four items
		// below stand side by side and do not replace each other.
		shareService.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(titleShare);
		qqShareContent.setShareContent("巴哥驾到，送你上下班");
		qqShareContent.setShareMedia(drawable);
		qqShareContent.setTargetUrl(urlShare);
		shareService.setShareMedia(qqShareContent);

		WeiXinShareContent weixinContent=new WeiXinShareContent();
		weixinContent.setTitle(titleShare);
		weixinContent.setShareContent("巴哥驾到，送你上下班");
		weixinContent.setTargetUrl(urlShare);
		weixinContent.setShareImage(drawable);
		shareService.setShareMedia(weixinContent);

		CircleShareContent circleMedia  = new CircleShareContent();
		circleMedia.setTitle(titleShare);
		// Unlike the other three items, the circle item uses the title as its body text as well.
		circleMedia.setShareContent(titleShare);
		circleMedia.setShareImage(drawable);
		circleMedia.setTargetUrl(urlShare);
		shareService.setShareMedia(circleMedia );

	}
    private void initQqShare(){
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		// The QQ handler's own target link is the app download page, while each share item sets
		// fullUrl as its target.
		qqSsoHandler.setTargetUrl(BusApi.BASE_URL+"/busgebus/downLoad/downApp");
		qqSsoHandler.addToSocialSDK();
        new QZoneSsoHandler(activity,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
    }
    private void initWeixinShare(){
        new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
        // Two WeChat handlers are added; the second, marked with setToCircle(true), serves the
        // circle target.
        UMWXHandler wxHandler = new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.setToCircle(true);
        wxHandler.addToSocialSDK();
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK looks up the handler by request code; when no handler matches, the result is
		// ignored.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
