package com.galmetra.bus.consumer.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.LineBookingPayActivity;
import com.galmetra.bus.consumer.ui.line.MonthTicketBookingPayActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

/**
 * 微信支付结果
 * <p>
 * WeChat opens this screen (by its fixed name, package + ".wxapi.WXPayEntryActivity") when a pay
 * request ends, with the reply in the intent as WeChat lays it out: int "_wxapi_baseresp_errcode"
 * (0 paid, -2 cancelled by the user, other values failed). No reply counts as not paid.
 * <p>
 * The pay screens get no result from WeChat themselves, so the result is handed back here. The
 * pref "is_common_buy" says which one is open: 1 the line ticket pay screen, 3 the month ticket
 * pay screen (2 and 4 once they are closed). When paid, "pay_way" keeps WeChat (3) as the last
 * good way, the ticket list opens unless the payment was started from it ("is_in_sheet" 1), the
 * pay screen finishes with RESULT_OK and so does this one. Otherwise the order is cancelled on
 * the server as after a failed Alipay payment, the pay screen stays open and this screen shows
 * the result until it is tapped or left.
 */
public class WXPayEntryActivity extends BusgeBusBaseActivity {

    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static final int ERR_OK = 0;
    private static final int ERR_COMM = -1;
    private static final int ERR_USER_CANCEL = -2;

    private static final int PAY_WAY_WECHAT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        BusApplication.getInstance().registerActivity(this);
        showResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showResult(intent);
    }

    private void showResult(Intent intent) {
        int errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
        String message;
        if (errCode == ERR_OK) {
            message = getString(R.string.success_payment);
        } else if (errCode == ERR_USER_CANCEL) {
            message = getString(R.string.user_cancel_payment);
        } else {
            message = getString(R.string.fail_payment);
        }
        getQuery().id(R.id.title).text("微信支付");
        final TextView messageView = (TextView) findViewById(R.id.message);
        messageView.setText(message);

        int buyMode = SharedPrefsUtils.getInt(context, "is_common_buy", 0);
        boolean inSheet = SharedPrefsUtils.getInt(context, "is_in_sheet", 0) == 1;
        SharedPrefsUtils.putInt(context, "is_in_sheet", 0);
        LineBookingPayActivity linePay = buyMode == 1 ? LineBookingPayActivity.getInstance() : null;
        MonthTicketBookingPayActivity monthPay = buyMode == 3 ? MonthTicketBookingPayActivity.getInstance() : null;

        if (errCode == ERR_OK) {
            ToastUtils.showShort(context, message);
            if (linePay != null || monthPay != null) {
                SharedPrefsUtils.putInt(context, "pay_way", PAY_WAY_WECHAT);
                if (!inSheet) {
                    Intent sheet = new Intent(context, UserSheetActivity.class);
                    sheet.putExtra("back", "1");
                    startActivity(sheet);
                }
                if (linePay != null) {
                    linePay.finishWithResult();
                } else {
                    monthPay.finishWithOk();
                }
            }
            finish();
            return;
        }

        String orderId = linePay != null ? linePay.getOrderId() : monthPay != null ? monthPay.getOrderId() : null;
        if (orderId != null) {
            BusApi.cancelPay(orderId, new Callback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(ApiException e) {
                }
            });
        }
        // A tap anywhere on the page closes it.
        ((View) messageView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
