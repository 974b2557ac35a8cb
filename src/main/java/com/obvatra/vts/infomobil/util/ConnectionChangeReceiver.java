/*
 * Reacts to network-change broadcasts by setting the shared ServiceConfig.call_service flag. The
 * flag is turned on while the network is online or connecting, and turned off when there is
 * neither. With no network at all, the current MainActivity, if there is one, is asked to show its
 * connection error message.
 */
package com.obvatra.vts.infomobil.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;

public class ConnectionChangeReceiver extends BroadcastReceiver  {

    private Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Null input is ignored. Each later check asks NetworkUtil again, so the branch reflects
        // the network state at that moment.
        if(intent==null||context==null) return;
        this.context = context;
        if(!NetworkUtil.isOnline(context)&& NetworkUtil.connectedOrConnecting(context)){
            // Internet yok, bağlanılıyor
            connecting();
        } else if(!NetworkUtil.isOnline(context)&&!NetworkUtil.connectedOrConnecting(context)){
            // Hiç internet yok
            noConnection();
        } else if(NetworkUtil.isOnline(context)){
            // İnternet var
            connected();
        }
    }

    private void connecting(){
        ServiceConfig.call_service =true;
    }

    /**
     * Static so it can be called without a receiver instance. The error message is skipped when no
     * MainActivity is current.
     */
    public static void noConnection(){
        ServiceConfig.call_service = false;
        MainActivity activity = MainActivity.Current;
        if (activity!=null){
            activity.connectionErrorMessage();
        }
    }

    private void connected(){
        ServiceConfig.call_service = true;
    }


}
