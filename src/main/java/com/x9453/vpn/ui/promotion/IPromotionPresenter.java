/*
 * Presenter contract for the promotion screen, adding nothing to the base.
 */
package com.x9453.vpn.ui.promotion;

import com.x9453.vpn.ui.base.IBasePresenter;

public interface IPromotionPresenter extends IBasePresenter {

}
