/*
 * Shows one question with its answer, filled from the Bbs object that a tapped row in
 * BBSListFragment puts into the "bbsitem" extra; no network request is made apart from the avatar
 * image.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.question;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.CircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * @Description: 有问必答列表项的详情
 */
public class BBSItemActivity extends ToolbarActivity {

    ImageView photo;
    TextView publisher;
    TextView time;
    TextView content;
    TextView answer;
    TextView ansperson;
    TextView answertime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_b_s_item);
        // initView must run first, because the setText calls below use the fields it fills.
        initView();
        // The extra arrives as a deserialized copy of the tapped row, so changes made here do not
        // reach the list.
        BBSListFragment.Bbs bbs = (BBSListFragment.Bbs) getIntent().getSerializableExtra("bbsitem");
        publisher.setText(bbs.publisher);
        time.setText(bbs.pubdt_str);
        content.setText("\t\t" + bbs.content);//首行缩进
        answer.setText("\t\t" + bbs.answer);
        ansperson.setText(bbs.ansperson);
        answertime.setText(bbs.ansdt_str);
        ((TextView)findViewById(R.id.faburendizhi)).setText(bbs.opt);
        // The avatar path is appended to a fixed host prefix and shown as a circle. The image is
        // resized to a square of the avatar dimension and center-cropped, and the launcher icon
        // appears while loading or on error.
        Picasso.with(BBSItemActivity.this).load("http://203.0.113.10:9906/" + bbs.publiserphoto).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher)
                .resize(getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                        getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size))
                .centerCrop().transform(new CircleTransformation()).into(photo);
    }

    private void initView() {

        photo = (ImageView) findViewById(R.id.bbs_item_photo);
        publisher = (TextView) findViewById(R.id.bbs_item_publisher);
        time = (TextView) findViewById(R.id.bbs_item_time);
        content = (TextView) findViewById(R.id.bbs_item_content);
        answer = (TextView) findViewById(R.id.bbs_item_answer);
        ansperson = (TextView) findViewById(R.id.bbs_item_ansperson);
        answertime = (TextView) findViewById(R.id.bbs_item_answertime);
        // Lets long question text scroll inside its own TextView instead of being cut off.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

    }
}
