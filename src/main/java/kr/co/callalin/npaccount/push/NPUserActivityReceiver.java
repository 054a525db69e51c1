package kr.co.callalin.npaccount.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.ui.push.NUIUserActivityDetection;

/** Receives the user's activity transitions and the alarms of kept-back pushes. */
public class NPUserActivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new NUIUserActivityDetection().onReceive(context, intent);
    }
}
