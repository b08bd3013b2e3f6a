/*
 * Screen with an embedded web page in fl_content and two actions. onCreate calls initView and then
 * getData. getCallback stores the first returned record in buildFileBean, and the submit button
 * uses that field to choose between opening FileInputActivity and showing an already-submitted
 * alert. The right-hand text opens GatePassActivity.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.build;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.BuildFileBean;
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

public class BuildManageActivity extends ToolbarActivity {
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.righttext)
    TextView righttext;
    /**
     * Stays null until a response with at least one record arrives. It also stays null on failure,
     * on an empty result and while the request is still pending, so a tap on submit in those cases
     * opens the input screen.
     */
    private BuildFileBean buildFileBean;

    private FutureCallback<String> getCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("获取修建管理资料===》", result);
            }
            // The dialog is dismissed before any check, so every early return below leaves it
            // closed.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(BuildManageActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(BuildManageActivity.this, R.string.temporarily_no_data);
                return;
            }
            try {
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(BuildManageActivity.this, R.string.temporarily_no_data);
                return;
            }
            DataResult<BuildFileBean> dataResult = new Gson().fromJson(result,
                    new TypeToken<DataResult<BuildFileBean>>() {
                    }.getType());
            if (dataResult == null) {
                ToastUtil.show(BuildManageActivity.this, R.string.temporarily_no_data);
                return;
            }
            // The response code is not read. Any parsed result with a non-empty list counts, and
            // only its first element is kept.
            if (dataResult.getResult() != null && dataResult.getResult().size() > 0) {
                buildFileBean = dataResult.getResult().get(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_manage);
        ButterKnife.bind(this);
        initView();
        getData();
    }

    private void initView() {
        righttext.setText("通行证");
        righttext.setTextSize(13);
        righttext.setPadding(10, 10, 10, 10);
        DefaultWebViewFragment defaultWebViewFragment = new DefaultWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://203.0.113.10:9906/DecorateForm/View.aspx?type=4");
        defaultWebViewFragment.setArguments(bundle);
        // replace swaps whatever fragment fl_content holds, so the container never ends up with
        // two stacked pages.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, defaultWebViewFragment).commit();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // The request is keyed only by the stored user's uid.
        map.put("ukey", User.getUserFromDb().uid);
        startRequestTask("http://203.0.113.10:9906/api/get_DecorateForm.ashx", map, getCallback);
    }

    @OnClick({R.id.righttext, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.righttext:
                Bundle bundle = new Bundle();
                bundle.putString("title", "通行证");
                goToWithData(GatePassActivity.class, bundle);
                break;
            case R.id.btn_submit:
                // An existing record blocks a second entry; the alert returns without navigating.
                if (buildFileBean != null) {
                    Utils.showAlert(this, "您已经提交了资料信息");
                    return;
                }
                bundle = new Bundle();
                bundle.putString("title", "录入资料");
                goToWithData(FileInputActivity.class, bundle);
                break;
        }
    }
}
