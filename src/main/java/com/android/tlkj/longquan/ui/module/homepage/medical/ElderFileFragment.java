/*
 * Fetches the current user's elder file records each time the fragment resumes and keeps them in
 * eList. fileCallback validates the reply, replaces the list and relabels the card entry once at
 * least one record exists. Clicking that entry opens the card screen, passing the first record
 * when there is one.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.ElderFileBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.util.ToastUtil;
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
 * 区域医疗-养老档案
 */
public class ElderFileFragment extends BaseFragment {
    @BindView(R.id.tv_card)
    TextView tvCard;
    Unbinder unbinder;

    /**
     * Request parameters. Only ukey is set, and it is refreshed from the stored user on every
     * resume.
     */
    private Map<String,String> eMap = new HashMap<>();
    /**
     * Latest records from the server, emptied and refilled on each successful reply.
     */
    private List<ElderFileBean> eList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elder_file, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.tv_card)
    public void onViewClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "养老档案卡");
        // With no records, the card screen opens without the ElderFile extra.
        if(eList.size() > 0){
            bundle.putSerializable("ElderFile",eList.get(0));
        }
        goToWithData(MedicalCardActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        eMap.put("ukey", User.getUserFromDb().uid);
        // Runs on every resume, so returning from the card screen reloads the records.
        startRequestTask("http://203.0.113.10:9906/api/get_OldAgeFile.ashx", eMap, fileCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private FutureCallback<String> fileCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Ends at once if the view is gone, before any dialog or toast work.
            if (getView() == null) return;
            if(result != null){
                Log.e("养老档案返回数据=====》", result);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(),R.string.failed_to_get_the_data);
                return;
            }
            if(result == null){
                ToastUtil.show(getActivity(),R.string.temporarily_no_data);
                return;
            }
            try {
                // Parsed only to validate, so text that is not a JSON object shows a toast instead
                // of reaching Gson.
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(),R.string.temporarily_no_data);
                return;
            }
            Gson gson = new Gson();
            DataResult<ElderFileBean> dataResult = gson.fromJson(result, new TypeToken<DataResult<ElderFileBean>>(){}.getType());
            if(dataResult == null){
                ToastUtil.show(getActivity(),R.string.temporarily_no_data);
                return;
            }
            // Any code other than 1 keeps the previous list and label and shows the server
            // message.
            if(dataResult.getCode() != 1){
                ToastUtil.show(getActivity(),dataResult.getMessage());
                return;
            }

            // Clearing first keeps eList equal to the newest reply instead of piling up records
            // across resumes.
            eList.clear();
            eList.addAll(dataResult.getResult());
            // An empty result leaves the label as it was.
            if(eList.size() > 0){
                tvCard.setText("查看养老档案卡");
            }

        }
    };
}
