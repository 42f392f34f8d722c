package com.x9453.vpn.ui.welcome

class WelcomePresenter(
    private val welcomeView: IWelcomeView,
    private val welcomeModel: IWelcomeModel
) : IWelcomePresenter {
    fun onBackPressed() {
        if (!(welcomeModel as WelcomeModel).updating()) welcomeView.kill()
    }

    override fun onViewCreate() {
        welcomeView.showProgress(true)
        (welcomeModel as WelcomeModel).checkVersion(object : IWelcomeModel.CheckVersionEvent {
            override fun onNoNewVersion() {
                if ((welcomeModel as WelcomeModel).hasLogin()) welcomeView.launchMainActivity()
                else welcomeView.showProgress(false)
            }

            override fun onProgressUpdate(progressMsg: String) {
                welcomeView.showLoadingInfo(true, progressMsg)
            }

            override fun onUpdateComplete() {
                welcomeView.showProgress(false)
                welcomeView.showLoadingInfo(false, "")
                welcomeView.kill()
            }
        })
    }
}
