// Stand-in for the shadowsocks engine's settings store (see Core.kt): how the engine is reached.
package com.github.shadowsocks.preference

import java.net.InetSocketAddress

object DataStore {
    /** "vpn" routes the device through the tunnel; other modes expose only the local SOCKS port. */
    var serviceMode = "vpn"
    var proxyAddress = InetSocketAddress("127.0.0.1", 1080)
}
