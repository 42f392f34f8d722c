/*
 * One click listener serves three setting actions, chosen by the id given at construction: 0 calls
 * logout on the stored preferences, stops the service and closes with RESULT_OK; 1 opens the
 * change-password URL in a view intent and closes; 2 closes with RESULT_CANCELED.
 */
package com.x9453.vpn.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.github.shadowsocks.Core;
import com.x9453.vpn.data.PreferenceUtil;
import com.x9453.vpn.qcdn.gtb.R;

public final class SettingClickListener implements View.OnClickListener {
    public final int id;
    public final SettingActivity activity;

    public SettingClickListener(int id, SettingActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                // The result is set before finish so the calling activity receives it in
                // onActivityResult.
                activity.setResult(Activity.RESULT_OK);
                PreferenceUtil.getInstance(activity).logout();
                Core.INSTANCE.stopService();
                activity.finish();
                return;
            case 1:
                Uri uri = Uri.parse(activity.getString(R.string.change_password_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Bundle bundle = new Bundle();
                bundle.putBoolean("new_window", true);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.finish();
                return;
            case 2:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            default:
                // Any other id is accepted by the constructor and only throws when the view is
                // clicked.
                throw new NullPointerException();
        }
    }
}
