/*
 * Model contract for the promotion screen; getPromotionCode reports through the event's onSuccess
 * or onFail.
 */
package com.x9453.vpn.ui.promotion;

import com.x9453.vpn.data.dto.PromotionCode;
import com.x9453.vpn.ui.base.IBaseModel;

public interface IPromotionModel extends IBaseModel {

    void getPromotionCode(GetPromotionCodeEvent event);

    interface GetPromotionCodeEvent {
        void onSuccess(PromotionCode promotionCode);

        void onFail(String msg);
    }
}
