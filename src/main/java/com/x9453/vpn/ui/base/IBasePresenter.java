/*
 * Presenter lifecycle callbacks with empty defaults, so implementers override only the ones they
 * need.
 */
package com.x9453.vpn.ui.base;

public interface IBasePresenter {
	default void onViewCreate() {
	}

	default void onViewResume() {
	}

	default void onViewDestroy() {
	}
}
