/*
 * Hosts one DefaultWebViewFragment built from the starting intent's "url" and "isRf" extras. The
 * layout's back arrow goes through onBackPressed to the attached fragment, which decides what back
 * does. The toolbar subtitle finishes the activity at once.
 */
package com.android.tlkj.longquan.ui.module.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

public class DefaultWebViewActivity extends CommonFragmentActivity {
	private OnBackClickListener mOnBackClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_default_webview);

		 ImageView ivBack = (ImageView) findViewById(R.id.backkk);
         // The toolbar subtitle is relabelled and resized here so it can serve as a close button.
         TextView tvCancel = (TextView) mToolbar.findViewById(R.id.subTitle);
         tvCancel.setText("关闭");
         tvCancel.setTextSize(15);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addFragment(0);
	}

	@Override
	public Fragment createFragment(int index) {
		DefaultWebViewFragment fragment = new DefaultWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", getIntent().getStringExtra("url"));
		// isRf defaults to true when the intent lacks that extra.
		bundle.putBoolean("isRf", getIntent().getBooleanExtra("isRf", true));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Every attached fragment must implement OnBackClickListener, or this cast throws
		// ClassCastException.
		mOnBackClickListener = (OnBackClickListener) fragment;
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// Because super is skipped, back never closes the activity by itself, and a fragment must
		// already be attached.
		mOnBackClickListener.onBackClick();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public interface OnBackClickListener {
		void onBackClick();
	}
}
