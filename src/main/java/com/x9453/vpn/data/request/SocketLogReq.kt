/*
 * Holds one connection log record; as Gson JSON it becomes the data column of a socket_log row.
 */
package com.x9453.vpn.data.request

data class SocketLogReq(
        var agency: String,
        var device_time: String,
        var username: String,
        var device_address: String,
        var failed_reason: String,
        var connection_status: String = "",
        var connection: ConnectionReq?,
        var network_status: String = "null"
)
