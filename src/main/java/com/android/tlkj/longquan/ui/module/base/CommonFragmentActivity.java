/*
 * Subclasses call addFragment(index) after their layout is set, because it adds pages into
 * R.id.content_frame. Each page is made once by createFragment and found again later by its tag.
 * Showing one page hides all the others, and mCurrentFragment tracks the page shown last.
 */
package com.android.tlkj.longquan.ui.module.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.tlkj.longquan.R;

import java.util.List;

/**
 * A toolbar screen whose pages are fragments in R.id.content_frame, made by createFragment(index)
 * and kept (hidden) when another page is shown.
 */
public abstract class CommonFragmentActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG_FORMAT = "Fragment_%s";

    public Fragment mCurrentFragment;

    public abstract Fragment createFragment(int index);

    public void addFragment(int position) {
        // Tags are one-based: position 0 is stored as "Fragment_1".
        final String tag = String.format(FRAGMENT_TAG_FORMAT, position + 1);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every fragment the manager holds is hidden first, so only the page added or shown below
        // stays visible.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                ft.hide(f);
            }
        }

        // Looking a page up by tag reuses a page made earlier, keeping its state instead of
        // creating a new one.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(position);
            ft.add(R.id.content_frame, fragment, tag);
        } else {
            ft.show(fragment);
        }
        // commit is asynchronous, so mCurrentFragment is set before the transaction has actually
        // run.
        ft.commit();
        mCurrentFragment = fragment;
    }

    /** Closes the screen, sliding it out when asked to. */
    public void finish(boolean animate) {
        finish();
        if (animate) {
            // Called after finish() to replace the exit animation: the closing screen slides out
            // to the right with no enter animation.
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }
}
