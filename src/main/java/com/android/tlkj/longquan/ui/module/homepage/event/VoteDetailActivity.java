/*
 * Shows one vote passed in through the intent as a serialized VoteBean, lets the user pick an
 * option, and submits the pick after a confirm dialog. initView fills the header and the option
 * list from the bean. When the bean marks the vote as already checked, initView locks the list and
 * highlights the checked option instead. The selection lives in the adapter's number field: the
 * list click listener writes it, and onViewClicked reads it to build the request map. voteCallback
 * handles the server reply and closes the screen on code 1.
 */
package com.android.tlkj.longquan.ui.module.homepage.event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.data.model.VoteBean;
import com.android.tlkj.longquan.ui.adapter.OptionListAdapter;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.view.NoScrollListView;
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
 * 投票详情
 */
public class VoteDetailActivity extends ToolbarActivity {

    @BindView(R.id.iv_status)
    ImageView ivStatus;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.lv_option)
    NoScrollListView lvOption;
    @BindView(R.id.btn_vote)
    Button btnVote;

    /**
     * Request parameters for the vote post. The map is reused across clicks, so each put replaces
     * the earlier value for the same key.
     */
    private Map<String,String> vMap = new HashMap<>();
    private String VoteID;//投票id
    private VoteBean voteBean;

    private OptionListAdapter optionListAdapter;
    /**
     * Options shown in the list. initView replaces this with the bean's own list, and the adapter
     * position indexes it when voting.
     */
    private List<VoteBean.OptionBean> oList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        ButterKnife.bind(this);

        // This is null if the intent has no such extra. initView then leaves every view at its
        // layout default.
        voteBean = (VoteBean) getIntent().getSerializableExtra("VoteBean");

        initView();
        addListener();
    }

    private void initView() {
        // The count text is hidden in every case on this screen.
        tvNum.setVisibility(View.INVISIBLE);
        if(voteBean != null){
            // Status icon: "0" shows the ended image and "1" the ongoing one. Any other value
            // keeps the layout's image.
            if(voteBean.getIsEnabled().equals("0")){
                ivStatus.setImageResource(R.mipmap.ic_vote_over);
            }else if(voteBean.getIsEnabled().equals("1")){
                ivStatus.setImageResource(R.mipmap.ic_vote_ongoing);
            }
            tvTitle.setText(voteBean.getTitle());
            tvDate.setText(voteBean.getPubDate());
            if(voteBean.getType().equals("0")){
                tvType.setText("单选");
            }else if(voteBean.getType().equals("1")){
                tvType.setText("多选，最多选2项");
            }
            VoteID = voteBean.getID();
            oList = voteBean.getOption();

            optionListAdapter = new OptionListAdapter(this);
            optionListAdapter.setData(oList);
            lvOption.setAdapter(optionListAdapter);

            // CheckType "1" puts the screen in a read-only result mode: there is no vote button,
            // the selection cannot change, and the adapter shows per-option numbers.
            if(voteBean.getCheckType().equals("1")){
                btnVote.setVisibility(View.INVISIBLE);
                lvOption.setEnabled(false);
                optionListAdapter.isNumVisible = true;
                // Marks the option whose IsCheck is "1". If several match, the last one wins,
                // because each match overwrites number.
                for(int i=0; i<oList.size(); i++){
                   if(oList.get(i).getIsCheck().equals("1")){
                       optionListAdapter.number = i;
                       optionListAdapter.notifyDataSetChanged();
                   }
                }
            }

        }
    }

    private void addListener(){
        lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: the clicked row becomes the only selected one, replacing any
                // earlier pick, and the redraw shows it.
                optionListAdapter.number = position;
                optionListAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.btn_vote)
    public void onViewClicked() {
        // A negative number means nothing has been picked yet. The click then stops with a prompt
        // and sends no request.
        if(optionListAdapter.number < 0){
            ToastUtil.show(this,"请选择选项");
            return;
        }
        vMap.put("ukey", User.getUserFromDb().uid);
        vMap.put("VoteID", VoteID);
        // The adapter position indexes oList directly, so the list given to the adapter and oList
        // must be the same list.
        vMap.put("OptionID", oList.get(optionListAdapter.number).getOptionID());

        new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage("确定投票？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent only on confirm. Cancelling leaves vMap filled but
                        // unused until the next click.
                        startRequestTask("http://203.0.113.10:9906/api/post_ActiveVotingHis.ashx", vMap, voteCallback);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private FutureCallback<String> voteCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // The raw reply is logged before any checks, so replies that fail to parse can still
            // be seen.
            if(result != null){
                Log.e("投票结果===》", result);
            }
            // The loading dialog is closed before every outcome, error or not.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(VoteDetailActivity.this,R.string.failed_to_get_the_data);
                return;
            }
            if(result == null){
                ToastUtil.show(VoteDetailActivity.this,R.string.temporarily_no_data);
                return;
            }
            // The reply is parsed once only as a validity check. Text that is not a JSON object
            // ends with a toast instead of reaching Gson.
            try {
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(VoteDetailActivity.this,R.string.temporarily_no_data);
                return;
            }
            Gson gson = new Gson();
            DataResult dataResult = gson.fromJson(result, new TypeToken<DataResult>(){}.getType());
            if(dataResult == null){
                ToastUtil.show(VoteDetailActivity.this,R.string.temporarily_no_data);
                return;
            }
            ToastUtil.show(VoteDetailActivity.this,dataResult.getMessage());
            // Only code 1 closes the screen. Any other code shows the server message and leaves
            // the vote open for another try.
            if(dataResult.getCode() == 1){
                finish();
            }
        }
    };
}
