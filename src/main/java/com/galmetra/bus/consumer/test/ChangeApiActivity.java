/*
 * Lets a tester switch the static BusApi.BASE_URL to one of two fixed server addresses or to a
 * typed address, then closes the screen. Each of the three button listeners writes that shared
 * static field, shows a confirmation toast and calls finish. Any code in the same process that
 * reads BusApi.BASE_URL afterwards sees the new value.
 */
package com.galmetra.bus.consumer.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.BusApi;

public class ChangeApiActivity extends Activity {

    Button testServerButton, commitButton, officialButton;
    EditText ipEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_change_api);
        testServerButton = (Button) findViewById(R.id.btn30);
        commitButton = (Button) findViewById(R.id.btnCommit);
        officialButton = (Button) findViewById(R.id.btnOfficial);

        // The address field that the commit button reads.
        ipEditText = (EditText) findViewById(R.id.et);


        testServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusApi.BASE_URL = "http://203.0.113.30:8080";
                Toast.makeText(ChangeApiActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        officialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusApi.BASE_URL = "http://www.transit.example";
                Toast.makeText(ChangeApiActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // The typed text becomes the base URL exactly as entered, with no scheme or port added. An
        // empty field only shows a prompt toast and keeps the activity open.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ipEditText.getText().toString().equals("") || ipEditText.getText() == null) {
                    Toast.makeText(ChangeApiActivity.this, "请输入ip地址", Toast.LENGTH_SHORT).show();
                } else {
                    BusApi.BASE_URL = ipEditText.getText().toString();
                    Toast.makeText(ChangeApiActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

}
