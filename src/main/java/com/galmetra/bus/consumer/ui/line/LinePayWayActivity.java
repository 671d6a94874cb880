/*
 * Lists the payment methods and returns the one the user taps. onCreate reads isCompanyPay,
 * mPayType and isWeixin from the starting intent; the company and weixin rows appear only when
 * their flag is "1", and the radio button matching mPayType is shown and checked. Tapping a row
 * shows and checks its button, hides the other three, sets that method's code under "pay_way" with
 * RESULT_PAY_WAY, and finishes. Back finishes without setting a result.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;

/**
 * 支付方式
 */

public class LinePayWayActivity extends BusgeBusBaseActivity implements
        View.OnClickListener {

    /**
     * Codes both read from mPayType and returned under "pay_way"; 2 and 4 have no case here, so an
     * incoming 2 or 4 leaves every button unchecked.
     */
    private static final int PAY_TYPE_ALIPAY = 0;
    private static final int PAY_TYPE_UNIONPAY = 1;
    private static final int PAY_TYPE_WEIXIN = 3;
    private static final int PAY_TYPE_COMPANY = 5;

    /**
     * Starts from mPayType, which defaults to 0 (PAY_TYPE_ALIPAY) when the extra is absent, and is
     * overwritten when a row is tapped.
     */
    private int payType;
    private RadioGroup payRadioGroup;

    private String weixinFlag;
    /**
     * Overwritten in onCreate, and becomes null if the intent lacks isCompanyPay; a null flag
     * fails the "1" test, which hides the company row.
     */
    private String companyFlag = "";

    /**
     * Result code set with the chosen method; pressing back leaves the activity's default result
     * in place.
     */
    public static final int RESULT_PAY_WAY = 0x1a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_way);
        BusApplication.getInstance().registerActivity(this);
        companyFlag = getIntent().getStringExtra("isCompanyPay");
        payType = getIntent().getIntExtra("mPayType", 0);
        weixinFlag = getIntent().getStringExtra("isWeixin");
        initViews();
        bindClicks();
    }

    private void initViews() {
        getQuery()
                .id(R.id.title).text("选择支付方式");

        payRadioGroup = (RadioGroup) findViewById(R.id.line_booking_pay_rg);

        // Only the exact string "1" shows the company divider and row; any other value, including
        // null, hides both with GONE.
        if ("1".equals(companyFlag) && AppHelper.isValidString(companyFlag)) {
            getQuery()
                    .id(R.id.company_view).visibility(View.VISIBLE);
            getQuery()
                    .id(R.id.line_booking_company_layout)
                    .visibility(View.VISIBLE);
        } else {
            getQuery()
                    .id(R.id.company_view).visibility(View.GONE);
            getQuery()
                    .id(R.id.line_booking_company_layout)
                    .visibility(View.GONE);
        }

        // Uses the same "1" rule for the weixin divider and row.
        if ("1".equals(weixinFlag) && AppHelper.isValidString(weixinFlag)) {
            getQuery()
                    .id(R.id.view_weixin).visibility(View.VISIBLE);
            getQuery()
                    .id(R.id.line_booking_weixin_layout)
                    .visibility(View.VISIBLE);
        } else {
            getQuery()
                    .id(R.id.view_weixin).visibility(View.GONE);
            getQuery()
                    .id(R.id.line_booking_weixin_layout)
                    .visibility(View.GONE);
        }


        // Preselects the method passed in; a payType outside 0, 1, 3 and 5 matches no branch, so
        // nothing is checked or made visible.
        if (payType == PAY_TYPE_ALIPAY) {
            getQuery()
                    .id(R.id.line_booking_alipay_rb)
                    .visibility(View.VISIBLE);
            payRadioGroup.check(R.id.line_booking_alipay_rb);
        } else if (payType == PAY_TYPE_UNIONPAY) {
            getQuery()
                    .id(R.id.line_booking_uppay_rb)
                    .visibility(View.VISIBLE);
            payRadioGroup.check(R.id.line_booking_uppay_rb);
        } else if (payType == PAY_TYPE_WEIXIN) {
            getQuery()
                    .id(R.id.line_booking_weixin_rb)
                    .visibility(View.VISIBLE);
            payRadioGroup.check(R.id.line_booking_weixin_rb);
        } else if (payType == PAY_TYPE_COMPANY) {
            getQuery()
                    .id(R.id.line_booking_company_rb)
                    .visibility(View.VISIBLE);
            payRadioGroup.check(R.id.line_booking_company_rb);
        }
    }

    private void bindClicks() {
        // The four rows and the back view are the click targets; all taps go to onClick.
        getQuery().id(R.id.back)
                .clicked(this);
        getQuery().id(
                R.id.line_booking_alipay_layout).clicked(this);
        getQuery().id(
                R.id.line_booking_uppay_layout).clicked(this);
        getQuery().id(
                R.id.line_booking_weixin_layout).clicked(this);
        getQuery().id(
                R.id.line_booking_company_layout).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Each row case follows the same steps: show and check its own button, set the other three
        // INVISIBLE so the rows keep their spacing, record the code, return it, then finish.
        switch (v.getId()) {
            case R.id.line_booking_alipay_layout:
                getQuery()
                        .id(R.id.line_booking_alipay_rb)
                        .visibility(View.VISIBLE);
                payRadioGroup
                        .check(R.id.line_booking_alipay_rb);
                getQuery()
                        .id(R.id.line_booking_uppay_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_weixin_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_company_rb)
                        .visibility(View.INVISIBLE);
                payType = PAY_TYPE_ALIPAY;
                // The result must be set before finish() so it is delivered to the caller.
                returnPayType(payType);
                finish();
                break;
            case R.id.line_booking_uppay_layout:
                getQuery()
                        .id(R.id.line_booking_uppay_rb)
                        .visibility(View.VISIBLE);
                payRadioGroup
                        .check(R.id.line_booking_uppay_rb);
                getQuery()
                        .id(R.id.line_booking_alipay_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_weixin_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_company_rb)
                        .visibility(View.INVISIBLE);
                payType = PAY_TYPE_UNIONPAY;
                returnPayType(payType);
                finish();
                break;
            case R.id.line_booking_weixin_layout:
                getQuery()
                        .id(R.id.line_booking_weixin_rb)
                        .visibility(View.VISIBLE);
                payRadioGroup
                        .check(R.id.line_booking_weixin_rb);
                getQuery()
                        .id(R.id.line_booking_alipay_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_uppay_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_company_rb)
                        .visibility(View.INVISIBLE);
                payType = PAY_TYPE_WEIXIN;
                returnPayType(payType);
                finish();
                break;
            case R.id.line_booking_company_layout:
                getQuery()
                        .id(R.id.line_booking_company_rb)
                        .visibility(View.VISIBLE);
                payRadioGroup
                        .check(R.id.line_booking_company_rb);
                getQuery()
                        .id(R.id.line_booking_alipay_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_weixin_rb)
                        .visibility(View.INVISIBLE);
                getQuery()
                        .id(R.id.line_booking_uppay_rb)
                        .visibility(View.INVISIBLE);
                payType = PAY_TYPE_COMPANY;
                returnPayType(payType);
                finish();
                break;
            // Finishes without calling setResult, so the caller gets the platform default of
            // RESULT_CANCELED.
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Wraps the code in a bundle under "pay_way"; for example, tapping the company row sends
     * pay_way=5 with RESULT_PAY_WAY.
     */
    private void returnPayType(int intExtra) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("pay_way", intExtra);
        intent.putExtras(bundle);
        setResult(RESULT_PAY_WAY, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
