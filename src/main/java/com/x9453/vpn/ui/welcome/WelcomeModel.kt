/*
 * Checks a server for a newer release of the app and, if one is found, starts an APK download,
 * reporting back through a CheckVersionEvent. checkVersion builds two Rx chains. One fetches and
 * parses the version list on an IO thread and emits whether a newer version exists. The other is a
 * progress stream whose emitter the download listener feeds. Both deliver on the main thread, and
 * the chosen download URL and the updating flag are kept in fields shared by the chains and read
 * by the presenter.
 */
package com.x9453.vpn.ui.welcome

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseModel
import com.x9453.vpn.utils.APKUpdater
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import timber.log.Timber

class WelcomeModel(private val context: Context) : BaseModel(), IWelcomeModel {
    private var newVersionUrl: String? = null
    private var updating = false
    override fun checkVersion(event: IWelcomeModel.CheckVersionEvent) {
        // Assigned when the progress Observable below is subscribed; the APKUpdater listener later
        // pushes messages and completion through it.
        lateinit var emitter: ObservableEmitter<String>
        val progressDisposable = Observable.create { e: ObservableEmitter<String> -> emitter = e }

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { s ->
                    event.onProgressUpdate(s)
                },
                { e: Throwable? ->
                    Timber.e(e)
                    // A failure in the progress stream is treated as no update, so the welcome
                    // flow still continues.
                    event.onNoNewVersion()
                }
            ) { event.onUpdateComplete() }
        val disposable =
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    var hasNewVersion = false
                    // A server_url resource that starts with "disable" turns the check off,
                    // leaving hasNewVersion false.
                    val path = context.getString(R.string.server_url) + "/version.txt"
                    try {
                        if (!path.startsWith("disable")) {
                            val serverURL = URL(path)
                            val connection =
                                serverURL.openConnection()
                            connection.connectTimeout = 10000
                            val reader =
                                BufferedReader(InputStreamReader(connection.getInputStream()))
                            // Each line is read as type, version and URL separated by tabs. Lines
                            // with fewer than three fields are ignored, and lines for another
                            // content_type are skipped.
                            while (true) {
                                val str = reader.readLine() ?: break
                                var version: String = ""
                                var flag = false
                                val s = str.split("\t".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                                if (s.size >= 3) {
                                    val type = s[0]
                                    if (context.getString(R.string.content_type) != type) {
                                        continue
                                    }
                                    version = getFormatVersion(s[1])
                                    // This is overwritten for every matching line, so the URL
                                    // downloaded is the one from the line that triggers the break.
                                    newVersionUrl = s[2]
                                    flag = true
                                }
                                if (flag) {
                                    var current = ""
                                    try {
                                        val pInfo: PackageInfo =
                                            context.packageManager.getPackageInfo(
                                                context.packageName!!,
                                                0
                                            )
                                        current = pInfo.versionName
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        Timber.i("versionName not fount in Manifest.xml")
                                    }
                                    // If the package lookup failed, current is still empty and
                                    // formats to "0000", which is 0, so any listed version counts
                                    // as newer.
                                    current = getFormatVersion(current)
                                    current = current.replace("\\.".toRegex(), "")
                                    version = version.replace("\\.".toRegex(), "")
                                    // For example, server "2.0" becomes 20000 and installed "1.12"
                                    // becomes 10012, so an update is found. A non-numeric part
                                    // makes toLong throw, and the outer catch then reports no new
                                    // version.
                                    if (version.toLong() > current.toLong()) {
                                        hasNewVersion = true
                                        break
                                    }
                                }
                            }
                            reader.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Any exception above ends here with false rather than as an error in the
                    // stream.
                    Observable.just(hasNewVersion)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { b: Boolean ->
                        if (b) {
                            // Set before the download starts, so that from now on the presenter
                            // ignores back presses.
                            updating = true
                            val apkUpdater = APKUpdater(
                                context,
                                (context.getString(R.string.start_download)
                                        + context.getString(R.string.app_name))
                            )
                            apkUpdater.setUpdateListener(object : APKUpdater.UpdateListener {
                                override fun onProgressUpdate(progressMsg: String) =
                                    emitter.onNext(progressMsg)

                                override fun onUpdateExecute() = emitter.onComplete()
                            })
                            apkUpdater.execute(newVersionUrl)
                        } else
                            event.onNoNewVersion()
                    }
                ) { }

        // Both subscriptions go into the inherited compositeDisposable so they can be disposed
        // together.
        compositeDisposable.add(disposable)
        compositeDisposable.add(progressDisposable)
    }

    /**
     * Zero-pads each dotted part to one width, so that once the dots are stripped a later version
     * is the larger number: "1.9" gives "0001.0009", before "1.10" as "0001.0010".
     */
    fun getFormatVersion(version: String): String =
        version.split(".").joinToString(".") { it.trim().padStart(4, '0') }

    /**
     * Logged in means the stored token is non-empty.
     */
    override fun hasLogin(): Boolean =
        PreferenceUtil.getInstance(context).token!!.isNotEmpty()

    override fun updating(): Boolean = updating
}
