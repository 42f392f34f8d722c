/*
 * Defines one socket_log row: an id that Room generates, plus the log request and its state, each
 * saved as text by the registered converters.
 */
package com.x9453.vpn.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.x9453.vpn.data.DatabaseManager
import com.x9453.vpn.data.request.SocketLogReq
import com.x9453.vpn.ui.main.SocketLogStates

@Entity(tableName = DatabaseManager.TABLE_SOCKET_LOG)
data class SocketLogEntity(
        @PrimaryKey(autoGenerate = true) var id: Long,
        @ColumnInfo val data: SocketLogReq,
        @ColumnInfo val states: SocketLogStates
)
