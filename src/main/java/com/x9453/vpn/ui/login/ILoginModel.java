package com.x9453.vpn.ui.login;

import com.x9453.vpn.ui.base.IBaseModel;

public interface ILoginModel extends IBaseModel {
	/**
	 * This interface declares no members and is used only as a type.
	 */
	interface LoginEvent {
	}
}
