package com.x9453.vpn.ui.main;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IMainModel extends IBaseModel {
	/**
	 * This interface declares no members and is used only as a type.
	 */
	interface VPNCoreEvent {
	}
}
