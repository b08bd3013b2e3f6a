/*
 * Repair request form that pairs a type picker and text fields with a child tab area for photos or
 * a voice recording. On start it shows the tab chosen by the position argument and loads the
 * repair types from the server. Submitting is triggered from a child: uploadDataFromNet checks the
 * input, posts the form, reads the target id from the reply and passes it to every child tab
 * already created, so each one sends its attachments. mCurrentFragment tracks the shown child so
 * that activity results reach it.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.repair;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.module.housekeeper.complain.ComplainFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairFragment extends BaseFragment {
    private static final String TAG="RepairFragment";

    public class LDMC{
        public String xmmc;
        public String province;
        public String city;
        public String xmid;

        public class TypeResult extends BaseModel {

            @SerializedName("result")
            public List<LDMC> list;

        }
    }
    private TextView mCameraBut;
    private TextView mRecorderBut;
    private Button mRecorderHistoryBut;
    private Button mButton;

    /**
     * Child tags are 1-based: position 0 becomes Fragment_1 and position 1 becomes Fragment_2, so
     * each tab is stored once under a fixed tag.
     */
    private final String FRAGMENT_TAG_FORMAT = "Fragment_%s";

    /**
     * Set by addFragment to the child just shown or added. onActivityResult forwards to it, so it
     * must be set before any result returns.
     */
    public Fragment mCurrentFragment;

    private int mCurrentPosition;
    /**
     * Index into mTypeList of the chosen type. It is reset to 0 when the list loads and changed
     * only by the picker dialog.
     */
    private int mTypePosition;

    private List<ComplainFragment.Type> mTypeList;

    private EditText mContentEdit;
    private TextView mTypeTev;
    private EditText mTitleEdit;


    private TextView ldmc;
    private TextView ldbh;
    private TextView lddy;
    private TextView shi;

    private int mBtnCount1 = 0;
    private int mBtnCount2=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rapair, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCameraBut = (TextView) view.findViewById(R.id.camera_but);
        mRecorderBut = (TextView) view.findViewById(R.id.recorder_but);
        mRecorderHistoryBut = (Button) view.findViewById(R.id.recorder_history_but);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, mCurrentPosition keeps its default 0, which opens the photo tab.
        if (getArguments() != null) {
            mCurrentPosition = getArguments().getInt("position");
        }

        addFragment(mCurrentPosition);
        initViews();

        // fillDataFromNet fills mTypeList asynchronously. Until its reply arrives, both the type
        // picker and canCommit show their type-missing message.
        fillDataFromNet();

    }

    private void initViews() {
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);
        mCameraBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown returns early, so no extra transaction is
                // committed. Otherwise the two tab backgrounds swap and the photo child is shown.
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;
                mCameraBut.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                mRecorderBut.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                addFragment(mCurrentPosition);
            }
        });
        mRecorderBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard applies to the recording tab, which uses the other pair of
                // backgrounds.
                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;
                mCameraBut.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                mRecorderBut.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                addFragment(mCurrentPosition);
            }
        });
        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypeList == null || mTypeList.size() == 0) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Titles are copied in list order, so the index the dialog returns is also the
                // index into mTypeList used when submitting.
                final String[] arr = new String[mTypeList.size()];
                int position = 0;
                for (ComplainFragment.Type type : mTypeList) {
                    arr[position++] = type.title;
                }
                new AlertDialog.Builder(getActivity()).setTitle("选择类型:").setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        mTypeTev.setText(arr[position]);
                        mTypePosition = position;
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create()
                        .show();
            }
        });
        mRecorderHistoryBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's repair history in the web view with a slide-in from the right.
                Intent it=new Intent(getActivity(), DefaultWebViewActivity.class);
                it.putExtra("title", "我的报修记录");
                it.putExtra("url", "http://203.0.113.10:9906/Repair/?ukey="+User.getUserFromDb().uid);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
            }
        });
    }


    /**
     * Hides every child, then shows the one tagged for position or creates and adds it. A tab's
     * state, such as its selected photos, therefore survives switching away and back, and both
     * children can exist at once after the user visits both tabs. The commit runs asynchronously,
     * yet mCurrentFragment is updated at once.
     */
    public void addFragment(int position) {
        String tag = String.format(FRAGMENT_TAG_FORMAT, position + 1);
        Log.d(TAG,"tag="+tag);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            // createFragment returns null for positions other than 0 and 1, so only those two are
            // valid here.
            fragment = createFragment(position);
            ft.add(R.id.content_layout, fragment, tag);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        mCurrentFragment = fragment;
    }

    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new RepairCameraFragment();
            case 1:
                return new RepairRecorderFragment();
        }
        return null;
    }


    private void fillDataFromNet() {
        AsyncHttpHelper.get("api/get_getRepairType.ashx", null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String data) {
                ComplainFragment.Type.TypeResult typeResult = GsonUtils.fromJson(data,
                        ComplainFragment.Type.TypeResult.class);
                // A null parse result is ignored. A reply that fails isValid shows its message and
                // leaves the previous list in place.
                if(typeResult != null){
                    if(!typeResult.isValid()) {
                        Toast.makeText(getActivity(), typeResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    mTypeList = typeResult.list;
                    // The first type is preselected, so a submit without opening the picker uses
                    // index 0.
                    if(mTypeList != null && mTypeList.size() >0) {
                        mTypeTev.setText(mTypeList.get(0).title);
                        mTypePosition = 0;
                    }
                }
            }
        });

    }



    /**
     * Only the content and the loaded type list are checked; the title field is not required.
     */
    private boolean canCommit() {
        String content = mContentEdit.getText().toString();
        if(TextUtils.isEmpty(content)){
            Toast.makeText(getActivity(),"内容不能为空...",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mTypeList == null || mTypeList.size() == 0) {
            Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void uploadDataFromNet() {
        if (canCommit()) {
            User user = User.getUserFromDb();
            String content = mContentEdit.getText().toString();
            RequestParams requestParams = new RequestParams();
            requestParams.put("ukey", user.uid);
            requestParams.put("xmid", PreferenceManager.getXMID(getActivity()));
            // mTypePosition indexes the list checked in canCommit. The stored user supplies ukey
            // and the other identity fields.
            requestParams.put("type", mTypeList.get(mTypePosition).id);
            requestParams.put("content", content);
            requestParams.put("tel", user.name);
            requestParams.put("contacts",user.uid);
            AsyncHttpHelper.post("api/post_addRepairInfo.ashx", requestParams, new ProgressResponseHandler(getActivity(), "正在提交..") {
                  @Override
                  public void onResponseString(String data) {
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optString("code").equals("1")) {
                            // If result holds several entries, the loop keeps the targetid of the
                            // last one. With an empty array, id stays the empty string.
                            JSONArray result = jsonObject.optJSONArray("result");
                            String id="";
                            for (int i=0;i<result.length();i++) {
                                JSONObject temp = result.getJSONObject(i);
                                 id = temp.optString("targetid");

                            }
                            // The text fields are cleared once the form is accepted, before the
                            // attachments are sent.
                            clearData();
                            List<Fragment> fragments=getChildFragmentManager().getFragments();
                            Log.d(fragments.size()+"===","11");
                            // Every existing child gets the id, not just the visible one. If both
                            // tabs were opened, the photos and the recording both upload against
                            // the same request.
                            for (Fragment fragment:fragments) {
                                if (fragment instanceof RepairCameraFragment) {
                                    ((RepairCameraFragment) fragment).startUploadFiles(id);
                                }else if (fragment instanceof RepairRecorderFragment) {
                                    ((RepairRecorderFragment) fragment).uploadFileFromNet(id);
                                }
                            }

                        } else {
                            // Any code other than 1 shows a generic no-data message rather than
                            // the server's text.
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void clearData(){
        mTitleEdit.setText("");
        mContentEdit.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult");
        // Results go first to the visible child, such as a picture returned to the photo tab, and
        // then to the base handling.
        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
