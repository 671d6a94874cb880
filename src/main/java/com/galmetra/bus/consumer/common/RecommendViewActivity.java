/*
 * Shows a server recommendation page in a WebView under a title passed in the intent's
 * web_activity_title extra. onCreate sets up the title and a progress dialog, then the WebView,
 * then the back button. The dialog is dismissed when a page finishes loading, and a load error
 * swaps in a blank page and shows a network error toast. JavaScript, DOM storage, database storage
 * and geolocation are enabled, and geolocation prompts are handed to AppUtility.askGeolocation.
 */
package com.galmetra.bus.consumer.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class RecommendViewActivity extends BusgeBusBaseActivity implements
        View.OnClickListener {

	private SweetAlertDialog loadingDialog;
	private WebView webView;

	/**
	 * Built when the activity object is constructed, with the uid UserProfile holds at that
	 * moment, and not rebuilt afterward.
	 */
	private String url = BusApi.BASE_URL + "/buscome/jsp/recommend?uuid="
	        + UserProfile.getInstance().getUid();
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		// Read before initViews, which puts it into the title view.
		this.title = getIntent().getStringExtra("web_activity_title");

		// The order matters: initViews assigns webView and loadingDialog, which initWebView and
		// its client then use.
		initViews();
		initWebView();
		initBackButton();
	}

	@Override
	protected void onPause() {
		// Reloads the current page every time the activity is paused.
		this.webView.reload();
		super.onPause();
	}

	private void initViews() {
		AQuery aq = this.getQuery().id(R.id.title);
		aq.text(this.title);

		this.webView = (WebView) this.findViewById(R.id.webView1);

		this.loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		this.loadingDialog.setTitleText(this
		        .getString(R.string.data_loading_progress));
		this.loadingDialog.show();

	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// WebView:

	private void initWebView() {
		WebSettings set = this.webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setDatabaseEnabled(true);

		// getDir with mode 0 (MODE_PRIVATE) opens, or creates, an app-private directory that holds
		// the geolocation permission database.
		String location = this.getApplicationContext()
		        .getDir("database", 0).getPath();
		set.setGeolocationDatabasePath(location);
		set.setGeolocationEnabled(true);

		set.setDomStorageEnabled(true);

		this.webView.requestFocus();

		// 加载推荐页面
		this.webView.loadUrl(this.url);
		this.webView.getSettings().setUseWideViewPort(true);

		this.webView
		        .setWebChromeClient(new RecommendViewActivity.RecommendChromeClient());

		this.webView.getSettings().setBuiltInZoomControls(true);

		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Runs for every finished load, including the blank page that onReceivedError
				// loads.
				loadingDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
			        String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Replaces the WebView's error page with an empty HTML document.
				view.loadData("<html><body>" + "</body></html>", "text/html",
				        "UTF-8");

				Toast.makeText(
				        RecommendViewActivity.this,
				        RecommendViewActivity.this
				                .getString(R.string.network_connect_error),
				        Toast.LENGTH_LONG).show();
			}

		});
	}

	private void initBackButton() {
		AQuery aq = this.getQuery().id(R.id.back);
		aq.clicked(this);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// OnClickListener:

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back control only closes this screen.
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// WebChromeClient:
	private class RecommendChromeClient extends WebChromeClient {

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
		        String defaultValue, JsPromptResult result) {
			// Leaves JavaScript prompts to the default handling.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
		        final GeolocationPermissions.Callback callback) {
			// The origin and callback go to AppUtility.askGeolocation, which is left to answer the
			// page's location request.
			AppUtility.askGeolocation(RecommendViewActivity.this, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

}
