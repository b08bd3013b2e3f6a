/*
 * Lets the signed-in user fill in a new volunteer application or edit an existing one. onCreate
 * loads the picker choices and then asks the server for the user's record. getCallback stores the
 * first returned record in data and fills the form from it, which also switches the submit button
 * between a disabled pending state and an edit state. On submit, onViewClicked checks the fields
 * in form order and stops at the first blank one with a toast. It then copies the values into
 * postMap, marks the request Add when data is null or Upd with the record's ID otherwise, and
 * sends it only after the user confirms a dialog.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.volunteer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.data.model.VolunteerReturnData;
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

/**
 * 申请义工
 */

public class ApplyVolunteerActivity extends ToolbarActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.rb_other)
    RadioButton rbOther;
    @BindView(R.id.et_native)
    EditText etNative;
    @BindView(R.id.tv_educate)
    TextView tvEducate;
    @BindView(R.id.et_height)
    EditText etHeight;
    @BindView(R.id.et_weight)
    EditText etWeight;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_health)
    TextView tvHealth;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_IDNum)
    EditText etIDNum;
    @BindView(R.id.et_unit)
    EditText etUnit;
    @BindView(R.id.tv_volunteer)
    TextView tvVolunteer;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Reused across submits. Every field key is overwritten on each submit before the request is
     * sent.
     */
    private Map<String, String> postMap = new HashMap<>();
    /**
     * Choice lists for the education, health and volunteer-type pickers, filled once by initView.
     */
    private List<String> eList = new ArrayList<>();
    private List<String> hList = new ArrayList<>();
    private List<String> vList = new ArrayList<>();
    /**
     * Stays null until getCallback finds an existing record. Whether it is null decides between
     * Add and Upd when submitting.
     */
    private VolunteerReturnData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_volunteer);
        ButterKnife.bind(this);
        initView();
        // A separate local map, so the lookup request shares nothing with postMap.
        Map<String,String> map=new HashMap<>();
        map.put("ukey", User.getUserFromDb().uid);
        startRequestTask("http://203.0.113.10:9906/api/get_Volunteer.ashx",map,getCallback);
    }

    /**
     * Called once from onCreate, so the option lists are never filled twice.
     */
    private void initView() {
        eList.add("小学");
        eList.add("初中");
        eList.add("高中");
        eList.add("专科");
        eList.add("本科");
        eList.add("硕士");
        eList.add("博士");

        hList.add("优");
        hList.add("良");
        hList.add("中");

        vList.add("服务义工");
        vList.add("传播义工");
        vList.add("车辆义工");
        vList.add("学习义工");
    }

    /**
     * Needs data to be non-null; getCallback calls it only right after assigning data.
     */
    private void initData(){
        etName.setText(data.getName());
        // The stored sex string is matched with contains, testing the male value first. If none of
        // the three values matches, no radio button is checked and submit asks the user to choose
        // one.
        if (data.getSex().contains("男")){
            rbMale.setChecked(true);
        }else if (data.getSex().contains("女")){
            rbFemale.setChecked(true);
        }else if (data.getSex().contains("其他")){
            rbOther.setChecked(true);
        }
        etNative.setText(data.getAddress());
        tvEducate.setText(data.getEducational());
        etHeight.setText(data.getHeight());
        etWeight.setText(data.getWeight());
        tvBirthday.setText(data.getBirthday());
        tvHealth.setText(data.getPhysiclalstatus());
        etTel.setText(data.getTel());
        etIDNum.setText(data.getIdnumber());
        etUnit.setText(data.getCompany());
        tvVolunteer.setText(data.getType());
        etNote.setText(data.getDemons());

        // An Ischeck of 0 disables the button and greys it out. Any other value enables it and
        // relabels it for editing the record.
        if (data.getIscheck()==0){
            btnSubmit.setText("审核中");
            btnSubmit.setEnabled(false);
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        }else {
            btnSubmit.setText("修改信息");
            btnSubmit.setEnabled(true);
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * The four text fields are read-only pickers that write their choice back into the tapped
     * view; only the button runs validation and submits.
     */
    @OnClick({R.id.tv_birthday, R.id.tv_educate, R.id.tv_health, R.id.tv_volunteer, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_birthday:
                Utils.DatePicker(this, "出生年月", tvBirthday);
                break;
            case R.id.tv_educate:
                Utils.OptionPicker(this, "选择学历", eList, tvEducate);
                break;
            case R.id.tv_health:
                Utils.OptionPicker(this, "身体状况", hList, tvHealth);
                break;
            case R.id.tv_volunteer:
                Utils.OptionPicker(this, "义工类型", vList, tvVolunteer);
                break;
            case R.id.btn_submit:
                // Fields are checked top to bottom. The first blank one shows its own prompt and
                // ends the click, so nothing is sent and postMap is not touched.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入姓名");
                    return;
                }
                // Exactly one radio value is expected. With none checked, the else branch stops
                // the submit.
                String sex = "";
                if (rbMale.isChecked()) {
                    sex = "男";
                } else if (rbFemale.isChecked()) {
                    sex = "女";
                } else if (rbOther.isChecked()) {
                    sex = "其他";
                } else {
                    ToastUtil.show(this, "请选择性别");
                    return;
                }
                String iNative = etNative.getText().toString().trim();
                if (TextUtils.isEmpty(iNative)) {
                    ToastUtil.show(this, "请输入籍贯");
                    return;
                }
                String educate = tvEducate.getText().toString().trim();
                if (TextUtils.isEmpty(educate)) {
                    ToastUtil.show(this, "请选择学历");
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
                String birthday = tvBirthday.getText().toString().trim();
                if (TextUtils.isEmpty(birthday)) {
                    ToastUtil.show(this, "请选择出生年月");
                    return;
                }
                String health = tvHealth.getText().toString().trim();
                if (TextUtils.isEmpty(health)) {
                    ToastUtil.show(this, "请选择身体状况");
                    return;
                }
                String tel = etTel.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.show(this, "请输入联系方式");
                    return;
                }
                String IDNum = etIDNum.getText().toString().trim();
                if (TextUtils.isEmpty(IDNum)) {
                    ToastUtil.show(this, "请输入身份证号");
                    return;
                }
                String company = etUnit.getText().toString().trim();
                if (TextUtils.isEmpty(company)) {
                    ToastUtil.show(this, "请输入工作单位");
                    return;
                }
                String type = tvVolunteer.getText().toString().trim();
                if (TextUtils.isEmpty(type)) {
                    ToastUtil.show(this, "请选择义工类型");
                    return;
                }
                String note = etNote.getText().toString().trim();
                if (TextUtils.isEmpty(note)) {
                    ToastUtil.show(this, "请输入备注");
                    return;
                }
                // The user key is re-read for each submit, not cached.
                postMap.put("ukey", User.getUserFromDb().uid);
                // With no loaded record the request creates one. Otherwise it sends the loaded
                // record's ID with Upd so the server updates that entry.
                if (data==null){
                    postMap.put("Ope", "Add");
                }else {
                    postMap.put("ID",data.getId());
                    postMap.put("Ope","Upd");
                }
                postMap.put("name", name);
                postMap.put("sex", sex);
                postMap.put("Address", iNative);
                postMap.put("Educational", educate);
                postMap.put("Height", height);
                postMap.put("Weight", weight);
                postMap.put("Birthday", birthday);
                postMap.put("PhysiclalStatus", health);
                postMap.put("Tel", tel);
                postMap.put("IDNumber", IDNum);
                postMap.put("Company", company);
                postMap.put("Type", type);
                postMap.put("Demons", note);

                // postMap is complete before the dialog opens. The request goes out only from the
                // positive button, and the null negative listener just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage("确定提交申请信息？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startRequestTask("http://203.0.113.10:9906/api/post_Volunteer.ashx", postMap, postCallback);
                                    }
                                }
                        ).setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the submit reply. Once the body parses, the server message is always shown, and the
     * screen closes only on code 1 so the user can correct the form and resubmit.
     */
    private FutureCallback<String> postCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result!=null){
                Log.e("提交申请结果===》",result);
            }
            // loadingDialog comes from ToolbarActivity and is dismissed before any result checks.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.temporarily_no_data);
                return;
            }
            // The JSONObject is built only to reject bodies that are not JSON and is then
            // discarded.
            try {
                JSONObject object = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.temporarily_no_data);
                return;
            }
            Gson gson = new Gson();
            // Uses the raw DataResult type, because only code and message are read from this
            // reply.
            DataResult dataResult = gson.fromJson(result, new TypeToken<DataResult>() {
            }.getType());
            if (dataResult == null) {
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.temporarily_no_data);
                return;
            }
            ToastUtil.show(ApplyVolunteerActivity.this, dataResult.getMessage());
            if (dataResult.getCode() == 1) {
                finish();
            }
        }
    };

    /**
     * Handles the lookup of the user's existing application. Unlike postCallback, it does not
     * check the code and uses any non-empty result list.
     */
    private FutureCallback<String> getCallback=new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result!=null){
                Log.e("获取志愿者信息===》",result);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.temporarily_no_data);
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.temporarily_no_data);
                return;
            }
            Gson gson = new Gson();
            DataResult<VolunteerReturnData> dataResult = gson.fromJson(result, new TypeToken<DataResult<VolunteerReturnData>>() {
            }.getType());
            if (dataResult == null) {
                ToastUtil.show(ApplyVolunteerActivity.this, R.string.temporarily_no_data);
                return;
            }
            // With a missing or empty list, data stays null: the form stays blank and a later
            // submit is sent as Add.
            if (dataResult.getResult()!=null&&dataResult.getResult().size()>0){
                data=dataResult.getResult().get(0);
                initData();
            }
        }
    };
}
