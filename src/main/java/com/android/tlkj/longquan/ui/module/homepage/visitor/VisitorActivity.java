/*
 * Collects a visitor registration for the logged-in resident and posts it to the server. onCreate
 * fills the resident's name and address from User.getUserFromDb, and wires a gender radio group, a
 * car toggle and a date picker into the fields sex, isChe and the time label. It also guards the
 * commit button with checks in this order: name, gender, plate (only while isChe is set), date.
 * updateData sends the form and keeps commit disabled until a reply comes back; on success it
 * shows a full-screen summary popup and a hint dialog.
 */
package com.android.tlkj.longquan.ui.module.homepage.visitor;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends ToolbarActivity {

    /**
     * chepaihao and view1 are hidden together when the visitor is marked as not driving, and shown
     * together again when marked as driving.
     */
    View chepaihao, view1;
    /**
     * Starts true to match the plate row being visible at launch; the commit check requires a
     * plate only while this is true.
     */
    boolean isChe = true;
    TextView fangkeTime;
    /**
     * Holds the last formatted date and is set only in the date callback; the commit check and
     * updateData read the label text instead.
     */
    StringBuffer dateTime;
    EditText name, carnum;
    /**
     * Stays empty until a radio button is first checked, so the commit check blocks submission
     * until a gender is picked; no button is checked from code.
     */
    String sex = "";
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fangke);

        chepaihao = findViewById(R.id.chepaihao);
        fangkeTime = (TextView) findViewById(R.id.fangketime);
        view1 = findViewById(R.id.view1);
        name = (EditText) findViewById(R.id.name);
        carnum = (EditText) findViewById(R.id.carnum);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        // Comes from the local database; its name and address parts fill the two header labels,
        // and the same fields are read again for the success popup.
        User user = User.getUserFromDb();
        ((TextView) findViewById(R.id.fangke1)).setText("联系人:" + user.name);
        ((TextView) findViewById(R.id.fangke2)).setText(user.xmmc + "-" + user.ldmc + "栋-" + user.unitid + "单元-" + user.roomid + "室");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb1 maps to the second value.
                if (group.getCheckedRadioButtonId() == R.id.rb1) {
                    sex = "男";
                } else {
                    sex = "女";
                }
            }
        });

        findViewById(R.id.jiache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isChe and the plate row's visibility together and swaps the check
                // image, so the flag and what the user sees stay in step.
                if (isChe) {
                    isChe = false;
                    view1.setVisibility(View.GONE);
                    chepaihao.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.xuanzhong)).setImageResource(R.drawable.fangke4);
                } else {
                    isChe = true;
                    view1.setVisibility(View.VISIBLE);
                    chepaihao.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.xuanzhong)).setImageResource(R.drawable.fangke3);
                }
            }
        });

        fangkeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The dialog opens on today's date from Calendar; the picked value is written to
                // the label that the commit check later reads.
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String m = "";
                        String d = "";
                        // DatePicker months are zero-based, so 0..8 become "01".."09" with a
                        // leading zero; e.g. monthOfYear 2 gives "03" and monthOfYear 10 gives
                        // "11".
                        if (monthOfYear <= 8) {
                            m = "0" + (monthOfYear + 1);
                        } else {
                            m = String.valueOf(monthOfYear + 1);
                        }
                        // Days are one-based, so 1..9 get a leading zero; e.g. 7 gives "07" and 12
                        // stays "12", giving a year-month-day string joined by dashes.
                        if (dayOfMonth <= 9) {
                            d = "0" + dayOfMonth;
                        } else {
                            d = String.valueOf(dayOfMonth);
                        }
                        dateTime = new StringBuffer(year + "-" + m + "-" + d);
                        fangkeTime.setText(dateTime);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String namestr = name.getText().toString();
                String carnumstr = carnum.getText().toString();

                // The checks run in this order and stop at the first failure with a toast, so each
                // tap reports only one problem.
                if (TextUtils.isEmpty(namestr)) {
                    Toast.makeText(VisitorActivity.this, "请输入访客姓名", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(sex)) {
                    Toast.makeText(VisitorActivity.this, "请选择访客性别", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With the car toggle off, an empty plate passes, and whatever text the hidden
                // field still holds is sent anyway.
                if (TextUtils.isEmpty(carnumstr) && isChe) {
                    Toast.makeText(VisitorActivity.this, "请输入到访车辆车牌号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(fangkeTime.getText().toString())) {
                    Toast.makeText(VisitorActivity.this, "请选择到访时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                updateData(namestr, sex, carnumstr, fangkeTime.getText().toString());
            }
        });

    }

    /**
     * Sends ukey (the stored uid), name, sex, carnum and arriveDt as form params to
     * post_customerVisit.ashx. Commit is disabled before the call and re-enabled in both the
     * response and the failure callback, so a second tap cannot post again while a request is
     * pending.
     */
    private void updateData(final String namestr, final String sex, final String carnumstr, final String arriveTime) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("name", namestr);
        params.put("sex", sex);
        params.put("carnum", carnumstr);
        params.put("arriveDt", arriveTime);

        findViewById(R.id.commit).setEnabled(false);
        AsyncHttpHelper.post("api/post_customerVisit.ashx", params, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                findViewById(R.id.commit).setEnabled(true);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON is told as a failure.
                if (jsonObject == null) {
                    Toast.makeText(VisitorActivity.this, "提交失败...", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only code 1 counts as success; a missing code reads as 0 through optInt and
                // leads to the message toast.
                if (jsonObject.optInt("code") != 1) {
                    Toast.makeText(VisitorActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The success popup is full-screen and focusable with a transparent background, so
                // the inflated layout supplies the look. It is filled from the submitted values
                // captured as finals plus the owner's name and address.
                View view = LayoutInflater.from(VisitorActivity.this).inflate(R.layout.item_popfangke, null);
                PopupWindow popupWindow = new PopupWindow(VisitorActivity.this);
                popupWindow.setContentView(view);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ((TextView) view.findViewById(R.id.name)).setText("访客：" + namestr);
                ((TextView) view.findViewById(R.id.sex)).setText("性别：" + sex);
                ((TextView) view.findViewById(R.id.carnum)).setText("车牌号：" + carnumstr);
                ((TextView) view.findViewById(R.id.time)).setText("到访时间：" + arriveTime);

                User user = User.getUserFromDb();
                ((TextView) view.findViewById(R.id.yzname)).setText("业主：" + user.name);
                ((TextView) view.findViewById(R.id.yzdz)).setText(user.xmmc + "-" + user.ldmc + "栋-" + user.unitid + "单元-" + user.roomid + "室");

                View rootview = LayoutInflater.from(VisitorActivity.this).inflate(R.layout.activity_fangke, null);
                popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

                // This non-cancelable dialog can only be closed with its confirm button, which has
                // no listener attached.
                new AlertDialog.Builder(VisitorActivity.this).setMessage("您可截图后发送给到访人员...").setCancelable(false).setPositiveButton(R.string.confirm, null).show();
                Log.d("qwe", "ert");
            }

            @Override
            public void onResponseFailure(String responseString) {
                // Runs the base failure handling, then re-enables commit so the user can try
                // again.
                super.onResponseFailure(responseString);
                findViewById(R.id.commit).setEnabled(true);
            }
        });
    }

}
