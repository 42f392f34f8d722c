/*
 * Welcome model contract: a version check reporting no update, progress or completion through its
 * event, plus sign-in and updating status queries.
 */
package com.x9453.vpn.ui.welcome;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IWelcomeModel extends IBaseModel {

    void checkVersion(CheckVersionEvent event);

    boolean hasLogin();

    boolean updating();

    interface CheckVersionEvent {
        void onNoNewVersion();

        void onProgressUpdate(String progressMsg);

        void onUpdateComplete();
    }
}
