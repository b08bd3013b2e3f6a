/*
 * Builds a reservation screen where the user picks a doctor, one of seven days starting today and
 * one of eight hourly slots, then submits the choice. Each adapter's number field holds the
 * selected index for its list, and onViewClicked reads all three to fill rMap before a
 * confirmation dialog sends it. The doctor list arrives later through doctorCallback, which fills
 * dList, while the date and time lists are built locally during onCreate. reserveCallback shows
 * the server's message and closes the screen only when the returned code is 1.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.DoctorBean;
import com.android.tlkj.longquan.data.model.ReserveDate;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.DoctorAdapter;
import com.android.tlkj.longquan.ui.adapter.ReserveDateAdapter;
import com.android.tlkj.longquan.ui.adapter.ReserveTimeAdapter;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.view.NoScrollGridView;
import com.android.tlkj.longquan.ui.view.NoScrollListView;
import com.android.tlkj.longquan.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线预约
 */
public class MedicalReserveActivity extends ToolbarActivity {

    private DoctorAdapter doctorAdapter;
    private ReserveDateAdapter reserveDateAdapter;
    private ReserveTimeAdapter reserveTimeAdapter;
    @BindView(R.id.lv_doctor)
    NoScrollListView lvDoctor;
    @BindView(R.id.gv_date)
    NoScrollGridView gvDate;
    @BindView(R.id.gv_time)
    NoScrollGridView gvTime;

    /**
     * dMap carries the doctor-list request parameters and rMap the reservation parameters; rMap is
     * refilled on each submit, overwriting the same four keys.
     */
    private Map<String, String> dMap = new HashMap<>();
    private Map<String, String> rMap = new HashMap<>();

