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
    public final int switching_field;
    public final Object activity;

    public SettingClickListener(int id, Object activity) {
        this.switching_field = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.switching_field) {
            case 0:
                SettingActivity settingActivity=((SettingActivity)this.activity);
                settingActivity.setResult(Activity.RESULT_OK);
                PreferenceUtil.getInstance(settingActivity).logout();
                Core.INSTANCE.stopService();
                settingActivity.finish();
                return;
            case 1:
                SettingActivity settingActivity1=((SettingActivity)this.activity);
                Uri uri = Uri.parse(settingActivity1.getString(R.string.change_password_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Bundle bundle = new Bundle();
                bundle.putBoolean("new_window", true);
                intent.putExtras(bundle);
                settingActivity1.startActivity(intent);
                settingActivity1.finish();
                return;
            case 2:
                SettingActivity settingActivity2=((SettingActivity)this.activity);
                settingActivity2.setResult(Activity.RESULT_CANCELED);
                settingActivity2.finish();
                return;
            default:
                throw new NullPointerException();
        }
    }
}
