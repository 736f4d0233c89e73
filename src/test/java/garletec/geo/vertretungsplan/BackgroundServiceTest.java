/*
 * Tests BootReceiver's alarm scheduling and BackgroundService's plan check with Robolectric,
 * against the site provided by the StandInSite base class. check() routes AsyncTask work to the
 * inherited download executor and starts the service. It then runs every queued download and
 * drains the main looper so the result callbacks run. Each test sets up preferences and DbAdapter
 * profiles first, then inspects the posted notifications, the stored plan date and whether the
 * service stopped itself.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import garletec.geo.vertretungsplan.database.DbAdapter;

/** BootReceiver's schedule and BackgroundService's check against the stand-in site (stubs/site). */
@RunWith(AppTestRunner.class)
public class BackgroundServiceTest extends StandInSite {
    /**
     * Robolectric gives each test a fresh application, so preferences, database and notifications
     * start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", 0);
    private final DbAdapter db = new DbAdapter(app);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private BackgroundService check() {
        // Routing AsyncTask work to download lets runAll execute the service's background check at
        // a known point.
        ShadowPausedAsyncTask.overrideExecutor(download);
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        // Runs the queued background work; the following idle() delivers its posted results on the
        // main looper.
        download.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void bootSchedulesTheCheckOnlyWhileNotificationsAreOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Notifications are off by default, so a boot broadcast must leave no alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());

        prefs.edit().putBoolean("notificationsEnabled", true).putInt("refreshInterval", 20).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The interval is stored in minutes: 20 minutes times 60000 ms gives 1200000 ms.
        assertEquals(1200000, alarm.getIntervalMs());
        // The alarm's PendingIntent must start BackgroundService.
        assertEquals(BackgroundService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewPlanMatchingAProfileIsNotified() {
        // A profile for class 7b, which appears in the served plan, makes the new plan relevant.
        db.saveProfile("Anna", "", "7b", new String[]{""}, 0, -1);
        // An earlier stored date marks the downloaded plan as new.
        prefs.edit().putString("lastRefreshDate", "10.12.2026 08:00").commit();
        BackgroundService service = check();

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notify_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neue Einträge im Vertretungsplan betreffen eines deiner Profile.",
                notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // After notifying, the stored date moves to the one the site reports, so the same plan is
        // not reported again.
        assertEquals("11.12.2026 14:05", prefs.getString("lastRefreshDate", null));
        // The service stops itself once the check ends.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSecondStartWhileCheckingLeavesNoWakeLockHeld() {
        ShadowPausedAsyncTask.overrideExecutor(download);
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second start command arrives while the first download is still queued.
        controller.startCommand(0, 2);
        download.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // After the work and destroy, neither the first nor the latest wake lock may still be
        // held.
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aFailedCheckKeepsTheLastPlanDate() {
        // School 1 with a wrong password makes the download fail.
        prefs.edit().putInt("schoolIndex", 1).putString("password", "falsch").putString("lastRefreshDate", "10.12.2026 08:00").commit();
        check();
        // A failed check must not move the stored date forward.
        assertEquals("10.12.2026 08:00", prefs.getString("lastRefreshDate", null));
    }

    @Test
    public void noProfilesNoMatchOrTheSamePlanAgainPostNothing() {
        // With no profiles, the check finishes and stops without posting anything.
        assertTrue(shadowOf(check()).isStoppedBySelf());
        assertEquals(0, notifications.size());

        // A profile for 5c matches nothing in the plan, so there is still no notification.
        db.saveProfile("Carl", "", "5c", new String[]{""}, 0, -1);
        prefs.edit().putString("lastRefreshDate", "10.12.2026 08:00").commit();
        check();
        assertEquals(0, notifications.size());

        // The third check finds the same plan date as the second, so even Anna's matching profile
        // posts nothing.
        db.saveProfile("Anna", "", "7b", new String[]{""}, 0, -1);
        check();
        assertEquals(0, notifications.size());
    }
}
