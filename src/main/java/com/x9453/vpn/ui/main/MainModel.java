/*
 * Requests run on RxJava's io scheduler and their answers arrive on the main thread; each
 * subscription goes into the composite disposable from BaseModel. Results land in the fields
 * serverList and nodeData and in PreferenceUtil. The ticker, the state listener and the region
 * screen share the token, location, end time, trial time and connect time stored there.
 * setCoreEvent must be called before any error, time-out or failure is reported, since coreEvent
 * is used without a null check. onViewStart and onViewStop must come in pairs: one attaches the
 * engine listener and the fail receiver, the other removes both.
 */
package com.x9453.vpn.ui.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.Profile;
import com.github.shadowsocks.bg.BaseService;
import com.x9453.vpn.GlobalConstant;
import com.x9453.vpn.data.PreferenceUtil;
import com.x9453.vpn.data.dto.NodeData;
import com.x9453.vpn.net.ApiManager;
import com.x9453.vpn.net.service.ApiService;
import com.x9453.vpn.qcdn.gtb.R;
import com.x9453.vpn.receiver.TrailReceiver;
import com.x9453.vpn.service.CheckSocketConnectService;
import com.x9453.vpn.ui.base.BaseModel;
import com.x9453.vpn.utils.SocketUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import retrofit2.HttpException;

/**
 * Loads the servers and the user's plan, starts and stops the VPN engine, and while the screen is
 * started follows the engine's state: the connection check, the free-trial alarm and the ticking
 * times. The context is the MainActivity, which is also the view.
 */
public final class MainModel extends BaseModel implements IMainModel {
    private final Context context;
    private final IMainView mainView;
    /**
     * SimpleDateFormat is not thread-safe; here it is only used inside a subscribe callback that
     * runs on the main thread.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Bound to the main looper so the ticker updates views; removeCallbacks works because the same
     * Runnable instance is always posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VPNCoreEvent coreEvent;
    /**
     * Starts empty, so findNode returns null for every location until init's answer arrives.
     */
    private List<NodeData> serverList = new ArrayList<>();
    /**
     * Stays null until the servers arrive.
     */
    private NodeData nodeData;

    /**
     * The context is cast to IMainView here and to Activity in changeLocation, so it must be an
     * Activity that implements IMainView.
     */
    public MainModel(Context context) {
        this.context = context;
        this.mainView = (IMainView) context;
    }

    public NodeData getNodeData() {
        return nodeData;
    }

    public void setCoreEvent(VPNCoreEvent coreEvent) {
        this.coreEvent = coreEvent;
    }

    /**
     * Loads the servers and picks the one of the last location, else the first.
     */
    public void init() {
        getCompositeDisposable().add(getApiService().getServerList(getPref().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverListResp -> {
                    serverList = serverListResp.getServerList();
                    NodeData lastNode = findNode(getPref().getLocation());
                    // The stored location wins, else the first server, else null. With servers
                    // Tokyo and Seoul, location "Seoul" gives Seoul and "Paris" gives Tokyo; an
                    // empty list leaves nodeData null.
                    nodeData = lastNode != null || serverList.isEmpty() ? lastNode : serverList.get(0);
                    // Passes the engine's current state so the view is right even when the engine
                    // was already running before the list arrived.
                    mainView.updateState(Core.INSTANCE.getState(), nodeData);
                }, this::onApiError));
    }

    /**
     * Reads the end of the user's plan again.
     */
    public void onViewResume() {
        getCompositeDisposable().add(getApiService().userInfo(getPref().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfoResp -> {
                    // Reset first, so an answer without plan_end, or one that fails to parse,
                    // leaves the user unpaid, since isPaid needs an end time later than now.
                    getPref().setEndTime(0L);
                    if (userInfoResp.getPlan_end() != null) {
                        // Turn the "yyyy-MM-ddTHH:mm:ss.SSSZ" form into the pattern of sdf
                        Date date = sdf.parse(userInfoResp.getPlan_end().replace("T", " ").replace("Z", ""));
                        getPref().setEndTime(date.getTime());
                    }
                }, this::onApiError));
    }

