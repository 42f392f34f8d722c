/*
 * Links the promotion screen to its model. On creation it shows the device id and requests the
 * code, and PromotionCodeEvent passes the result to the view as the code or as a snackbar message.
 */
package com.x9453.vpn.ui.promotion

import com.x9453.vpn.data.dto.PromotionCode
import com.x9453.vpn.qcdn.gtb.R

class PromotionPresenter(val promotionView: IPromotionView, private val promotionModel: IPromotionModel) : IPromotionPresenter {
    override fun onViewCreate() {
        promotionView.showDeviceId()
        promotionModel.getPromotionCode(PromotionCodeEvent())
    }

    fun onCopyClick() {
        // The cast ties this presenter to PromotionModel; the toast appears only when a link was
        // really copied.
        if ((promotionModel as PromotionModel).doCopyLink())
            promotionView.showToast(R.string.copy_link)
    }

    // Callback for the promotion code request; the model reaches the view through presenter on auth failure.
    inner class PromotionCodeEvent : IPromotionModel.GetPromotionCodeEvent {
        val presenter: PromotionPresenter
            get() = this@PromotionPresenter

        override fun onSuccess(promotionCode: PromotionCode) {
            promotionView.setPromotionCode(promotionCode)
        }

        override fun onFail(msg: String) {
            promotionView.showSnackBar(msg)
        }
    }
}
