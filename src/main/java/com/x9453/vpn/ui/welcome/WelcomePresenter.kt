/*
 * Drives the welcome screen. It shows progress and asks the model to check for a newer version,
 * then opens the main screen when logged in with no update, or closes the view once an update
 * finishes.
 */
package com.x9453.vpn.ui.welcome

class WelcomePresenter(
    private val welcomeView: IWelcomeView,
    private val welcomeModel: IWelcomeModel
) : IWelcomePresenter {
    /**
     * Back closes the screen only while no update download is running.
     */
    fun onBackPressed() {
        if (!welcomeModel.updating()) welcomeView.kill()
    }

    override fun onViewCreate() {
        welcomeView.showProgress(true)
        welcomeModel.checkVersion(object : IWelcomeModel.CheckVersionEvent {
            override fun onNoNewVersion() {
                if (welcomeModel.hasLogin()) welcomeView.launchMainActivity()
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
