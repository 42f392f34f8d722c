/*
 * Gives each button its own SettingClickListener, which gets a number and this activity.
 */
package com.x9453.vpn.ui.setting;

import android.os.Bundle;

import com.x9453.vpn.qcdn.gtb.R;
import com.x9453.vpn.ui.base.BaseActivity;

/**
 * Log out, change password or go back; SettingClickListener does each.
 */
public final class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // 0 goes with logout, 1 with change password and 2 with back.
        findViewById(R.id.btnLogout).setOnClickListener(new SettingClickListener(0, this));
        findViewById(R.id.btnChangePassword).setOnClickListener(new SettingClickListener(1, this));
        findViewById(R.id.btnBack).setOnClickListener(new SettingClickListener(2, this));
    }
}
