/*
 * Re-arms the daily reminder when this receiver gets a broadcast. It calls
 * Alarm.rescheduleReminder without saving new reminder text, and does nothing if no PowerManager
 * is available.
 */
package app.pointo.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (pm == null) return;
    Log.d("Reminders", "Scheduling alarms after boot");
    Alarm.rescheduleReminder(context, false);
  }
}
