/*
 * Shows a fixed notice text in place of a payment step, after reading the selected fee items
 * passed in under the "jiaofei" extra.
 */
package com.android.tlkj.longquan.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.PayCoins;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;

import java.util.List;

public class PaymentTwoActivity extends ToolbarActivity {
    List<PayCoins> payCoinses;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast assumes the extra holds a serialized List of PayCoins.
        payCoinses= (List<PayCoins>) getIntent().getSerializableExtra("jiaofei");
        setContentView(R.layout.activity_payment_two);
        ((TextView)findViewById(R.id.a)).setText("此功能暂未开放");
    }
}
