/*
 * Hosts the question-and-answer screen and lets the user post a question from the toolbar. The
 * base activity's addFragment(0) loads a BBSFragment, the only type createFragment returns. The
 * toolbar's right-hand text opens a dialog, and its confirm button passes the trimmed text to that
 * fragment's uploadBBS, which posts it and reloads the visible list.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.question;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

/**
 * @Description: 有问必答界面
 */
public class YWBDActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
        Drawable drawable= getResources().getDrawable(R.drawable.ic_edit);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the icon
        // first gets its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView)mToolbar.findViewById(R.id.righttext)).setCompoundDrawables(drawable,null,null,null);
        ((TextView)mToolbar.findViewById(R.id.righttext)).setText("提问");
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater factory = LayoutInflater.from(YWBDActivity.this);//提示框
                // Inflated without a parent because the dialog adopts this view as its content.
                final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);//这里必须是final的
                final EditText edit1 = (EditText) textEntryView.findViewById(R.id.edit1);        //获得输入框对象

                new AlertDialog.Builder(YWBDActivity.this)
                        .setTitle("我要提问:")                        //提示框标题
                        .setView(textEntryView)                        //提示框的主体内容
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { //提示框的确定按钮具体内容
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Empty or whitespace-only input only shows a toast. The dialog
                                // still closes, because an AlertDialog button dismisses it, so the
                                // user has to open it again.
                                String question = edit1.getText().toString().trim();
                                if (TextUtils.isEmpty(question)) {
                                    Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The cast holds because createFragment returns a BBSFragment for
                                // every position.
                                BBSFragment bbsFragment = (BBSFragment) mCurrentFragment;
                                bbsFragment.uploadBBS(question);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)                        //提示框的返回按钮具体内容
                        .create()                                           //创建
                        .show();                                            //显示

            }
        });
    }

    @Override
    public Fragment createFragment(int position) {
        BBSFragment fragment = new BBSFragment();
        return fragment;
    }
}
