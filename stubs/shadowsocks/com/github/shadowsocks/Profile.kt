// Stand-in for the shadowsocks engine's server profile (see Core.kt): what the engine is started with.
package com.github.shadowsocks

data class Profile(
        var name: String?,
        var host: String,
        var remotePort: Int,
        var password: String?,
        var method: String?,
        var route: String = "all"
)
