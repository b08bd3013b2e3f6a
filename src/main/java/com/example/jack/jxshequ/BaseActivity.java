/*
 * Base activity that ClassificationActivity and Home_Page extend. Its onCreate sets up shared
 * helpers: an image loader, two progress dialogs each driven by its own Handler, and the signed-in
 * user parsed from the JSON that Util.getUser returns. It also registers the activity in
 * MyApplication.pool. Subclasses call super.onCreate first, so these fields exist before they use
 * showD/showP, the toast helpers, the Gson parsers or startRequestTask. startRequestTask checks
 * connectivity, shows a blocking ProgressDialog and posts form fields through Ion, then hands the
 * UTF-8 response string to the caller's callback.
 */
package com.example.jack.jxshequ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import bean.ResultArrayBean;
import bean.ResultBean;
import bean.UserBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.NormalImageLoader;
import utils.Util;

import widget.BBProgressDialog;
import widget.ProgressLoadDialog;

public class BaseActivity extends FragmentActivity {
    public Context context;
    public UserBean userBean;
    public NormalImageLoader bitmapUtils;
    private static final String TAG = "BaseActivity";
    public  BBProgressDialog  bbProgressDialog;
    public  ProgressLoadDialog  progressLoadDialog;
    public  static final  int   PAGE_SIZE=10;
    public ProgressDialog progressDialog;

    /**
     * Drives the text of bbProgressDialog. Each message calls handlerText and schedules another
     * what=1 message 200 ms later, so once started it repeats about five times a second until
     * what=1 messages are removed. Nothing in this class removes them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bbProgressDialog.handlerText();
            sendEmptyMessageDelayed(1, 200);
        }
    };
    /**
     * Same 200 ms self-rescheduling loop as handler, but for progressLoadDialog.
     */
    private Handler progressLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressLoadDialog.handlerText();
            sendEmptyMessageDelayed(1, 200);
        }
    };
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        bitmapUtils=new NormalImageLoader(R.mipmap.ic_launcher,this);
        // The dialogs are built after both handlers exist because each one receives its handler,
        // so showD/dismissD and showP/dismissP only work once onCreate has run.
        bbProgressDialog=new BBProgressDialog(this,handler);
        progressLoadDialog=new ProgressLoadDialog(this,progressLoadHandler,this);
        MyApplication.pool.add(this);
        Gson parser = new Gson();
        // Gson returns null for a null JSON string, so userBean is null when Util.getUser returns
        // null; code that reads userBean has to allow for that.
        userBean =  parser.fromJson(Util.getUser(this), new TypeToken<UserBean>(){}.getType());
    }

    public void showD(String loading) {
        bbProgressDialog.showProgress(loading);
    }

    public void dismissD() {
        bbProgressDialog.dismissProgress();
    }

    public void showP(String loading,String title) {
          // The message and title are set before showProgress so the dialog opens with this text.
          progressLoadDialog.setShowMessage(loading,title);
          progressLoadDialog.showProgress();
    }

    public void dismissP() {
        progressLoadDialog.dismissProgress();
    }

    public void onBackClick(View v){
        finish();
    }
    
    /**
     * 显示长的吐槽土司
     * @param str
     */
    public void showLongToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 显示短的吐槽土司
     * @param str
     */
    public void showShortToast(String str) {

        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 封装Json解析数据的方法
     * @param resultString
     * @return
     */
    public ResultBean JsonUtils(String resultString){
		     Gson gson=new Gson();  
		     // Parses the whole response as one ResultBean; malformed JSON makes Gson throw
		     // JsonSyntaxException, which is not caught here or in JsonArrayUtil.
		     return gson.fromJson(resultString, ResultBean.class);
    }

    /**
     * 封装Json解析数据的方法
     * @param resultString
     * @return
     */
    public ResultArrayBean JsonArrayUtil(String resultString){
    Gson gson=new Gson();
    return gson.fromJson(resultString, ResultArrayBean.class);
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
 }

    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		// The low 16 bits hold the fragment's own request code, because FragmentActivity packs a
		// fragment index above them; for example 0x10005 & 0xffff gives 5. The method then
		// recurses into each non-null child fragment, so nested fragments receive the result as
		// well.
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
			}
		}
	}

    public void startRequestTask(String url, Map<String, String> map,
                                    FutureCallback<String> callback) {
        // With no network the method only shows a toast and returns: no dialog appears and
        // callback is never called.
        if(!Util.isNetworkConnected(context)){
            Toast.makeText(context,"请检查网络链接...",Toast.LENGTH_SHORT).show();
            return;
        }
        // Each call replaces the field with a new non-cancelable dialog that is left showing here,
        // so the callback has to dismiss progressDialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Ion takes a multimap of body fields, so each entry becomes a one-item list; for example
        // {"a":"1"} becomes {"a":["1"]}. A null map sends no fields.
        Map<String, List<String>> bodyParameters = new HashMap<String, List<String>>();
        if (map != null) {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                List<String> list = new ArrayList<String>();
                list.add(entry.getValue());
                bodyParameters.put(entry.getKey(), list);
            }
        }
        // The 30 s timeout and UTF-8 decoding apply to the whole request. The callback receives
        // either the body string or the exception.
        Ion.with(context)
                .load(url)
                .setTimeout(30000)
                .setBodyParameters(bodyParameters)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);
    }
}
