/*
 * Tracks device connectivity in static fields: networkType holds a coarse class code and connected
 * a flag, and updateNetworkState refreshes both from the ConnectivityManager. register installs
 * one receiver for Wi-Fi state and connectivity broadcasts and takes a first reading. Each
 * broadcast then refreshes the state and passes the new type to every listener.
 * getCurrentNetworkType reads the state again whenever the stored type is 0.
 */
package com.solvevio.network.receiver;

import android.app.ContextProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import unnamed.Platform;

public class NetworkMonitor extends BroadcastReceiver {
    /**
     * Holds 0, 1, 2 or 4, the values that getNetworkType returns.
     */
    public static int networkType;
    public static boolean connected;

    public static ArrayList<NetworkChangeListener> listeners = new ArrayList<>();
    /**
     * Set only after registerReceiver returns, so a registration that throws can be tried again.
     */
    public static boolean registered = false;

    // Returns 1 for Wi-Fi, 2 for older mobile networks, 4 for LTE/IWLAN, otherwise 0.
    public static int getNetworkType(NetworkInfo networkInfo) {

        // A missing NetworkInfo is treated as no classifiable network.
        if (null == networkInfo) {
            return 0;
        }

        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // The type variable is reused to hold the mobile subtype.
            type = networkInfo.getSubtype();
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return 2;

                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return 4;

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return 0;
            }

            // Any subtype not listed above also ends up here and returns 0.
            return 0;
        }
        // A network that is neither Wi-Fi nor mobile, for example Ethernet, is classified as 0.
        return 0;
    }

    public static int getCurrentNetworkType() {
        // 0 means both "never read" and "no classified network", so while offline every call reads
        // the system state again.
        if (networkType == 0) {
            updateNetworkState();
        }

        return networkType;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void register(Context context) {
        // Later calls do nothing, even if they pass a different context.
        if(registered) {
            return;
        }

        NetworkMonitor broadcastReceiver = new NetworkMonitor();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(broadcastReceiver, intentFilter);

        // Takes a first reading so the fields are valid before any broadcast arrives.
        updateNetworkState();

        registered = true;
    }

    /** A listener already added is not added again, so it is told of each change once. */
    public static void addListener(NetworkChangeListener networkChangeListener) {
        if (!listeners.contains(networkChangeListener)) listeners.add(networkChangeListener);
    }

    public static void updateNetworkState() {
        // Results are built in locals and copied to the static fields only at the end.
        int networkType = 0;
        boolean isConnected = false;
        ConnectivityManager cm;
        try {
            // Any Throwable raised while fetching the service is logged and treated as a missing
            // manager.
            cm = (ConnectivityManager) ContextProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable t) {
            cm = null;
            t.printStackTrace();
            Platform.instance().getLogSink().log("NetworkMonitor", "connectivityManager get system service exception");
            Platform.instance().getLogSink().log("NetworkMonitor", t);
        }

        if (null == cm) {
            Platform.instance().getLogSink().log("NetworkMonitor", "Context get ConnectivityManager failed");
            // Only the type is reset here; connected keeps its previous value.
            NetworkMonitor.networkType = 0;
        } else {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                // The type is classified only when the active network is CONNECTED, but the flag
                // below uses isAvailable. So an available network that is still CONNECTING gives
                // connected true with type 0.
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    networkType = getNetworkType(netInfo);
                }

                if (netInfo.isAvailable()) {
                    isConnected = true;
                    Platform.instance().getLogSink().log("NetworkMonitor", netInfo.getTypeName() + " net is connected");
                }
            }

            // Runs only when the active network gave no connection: it scans every network for one
            // that is connected.
            if (!isConnected) {
                NetworkInfo[] all = cm.getAllNetworkInfo();
                if (all != null) {
                    int count = all.length;

                    for (int index = 0; index < count; ++index) {
                        NetworkInfo info = all[index];
                        if (info.isConnected()) {
                            isConnected = true;
                            Platform.instance().getLogSink().log("NetworkMonitor", info.getTypeName() + " net is connected");
                            // If several networks are connected, the last one in the array sets
                            // the type.
                            networkType = getNetworkType(info);
                        }
                    }
                }
            }

            NetworkMonitor.networkType = networkType;
            NetworkMonitor.connected = isConnected;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is refreshed first, so listeners receive the new type. Iterating over a copy
        // lets a listener call addListener during the loop without a
        // ConcurrentModificationException.
        updateNetworkState();
        for (NetworkChangeListener listener : new ArrayList<>(listeners)) {
            // Only the type is passed; a listener reads the connected flag through isConnected.
            listener.onNetworkChanged(networkType);
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(int networkType);
    }
}
