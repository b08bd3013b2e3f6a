/*
 * Connects MedicalCardActivity's annotated fields to views found by id under a source view, and
 * routes clicks on the birthday, blood type and submit views to onViewClicked. The constructor
 * does all lookups and listener setup at once; unbind reverses it by nulling every field and
 * removing the three click listeners. unbind may be called only once per binding.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.tlkj.longquan.R;

public class MedicalCardActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as already cleared.
   */
  private MedicalCardActivity target;

  /**
   * The three view fields keep the clickable views so unbind can detach their listeners.
   */
  private View view2131231538;

  private View view2131231539;

  private View view2131230847;

  @UiThread
  public MedicalCardActivity_ViewBinding(MedicalCardActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs, as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicalCardActivity_ViewBinding(final MedicalCardActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an error naming the field when the id is missing or the view has
    // another type.
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'rbFemale'", RadioButton.class);
    // tvBirthday is both a field and a click target, so it is found once, cast, kept for unbind
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_birthday, "field 'tvBirthday' and method 'onViewClicked'");
    target.tvBirthday = Utils.castView(view, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    view2131231538 = view;
    // Debouncing drops further clicks that arrive while one is being handled, so a double tap does
    // not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_blood_type, "field 'tvBloodType' and method 'onViewClicked'");
    target.tvBloodType = Utils.castView(view, R.id.tv_blood_type, "field 'tvBloodType'", TextView.class);
    view2131231539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'etHeight'", EditText.class);
    target.etWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'etWeight'", EditText.class);
    target.etHistory = Utils.findRequiredViewAsType(source, R.id.et_history, "field 'etHistory'", EditText.class);
    target.etDrug = Utils.findRequiredViewAsType(source, R.id.et_drug, "field 'etDrug'", EditText.class);
    target.etAllergy = Utils.findRequiredViewAsType(source, R.id.et_allergy, "field 'etAllergy'", EditText.class);
    target.etLinkman = Utils.findRequiredViewAsType(source, R.id.et_linkman, "field 'etLinkman'", EditText.class);
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.etHobby = Utils.findRequiredViewAsType(source, R.id.et_hobby, "field 'etHobby'", EditText.class);
    target.rbJoin = Utils.findRequiredViewAsType(source, R.id.rb_join, "field 'rbJoin'", RadioButton.class);
    target.rbOut = Utils.findRequiredViewAsType(source, R.id.rb_out, "field 'rbOut'", RadioButton.class);
    target.rbSix = Utils.findRequiredViewAsType(source, R.id.rb_six, "field 'rbSix'", RadioButton.class);
    target.rbSeven = Utils.findRequiredViewAsType(source, R.id.rb_seven, "field 'rbSeven'", RadioButton.class);
    target.rbEight = Utils.findRequiredViewAsType(source, R.id.rb_eight, "field 'rbEight'", RadioButton.class);
    target.llTime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'llTime'", LinearLayout.class);
    target.rgIsJoin = Utils.findRequiredViewAsType(source, R.id.rg_isJoin, "field 'rgIsJoin'", RadioGroup.class);
    // The submit button has no field on the activity, only the click method, so it is looked up
    // without a cast.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    view2131230847 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicalCardActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.rbMale = null;
    target.rbFemale = null;
    target.tvBirthday = null;
    target.tvBloodType = null;
    target.etHeight = null;
    target.etWeight = null;
    target.etHistory = null;
    target.etDrug = null;
    target.etAllergy = null;
    target.etLinkman = null;
    target.etTel = null;
    target.etHobby = null;
    target.rbJoin = null;
    target.rbOut = null;
    target.rbSix = null;
    target.rbSeven = null;
    target.rbEight = null;
    target.llTime = null;
    target.rgIsJoin = null;

    // Removing the listeners stops these views from keeping the activity alive through the
    // listeners that capture target.
    view2131231538.setOnClickListener(null);
    view2131231538 = null;
    view2131231539.setOnClickListener(null);
    view2131231539 = null;
    view2131230847.setOnClickListener(null);
    view2131230847 = null;
  }
}
