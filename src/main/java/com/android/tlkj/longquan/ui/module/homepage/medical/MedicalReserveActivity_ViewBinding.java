/*
 * Connects MedicalReserveActivity to its layout. The constructor looks up the doctor list and the
 * two grids by id, casts them into the activity's fields, and routes clicks on the reserve button
 * to onViewClicked through a debouncing listener. unbind clears those fields and the click
 * listener, and can run only once; a second call throws IllegalStateException.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.view.NoScrollGridView;
import com.android.tlkj.longquan.ui.view.NoScrollListView;

public class MedicalReserveActivity_ViewBinding implements Unbinder {
  private MedicalReserveActivity target;

  /**
   * The button is kept so unbind can detach the listener from the same view.
   */
  private View view2131230844;

  @UiThread
  public MedicalReserveActivity_ViewBinding(MedicalReserveActivity target) {
    // This form binds against the window's decor view, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicalReserveActivity_ViewBinding(MedicalReserveActivity target, View source) {
    this.target = target;

    target.lvDoctor = Utils.findRequiredViewAsType(source, R.id.lv_doctor, "field 'lvDoctor'", NoScrollListView.class);
    target.gvDate = Utils.findRequiredViewAsType(source, R.id.gv_date, "field 'gvDate'", NoScrollGridView.class);
    target.gvTime = Utils.findRequiredViewAsType(source, R.id.gv_time, "field 'gvTime'", NoScrollGridView.class);
    view2131230844 = Utils.findRequiredView(source, R.id.btn_reserve, "method 'onViewClicked'");
    view2131230844.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicalReserveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so any repeated unbind trips the check
    // above.
    this.target = null;

    target.lvDoctor = null;
    target.gvDate = null;
    target.gvTime = null;

    view2131230844.setOnClickListener(null);
    view2131230844 = null;
  }
}
