/*
 * Logs the user in to a community door service, loads the rooms bound to the account, asks the
 * user to confirm a room, then lists the account's doors in a grid. Tapping a door either opens it
 * or, in visitor mode, shows a dynamic password. Control runs onViewCreated, then getLogin,
 * getRoomInfo, selectRoom and getDoors, each step started from the previous one's success
 * callback. The token saved at login is kept in a field and sent as a header on every later
 * request. Binding a room happens in another activity, and its result reloads the room list.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.door.BindRoomBean;
import com.android.tlkj.longquan.data.door.DeviceBean;
import com.android.tlkj.longquan.data.door.LoginBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.DoorListAdapter;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.util.LoadingDialogUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.yanzhenjie.sofia.StatusView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state lives in the fields below; the network callbacks read and replace it on the main
 * thread.
 */
public class NewOpenDoorFragment extends BaseFragment {
    @BindView(R.id.gv_door)
    GridView gvDoor;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    Unbinder unbinder;
    /**
     * Set in initTitle from the "isActivity" argument; when true the toolbar and status view are
     * hidden.
     */
    private boolean isActivity;
    /**
     * Loaded once in onViewCreated; its uid is sent as the phone in every request, so it must be
     * non-null before getLogin runs.
     */
    private User user;
    /**
     * Replaced as a whole by getDoors and handed to the adapter, so item click positions index the
     * same list the grid shows.
     */
    private List<DeviceBean.DataBean> doorList = new ArrayList<>();
    private DoorListAdapter doorListAdapter;
    /**
     * Stays null until a login succeeds; getDoors, openDoor and getKey send whatever value it
     * holds at that moment.
     */
    private String token;
    /**
     * Read from the "isVisitor" argument, defaulting to false; it decides whether a tap opens the
     * door or fetches a password.
     */
    private boolean isVisitor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_door, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before getLogin below, which dereferences user.uid immediately.
        user = User.getUserFromDb();
        if (getArguments() != null)
            isVisitor = getArguments().getBoolean("isVisitor", false);
        // The adapter is attached empty; getDoors fills it later through setData.
        doorListAdapter = new DoorListAdapter(getActivity());
        gvDoor.setAdapter(doorListAdapter);
        initTitle(view);
        // Starts the login, rooms and doors chain as soon as the view exists.
        getLogin();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onViewCreated has bound gvDoor and refresh through
        // ButterKnife.
        addListener();
    }

    private void initTitle(View view) {
        Toolbar mToolbar = view.findViewById(R.id.bar);
        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
        TextView tvTitle = mToolbar.findViewById(R.id.titleText);
        TextView tvSubTitle = mToolbar.findViewById(R.id.subTitle);
        StatusView statusView = view.findViewById(R.id.status);
        tvTitle.setText("开门");
        // getUserFromDb is called a second time here rather than reusing the user field.
        if (User.getUserFromDb() != null)
            tvSubTitle.setText(User.getUserFromDb().xmmc);
        // isActivity is only ever set here, so initTitle must run before anything that reads it.
        if (getArguments() != null)
            isActivity = getArguments().getBoolean("isActivity", false);
        if (isActivity) {
            mToolbar.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        //设置刷新
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the empty-list hint while reloading; getDoors shows it again if the new
                // list is empty.
                tvHint.setVisibility(View.GONE);
                getDoors();
            }
        });
        gvDoor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes doorList directly, which holds because getDoors passes this
                // same list to the adapter.
                String doorId = doorList.get(position).getDoorId();
                if (isVisitor) {
                    getKey(doorId);
                } else {
                    openDoor(doorId);
                }
            }
        });
        gvDoor.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // Enables pull-to-refresh only when the grid sits at its very top, so a downward
                // swipe mid-list scrolls the grid. For example, first visible position 0 with a
                // child top of 0 enables it, while a top of -1 after a one-pixel scroll disables
                // it. With no children the flag stays false.
                if (gvDoor != null && gvDoor.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = gvDoor.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = gvDoor.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refresh.setEnabled(enable);
            }
        });
    }

    /**
     * Posts the phone and a password made from characters 5 through 10 of uid. For example, uid
     * "13812345678" gives "345678". A uid shorter than 11 characters makes substring throw before
     * any request is sent.
     */
    private void getLogin() {
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Ion.with(getActivity())
                .load("http://api.example/community/api/login")
                .setBodyParameter("phone", user.uid)
                .setBodyParameter("pass", user.uid.substring(5, 11))
                .asString(Charset.forName("utf-8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The response can arrive after the view is destroyed; returning here keeps the
                // callback off views that no longer exist.
                if (getView() == null) return;
                if (result != null)
                    Log.e("业主登录返回=====》", "length " + result.length());
                loadingDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                } else {
                    if (result == null) {
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optBoolean yields false when "success" is absent, so a reply without
                        // that key goes to the alert branch.
                        boolean success = jsonObject.optBoolean("success");
                        String message = jsonObject.optString("message");
                        if (success) {
                            Gson gson = new Gson();
                            LoginBean dataResult = gson.fromJson(result, new TypeToken<LoginBean>() {
                            }.getType());
                            LoginBean.DataBean data = dataResult.getData();
                            // If the data or its token is missing, the chain simply stops here
                            // with no message.
                            if (data != null && data.getToken() != null) {
                                token = data.getToken();
                                getRoomInfo(token);
                            }
                        } else {
                            Utils.showAlert(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    }
                }

            }
        });
    }

    /**
     * The parameter shadows the field; login and onActivityResult both pass the field's value.
     */
    private void getRoomInfo(String token) {
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Ion.with(getActivity())
                .load("POST", "http://api.example/community/api/owner/cells")
                .setHeader("token", token)
                .asString(Charset.forName("utf-8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (getView() == null) return;
                if (result != null)
                    Log.e("获取绑定的房间信息=====》", result);
                // The dialog is dismissed before the result is checked, so it closes on both error
                // and success paths.
                loadingDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                } else {
                    if (result == null) {
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.optBoolean("success");
                        String message = jsonObject.optString("message");
                        if (success) {
                            Gson gson = new Gson();
                            BindRoomBean dataResult = gson.fromJson(result, new TypeToken<BindRoomBean>() {
                            }.getType());
                            List<BindRoomBean.DataBean> list = dataResult.getData();
                            if (list != null) {
                                // Builds one label per room by joining cell, building, unit
                                // number, a unit suffix and room number with no separators. Label
                                // index i matches list index i. An empty list still produces a
                                // dialog with no items, while a null list shows none.
                                final String[] rooms = new String[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    String room = list.get(i).getCellName()
                                            + list.get(i).getBuildingName()
                                            + list.get(i).getUnitNum()
                                            + "单元"
                                            + list.get(i).getRoomNum();
                                    rooms[i] = room;
                                }
                                selectRoom(rooms);

                            }
                        } else {
                            Utils.showAlert(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    }
                }

            }
        });
    }

    /**
     * Shows the room labels as a single-choice list with the first one preselected.
     */
    private void selectRoom(final String[] rooms) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择绑定的房间");
        //回传的which为条目的位置
        builder.setSingleChoiceItems(rooms, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A selection only shows a toast with the chosen label; the index is not stored
                // anywhere.
                ToastUtil.show(getActivity(), "您选择的房间是：" + rooms[which]);
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm loads the doors with the stored token, whichever room is selected.
                getDoors();
            }
        });
        // Opens BindRoomActivity with the token and request code 1080, which onActivityResult
        // matches to reload the rooms.
        builder.setNegativeButton("绑定房间", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "绑定房间");
                bundle.putString("token", token);
                goToWithDataForResult(BindRoomActivity.class,bundle, 1080);
            }
        });
        builder.show();
    }

    /**
     * Called from the confirm button and from pull-to-refresh; both rely on token already being
     * set by a successful login.
     */
    private void getDoors() {
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Ion.with(getActivity())
                .load("POST", "http://api.example/community/api/door/doors")
                .setHeader("token", token)
                .setBodyParameter("phone", user.uid)
                .asString(Charset.forName("utf-8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (getView() == null) return;
                if (result != null)
                    Log.e("获取设备信息=====》", result);
                loadingDialog.dismiss();
                // Stops the pull-to-refresh spinner whether the request succeeded or failed.
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                if (e != null) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                } else {
                    if (result == null) {
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.optBoolean("success");
                        String message = jsonObject.optString("message");
                        if (success) {
                            Gson gson = new Gson();
                            DeviceBean dataResult = gson.fromJson(result, new TypeToken<DeviceBean>() {
                            }.getType());
                            // The new list reference replaces the old one and is shared with the
                            // adapter, keeping click positions in step with the grid.
                            doorList = dataResult.getData();
                            doorListAdapter.setData(doorList);
                            // An empty result shows the hint text in place of the grid content.
                            if (doorList.size() == 0)
                                tvHint.setVisibility(View.VISIBLE);
                            else
                                tvHint.setVisibility(View.GONE);
                        } else {
                            Utils.showAlert(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    }
                }

            }
        });
    }

    /**
     * Sends the door id with the phone and token; success is reported only through the "success"
     * flag, and no response data is read.
     */
    private void openDoor(String door) {
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Ion.with(getActivity())
                .load("POST", "http://api.example/community/api/door/open")
                .setHeader("token", token)
                .setBodyParameter("phone", user.uid)
                .setBodyParameter("door", door)
                .asString(Charset.forName("utf-8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (getView() == null) return;
                if (result != null)
                    Log.e("开门结果=====》", result);
                loadingDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                } else {
                    if (result == null) {
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.optBoolean("success");
                        String message = jsonObject.optString("message");
                        if (success) {
                            Utils.showAlert(getActivity(), "开门成功");
                        } else {
                            Utils.showAlert(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    }
                }

            }
        });
    }

    /**
     * Used for visitor mode only. It asks for a password for the given door and shows the returned
     * "data" string in a dialog.
     */
    private void getKey(String door) {
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Ion.with(getActivity())
                .load("POST", "http://api.example/community/api/door/getkey")
                .setHeader("token", token)
                .setBodyParameter("phone", user.uid)
                .setBodyParameter("door", door)
                .asString(Charset.forName("utf-8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (getView() == null) return;
                if (result != null)
                    Log.e("动态密码=====》", "length " + result.length());
                loadingDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                } else {
                    if (result == null) {
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.optBoolean("success");
                        String message = jsonObject.optString("message");
                        if (success) {
                            // optString returns an empty string when "data" is absent, so the
                            // dialog can open with an empty message.
                            String data = jsonObject.optString("data");
                            if (data != null)

                                new AlertDialog.Builder(getActivity())
                                        .setTitle("访客动态密码：")
                                        .setMessage(data)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                        } else {
                            Utils.showAlert(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the rooms after the bind screen returns with request 1080, whatever its result
        // code, so the room dialog appears again with the current token.
        if (requestCode == 1080) {
            getRoomInfo(token);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView. Callbacks that arrive later are
        // kept off the views by their getView null checks.
        unbinder.unbind();
    }
}
