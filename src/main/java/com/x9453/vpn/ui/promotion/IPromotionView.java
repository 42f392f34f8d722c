/*
 * Promotion screen view contract: display a promotion code and show the device id.
 */
package com.x9453.vpn.ui.promotion;

import com.x9453.vpn.data.dto.PromotionCode;
import com.x9453.vpn.ui.base.IBaseView;

public interface IPromotionView extends IBaseView {

    void setPromotionCode(PromotionCode promotionCode);

    void showDeviceId();

}
