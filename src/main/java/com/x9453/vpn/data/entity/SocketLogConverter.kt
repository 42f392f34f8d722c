/*
 * Stores a whole SocketLogReq as one Gson JSON string, including its nested connection, so a
 * SocketLogEntity row can keep it in a single column.
 */
package com.x9453.vpn.data.entity

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.x9453.vpn.data.request.SocketLogReq

class SocketLogConverter {

    @TypeConverter
    fun fromSocketLogReqData(data: SocketLogReq): String {
        val gson = Gson()
        return gson.toJson(data)
    }

    @TypeConverter
    fun toSocketLogReqData(json: String?): SocketLogReq {
        val gson = Gson()
        return gson.fromJson(json, SocketLogReq::class.java)
    }
}
