/*
 * A screen that shows the promotion rules layout and closes itself when the close image is tapped.
 */
package com.x9453.vpn.ui.promotion;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.x9453.vpn.qcdn.gtb.R;
import com.x9453.vpn.ui.base.BaseActivity;

public final class PromotionRuleActivity extends BaseActivity {

    /* -------------------------------------------------
     *
     * Lifecycle
     *
     * ------------------------------------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before binding, since the binding looks up imageClose in it and
        // throws if it is not there.
        setContentView(R.layout.activity_promotion_rule);

        ButterKnife.bind(this);
    }

    /* -------------------------------------------------
     *
     * View event handling
     *
     * ------------------------------------------------- */

    @OnClick(R.id.imageClose)
    public void onViewClicked() {
        finish();
    }
}
