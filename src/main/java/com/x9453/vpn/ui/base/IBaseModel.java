/*
 * Single hook for releasing a model's work when its view is destroyed; BaseModel implements it.
 */
package com.x9453.vpn.ui.base;

public interface IBaseModel {
	void onViewDestroy();
}
