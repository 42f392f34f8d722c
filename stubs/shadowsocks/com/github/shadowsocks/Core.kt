// Stand-in for the shadowsocks engine's Core (com.github.shadowsocks), a library that no registry
// serves and a device-level VPN service that is not rebuilt here. It keeps the engine's state and
// reports each change to one listener; it opens no tunnel and carries no traffic.
package com.github.shadowsocks

import android.app.Application
import com.github.shadowsocks.bg.BaseService
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application
    lateinit var configureClass: KClass<out Any>

    /** The profile that was last started (the engine's pair of main and UDP-fallback profile). */
    var currentProfile: Pair<Profile, Profile?>? = null
        private set

    var state = BaseService.State.Stopped
        private set

    /** Hears every state change, as the app's connection callback does. */
    var listener: ((BaseService.State) -> Unit)? = null

    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
        this.configureClass = configureClass
    }

    fun updateNotificationChannels() {
    }

    fun startService(profile: Profile) {
        if (state.canStop) return
        currentProfile = Pair(profile, null)
        changeState(BaseService.State.Connecting)
        changeState(BaseService.State.Connected)
    }

    fun stopService() {
        if (!state.canStop) return
        changeState(BaseService.State.Stopping)
        changeState(BaseService.State.Stopped)
    }

    private fun changeState(state: BaseService.State) {
        this.state = state
        listener?.invoke(state)
    }
}
