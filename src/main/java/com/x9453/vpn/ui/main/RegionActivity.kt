/*
 * Asks for the server list with the stored token on the io scheduler and builds the list of
 * locations on the main thread. The only thing passed back is the stored location string, which
 * MainModel matches against its own server list.
 */
package com.x9453.vpn.ui.main

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.github.shadowsocks.Core
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * Lists the servers' locations; a tap stores the chosen one and returns RESULT_OK, Back returns
 * RESULT_CANCELED.
 */
class RegionActivity : BaseActivity() {

    /**
     * Holds the request so onDestroy can drop it, which keeps its callbacks from touching a
     * finished screen.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_region)

        val disposable = ApiManager.getRetrofit(this).create(ApiService::class.java)
                .getServerList(PreferenceUtil.getInstance(this).token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverListResp ->
                    val locations = serverListResp.serverList.map { it.location }
                    val regionList = findViewById<ListView>(R.id.regionList)
                    regionList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, locations)
                    // position indexes the same list the adapter shows. With duplicate names, the
                    // string alone is stored, and the first server with it is the one used.
                    regionList.setOnItemClickListener { _, _, position, _ ->
                        PreferenceUtil.getInstance(this).location = locations[position]
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }, { throwable ->
                    if (throwable is HttpException && throwable.code() == 401) {
                        // Auth failed: remove token and logout, as the other screens do
                        PreferenceUtil.getInstance(this).logout()
                        // The token is gone, so the running engine is stopped as well.
                        Core.stopService()
                        showAuthFailDialog()
                    } else {
                        showSnackBar(throwable.message ?: getString(R.string.unkonwn_error))
                    }
                })
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        // clear disposes a pending request before the activity goes away.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
