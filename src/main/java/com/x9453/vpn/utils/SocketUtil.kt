/*
 * Tests whether a node accepts a TCP connection, using port 80 when isGoogle is set and the node's
 * own port otherwise.
 */
package com.x9453.vpn.utils

import com.x9453.vpn.data.dto.NodeData
import timber.log.Timber
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object SocketUtil {
    fun testConnection(data: NodeData?, isGoogle: Boolean): Boolean {
        return try {
            val socket = Socket()
            socket.connect(
                InetSocketAddress(
                    data?.ip?.address ?: throw NullPointerException(),
                    if (isGoogle) 80 else data.port
                ), 10000
            )
            socket.close()
            true
        } catch (e: IOException) {
            Timber.d("Socket連線有問題 !")
            Timber.d("IOException :$e")
            false
        } catch (e: Exception) {
            Timber.d("Socket連線有問題 !")
            Timber.d("Exception :$e")
            false
        }
    }
}
