/*
 * Splash screen that opens HomeActivity after 5000 ms, or at once when the user taps a skip label
 * laid over the bottom-right corner. The same runnable is posted to the handler and removed on a
 * tap or in onDestroy. That way the delayed launch cannot fire after either path has ended the
 * screen. Back presses are ignored, so leaving is only by timer or tap.
 */
package com.android.tlkj.longquan.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.BaseActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;

public class WelcomeActivity extends BaseActivity {
    Runnable runnable;
    Handler handler;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        handler = new Handler();
        //default delay 5 seconds to go to home activity
       textView=new TextView(mContext);
        textView.setText("跳过");
        textView.setBackgroundResource(R.drawable.home_view_item);
        textView.setPadding(10,10,10,10);
        textView.setTextSize(20);
        textView.setTextColor(Color.GRAY);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right|bottom gravity with 20 px right and bottom margins pins the label to the
        // lower-right corner. setMargins and setPadding take pixels, while setTextSize(20) is in
        // sp.
        params.gravity=Gravity.RIGHT|Gravity.BOTTOM;
        params.setMargins(0,0,20,20);
        addContentView(textView,params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending timer before navigating, so HomeActivity is not launched a
                // second time when the 5000 ms delay would have run out.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        handler.postDelayed(runnable, 5000);
    }

    @Override
    protected void onDestroy() {
        // Stops the delayed launch if the activity is destroyed before the delay ends.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //nothing to do
    }
}
