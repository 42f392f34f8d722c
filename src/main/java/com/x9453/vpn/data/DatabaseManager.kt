/*
 * Holds the single Room database with one socket_log table and hands out one lazily built instance
 * per process, which allows queries on the main thread.
 */
package com.x9453.vpn.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.x9453.vpn.data.dao.SocketLogDao
import com.x9453.vpn.data.entity.ConnectionReqConverter
import com.x9453.vpn.data.entity.SocketLogConverter
import com.x9453.vpn.data.entity.SocketLogEntity
import com.x9453.vpn.data.entity.SocketLogStatesConverter

@Database(entities = [SocketLogEntity::class]
        , version = 33)
/**
 * Room uses these converters to store the SocketLogReq, ConnectionReq and SocketLogStates fields
 * as strings and read them back.
 */
@TypeConverters(SocketLogConverter::class, ConnectionReqConverter::class, SocketLogStatesConverter::class)
abstract class DatabaseManager : RoomDatabase() {

    abstract val socketLogDao: SocketLogDao


    companion object {
        @Volatile
        private var INSTANCE: DatabaseManager? = null
        const val TABLE_SOCKET_LOG = "socket_log"
        /**
         * 获取数据库
         */
        fun getInstance(context: Context): DatabaseManager {
            // The first check skips the lock once the database exists, and the second, inside the
            // lock, stops two threads from each building one.
            if (INSTANCE == null) {
                synchronized(DatabaseManager::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context.applicationContext
                            , DatabaseManager::class.java
                            , DatabaseManager::class.java.simpleName)
                            .allowMainThreadQueries()
                            .build()
                }
            }
            return INSTANCE!!
        }

    }


}
