/*
 * Collects a room address through a region selection screen and three server-backed pickers,
 * checks the room number with the server, then posts a bind request carrying the chosen ids and
 * the owner type. Each server call is a POST through Ion with the token header, and shows a
 * loading dialog that its callback dismisses. Each callback reads a JSON body whose boolean
 * success field decides between using the parsed data and showing an alert with the server's
 * message. The ids from earlier steps live in fields that every later request reads, so each
 * request depends on the picks made before it.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.OptionPicker;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.door.BuildingBean;
import com.android.tlkj.longquan.data.door.CellBean;
import com.android.tlkj.longquan.data.door.UnitBean;
import com.android.tlkj.longquan.data.door.VerifyRoomBean;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.LoadingDialogUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the user to a room in steps: region, cell, building, unit, room number, then owner type.
 * Each picker refuses to open until the earlier fields show text, and a pick clears the fields
 * after it. The ids sent to the server are the ones stored when those pickers were last used.
 */
public class BindRoomActivity extends ToolbarActivity {
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_cell)
    TextView tvCell;
    @BindView(R.id.tv_building)
    TextView tvBuilding;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.et_room)
    EditText etRoom;
    @BindView(R.id.tv_type)
    TextView tvType;
    /**
     * Region codes from the selection screen. All four are written together in onActivityResult,
     * and only getCell sends them.
     */
    private String ProvinceCode;
    private String CityCode;
    private String AreaCode;
    private String StreetCode;
    /**
     * Id of the last picked cell. It is sent with the building, unit, verify and bind requests.
     */
    private String cellId;
    /**
     * Sent as the token header on every request. It is read once from the launching Intent.
     */
    private String token;
    private String buildingId;
    private String unitId;
    /**
     * Room number as it was typed at the last verify. applyBindRoom sends this value, not the
     * field's current text.
     */
    private String roomNum;
    /**
     * Server id of the verified room. It is null until a verify succeeds, and the bind button
     * refuses to proceed while it is null.
     */
    private String roomId;
    /**
     * Owner code from "0" to "3", set by the owner-type picker. It stays null until a type is
     * picked.
     */
    private String ownerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_room);
        ButterKnife.bind(this);
        token = getIntent().getStringExtra("token");
    }

    /**
     * Each branch checks the displayed text of the earlier fields in the order they are filled. It
     * stops at the first empty one with a toast, so a step cannot run before its inputs exist. The
     * checks look at text, not ids: a field cleared by a later pick forces that step to be done
     * again.
     */
    @OnClick({R.id.tv_city, R.id.tv_cell, R.id.tv_building, R.id.tv_unit, R.id.btn_verify, R.id.btn_bind, R.id.tv_type, R.id.btn_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择省份");
                // 1960 must match the request code checked in onActivityResult, or the returned
                // region is ignored.
                goToWithDataForResult(SelectProvinceActivity.class, bundle, 1960);
                break;
            case R.id.tv_cell:
                // Only the region text is checked here. The region codes are set at the same
                // moment as that text in onActivityResult.
                if (TextUtils.isEmpty(tvCity.getText().toString())) {
                    ToastUtil.show(this, "请选择城市");
                    return;
                }
                getCell();
                break;
            case R.id.tv_building:
                if (TextUtils.isEmpty(tvCity.getText().toString())) {
                    ToastUtil.show(this, "请选择城市");
                    return;
                }
                if (TextUtils.isEmpty(tvCell.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                getBuilding();
                break;
            case R.id.tv_unit:
                if (TextUtils.isEmpty(tvCity.getText().toString())) {
                    ToastUtil.show(this, "请选择城市");
                    return;
                }
                if (TextUtils.isEmpty(tvCell.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(tvBuilding.getText().toString())) {
                    ToastUtil.show(this, "请选择楼宇");
                    return;
                }
                getUnit();
                break;
            case R.id.tv_type:
                // The owner type depends on no earlier field, so no checks come before it.
                getOwnerType();
                break;
            case R.id.btn_verify:
                if (TextUtils.isEmpty(tvCity.getText().toString())) {
                    ToastUtil.show(this, "请选择城市");
                    return;
                }
                if (TextUtils.isEmpty(tvCell.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(tvBuilding.getText().toString())) {
                    ToastUtil.show(this, "请选择楼宇");
                    return;
                }
                if (TextUtils.isEmpty(tvUnit.getText().toString())) {
                    ToastUtil.show(this, "请选择单元");
                    return;
                }
                if (TextUtils.isEmpty(etRoom.getText().toString())) {
                    ToastUtil.show(this, "请输入房间号");
                    return;
                }
                // The trimmed room number is stored only here, and roomId waits for this verify.
                // Binding sends the value from the last verify, so it must match etRoom's text.
                roomNum = etRoom.getText().toString().trim();
                roomId = null;
                verifyRoom();
                break;
            case R.id.btn_bind:
                if (TextUtils.isEmpty(tvCity.getText().toString())) {
                    ToastUtil.show(this, "请选择城市");
                    return;
                }
                if (TextUtils.isEmpty(tvCell.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(tvBuilding.getText().toString())) {
                    ToastUtil.show(this, "请选择楼宇");
                    return;
                }
                if (TextUtils.isEmpty(tvUnit.getText().toString())) {
                    ToastUtil.show(this, "请选择单元");
                    return;
                }
                if (TextUtils.isEmpty(etRoom.getText().toString())) {
                    ToastUtil.show(this, "请输入房间号");
                    return;
                }
                // roomId comes from the last successful verify (a new unit clears it), which must
                // be of the room number shown.
                if (roomId == null || !etRoom.getText().toString().trim().equals(roomNum)) {
                    ToastUtil.show(this, "请先验证房间号");
                    return;
                }
                if (TextUtils.isEmpty(tvType.getText().toString())) {
                    ToastUtil.show(this, "请选择用户类型");
                    return;
                }
                applyBindRoom();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Applies the common styling to a picker and shows it. Callers
     * attach the pick listener after this call, which still works because a pick can only come
     * from later user input.
     */
    private void showPicker(OptionPicker picker, String title) {
        picker.setOffset(2);
        picker.setSelectedIndex(0);
        picker.setTextSize(18);
        picker.setTitleText(title);
        picker.setCancelText(R.string.cancel);
        picker.setSubmitText(R.string.confirm);
        picker.setCycleDisable(true);
        picker.setAnimationStyle(R.style.take_photo_anim);
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed region pick counts. A cancel leaves the earlier codes and text as they
        // were.
        if (requestCode == 1960 && resultCode == RESULT_OK) {
            ProvinceCode = data.getStringExtra("ProvinceCode");
            String ProvinceName = data.getStringExtra("ProvinceName");
            CityCode = data.getStringExtra("CityCode");
            String CityName = data.getStringExtra("CityName");
            AreaCode = data.getStringExtra("AreaCode");
            String AreaName = data.getStringExtra("AreaName");
            StreetCode = data.getStringExtra("StreetCode");
            String StreetName = data.getStringExtra("StreetName");
            // The four names are joined with single spaces. A missing extra shows up as the text
            // null, through Java string concatenation.
            tvCity.setText(ProvinceName + " " + CityName + " " + AreaName + " " + StreetName);
            // Clearing the later fields' text forces the cell, building and unit to be picked
            // again for the new region. Their stored ids stay until then.
            tvCell.setText("");
            tvBuilding.setText("");
            tvUnit.setText("");
        }
    }

    /**
     * Fetches the cells for the stored region codes. On success with a non-empty list it shows
     * them in a picker, and a pick stores the cell's id and clears the building and unit text.
     */
    private void getCell() {
        // The callback captures this dialog and dismisses it before any other handling, so every
        // completion closes it, error or not.
        Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Ion.with(this)
                .load("POST", "https://community.example/community/api/cell")
                .setHeader("token", token)
                .setBodyParameter("provinceId", ProvinceCode)
                .setBodyParameter("cityId", CityCode)
                .setBodyParameter("areaId", AreaCode)
                .setBodyParameter("streetId", StreetCode)
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("获取小区信息=====》", result);
                        }

                        loadingDialog.dismiss();
                        // A transport error and an empty body are told apart. The first shows the
                        // fetch-failed toast, the second the no-data toast.
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.failed_to_get_the_data);
                            return;
                        }
                        if (result == null) {
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optBoolean yields false when success is missing or not boolean, so
                            // such a body takes the alert branch. optString yields an empty
                            // message when the field is absent.
                            boolean success = jsonObject.optBoolean("success");
                            String message = jsonObject.optString("message");
                            if (success) {
                                Gson gson = new Gson();
                                CellBean cellBean;
                                TypeToken<CellBean> typeToken = new TypeToken<CellBean>() {
                                };
                                // The body is parsed a second time, now with Gson. The cell list
                                // sits two levels down, under data and then data again.
                                cellBean = gson.fromJson(result, typeToken.getType());
                                CellBean.DataBeanX dataresult = cellBean.getData();
                                // Picker labels keep the same indices as the response entries, so
                                // a picked index reads the id from the same position. For example,
                                // index 2 gives the third cell's name and the third cell's id.
                                List<String> list = new ArrayList<>();
                                if (dataresult.getData() != null && dataresult.getData().size() > 0) {
                                    for (int i = 0; i < dataresult.getData().size(); i++) {
                                        list.add(dataresult.getData().get(i).getCellName());
                                    }
                                    OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
                                    showPicker(picker, "选择小区");
                                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                        @Override
                                        public void onOptionPicked(int index, String item) {
                                            tvCell.setText(list.get(index));
                                            cellId = dataresult.getData().get(index).getCellId();
                                            // Clearing the unit text means bind now needs a new
                                            // unit pick, and that pick drops any verified roomId
                                            // from the old cell.
                                            tvBuilding.setText("");
                                            tvUnit.setText("");
                                        }
                                    });
                                } else {
                                    // An empty or missing list shows an alert and no picker, and
                                    // the current cell stays as it was.
                                    Utils.showAlert(BindRoomActivity.this, "没有小区信息");
                                }
                            } else {
                                Utils.showAlert(BindRoomActivity.this, message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                        }


                    }
                });
    }

    /**
     * Same flow as getCell, for the buildings of the stored cellId. That id comes from the last
     * cell pick, not from the displayed text.
     */
    private void getBuilding() {
        Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Ion.with(this)
                .load("POST", "https://community.example/community/api/owner/buildings")
                .setHeader("token", token)
                .setBodyParameter("cellId", cellId)
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("获取楼宇信息=====》", result);
                        }

                        loadingDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.failed_to_get_the_data);
                            return;
                        }
                        if (result == null) {
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            String message = jsonObject.optString("message");
                            if (success) {
                                Gson gson = new Gson();
                                BuildingBean buildingBean;
                                TypeToken<BuildingBean> typeToken = new TypeToken<BuildingBean>() {
                                };
                                buildingBean = gson.fromJson(result, typeToken.getType());
                                List<String> list = new ArrayList<>();
                                // Here the list sits directly under data, one level less deep than
                                // in the cell response.
                                if (buildingBean.getData() != null && buildingBean.getData().size() > 0) {
                                    for (int i = 0; i < buildingBean.getData().size(); i++) {
                                        list.add(buildingBean.getData().get(i).getBuildingName());
                                    }
                                    OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
                                    showPicker(picker, "选择楼宇");
                                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                        @Override
                                        public void onOptionPicked(int index, String item) {
                                            tvBuilding.setText(list.get(index));
                                            buildingId = buildingBean.getData().get(index).getBuildingId();
                                            // Only the unit text is cleared. buildingId changes
                                            // here, so the unit must be picked again from the new
                                            // building's list.
                                            tvUnit.setText("");
                                        }
                                    });
                                } else {
                                    Utils.showAlert(BindRoomActivity.this, "没有楼宇信息");
                                }
                            } else {
                                Utils.showAlert(BindRoomActivity.this, message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                        }

                    }
                });
    }

    /**
     * Fetches the units for the stored cell and building ids. A pick stores unitId and drops any
     * verified roomId, because that id belonged to the old unit.
     */
    private void getUnit() {
        Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Ion.with(this)
                .load("POST", "https://community.example/community/api/owner/units")
                .setHeader("token", token)
                .setBodyParameter("cellId", cellId)
                .setBodyParameter("buildingId", buildingId)
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("获取单元信息=====》", result);
                        }
                        loadingDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.failed_to_get_the_data);
                            return;
                        }
                        if (result == null) {
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            String message = jsonObject.optString("message");
                            if (success) {
                                Gson gson = new Gson();
                                UnitBean unitBean;
                                TypeToken<UnitBean> typeToken = new TypeToken<UnitBean>() {
                                };
                                unitBean = gson.fromJson(result, typeToken.getType());
                                List<String> list = new ArrayList<>();
                                if (unitBean.getData() != null && unitBean.getData().size() > 0) {
                                    for (int i = 0; i < unitBean.getData().size(); i++) {
                                        list.add(unitBean.getData().get(i).getUnitName());
                                    }
                                    OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
                                    showPicker(picker, "选择单元");
                                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                        @Override
                                        public void onOptionPicked(int index, String item) {
                                            tvUnit.setText(list.get(index));
                                            unitId = unitBean.getData().get(index).getUnitId();
                                            roomId = null;
                                        }
                                    });
                                } else {
                                    Utils.showAlert(BindRoomActivity.this, "没有单元信息");
                                }
                            } else {
                                Utils.showAlert(BindRoomActivity.this, message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                        }

                    }
                });
    }

    /**
     * Checks the stored room number with the server for the stored cell, building and unit. The
     * click handler sets roomNum and clears roomId just before calling this.
     */
    private void verifyRoom() {
        Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Ion.with(this)
                .load("POST", "https://community.example/community/api/owner/room")
                .setHeader("token", token)
                .setBodyParameter("cellId", cellId)
                .setBodyParameter("buildingId", buildingId)
                .setBodyParameter("unitId", unitId)
                .setBodyParameter("roomNum", roomNum)
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("验证房间信息=====》", result);
                        }
                        loadingDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.failed_to_get_the_data);
                            return;
                        }
                        if (result == null) {
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            String message = jsonObject.optString("message");
                            if (success) {
                                Gson gson = new Gson();
                                VerifyRoomBean verifyRoomBean;
                                TypeToken<VerifyRoomBean> typeToken = new TypeToken<VerifyRoomBean>() {
                                };
                                verifyRoomBean = gson.fromJson(result, typeToken.getType());
                                // roomId is set only when the response succeeds and carries an
                                // id. A success without one shows nothing and leaves roomId null.
                                if (verifyRoomBean.getData()!=null&&verifyRoomBean.getData().getRoomId() != null) {
                                    roomId = verifyRoomBean.getData().getRoomId();
                                    Utils.showAlert(BindRoomActivity.this, "房间号验证成功");
                                }
                            } else {
                                Utils.showAlert(BindRoomActivity.this, message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                        }

                    }
                });
    }

    /**
     * Builds a fixed list of four labels locally, with no request. A pick shows the label and
     * stores the matching code.
     */
    private void getOwnerType() {
        List<String> list = new ArrayList<>();
        list.add("业主");
        list.add("亲属");
        list.add("租户");
        list.add("其他");
        OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
        showPicker(picker, "选择用户类型");
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                String label = list.get(index);
                tvType.setText(label);
                // Codes follow list order: the first label gives "0" and the fourth gives "3", so
                // index 2 stores "2". Every label in the list has a case, so the default branch is
                // never taken.
                switch (label) {
                    case "业主":
                        ownerType = "0";
                        break;
                    case "亲属":
                        ownerType = "1";
                        break;
                    case "租户":
                        ownerType = "2";
                        break;
                    case "其他":
                        ownerType = "3";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the bind request with the stored ids, the room number from the last verify and the
     * owner code. The click handler has already checked that roomId is set and that the shown room
     * number matches roomNum.
     */
    private void applyBindRoom() {
        Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Ion.with(this)
                .load("POST", "https://community.example/community/api/owner/apply")
                .setHeader("token", token)
                .setBodyParameter("cellId", cellId)
                .setBodyParameter("buildingId", buildingId)
                .setBodyParameter("unitId", unitId)
                .setBodyParameter("roomNum", roomNum)
                .setBodyParameter("roomId", roomId)
                .setBodyParameter("ownerType", ownerType)
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("申请绑定房间返回数据=====》", result);
                        }
                        // The dialog is dismissed first, as in the other requests, so it closes on
                        // every outcome.
                        loadingDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.failed_to_get_the_data);
                            return;
                        }
                        if (result == null) {
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            String message = jsonObject.optString("message");
                            // Success only shows an alert. The activity stays open and its fields
                            // keep their values.
                            if (success) {
                                Utils.showAlert(BindRoomActivity.this, "绑定房间成功");
                            } else {
                                Utils.showAlert(BindRoomActivity.this, message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(BindRoomActivity.this, R.string.temporarily_no_data);
                        }

                    }
                });
    }
}
