/*
 * Binds the close image of a PromotionRuleActivity to its no-argument onViewClicked;
 * findRequiredView throws if the layout lacks that id, and the debounced listener drops repeat
 * taps that arrive together.
 */
package com.x9453.vpn.ui.promotion;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.x9453.vpn.qcdn.gtb.R;

public final class PromotionRuleActivity_ViewBinding implements Unbinder {
  public PromotionRuleActivity_ViewBinding(final PromotionRuleActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.imageClose, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
