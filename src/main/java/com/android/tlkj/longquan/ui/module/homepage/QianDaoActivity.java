/*
 * Shows a check-in calendar of day cells, marks the days the server reports as already signed, and
 * lets the user sign in. onCreate first blanks the cells past the end of the current month, then
 * fetches the sign history. Tapping the sign button posts a check-in; on success it fetches the
 * history again so the new day is marked. setHint and initRili both find the cells through dayIds,
 * and a server day number d maps to index d - 1.
 */
package com.android.tlkj.longquan.ui.module.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class QianDaoActivity extends ToolbarActivity {

    /**
     * Thirty-one cell ids in day order, so index 0 is day 1 and index 30 is day 31. setHint and
     * initRili both rely on this order and on the length being 31.
     */
    int[] dayIds = {R.id.t01, R.id.t02, R.id.t03, R.id.t04, R.id.t05, R.id.t06, R.id.t07, R.id.t08, R.id.t09, R.id.t10,
            R.id.t11, R.id.t12, R.id.t13, R.id.t14, R.id.t15, R.id.t16, R.id.t17, R.id.t18, R.id.t19, R.id.t20,
            R.id.t21, R.id.t22, R.id.t23, R.id.t24, R.id.t25, R.id.t26, R.id.t27, R.id.t28, R.id.t29, R.id.t30,
            R.id.t31};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao);
        //一个月中的天数
        int daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        //设置无效日期
        setHint(daysInMonth);
        // The history request is sent only after setHint has blanked the days past the month's
        // end, such as t31 in a 30-day month. The reply arrives later and colors the signed days.
        initData();
        findViewById(R.id.qiandao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
    }


    /**
     * 根据用户ukey来获取签到记录
     */
    private void initData() {
        // The user id is read from the stored user on each call and appended straight to the query
        // string as ukey.
        String url = "api/get_signHis.ashx?ukey=" + User.getUserFromDb().uid;
        AsyncHttpHelper.get(url, null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                JSONObject jsonObject = null;
                // A reply that is not JSON is dropped after its stack trace is printed, and the
                // calendar is left unchanged.
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code = jsonObject.optInt("code");
                // Only code 1 is read as carrying a result array of day numbers. Any other code
                // shows the server's message as a toast.
                if (code == 1) {
                    JSONArray result = jsonObject.optJSONArray("result");
                    int[] yiqian = new int[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            // An entry that cannot be read stays 0 in yiqian. It then matches no
                            // cell in initRili, since days start at 1.
                            yiqian[i] = (int) result.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    initRili(yiqian);
                } else {
                    Toast.makeText(QianDaoActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 根据已签到日期改变签到状态
     */
    private void initRili(int[] yiqian) {
        // Only adds the signed color and never resets a cell, so calling it again after a new
        // sign-in just marks the extra day. Day numbers outside 1 to 31 find no j and are skipped;
        // for example, [3, 5] colors t03 and t05.
        for (int i : yiqian) {
            for (int j = 0; j < dayIds.length; j++) {
                if (i == j + 1) {
                    ((TextView) findViewById(dayIds[j])).setTextColor(Color.parseColor("#31732c"));
                }
            }
        }
    }

    /**
     * 设置无效签到
     */
    private void setHint(int daysInMonth) {
        // Walks indices daysInMonth to 30, clearing the text of the days past the month's end. For
        // a 28-day February it clears indices 28, 29 and 30, which are t29, t30 and t31.
        for (int i = daysInMonth; i < 31; i++) {
            ((TextView) findViewById(dayIds[i])).setText("");
        }
    }

    /**
     * 请求网络签到
     */
    private void checkIn() {
        // Sends the stored user's id as ukey and the value from PreferenceManager.getXMID as xmid,
        // both as form fields.
        RequestParams params = new RequestParams();
        String ukey = User.getUserFromDb().uid;
        String xmId = PreferenceManager.getXMID(this);
        params.put("ukey", ukey);
        params.put("xmid", xmId);

        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (QianDaoActivity.this != null) {
                    // A network or HTTP error shows a generic failure toast and logs the status
                    // code and response body.
                    Toast.makeText(QianDaoActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    //返回码
                    String code = response.optString("code");
                    // optString turns a numeric code into text, so both 1 and "1" pass the check
                    // below. A missing code gives an empty string, and the reply is then ignored
                    // with no message.
                    if (TextUtils.isEmpty(code)) return;

                    if (code.equals("1")) {
                        // Refetches the history so the day just signed gets colored. This request
                        // runs asynchronously while the rest of this branch goes on.
                        initData();
                        JSONArray jsonArray = response.optJSONArray("result");
                        String score = "";
                        // If result holds several objects, only the last one's score survives the
                        // loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            score = jsonArray.optJSONObject(i).optString("score");
                        }
                        // The score is saved to the stored user only when one was sent. The toast
                        // below therefore reads back either the new score or the previously saved
                        // one.
                        if (!TextUtils.isEmpty(score)) {
                            User user = User.getUserFromDb();
                            user.Score = score;
                            user.save();
                        }
                        Toast.makeText(QianDaoActivity.this, "签到成功..." + "\n\n您当前的积分为:" + User.getUserFromDb().Score, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other code shows the server's message together with the saved score.
                        // An empty message shows nothing.
                        String message = response.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(QianDaoActivity.this, message + "\n\n您当前的积分为:" + User.getUserFromDb().Score, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Any exception while parsing the reply or saving the user is only printed,
                    // and no toast is shown.
                    e.printStackTrace();
                }
            }
        });
    }

}
