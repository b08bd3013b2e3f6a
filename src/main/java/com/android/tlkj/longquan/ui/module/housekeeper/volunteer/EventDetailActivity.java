/*
 * Shows one activity's content and lets the user sign up for it. onCreate reads the extras from
 * the launching Intent, places a DefaultWebViewFragment showing the content string in fl_content,
 * and then sets the sign-up button through initSign. initSign uses isMine and the result of
 * Utils.getTimeDiffer(endDate). Tapping the button posts the user key and bbsId, and signCallback
 * shows the server's message and closes the screen when the code is 1.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.volunteer;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情及报名
 */

public class EventDetailActivity extends ToolbarActivity {

    @BindView(R.id.btn_sigh)
    Button btnSigh;

    /**
     * Defaults to false when the launching Intent has no isMine extra, as with AllEventFragment.
     */
    private boolean isMine;
    private String bbsId;
    private Map<String, String> signMap = new HashMap<>();
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        ButterKnife.bind(this);
        bbsId = getIntent().getStringExtra("bbsId");
        isMine = getIntent().getBooleanExtra("isMine", false);
        endDate = getIntent().getStringExtra("endDate");
        String data = getIntent().getStringExtra("data");

        // The content string reaches the web fragment under the argument key "data".
        DefaultWebViewFragment fragment = new DefaultWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        fragment.setArguments(bundle);
        // replace is used, so fl_content holds only this fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();

        initSign();
    }

    /**
     * When isMine is true the button is always disabled and only its label and colour depend on
     * getTimeDiffer. Otherwise it is enabled only when getTimeDiffer returns true. That gives four
     * outcomes, and only one of them is clickable.
     */
    private void initSign() {
        if (isMine) {
            btnSigh.setEnabled(false);
            if (Utils.getTimeDiffer(endDate)) {
                btnSigh.setText("已报名");
                btnSigh.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                btnSigh.setText("已结束");
                btnSigh.setBackgroundColor(getResources().getColor(R.color.orange));
            }
        } else {
            if (Utils.getTimeDiffer(endDate)) {
                btnSigh.setEnabled(true);
                btnSigh.setText("马上报名");
                btnSigh.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                btnSigh.setEnabled(false);
                btnSigh.setText("已结束");
                btnSigh.setBackgroundColor(getResources().getColor(R.color.orange));
            }
        }
    }

    @OnClick(R.id.btn_sigh)
    public void onViewClicked() {
        // The map is reused between taps, and both keys are overwritten each time with the current
        // user and this screen's bbsId.
        signMap.put("ukey", User.getUserFromDb().uid);
        signMap.put("bbsId", bbsId);
        startRequestTask("http://203.0.113.10:9906/Api/post_VolunteerActivitiesSign.ashx", signMap, signCallback);
    }

    /**
     * Handles the sign-up reply. Once parsed, the message is shown on every outcome, and the
     * activity closes only on code 1.
     */
    private FutureCallback<String> signCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result!=null){
                Log.e("报名返回数据=====》",result);
            }
            // loadingDialog comes from ToolbarActivity and is dismissed before any result checks,
            // even when the request failed.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(EventDetailActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(EventDetailActivity.this, R.string.temporarily_no_data);
                return;
            }
            // Built only to confirm the body is JSON; Gson does the mapping below.
            try {
                JSONObject object = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(EventDetailActivity.this, R.string.temporarily_no_data);
                return;
            }
            Gson gson = new Gson();
            // Uses the raw DataResult type, because only code and message are read.
            DataResult dataResult = gson.fromJson(result, new TypeToken<DataResult>() {
            }.getType());
            if (dataResult == null) {
                ToastUtil.show(EventDetailActivity.this, R.string.temporarily_no_data);
                return;
            }
            ToastUtil.show(EventDetailActivity.this, dataResult.getMessage());
            if (dataResult.getCode() == 1) {
               finish();
            }
        }
    };
}
