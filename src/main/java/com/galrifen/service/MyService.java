/*
 * Bound service that watches network connectivity and passes the result to OkHttpManager and to an
 * optional listener. A client binds, gets the service through loadBinder.getService, sets a
 * GetConnectState callback and calls doInit. doInit installs a token-time listener on
 * OkHttpManager and registers a receiver for connectivity broadcasts. Each broadcast runs a
 * NetworkCheckTask on a fresh Timer thread. That task reclassifies the active network with
 * getWifiType, updates OkHttpManager's has-internet flag and hands the code to the callback.
 * onDestroy unregisters the receiver.
 */
package com.galrifen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galrifen.QuantumApplication;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.LastTokenTimeListener;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
    /**
     * Receives network-type codes on timer threads, not the main thread. If it is null, checks
     * still update OkHttpManager but nothing is reported.
     */
    private GetConnectState onGetConnectState;
    private String Tag = "MyService";
    private Thread mWiFiThread;
    private final IBinder mBinder = new loadBinder();

    public void setOnGetConnectState(GetConnectState onGetConnectState) {
        this.onGetConnectState = onGetConnectState;
    }

    /**
     * Holds the last code from getWifiType: 0 none, 1 Wi-Fi, 2 mobile, 3 other. Both fields stay
     * -1 until the first check.
     */
    private int wifiType = -1, currentType = -1;

    /**
     * Refreshes both type fields and tells OkHttpManager the network is usable for any code except
     * 0, so mobile (2) and other (3) count as having internet.
     */
    public void setHasInternet() {
        wifiType = getWifiType();
        currentType = wifiType;
        OkHttpManager.getInstance().setHasInternet(wifiType != 0);
    }

    /**
     * Static and reads from the application context, so it works without a service instance.
     * Example: with no active network, info is null and the result is 0. An active mobile network
     * gives 2, and a type outside the listed cases, such as Ethernet, falls to default and gives
     * 3.
     */
    public static int getWifiType() {
        ConnectivityManager manager = (ConnectivityManager) QuantumApplication.getQuantumContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int mType;
        if (info == null) {
            mType = 0;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    mType = 1;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    mType = 2;
                    break;
                case ConnectivityManager.TYPE_NONE:
                    mType = 0;
                    break;
                default:
                    mType = 3;
            }
        }
        ConstantClass.printForLog("MyService", "getWifiType mType=" + mType);
        return mType;
    }


    /**
     * Nothing is monitored until this runs, so clients call it after binding.
     */
    public void doInit() {
        init();
    }

    private void init() {
        // The listener is created once, so repeated init calls reuse it.
        if (tokenListener == null)
            tokenListener = new TokenListener(this);
        OkHttpManager.getInstance().setTokenListener(tokenListener);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    private TokenListener tokenListener;

    /**
     * Stores the time that OkHttpManager passes to onFire. The value is only kept in lastTime.
     */
    private static class TokenListener implements LastTokenTimeListener {
        private final MyService instance;

        public TokenListener(MyService myService) {
            WeakReference<MyService> reference = new WeakReference<>(myService);
            instance = reference.get();
        }

        private long lastTime = 0;

        @Override
        public void onFire(long timeMillis) {
            lastTime = timeMillis;
        }
    }


    /**
     * Each connectivity broadcast starts a new Timer that runs NetworkCheckTask immediately. The network
     * query and GetState therefore run on that timer's thread, not the main thread.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Timer timer = new Timer();
            // Scheduling at the current Date makes the task run as soon as the timer's thread
            // starts.
            timer.schedule(new NetworkCheckTask(
                    getApplicationContext()
            ), new Date());
        }
    };

    class NetworkCheckTask extends TimerTask {

        private Context context;

        public NetworkCheckTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Refreshing first makes GetState receive the type for this broadcast rather than for
            // the previous one.
            setHasInternet();
            if (onGetConnectState != null) {
                onGetConnectState.GetState(wifiType);
                ConstantClass.printForLog(MyService.this.getClass(), "wifi state:" + wifiType);
            }
        }
    }

    public interface GetConnectState {
        void GetState(int state);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but getService returns the same outer service either way.
        return new loadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindReceiver();
    }

    public class loadBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    /**
     * Swallowing IllegalArgumentException lets onDestroy finish even when doInit never registered
     * the receiver.
     */
    private void unbindReceiver() {
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }


}