    /**
     * After a payment the plan end is read again, so isPaid and the ticker see the new plan.
     */
    public void handlePayActivityResult() {
        onViewResume();
    }

    /**
     * One button both connects and disconnects. If the engine can stop, it is stopped. If the
     * trial is used up, the time-out is reported without asking for permission. Otherwise the
     * answer to the permission request reaches handleConnectActivityResult.
     */
    public void connectVPN() {
        if (Core.INSTANCE.getState().getCanStop()) {
            Core.INSTANCE.stopService();
        } else if (isTrailUsedUp()) {
            coreEvent.onTimeOut();
        } else {
            mainView.requestVPNPermission();
        }
    }

    /**
     * RESULT_OK comes from the VPN permission prompt or from RegionActivity: the node of the stored
     * location is tried off the main thread, and the engine starts with it when it answers.
     */
    public void handleConnectActivityResult(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The stored location is read again, so a region chosen in RegionActivity takes effect
        // here; if no server matches it, the current nodeData is used.
        NodeData locationNode = findNode(getPref().getLocation());
        NodeData node = locationNode != null ? locationNode : nodeData;
        // The reachability test does network work, so it runs on the io scheduler; only its
        // boolean answer comes back to the main thread.
        getCompositeDisposable().add(Observable.fromCallable(() -> SocketUtil.INSTANCE.testConnection(node, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reachable -> {
                    // When the node does not answer, the engine is not started and nodeData keeps
                    // the node it had before.
                    if (!reachable) {
                        coreEvent.onError(context.getString(R.string.no_useable_server), 0);
                        return;
                    }
                    // nodeData changes only once the node has answered, so the view names the node
                    // the engine actually uses.
                    nodeData = node;
                    Core.INSTANCE.startService(new Profile(node.getLocation(), node.getIp().getAddress(),
                            node.getPort(), node.getPassword(), node.getEncMethod(), "all"));
                }));
    }

    /**
     * RegionActivity stores the chosen location before returning RESULT_OK, and
     * handleConnectActivityResult reads it back through findNode.
     */
    public void changeLocation() {
        ((Activity) context).startActivityForResult(new Intent(context, RegionActivity.class), 1);
    }

    /**
     * RESULT_OK means the user logged out in the settings.
     */
    public void handleSettingActivityResult(int mode) {
        // Any other result, such as Back, leaves the user on this screen.
        if (mode == Activity.RESULT_OK) {
            mainView.launchWelcomeActivity();
        }
    }

    /**
     * The view is refreshed right after the listener is set, because state changes that happened
     * while the screen was stopped were not delivered.
     */
    public void onViewStart() {
        // The listener is a Kotlin function, so Java has to return Unit.INSTANCE.
        Core.INSTANCE.setListener(state -> {
            onStateChanged(state);
            return Unit.INSTANCE;
        });
        context.registerReceiver(vpnFailReceiver, new IntentFilter("ACTION_VPN_FAIL"));
        mainView.updateState(Core.INSTANCE.getState(), nodeData);
        // onStateChanged only fires on a change, so a connection that already holds would
        // otherwise show no ticking times.
        if (Core.INSTANCE.getState() == BaseService.State.Connected) {
            handler.post(connectTimeTicker);
        }
    }

    /**
     * Must follow onViewStart: unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void onViewStop() {
        Core.INSTANCE.setListener(null);
        context.unregisterReceiver(vpnFailReceiver);
        handler.removeCallbacks(connectTimeTicker);
    }

    private void onStateChanged(BaseService.State state) {
        mainView.updateState(state, nodeData);
        Intent checkService = new Intent(context, CheckSocketConnectService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same TrailReceiver intent are used on every call, so the
        // PendingIntent built on Stopped matches the one given to setRepeating and cancel finds
        // it.
        PendingIntent trailIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TrailReceiver.class), 0);
        if (state == BaseService.State.Connected) {
            // Stored in preferences, so the ticker still counts from the real start after the
            // screen is stopped and started again.
            getPref().setConnectTime(System.currentTimeMillis());
            context.startService(checkService);
            // Only an unpaid user's connection counts against the free trial
            if (!isPaid()) {
                // The first broadcast comes 60000 ms after connecting and then one every 60000 ms;
                // paid users get no alarm at all.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 60000, trailIntent);
            }
            handler.post(connectTimeTicker);
        } else if (state == BaseService.State.Stopped) {
            // Only Stopped undoes the ticker, the check service and the alarm; Connecting and
            // Stopping change only the view.
            handler.removeCallbacks(connectTimeTicker);
            context.stopService(checkService);
            alarmManager.cancel(trailIntent);
            // Any stop while the unpaid trial is used up is reported as a time-out, including a
            // stop caused by the trial running out.
            if (isTrailUsedUp()) {
                coreEvent.onTimeOut();
            }
        }
    }

    /**
     * A 401 ends the session: the token is removed, the engine stops and the view is told.
     */
    private void onApiError(Throwable throwable) {
        throwable.printStackTrace();
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            // 401 ends the session without the generic error; every other HTTP code is shown with
            // its number and passed on as the error code.
            if (code == 401) {
                getPref().logout();
                Core.INSTANCE.stopService();
                coreEvent.onAuthFail();
                return;
            }
            coreEvent.onError(context.getString(R.string.unkonwn_error, code), code);
        } else {
            // Non-HTTP failures, such as network errors, carry code 0 and fall back to the generic
            // text when they have no message.
            coreEvent.onError(throwable.getMessage() != null ? throwable.getMessage() : context.getString(R.string.unkonwn_error), 0);
        }
    }