    /**
     * dList backs doctorAdapter, so an index chosen in the list or the dialog points into it;
     * positions in dateList equal day offsets from today.
     */
    private List<DoctorBean> dList = new ArrayList<>();
    private List<ReserveDate> dateList = new ArrayList<>();
    private List<String> tList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_reserve);

        // Binding must come before initView and the other setup calls, because lvDoctor, gvDate
        // and gvTime are only assigned here and would otherwise be null.
        ButterKnife.bind(this);

        initView();

        initDate();

        initTime();

        // addListener runs after initView because it registers a listener on doctorAdapter, which
        // initView creates.
        addListener();
    }

    private void initView() {
        doctorAdapter = new DoctorAdapter(this);
        lvDoctor.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();

        // 中医师列表接口
        dMap.put("ukey", User.getUserFromDb().uid);
        // Only the current user's uid is sent, as ukey; the reply is handled by doctorCallback.
        startRequestTask("http://203.0.113.10:9906/api/get_Doctor.ashx", dMap, doctorCallback);
    }

    private void addListener() {
        // Tapping a row shows the doctor's name and contents, with HTML reduced to plain text by
        // Html.fromHtml; only the positive button marks that row as selected.
        lvDoctor.setOnItemClickListener((parent, view, position, id) -> {
            new AlertDialog.Builder(MedicalReserveActivity.this)
                .setTitle(dList.get(position).getName())
                .setMessage(Html.fromHtml(dList.get(position).getContents()).toString())
                .setPositiveButton("确定预约", (dialog, which) -> {
                    doctorAdapter.number = position;
                    doctorAdapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        });

        // Clicks the adapter reports on a child view select the doctor at childPosition directly,
        // skipping the dialog.
        doctorAdapter.setOnChildViewClickListener(
            (View itemView, View childView, int childPosition) -> {
                doctorAdapter.number = childPosition;
                doctorAdapter.notifyDataSetChanged();
            });
    }

    private void initDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("E", Locale.CHINA);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);  // 设置一个星期的第一天
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Each entry formats the calendar and then advances it one day, so rd1 is today and rd7 is
        // six days later; starting on 12-30 gives 12-30, 12-31, 01-01 through 01-05, each with a
        // weekday label in the China locale.
        ReserveDate rd1 = new ReserveDate();
        rd1.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd1.setDate(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        ReserveDate rd2 = new ReserveDate();
        rd2.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd2.setDate(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        ReserveDate rd3 = new ReserveDate();
        rd3.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd3.setDate(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        ReserveDate rd4 = new ReserveDate();
        rd4.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd4.setDate(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        ReserveDate rd5 = new ReserveDate();
        rd5.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd5.setDate(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        ReserveDate rd6 = new ReserveDate();
        rd6.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd6.setDate(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        ReserveDate rd7 = new ReserveDate();
        rd7.setWeekday(weekdayFormat.format(calendar.getTime()));
        rd7.setDate(sdf.format(calendar.getTime()));

        // Adding in this order keeps each list position equal to its day offset from today, which
        // onViewClicked relies on when it works out the year.
        dateList.add(rd1);
        dateList.add(rd2);
        dateList.add(rd3);
        dateList.add(rd4);
        dateList.add(rd5);
        dateList.add(rd6);
        dateList.add(rd7);

        reserveDateAdapter = new ReserveDateAdapter(this);
        reserveDateAdapter.setData(dateList);
        gvDate.setAdapter(reserveDateAdapter);

        // A tap only records the position in the adapter; nothing is sent until the reserve button
        // is pressed.
        gvDate.setOnItemClickListener((parent, view, position, id) -> {
            reserveDateAdapter.number = position;
            reserveDateAdapter.notifyDataSetChanged();
        });
    }

    private void initTime() {
        // Eight fixed hourly slots; the chosen string is sent unchanged as the Demons parameter.
        tList.add("10:00");
        tList.add("11:00");
        tList.add("12:00");
        tList.add("13:00");
        tList.add("14:00");
        tList.add("15:00");
        tList.add("16:00");
        tList.add("17:00");

        reserveTimeAdapter = new ReserveTimeAdapter(this);
        reserveTimeAdapter.setData(tList);
        gvTime.setAdapter(reserveTimeAdapter);

        gvTime.setOnItemClickListener((parent, view, position, id) -> {
            reserveTimeAdapter.number = position;
            reserveTimeAdapter.notifyDataSetChanged();
        });
    }

    @OnClick(R.id.btn_reserve)
    public void onViewClicked() {
        // The checks run doctor, then date, then time, so only the first missing choice is
        // reported; a negative number counts as no selection.
        if (doctorAdapter.number < 0) {
            ToastUtil.show(MedicalReserveActivity.this, "请选择中医师");
            return;
        }
        if (reserveDateAdapter.number < 0) {
            ToastUtil.show(MedicalReserveActivity.this, "请选择预约日期");
            return;
        }
        if (reserveTimeAdapter.number < 0) {
            ToastUtil.show(MedicalReserveActivity.this, "请选择预约时间");
            return;
        }

        // c is moved forward by the selected date's index so that its year matches that day: if
        // today is 12-30 and index 3 (01-02) is chosen, c has already rolled into the next year,
        // and the string becomes that year followed by -01-02.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.DATE, reserveDateAdapter.number);
        String date = c.get(Calendar.YEAR) + "-" + dateList.get(reserveDateAdapter.number).getDate();
        rMap.put("ukey", User.getUserFromDb().uid);
        // ZYID is the id of the doctor at the selected index in dList.
        rMap.put("ZYID", dList.get(doctorAdapter.number).getId());
        rMap.put("yuyueDate", date);
        rMap.put("Demons", tList.get(reserveTimeAdapter.number));

        // The request is sent only after the user confirms; cancelling leaves rMap filled but
        // unsent.
        new AlertDialog.Builder(MedicalReserveActivity.this)
            .setTitle(R.string.hint)
            .setMessage("确定预约？")
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                // 执行预约
                startRequestTask("http://203.0.113.10:9906/api/post_ZYG_yuyue.ashx", rMap, reserveCallback);
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Rejects the reply in order: transport error, null body, a body that is not a JSON object, a
     * null Gson result, then a code other than 1, which shows the server's message. Only after all
     * of these does it add the doctors to dList.
     */
    private FutureCallback<String> doctorCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("中医师返回数据=====》", result);
            }

            // Dismissing before any check closes the loading dialog on every path, including
            // failures.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(MedicalReserveActivity.this, R.string.failed_to_get_the_data);
                return;
            }

            if (result == null) {
                ToastUtil.show(MedicalReserveActivity.this, R.string.temporarily_no_data);
                return;
            }
            try {
                // The JSONObject is built only as a check, so a body that is not a JSON object
                // stops here before Gson sees it.
                new JSONObject(result);
            } catch (JSONException ex) {
                ex.printStackTrace();
                ToastUtil.show(MedicalReserveActivity.this, R.string.temporarily_no_data);
                return;
            }
            DataResult<DoctorBean> dataResult =
                new Gson().fromJson(result, new TypeToken<DataResult<DoctorBean>>() {}.getType());
            if (dataResult == null) {
                ToastUtil.show(MedicalReserveActivity.this, R.string.temporarily_no_data);
                return;
            }

            if (dataResult.getCode() != 1) {
                ToastUtil.show(MedicalReserveActivity.this, dataResult.getMessage());
                return;
            }

            // Results are appended to dList, and the same list is then handed to the adapter, so
            // row positions match dList indexes.
            dList.addAll(dataResult.getResult());
            doctorAdapter.setData(dList);
        }
    };

    /**
     * Shows the server's message whether or not the reservation succeeded, and finishes the
     * activity only when code is 1, so after a rejection the selections stay on screen for another
     * attempt.
     */
    private FutureCallback<String> reserveCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("预约结果===》", result);
            }

            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(MedicalReserveActivity.this, R.string.failed_to_get_the_data);
                return;
            }

            if (result == null) {
                ToastUtil.show(MedicalReserveActivity.this, R.string.temporarily_no_data);
                return;
            }
            try {
                new JSONObject(result);
            } catch (JSONException ex) {
                ex.printStackTrace();
                ToastUtil.show(MedicalReserveActivity.this, R.string.temporarily_no_data);
                return;
            }
            // The raw DataResult type is enough here, since only the code and message are read.
            DataResult dataResult =
                new Gson().fromJson(result, new TypeToken<DataResult>() {}.getType());
            if (dataResult == null) {
                ToastUtil.show(MedicalReserveActivity.this, R.string.temporarily_no_data);
                return;
            }
            ToastUtil.show(MedicalReserveActivity.this, dataResult.getMessage());

            if (dataResult.getCode() == 1) {
                finish();
            }
        }
    };
}
