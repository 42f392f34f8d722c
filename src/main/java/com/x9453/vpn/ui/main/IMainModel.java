/*
 * The main model adds only VPNCoreEvent, the callbacks for auth failure, coded errors, termination
 * and time-out.
 */
package com.x9453.vpn.ui.main;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IMainModel extends IBaseModel {
	interface VPNCoreEvent {
		void onAuthFail();

		void onError(String msg, int code);

		void onTermination(String msg);

		void onTimeOut();
	}
}
