/*
 * Wires four views of a PromotionActivity (back button, rule text, QR-code download and copy-link
 * buttons) to its onViewClicked(View), passing the clicked view so the target can tell them apart.
 * Each lookup uses findRequiredView, which throws if the id is absent from the layout, and each
 * listener is debounced so rapid repeat taps are collapsed.
 */
package com.x9453.vpn.ui.promotion;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.x9453.vpn.qcdn.gtb.R;

public final class PromotionActivity_ViewBinding implements Unbinder {
  public PromotionActivity_ViewBinding(final PromotionActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textPromotionRule, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDownloadQRCode, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopyLink, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Keeps no view references, so there is nothing to release.
   */
  @Override
  public void unbind() {
  }
}
