/*
 * Read-only screen that shows invoice details passed in as Intent string extras. onCreate first
 * copies every extra into fields. initViews then looks up each value row and its container layout,
 * fills them, and hides rows by invoice kind. A receiptStatus of "1" shows 普票 and hides the
 * company address, bank and phone rows; any other value shows 专票 and fills those rows. The close
 * icon finishes the activity.
 */
package com.galmetra.bus.consumer.ui.rentBus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class BusOrdersInvoiceDetailActivity extends BusgeBusBaseActivity{

    private Context context; // Context
    private String receiptStatus; // 发票类型
    private String receiptTitle; // 发票抬头
    private String receiptAddress; // 公司地址
    private String accountOpeningBank; // 开户银行
    private String bankAccount; // 银行账号
    private String payTaxes; // 纳税人识别号
    private String companyPhone; // 公司电话号码
    private String addressee; // 联系人姓名
    private String addresseeNumber; // 收件人电话
    private String mailingAddress; // 邮寄地址
    private String unused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_invoice_detail);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        // Must run before initViews, which reads these fields and dereferences receiptStatus.
        readIntentExtras();
        initViews();
    }

    /**
     * initViews
     */
    private void initViews() {
        // These local TextViews reuse the field names, so the field values below are reached
        // through this.
        TextView invoiceNatureText = (TextView) findViewById(R.id.invoice_type);
        TextView invoiceHeadText = (TextView) findViewById(R.id.invoice_head_text_right);
        TextView companyAddress = (TextView) findViewById(R.id.invoice_comAdd_text_right);
        TextView payTaxes = (TextView) findViewById(R.id.invoice_payTaxes_text_right);
        TextView accountOpeningBank = (TextView) findViewById(R.id.invoice_account_text_right);
        TextView bankAccount = (TextView) findViewById(R.id.invoice_bank_text_right);
        TextView companyPhone = (TextView) findViewById(R.id.invoice_comPhone_text_right);
        TextView mailingAddress = (TextView) findViewById(R.id.invoice_address_text_right);
        TextView addressee = (TextView) findViewById(R.id.invoice_email_text_right);
        TextView addresseeNumber = (TextView) findViewById(R.id.invoice_emailPhone_text_right);
        RelativeLayout companyAddressLayout = (RelativeLayout) findViewById(R.id.invoice_comAdd_text_view);
        RelativeLayout accountOpeningBankLayout = (RelativeLayout) findViewById(R.id.invoice_account_text_view);
        RelativeLayout bankAccountLayout = (RelativeLayout) findViewById(R.id.invoice_bank_text_view);
        RelativeLayout companyPhoneLayout = (RelativeLayout) findViewById(R.id.invoice_comPhone_text_view);
        RelativeLayout payTaxesLayout = (RelativeLayout) findViewById(R.id.invoice_payTaxes_text_view);
        RelativeLayout mailingAddressLayout = (RelativeLayout) findViewById(R.id.invoice_address_text_view);
        RelativeLayout addresseeLayout = (RelativeLayout) findViewById(R.id.invoice_email_text_view);
        RelativeLayout addresseeNumberLayout = (RelativeLayout) findViewById(R.id.invoice_emailPhone_text_view);
        // These five rows are filled for both invoice kinds; the company rows get their text only
        // in the 专票 branch.
        invoiceHeadText.setText(receiptTitle);
        payTaxes.setText(this.payTaxes);
        mailingAddress.setText(this.mailingAddress);
        addressee.setText(this.addressee);
        addresseeNumber.setText(this.addresseeNumber);

        // Expects the receiptStatus extra to be present. It is compared as a string, so only "1"
        // selects 普票, and anything else, such as "2" or "", falls through to 专票.
        if (receiptStatus.equals("1")) {//普票
            invoiceNatureText.setText("普票");
            companyAddressLayout.setVisibility(View.GONE);
            accountOpeningBankLayout.setVisibility(View.GONE);
            bankAccountLayout.setVisibility(View.GONE);
            companyPhoneLayout.setVisibility(View.GONE);
            // The literal text "null" counts the same as an empty phone. With no recipient phone,
            // the tax ID, mailing address, recipient and phone rows are hidden too, leaving only
            // the type and title. addresseeNumber must be non-null here.
            if (this.addresseeNumber.equals("null") ||this.addresseeNumber.isEmpty()){
                payTaxesLayout.setVisibility(View.GONE);
                mailingAddressLayout.setVisibility(View.GONE);
                addresseeLayout.setVisibility(View.GONE);
                addresseeNumberLayout.setVisibility(View.GONE);
            }
        } else {//专票
            invoiceNatureText.setText("专票");
            // The company rows keep the visibility the layout gives them; only their text is set.
            companyAddress.setText(receiptAddress);
            companyPhone.setText(this.companyPhone);
            accountOpeningBank.setText(this.accountOpeningBank);
            bankAccount.setText(this.bankAccount);
        }

        ImageView invoiceDelete = (ImageView) findViewById(R.id.invoice_delete);
        invoiceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });

    }

    /**
     * 读取所有发票信息
     */
    private void readIntentExtras() {
        // Every value is read as a String; an absent extra gives null, which setText shows as
        // empty text.
        receiptStatus = getIntent().getStringExtra("receiptStatus");
        receiptTitle = getIntent().getStringExtra("receiptTitle"); // 发票抬头
        receiptAddress = getIntent().getStringExtra("receiptAddress");
        accountOpeningBank = getIntent().getStringExtra("accountOpeningBank");
        bankAccount = getIntent().getStringExtra("bankAccount");
        payTaxes = getIntent().getStringExtra("payTaxes");
        companyPhone = getIntent().getStringExtra("companyPhone");
        addressee = getIntent().getStringExtra("addressee");
        addresseeNumber = getIntent().getStringExtra("addresseeNumber");
        mailingAddress = getIntent().getStringExtra("mailingAddress");
    }
}
