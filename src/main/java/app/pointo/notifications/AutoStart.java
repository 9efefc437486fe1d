package app.pointo.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.Log;

import app.pointo.R;

/**
 * Registers the daily reminder again after boot, since AlarmManager alarms are cleared on reboot.
 */
public class AutoStart extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (pm == null) return;
    Log.d("Reminders", "Scheduling alarms after boot");
    Resources res = context.getResources();
    String enabledKey = res.getString(R.string.pref_key_reminder_1);
    // createText is false, so the saved reminder text is kept.
    Alarm.rescheduleReminder(context, false);
  }
}
