/*
 * Creates or edits a pass. When the launching intent carries a GatePassBean, its fields prefill
 * the form and the request goes to the update endpoint with its pcId; otherwise the create
 * endpoint is used. Submitting checks six fields, copies them into postMap, asks for confirmation
 * in a dialog and only then sends the request. postCallback shows the server's message and closes
 * the screen on success.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.build;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.GatePassBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePassActivity extends ToolbarActivity {
    @BindView(R.id.et_company)
    EditText etCompany;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_car)
    EditText etCar;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_validity)
    TextView tvValidity;
    @BindView(R.id.et_note)
    EditText etNote;
    /**
     * Set once in onCreate from the "GatePassBean" extra. Null means a new pass, and non-null
     * means edit mode, both for the prefill and for the endpoint choice.
     */
    private GatePassBean gatePassBean;

    /**
     * Kept across taps, so a second submit overwrites the same keys. pcId is present only in edit
     * mode, because gatePassBean never changes after onCreate.
     */
    private Map<String, String> postMap = new HashMap<>();
    private FutureCallback<String> postCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("提交通行证结果===》", result);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(CreatePassActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(CreatePassActivity.this, R.string.temporarily_no_data);
                return;
            }
            try {
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(CreatePassActivity.this, R.string.temporarily_no_data);
                return;
            }
            // Parsed as a raw DataResult because only the code and the message are read.
            DataResult dataResult = new Gson().fromJson(result,
                    new TypeToken<DataResult>() {
                    }.getType());
            if (dataResult == null) {
                ToastUtil.show(CreatePassActivity.this, R.string.temporarily_no_data);
                return;
            }
            // The server message is shown for every parsed response. The screen closes only when
            // the code is 1, so a rejected submission keeps the entered data for another try.
            ToastUtil.show(CreatePassActivity.this, dataResult.getMessage());
            if (dataResult.getCode() == 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pass);
        ButterKnife.bind(this);
        gatePassBean = (GatePassBean) getIntent().getSerializableExtra("GatePassBean");
        initView();
    }

    private void initView() {
        if (gatePassBean != null) {
            etCompany.setText(gatePassBean.getCompany());
            etName.setText(gatePassBean.getName());
            etCar.setText(gatePassBean.getCarnum());
            etPhone.setText(gatePassBean.getMob());
            tvValidity.setText(gatePassBean.getExpdt());
            etNote.setText(gatePassBean.getMark());
        }
    }


    @OnClick({R.id.tv_validity, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_validity:
                // tvValidity is handed to the picker and is later read back by the submit branch
                // as expDt.
                Utils.DatePicker(this, "有效期至", tvValidity);
                break;
            case R.id.btn_submit:
                // Fields are checked in form order, and the first one that is empty after trimming
                // stops submission with its own toast. For example, with company filled and name
                // blank, only the name prompt appears and nothing is sent. The note field is
                // required as well.
                String company = etCompany.getText().toString().trim();
                if (TextUtils.isEmpty(company)) {
                    ToastUtil.show(this, "请输入装修公司名称");
                    return;
                }
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入人员姓名");
                    return;
                }
                String carNum = etCar.getText().toString().trim();
                if (TextUtils.isEmpty(carNum)) {
                    ToastUtil.show(this, "请输入车辆信息");
                    return;
                }
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "请输入手机号");
                    return;
                }
                String validity = tvValidity.getText().toString().trim();
                if (TextUtils.isEmpty(validity)) {
                    ToastUtil.show(this, "请选择有效期");
                    return;
                }
                String note = etNote.getText().toString().trim();
                if (TextUtils.isEmpty(note)) {
                    ToastUtil.show(this, "请输入备注");
                    return;
                }
                // pcId is added only when editing and is taken from the passed-in bean.
                if (gatePassBean != null) {
                    postMap.put("pcId", gatePassBean.getPcid());
                }
                postMap.put("ukey", User.getUserFromDb().uid);
                postMap.put("company", company);
                postMap.put("name", name);
                postMap.put("carNum", carNum);
                postMap.put("mob", phone);
                postMap.put("expDt", validity);
                postMap.put("mark", note);

                // Nothing is sent until the user confirms. Cancel just closes the dialog, and
                // postMap stays filled for the next attempt.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage("确定提交信息？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same null test as in initView picks the endpoint: create
                                // when no bean was passed in, update otherwise. Both endpoints
                                // report to postCallback.
                                if (gatePassBean == null) {
                                    startRequestTask("http://203.0.113.10:9906/api/post_PassCheck.ashx", postMap, postCallback);
                                } else {
                                    startRequestTask("http://203.0.113.10:9906/api/upd_PassCheck.ashx", postMap, postCallback);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }
}
