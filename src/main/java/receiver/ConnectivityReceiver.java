package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galviza.android.service.IncidentAutoSynService;
import com.galviza.android.service.ResultAutoSynService;

import app.election.NetworkUtils;

/**
 * Registered by HomeActivity for connectivity changes. Once the network is available it starts
 * both auto-sync services, which send the drafts that are ready and then stop themselves.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            context.startService(new Intent(context, IncidentAutoSynService.class));
            context.startService(new Intent(context, ResultAutoSynService.class));
        }
    }
}
