/*
 * Saves a SocketLogStates as its value string and finds it again with findByValue; if that returns
 * null, the !! throws.
 */
package com.x9453.vpn.data.entity

import androidx.room.TypeConverter
import com.x9453.vpn.ui.main.SocketLogStates

class SocketLogStatesConverter {

    @TypeConverter
    fun fromSocketLogStatesReqData(data: SocketLogStates): String {
        return data.value
    }

    @TypeConverter
    fun toSocketLogStates(string: String): SocketLogStates {
        return SocketLogStates.findByValue(string)!!
    }
}
