package com.galmetra.bus.consumer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;

/**
 * 隐私提示
 * <p>
 * Shown once, on the first start (BuyTicketFragment starts it when "usr_privacy_msg" is unset and
 * then sets it to "1"). 同意 closes it. 不同意 clears the flag, so the notice comes again on the next
 * start, and closes the app. The back key does nothing: the user has to choose.
 */
public class PrivacyMessageActivity extends BusgeBusBaseActivity implements View.OnClickListener {

	private static final String AGREEMENT_TITLE = "《安全协议与隐私政策》";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_message);
		setFinishOnTouchOutside(false);
		BusApplication.getInstance().registerActivity(this);

		getQuery().id(R.id.title).text("隐私政策");
		String text = "欢迎使用！我们非常重视您的个人信息和隐私保护。使用前请您仔细阅读" + AGREEMENT_TITLE
				+ "。为向您提供购票、乘车、站点查询和定位等服务，我们会在您同意后收集和使用必要的信息，"
				+ "如手机号码、位置信息和设备信息。您可以随时在“设置”中查看该政策。"
				+ "点击“同意”即表示您已阅读并同意上述内容。";
		SpannableString content = new SpannableString(text);
		int start = text.indexOf(AGREEMENT_TITLE);
		content.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 安全协议与隐私政策（与设置页相同）
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("web_url", BusApi.BASE_URL + "/html/agreement.htm");
				intent.putExtra("web_activity_title", "安全协议与隐私政策");
				startActivity(intent);
			}
		}, start, start + AGREEMENT_TITLE.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView contentView = (TextView) findViewById(R.id.content);
		contentView.setText(content);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());

		getQuery().id(R.id.sure).clicked(this);
		getQuery().id(R.id.cancel).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			SharedPrefsUtils.putString(context, "usr_privacy_msg", "1");
			finish();
			break;
		case R.id.cancel:
			SharedPrefsUtils.putString(context, "usr_privacy_msg", "");
			BusApplication.getInstance().finishActivities();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
	}
}
