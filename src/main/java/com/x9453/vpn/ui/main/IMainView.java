/*
 * Main-screen view: shows elapsed connection time as hour and minute strings, asks for VPN
 * permission, shows the payment dialog, and reflects a service state together with its node.
 */
package com.x9453.vpn.ui.main;

import com.github.shadowsocks.bg.BaseService;
import com.x9453.vpn.data.dto.NodeData;
import com.x9453.vpn.ui.base.IBaseView;

public interface IMainView extends IBaseView {
	void setConnectTime(String hour, String min);

	void requestVPNPermission();

	void showPayDialog();

	void updateState(BaseService.State state, NodeData node);
}
