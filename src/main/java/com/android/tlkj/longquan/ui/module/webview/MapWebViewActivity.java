/*
 * Hosts a GDMapWebViewFragment in the same layout as DefaultWebViewActivity, passing only the
 * intent's "url" extra. Every back press goes to the attached fragment through
 * DefaultWebViewActivity.OnBackClickListener.
 */
package com.android.tlkj.longquan.ui.module.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

public class MapWebViewActivity extends CommonFragmentActivity {
	private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_default_webview);

		addFragment(0);
	}

	@Override
	public Fragment createFragment(int index) {
		GDMapWebViewFragment fragment = new GDMapWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", getIntent().getStringExtra("url"));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// The map fragment must implement that listener or this cast throws. onBackPressed skips
		// super, so leaving the screen is up to the fragment.
		mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		mOnBackClickListener.onBackClick();
	}
}
