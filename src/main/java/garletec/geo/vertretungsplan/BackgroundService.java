package garletec.geo.vertretungsplan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garletec.geo.vertretungsplan.database.DbAdapter;
import garletec.geo.vertretungsplan.schools.Manager;
import garletec.geo.vertretungsplan.schools.School;

/**
 * Dienst, der die Hintergrundprüfung für Änderungen am Vertretungsplan durchführt.
 * Eine Benachrichtigung wird erstellt, wenn
 * <ul>
 *     <li>Änderungen am Vertertungsplan stattgefunden haben</li>
 *     <li>und Einträge im Vertretungsplan erscheinen, die auf eines der gespeicherten Profile passen</li>
 * </ul>
 * Die zu verwendende Schule wird über den in den Einstellungen gespeicherten Schulindex bestimmt
 * (muss über eine eigene {@link School}-Klasse verfügen).
 */
public class BackgroundService extends Service {
	private PowerManager.WakeLock mWakeLock;


	/**
	 * Dies ist kein bindbarer Dienst, also null zurückgeben
	 * @param intent Der Intent, mit welchem der Dienst gebunden wird
	 * @return Das Binder-Objekt, welches von außen gebunden werden kann
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Akquiriert den WakeLock und führt die AsyncTask aus
	 *
	 * @param intent Auf diesen Intent des Services wird reagiert
	 */
	private void handleIntent(Intent intent) {
		//Wakelock akquirieren
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// One wake lock serves every start command until onDestroy releases it.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notificationWakeLock");
			mWakeLock.acquire();
		}

		//Task starten
		new PollTask().execute();

	}

	/**
	 *
	 * Wird ausgeführt, wenn der Service gestartet wird
	 * Unabhängig davon, ob der Service schon läuft
	 * Führt die {@link #handleIntent(Intent)}-Methode aus
	 * Gibt {@link #START_NOT_STICKY} zurück
	 *
	 * @param intent Intent, mit dem der Service gestartet wurde
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// Not sticky: if the process is killed, the check simply waits for the next alarm instead
		// of being restarted.
		return START_NOT_STICKY;
	}

	/**
	 * Wird vom System (Android) vor dem Beenden des Dienstes ausgeführt, gibt den WakeLock frei
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

	/**
	 * Führt die eigentliche Prüfung auf neue Einträge im Hintergrund durch
	 */
	private class PollTask extends AsyncTask<Void, Void, Void> {
		Set<String> filterSet;
		int schoolIndex;
		String refreshDate = "";
		/**
		 * The string "null" is the same default used when reading the preference, so a first run
		 * compares against that marker.
		 */
		String lastDate = "null";
		Boolean result;
		static final int uniqueID = 12374212;

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
			Boolean isDownload = true;
			lastDate = prefs.getString("lastRefreshDate", "null");
			schoolIndex = prefs.getInt("schoolIndex", 0);
			//Voreinstellen um NullPointerExceptions zu verhindern
			filterSet = prefs.getStringSet(getString(R.string.id_filter_set), new HashSet<String>());
			String username = prefs.getString("username", "");
			String password = prefs.getString("password", "");
			//Schulinformationen laden
			Manager manager = new Manager();
			School school = manager.findSchoolById(schoolIndex);
			if(prefs.getBoolean("teacherMode",false))
				school.mode = 1;
			school.School();
			school.setUsername(username);
			school.setPassword(password);
			school.context = getApplicationContext();
			//Timeout setzen und Daten herunterladen
			school.setUseTimeout(prefs.getBoolean("useTimeout", false));
			try {
				// Any exception during download counts as a failed download, so the stored refresh
				// date is left untouched.
				isDownload = school.downloadData(lastDate);
			} catch (Exception e) {
				isDownload = false;
			}
			//Neues Aktualisierungsdatum speichern, nur nach erfolgreichem Download
			if (isDownload) {
				prefs.edit().putString("lastRefreshDate", school.getRefreshDate()).commit();
			}
			refreshDate = school.getRefreshDate();
			//Profile aus der Datenbank laden
			DbAdapter adapter = new DbAdapter(getApplicationContext());
			Tools.Profile[] profiles = adapter.getProfiles();
			// A notification is only wanted when the plan changed and at least one entry matches a
			// profile.
			result = (profiles != null && isInvolved(profiles, school.getItems()) && !refreshDate.contains(lastDate));

			return null;
		}

		/**
		 * Methode durchsucht die Vetretungsplaneinträge der Reihe nach nach Einträgen, welche auf
		 * eines der Profile passen (Klasse, Lehrer und Fächer)
		 * @param profiles Array mit Profilen
		 * @param vItems   Arrayliste mit allen Vetretungsplaneinträgen
		 * @return Passende Einträge gefunden? 		 */

		private boolean isInvolved(Tools.Profile[] profiles, List<VertretungsplanItem> vItems) {
			for(Tools.Profile profile : profiles) {
				String klasse = profile.klassenFilter;
				// The class filter is split into letters and digits, e.g. "7b" gives "b" and "7";
				// both must appear in the entry's classes, in any position.
				String klasseBuchstabe = klasse.replaceAll("[^A-Za-z]", "");
				String klasseNummer = klasse.replaceAll("[^0-9]", "");
				// The subject filter is matched against the text form of the array, e.g. "[Ma,
				// De]", so a subject that is a substring of it also matches.
				String fachFilterText = Arrays.toString(profile.fachFilter);
				for(VertretungsplanItem item : vItems) {
					if(item.getSchoolClasses().contains(klasseBuchstabe) && item.getSchoolClasses().contains(klasseNummer)
							&& (item.getTeacher().contains(profile.lehrerFilter) || item.getNewTeacher().contains(profile.lehrerFilter))
							&& (profile.fachFilter.length <= 0 || fachFilterText.contains(item.getSubject()) || fachFilterText.contains(item.getNewSubject())))
						return true;

				}
			}
			return false;
		}
		/**
		 * Beendet den Service und erstellt bei Bedarf noch eine Benachrichtigung
		 * @param result wird nicht verwendet */

		@Override
		protected void onPostExecute(Void result) {
			// The field result, not the parameter, carries the decision from doInBackground.
			if (this.result) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				PendingIntent pi = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
				String message = getString(R.string.notify_message1);
				message += getString(R.string.notify_message2);
				String title = getString(R.string.notify_title);
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(getApplicationContext())
								.setSmallIcon(R.drawable.ic_notification)
								.setContentTitle(title)
								.setContentText(message);
				mBuilder.setContentIntent(pi);
				// notificationID allows you to update the notification later on.
				nm.notify(uniqueID, mBuilder.build());
			}
			// Stopping the service triggers onDestroy, which releases the wake lock taken in
			// handleIntent.
			stopSelf();
		}

	}
}
