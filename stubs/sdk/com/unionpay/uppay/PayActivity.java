// Stand-in for the UnionPay SDK's pay screen com.unionpay.uppay.PayActivity (not served by any
// registry). It shows nothing: it answers the caller with extra "pay_result" from
// UPPayAssistEx.answerFor (unpaid unless a test set it paid; when paid, after the provider's notice
// to the merchant) and closes.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.answerFor(tn));
        if ("success".equals(UPPayAssistEx.answerFor(tn))) {
            UPPayAssistEx.notifyMerchant(tn);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
