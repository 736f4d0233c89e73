package garletec.geo.vertretungsplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Dieser BroadcastReceiver wird ausgelöst, wenn das System (Android) hochgefahren wird.
 * Der Dienst, der automatisch Änderungen im Vetretungsplan erkennt und bei Bedarf eine
 * Benachrichtigung erzeugt, wird dann von diesem BroadcastReceiver zeitgesteuert eingeplant.
 * Wenn das aber vom Nutzer abgelehnt wird, so bleibt er wirkungslos.
 * 
 *
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Wird ausgeführt, wenn das System den Broadcast an diesen Receiver ausliefert
	 *
	 * @param context App-Kontext
	 * @param intent  Intent des Systems, worauf reagiert wird
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		int minutes = prefs.getInt("refreshInterval", 30);
		
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, BackgroundService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, 0);
        // The old alarm is always cancelled first, so disabled notifications leave no alarm behind
        // and enabled ones are not scheduled twice.
        am.cancel(pi);
        // Interval in milliseconds, e.g. the default of 30 minutes gives 30 * 60 * 1000 = 1800000;
        // the first run is one interval after boot.
        if(prefs.getBoolean("notificationsEnabled", false)) am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        		SystemClock.elapsedRealtime() + minutes * 60 * 1000, minutes * 60 * 1000, pi);
	}
}
