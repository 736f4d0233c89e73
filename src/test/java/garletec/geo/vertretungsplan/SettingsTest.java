/*
 * Opens the settings screen from MainActivity's menu, fills its fields and saves, then checks the
 * effects. Picking the second school with a login and filters leads back to a plan list holding
 * only the expected rows. Ticking notifications schedules a repeating alarm at the typed interval,
 * and unticking it removes the alarm. Each save is followed by idling the main looper, and the
 * plan download runs only when the paused executor is released.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;


/** The settings screen, reached from MainActivity's menu; the plan comes from the stand-in site. */
@RunWith(AppTestRunner.class)
public class SettingsTest extends StandInSite {

    /**
     * Asserts that the settings fragment has replaced the container's content, so the later
     * findViewById calls hit its views.
     */
    private MainActivity openSettings() {
        MainActivity activity = startMainActivity();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        return activity;
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling lets posted work from the save click finish before the test checks fragments or
     * alarms.
     */
    private static void save(MainActivity activity) {
        activity.findViewById(R.id.settings_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hlsWithItsLoginAndAFilterMakeTheListShowMatchingHlsEntries() {
        // Position 1 of the school spinner is the entry this test calls hls.
        MainActivity activity = openSettings();
        ((Spinner) activity.findViewById(R.id.settings_school)).setSelection(1);
        type(activity, R.id.settings_username, "hls");
        type(activity, R.id.settings_password, "vertretung");
        // Filters are typed as one comma-separated string.
        type(activity, R.id.settings_filters, "7c, Raum");
        save(activity);
        // runAll() runs the paused download; the idle that follows delivers its result on the main
        // thread.
        download.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // After saving, the container shows the plan list again.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof MainListFragment);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with no recycled view inflates the first row so its class text can be read.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.classText);
        assertEquals("7c", first.getText().toString());
    }

    @Test
    public void notificationsScheduleTheBackgroundCheckAndOffCancelsIt() {
        MainActivity activity = openSettings();
        ((CheckBox) activity.findViewById(R.id.settings_notifications)).setChecked(true);
        type(activity, R.id.settings_interval, "15");
        save(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 typed in the interval field gives 15 × 60 × 1000 = 900000 ms, so the field is in
        // minutes.
        assertEquals(900000, alarm.getIntervalMs());
        assertEquals(BackgroundService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A fresh settings screen shows the saved values, so they were stored, not just kept in
        // the old views.
        activity = openSettings();
        assertTrue(((CheckBox) activity.findViewById(R.id.settings_notifications)).isChecked());
        assertEquals("15", ((EditText) activity.findViewById(R.id.settings_interval)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.settings_notifications)).setChecked(false);
        save(activity);
        // Saving with notifications off leaves no scheduled alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
