/*
 * Shows a form for one elder's health and contact record and sends it to the server as either an
 * update or a new record. When the intent extra "ElderFile" holds an ElderFileBean, initView fills
 * the form from it and the request updates that record by its ID; otherwise the form starts empty
 * and the request adds a record. onCreate binds the views, reads the extra, fills the form and
 * then attaches the listener that shows or hides the time section. On submit, onViewClicked checks
 * the fields in order, copies them into postMap and sends it only after the user confirms a
 * dialog. postCallback then reads the reply and closes the screen when the code is 1.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.ElderFileBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalCardActivity extends ToolbarActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_blood_type)
    TextView tvBloodType;
    @BindView(R.id.et_height)
    EditText etHeight;
    @BindView(R.id.et_weight)
    EditText etWeight;
    @BindView(R.id.et_history)
    EditText etHistory;
    @BindView(R.id.et_drug)
    EditText etDrug;
    @BindView(R.id.et_allergy)
    EditText etAllergy;
    @BindView(R.id.et_linkman)
    EditText etLinkman;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_hobby)
    EditText etHobby;
    @BindView(R.id.rb_join)
    RadioButton rbJoin;
    @BindView(R.id.rb_out)
    RadioButton rbOut;
    @BindView(R.id.rb_six)
    RadioButton rbSix;
    @BindView(R.id.rb_seven)
    RadioButton rbSeven;
    @BindView(R.id.rb_eight)
    RadioButton rbEight;
    @BindView(R.id.ll_time)
    LinearLayout llTime;
    @BindView(R.id.rg_isJoin)
    RadioGroup rgIsJoin;

    /**
     * Filled by the submit branch before the dialog appears and read when the user confirms, so it
     * must already hold every value by the time the dialog is shown.
     */
    private Map<String, String> postMap = new HashMap<>();

    /**
     * Null when the screen was opened without the "ElderFile" extra; this null check decides both
     * prefilling and whether "Upd" or "Add" is sent.
     */
    private ElderFileBean elderFileBean;

    /**
     * Options for the blood type picker, filled once in initView.
     */
    private List<String> bloodTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medical_card);

        // Must run before initView, which writes to the bound fields.
        ButterKnife.bind(this);

        elderFileBean = (ElderFileBean) getIntent().getSerializableExtra("ElderFile");

        initView();
        addListener();
    }

    private void initView() {
        bloodTypes.add("A型");
        bloodTypes.add("B型");
        bloodTypes.add("AB型");
        bloodTypes.add("O型");
        bloodTypes.add("其他");

        // Prefill only when editing; a new record starts with the layout's empty fields.
        if (elderFileBean != null) {
            etName.setText(elderFileBean.getName());
            // Matched by substring, so any stored value containing one of the two markers checks
            // that button; a value with neither leaves both unchecked, and submit then asks for a
            // choice.
            if (elderFileBean.getSex().contains("男")) {
                rbMale.setChecked(true);
            } else if (elderFileBean.getSex().contains("女")) {
                rbFemale.setChecked(true);
            }
            tvBirthday.setText(elderFileBean.getBirthday());
            tvBloodType.setText(elderFileBean.getBloodtype());
            etHeight.setText(elderFileBean.getHeight());
            etWeight.setText(elderFileBean.getWeight());
            etHistory.setText(elderFileBean.getBingshi());
            etDrug.setText(elderFileBean.getCyyaowu());
            etAllergy.setText(elderFileBean.getGmyaowu());
            etLinkman.setText(elderFileBean.getLinkman());
            etHobby.setText(elderFileBean.getHobby());

            // Two spellings are accepted for yes and two for no; any other value leaves both
            // buttons unchecked and llTime at the layout's visibility.
            String isJoin = elderFileBean.getIslcl();
            if (isJoin.equals("参加") || isJoin.equals("是")) {
                rbJoin.setChecked(true);
                llTime.setVisibility(View.VISIBLE);
            } else if (isJoin.equals("不参加") || isJoin.equals("否")) {
                rbOut.setChecked(true);
                llTime.setVisibility(View.GONE);
            }
            // Matched by substring, so a stored "7:30" checks rbSeven; the time buttons are set
            // even when the record says not joining, ready if the user switches to join.
            if (elderFileBean.getLcltime().contains("6:30")) {
                rbSix.setChecked(true);
            } else if (elderFileBean.getLcltime().contains("7:30")) {
                rbSeven.setChecked(true);
            } else if (elderFileBean.getLcltime().contains("8:30")) {
                rbEight.setChecked(true);
            }


        }
    }

    private void addListener() {
        // Keeps llTime visible only while rb_join is checked, so the time choice is hidden
        // whenever the user opts out.
        rgIsJoin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_join) {
                    llTime.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rb_out) {
                    llTime.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Handles the submit reply: loadingDialog is dismissed before any branch so every outcome
     * closes it, then an error, a null body or a body that is not a JSON object each end with a
     * toast and leave the form open.
     */
    private FutureCallback<String> postCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("提交结果===》", result);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(MedicalCardActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(MedicalCardActivity.this, R.string.temporarily_no_data);
                return;
            }
            try {
                // Used only as a validity check and the object is discarded; a JSON array or plain
                // text fails here before Gson runs.
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(MedicalCardActivity.this, R.string.temporarily_no_data);
                return;
            }

            DataResult dataResult = new Gson().fromJson(result, new TypeToken<DataResult>() {
            }.getType());

            if (dataResult == null) {
                ToastUtil.show(MedicalCardActivity.this, R.string.temporarily_no_data);
                return;
            }

            // The server's own message is shown for success and failure alike.
            ToastUtil.show(MedicalCardActivity.this, dataResult.getMessage());

            // Only code 1 closes the screen; any other code keeps the form filled so the user can
            // correct and resubmit.
            if (dataResult.getCode() == 1) {
                finish();
            }
        }
    };

    /**
     * Wired to three views by the view binding: the two picker fields and the submit button.
     */
    @OnClick({R.id.tv_birthday, R.id.tv_blood_type, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_birthday:
                // tvBirthday is passed as the target view; whatever text it holds at submit time
                // is what is sent as the birthday.
                Utils.DatePicker(this, "出生日期", tvBirthday);
                break;
            case R.id.tv_blood_type:
                Utils.OptionPicker(this, "选择血型", bloodTypes, tvBloodType);
                break;
            case R.id.btn_submit:

                // Each field is trimmed, so whitespace-only input counts as empty; the first empty
                // or unchosen field shows its toast and stops the submit, so later fields are not
                // checked until earlier ones pass.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入姓名");
                    return;
                }
                String sex;
                if (rbMale.isChecked()) {
                    sex = "男";
                } else if (rbFemale.isChecked()) {
                    sex = "女";
                } else {
                    ToastUtil.show(this, "请选择性别");
                    return;
                }
                String birthday = tvBirthday.getText().toString().trim();
                if (TextUtils.isEmpty(birthday)) {
                    ToastUtil.show(this, "请选择出生日期");
                    return;
                }
                String blood = tvBloodType.getText().toString().trim();
                if (TextUtils.isEmpty(blood)) {
                    ToastUtil.show(this, "请选择血型");
                    return;
                }
                String height = etHeight.getText().toString().trim();
                if (TextUtils.isEmpty(height)) {
                    ToastUtil.show(this, "请输入身高");
                    return;
                }
                String weight = etWeight.getText().toString().trim();
                if (TextUtils.isEmpty(weight)) {
                    ToastUtil.show(this, "请输入体重");
                    return;
                }
                String history = etHistory.getText().toString().trim();
                if (TextUtils.isEmpty(history)) {
                    ToastUtil.show(this, "请输入过往病史");
                    return;
                }
                String drug = etDrug.getText().toString().trim();
                if (TextUtils.isEmpty(drug)) {
                    ToastUtil.show(this, "请输入常用药物");
                    return;
                }
                String allergy = etAllergy.getText().toString().trim();
                if (TextUtils.isEmpty(allergy)) {
                    ToastUtil.show(this, "请输入过敏药物");
                    return;
                }
                String linkman = etLinkman.getText().toString().trim();
                if (TextUtils.isEmpty(linkman)) {
                    ToastUtil.show(this, "请输入紧急联系人");
                    return;
                }
                String tel = etTel.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.show(this, "请输入联系人电话");
                    return;
                }
                String hobby = etHobby.getText().toString().trim();
                if (TextUtils.isEmpty(hobby)) {
                    ToastUtil.show(this, "请输入兴趣爱好");
                    return;
                }
                String isJoin;
                if (rbJoin.isChecked()) {
                    isJoin = "参加";
                } else if (rbOut.isChecked()) {
                    isJoin = "不参加";
                } else {
                    ToastUtil.show(this, "请选择是否参加拉窗帘服务");
                    return;
                }
                // Stays empty when not joining, so LclTime is sent as an empty string; when
                // joining, one of the three times must be checked.
                String time = "";
                if (rbJoin.isChecked()) {
                    if (rbSix.isChecked()) {
                        time = "6:30";
                    } else if (rbSeven.isChecked()) {
                        time = "7:30";
                    } else if (rbEight.isChecked()) {
                        time = "8:30";
                    } else {
                        ToastUtil.show(this, "请选择拉窗帘服务时间段");
                        return;
                    }
                }

                // The current user's uid read from the local database goes in as ukey.
                postMap.put("ukey", User.getUserFromDb().uid);
                // An edit sends "Upd" with the record's ID; a new record sends "Add" without one.
                if (elderFileBean != null) {
                    postMap.put("Ope", "Upd");
                    postMap.put("ID", elderFileBean.getId());
                } else {
                    postMap.put("Ope", "Add");
                }
                postMap.put("Name", name);
                postMap.put("Sex", sex);
                postMap.put("Birthday", birthday);
                postMap.put("BloodType", blood);
                postMap.put("Height", height);
                postMap.put("Weight", weight);
                postMap.put("BingShi", history);
                postMap.put("CyYaowu", drug);
                postMap.put("GmYaowu", allergy);
                postMap.put("LinkMan", linkman);
                postMap.put("Tel", tel);
                postMap.put("Hobby", hobby);
                postMap.put("IsLcl", isJoin);
                postMap.put("LclTime", time);

                // The request starts only on confirm; cancelling leaves postMap filled but sends
                // nothing.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage("确定提交信息？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The reply is handled by postCallback.
                                startRequestTask("http://203.0.113.10:9906/api/post_OldAgeFile.ashx", postMap, postCallback);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }
}