    /**
     * A linear search returns the first match. Nodes without a location never match, and a null
     * argument matches nothing.
     */
    private NodeData findNode(String location) {
        for (NodeData node : serverList) {
            if (node.getLocation() != null && node.getLocation().equals(location)) {
                return node;
            }
        }
        return null;
    }

    private boolean isPaid() {
        // An end time of 0, as set when there is no plan, is always unpaid.
        return getPref().getEndTime() > System.currentTimeMillis();
    }

    private boolean isTrailUsedUp() {
        // Uses >=, so a trial time exactly equal to the limit already counts as used up; paid
        // users are never used up.
        return !isPaid() && getPref().getTrailUsedTime() >= GlobalConstant.INSTANCE.getFREE_LIMIT_TIME();
    }

    private PreferenceUtil getPref() {
        return PreferenceUtil.getInstance(context);
    }

    private ApiService getApiService() {
        return ApiManager.getRetrofit(context).create(ApiService.class);
    }

    /**
     * Negative times are clamped to 0 and the hours do not wrap. 3725000 ms gives 3725 s, shown as
     * "01:02:05"; 90000 s gives "25:00:00".
     */
    private static String formatTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Each second: the time connected, and the time left (until the plan's end when paid, else of
     * the free trial).
     */
    private final Runnable connectTimeTicker = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Paid: plan end minus now. Unpaid: limit minus the trial time already used. With
            // 60000 ms of trial left, this shows "00:01:00"; once past zero it shows "00:00:00".
            long left = isPaid() ? getPref().getEndTime() - now
                    : GlobalConstant.INSTANCE.getFREE_LIMIT_TIME() - getPref().getTrailUsedTime();
            mainView.setConnectTime(formatTime(now - getPref().getConnectTime()), formatTime(left));
            // Posts itself again every 1000 ms until removeCallbacks is called in onViewStop or on
            // Stopped.
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver vpnFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The engine is stopped before the view is told, so the state listener also sees
            // Stopped and cleans up.
            Core.INSTANCE.stopService();
            coreEvent.onTermination("connection test failed");
        }
    };
}
