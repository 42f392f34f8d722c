/*
 * One OnClickListener class serves five main-screen actions, with each instance fixed to an id and
 * to the MainActivity it acts on. Ids 1 and 4 hand off to the presenter, and the other ids start
 * activities from the activity.
 */
package com.x9453.vpn.ui.main;

import android.content.Intent;
import android.view.View;

import com.x9453.vpn.ui.plan.PayPlanActivity;
import com.x9453.vpn.ui.promotion.PromotionActivity;
import com.x9453.vpn.ui.setting.SettingActivity;

/**
 * The id picks the action. 0 opens promotion, 1 connects, 2 opens plans, 3 opens settings and 4
 * changes location.
 */
public final class MainClickListener implements View.OnClickListener {
    /**
     * Public and final, so the action a listener performs cannot change after construction.
     */
    public final int id;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0: {
                Intent intent = new Intent(activity, PromotionActivity.class);
                activity.startActivity(intent);
                break;
            }
            // The cast assumes getMainPresenter returns a MainPresenter; any other type throws
            // ClassCastException on click.
            case 1: {
                ((MainPresenter) activity.getMainPresenter()).onConnectClick();
                break;
            }
            case 2: {
                Intent intent = new Intent(activity, PayPlanActivity.class);
                // Request code 3 is what the result callback receives for the plan screen, kept
                // apart from the code 2 used for settings.
                activity.startActivityForResult(intent, 3);
                break;
            }
            case 3: {
                Intent intent = new Intent(activity, SettingActivity.class);
                activity.startActivityForResult(intent, 2);
                break;
            }
            case 4:
                ((MainPresenter) activity.getMainPresenter()).onChangeLocationClick();
                break;
            default:
                // An id outside 0 to 4 is accepted by the constructor and throws
                // NullPointerException only when the view is clicked.
                throw new NullPointerException();
        }
    }

    public MainClickListener(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;

    }
}
