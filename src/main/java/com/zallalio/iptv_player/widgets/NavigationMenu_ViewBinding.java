/*
 * A ButterKnife binding for NavigationMenu. It assigns the annotated view fields from a source
 * view, wraps each @OnClick method in a debounced click listener, and keeps those clickable views
 * so unbind can detach the listeners and clear every reference.
 */
package com.zallalio.iptv_player.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallalio.iptv_player.R;

public class NavigationMenu_ViewBinding implements Unbinder {
  private NavigationMenu target;

  /**
   * These hold the views that got click listeners, so unbind can remove them. epgSource is kept
   * both here and in the target's field.
   */
  private View view2131296359;

  private View view2131296346;

  private View view2131296431;

  private View view2131296303;

  private View view2131296448;

  @UiThread
  public NavigationMenu_ViewBinding(NavigationMenu target) {
    // With this constructor the NavigationMenu itself is the root for lookups. NavigationMenu.init
    // uses the two-argument form and passes its header view instead.
    this(target, target);
  }

  @UiThread
  public NavigationMenu_ViewBinding(final NavigationMenu target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field if the id is missing or has the
    // wrong type, so a header layout without these ids fails at construction.
    target.defaultPlayer = Utils.findRequiredViewAsType(source, R.id.default_player, "field 'defaultPlayer'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    // This one view serves as both a bound field and a click target, so the description names
    // both.
    view = Utils.findRequiredView(source, R.id.epg_source, "field 'epgSource' and method 'onEpgSource'");
    target.epgSource = view;
    view2131296359 = view;
    // The debounced listener ignores further clicks until the main thread has run its re-enable
    // post, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEpgSource();
      }
    });
    target.checkDisableEPG = Utils.findRequiredViewAsType(source, R.id.checkBoxDisableEPG, "field 'checkDisableEPG'", AppCompatCheckBox.class);
    target.cbNumericChannels = Utils.findRequiredViewAsType(source, R.id.cb_numeric_channels, "field 'cbNumericChannels'", AppCompatCheckBox.class);
    // These rows are click targets only; the handler updates the separate checkbox field.
    view = Utils.findRequiredView(source, R.id.numericChannel, "method 'onNumChannels'");
    view2131296431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumChannels();
      }
    });
    view = Utils.findRequiredView(source, R.id.disableEPG, "method 'onCheckEpg'");
    view2131296346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCheckEpg();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy_policy, "method 'onPrivacyPolicy'");
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.rootDefaultPlayer, "method 'onDefaultPlayer'");
    view2131296448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDefaultPlayer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationMenu target = this.target;
    // A second unbind throws, because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the target's references to the header views.
    target.defaultPlayer = null;
    target.tvSource = null;
    target.epgSource = null;
    target.checkDisableEPG = null;
    target.cbNumericChannels = null;

    // Each listener is removed before its field is cleared, so the views no longer point back at
    // the target through the handler closures.
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296431.setOnClickListener(null);
    view2131296431 = null;
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131296303.setOnClickListener(null);
    view2131296303 = null;
    view2131296448.setOnClickListener(null);
    view2131296448 = null;
  }
}
