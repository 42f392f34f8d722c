/*
 * Turns a ConnectionReq into a Gson JSON string for storage and parses it back, creating a new
 * Gson on every call.
 */
package com.x9453.vpn.data.entity

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.x9453.vpn.data.request.ConnectionReq

class ConnectionReqConverter {

    @TypeConverter
    fun fromConnectionReqData(data: ConnectionReq): String {
        val gson = Gson()
        return gson.toJson(data)
    }

    @TypeConverter
    fun toConnectionReqData(string: String): ConnectionReq {
        val gson = Gson()
        return gson.fromJson(string, ConnectionReq::class.java)
    }
}
