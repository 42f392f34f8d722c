/*
 * Stores connection log entries in the local database and uploads them to the server, resending
 * those whose upload failed. insertLog builds a SocketLogReq, writes it on the io scheduler and
 * then calls sendAllLog. sendAllLog reads the stored entries, sets each one's connection_status
 * from its states and sends it. A successful send deletes the entry, and a failed one frees its id
 * in sentIds for a later batch. onResume restarts the upload and onStop disposes the running read.
 */
package com.x9453.vpn.utils

import android.content.Context
import com.x9453.vpn.GlobalConstant
import com.x9453.vpn.data.DatabaseManager
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.NodeData
import com.x9453.vpn.data.entity.SocketLogEntity
import com.x9453.vpn.data.request.ConnectionReq
import com.x9453.vpn.data.request.SocketLogReq
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.ui.main.SocketLogStates
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.TimeZone

class SocketLogHelper(val context: Context) {

    @Volatile
    var isSending = false
    /**
     * Kept so that the read can be ended once one list has been handled, or by onStop.
     */
    private var performAllLogDisposable: Disposable? = null

    /**
     * The entry is deleted only when the request succeeds; on error its id leaves sentIds, so the
     * next sendAllLog sends it again.
     */
    private fun sendLogToServer(id: Long, data: SocketLogReq) {
        val apiService = ApiManager.getRetrofit(context).create(ApiService::class.java)

        val pref = PreferenceUtil.getInstance(context)
        apiService.socketLog(pref.token, data)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ removeLog(id) }, { sentIds.remove(id) })
    }

    internal fun removeLog(id: Long) {
        DatabaseManager.getInstance(context).socketLogDao.deleteLogById(id)
    }

    private fun sendAllLog() {
        // Only one batch goes out at a time: lists that arrive while isSending is true are
        // filtered out, and doFinally clears the flag when the subscription ends. The sends may
        // still be under way then, so a later batch skips the entries in sentIds.
        DatabaseManager.getInstance(context).socketLogDao
            .performAllLog()
            .filter { !isSending }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
                performAllLogDisposable = disposable
            }
            .doFinally {
                isSending = false
            }
            .subscribe({ list ->
                isSending = true
                // Entries whose id is already in sentIds are skipped, so an entry with a send
                // pending is not sent a second time.
                list?.forEach { entity ->
                    if (!sentIds.add(entity.id)) return@forEach
                    // Turns the stored state into the status text sent to the server; any other
                    // state leaves connection_status as it was stored.
                    when (entity.states) {
                        SocketLogStates.CONNECTION_TERMINATION ->
                            entity.data.connection_status = "termination"
                        SocketLogStates.CONNECTION_SUCCESS ->
                            entity.data.connection_status = "success"
                        SocketLogStates.CONNECTION_CLOSE -> entity.data.connection_status = "closed"
                        SocketLogStates.CONNECTION_FAILED -> entity.data.connection_status = "failed"
                        else -> {
                        }//此處設為無狀態/什麼都不用做
                    }
                    sendLogToServer(entity.id, entity.data)
                }
                // Disposing after the first list means each sendAllLog call handles one snapshot
                // of the table; doFinally then clears isSending.
                performAllLogDisposable?.dispose()
            }, {})
    }

    @Suppress("NAME_SHADOWING")
    fun insertLog(
        calendar: Calendar,
        username: String,
        device_address: String,
        failed_reason: String,
        edge_status: Boolean?,
        node: NodeData?,
        states: SocketLogStates
    ) {
        // edge stays null when no node is given, and the request is then built without edge
        // details.
        var edge: ConnectionReq? = null
        if (node != null) {
            edge = ConnectionReq()
            edge.edge_name = node.edgeName
            edge.port = node.port
            edge.location = node.location
            edge.enc_method = node.encMethod
            edge.type = node.type
            val ipBean = ConnectionReq.IpBean()
            ipBean.address = node.ip.address
            ipBean.family = node.ip.family
            edge.ip = ipBean
        }
        calendar.timeZone = TimeZone.getTimeZone("GMT+8")
        // Formats to the minute with a numeric offset, such as a value ending in T09:30+0800;
        // seconds are dropped.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ")
        // edge_status becomes "null" when null, "online" when true and "offline" when false.
        val data = SocketLogReq(
            GlobalConstant.AGENCY,
            format.format(Date(calendar.timeInMillis)),
            username,
            device_address,
            failed_reason,
            "",
            edge,
            if (edge_status == null) "null" else if (edge_status) "online" else "offline"
        )
        // The insert runs on the io scheduler, and sendAllLog starts only after it completes, so
        // the new entry is already stored when the read begins. Errors are ignored.
        Completable.create { emitter ->
            DatabaseManager.getInstance(context).socketLogDao.insertLog(
                SocketLogEntity(
                    calendar.timeInMillis,
                    data,
                    states
                )
            )
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                sendAllLog()
            }, {})
    }

    fun onResume() {
        //重啟 log 補發機制
        sendAllLog()
    }

    /**
     * Only the read is stopped; a send already under way still finishes and then deletes or frees
     * its entry.
     */
    fun onStop() {
        performAllLogDisposable?.dispose()
        performAllLogDisposable = null
    }

    companion object {
        // Ids of the entries sent or being sent; a failed send takes its id out, so the entry is
        // sent again by a later batch.
        private val sentIds: MutableSet<Long> = Collections.synchronizedSet(HashSet())
    }
}
