/*
 * Tests MainActivity against the site provided by the StandInSite base class. start() launches the
 * activity through startMainActivity and runs the queued download on the inherited executor.
 * Idling the main looper afterwards delivers onPostExecute. The tests check the downloaded list,
 * its detail intent, the cache and stored date, the filter, and the error path for school 1.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import garletec.geo.vertretungsplan.database.DbAdapter;

/** MainActivity's plan list downloaded from the stand-in site (stubs/site). */
@RunWith(AppTestRunner.class)
public class PlanDownloadTest extends StandInSite {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);

    private MainActivity start() {
        MainActivity activity = startMainActivity();
        // Runs only DownloadTask's background part; its result reaches the list after the main
        // looper is idled.
        download.runAll();
        return activity;
    }

    private static String text(ListView list, int position, int view) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
    }

    @Test
    public void listShowsTheDownloadedPlanAndCachesIt() {
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // Five plan entries and two news items give seven rows, matching the five and two cached
        // rows checked below.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("7b", text(list, 0, R.id.classText));
        assertEquals("Mathematik entfall", text(list, 0, R.id.firstText));
        // The second line joins day and hour, e.g. Montag and 3 give Montag, 3 Stunde.
        assertEquals("Montag, 3 Stunde", text(list, 0, R.id.secondText));
        assertEquals("Wandertag der Klassen 6", text(list, 5, R.id.infoText));

        // Row 3 is the fourth entry, a Verlegung for class 10, expected with the verlegung
        // drawable.
        list.performItemClick(null, 3, 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("10", details.getStringExtra("classes"));
        assertEquals("Verlegung", details.getStringExtra("kind"));
        assertEquals(R.drawable.verlegung, details.getIntExtra("pic", 0));

        DbAdapter db = new DbAdapter(activity);
        // The download replaced the cache with all five entries and both news items.
        assertEquals(5, db.getCachedVertretungsplanItems().size());
        assertEquals(2, db.getCachedInfoItems().size());
        // A successful download stores the plan date the site reports.
        assertEquals("11.12.2026 14:05", prefs.getString("lastRefreshDate", null));
    }

    @Test
    public void aFilterLeavesOnlyMatchingEntriesAndNews() {
        // With the filter set {6}, only entries and news matching 6 remain.
        prefs.edit().putStringSet(RuntimeEnvironment.getApplication().getString(R.string.id_filter_set), Collections.singleton("6")).commit();
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // Of the seven rows, only the 6a entry and one news item match.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("6a", text(list, 0, R.id.classText));
        assertEquals("Wandertag der Klassen 6", text(list, 1, R.id.infoText));
    }

    @Test
    public void hlsWithAWrongPasswordEndsOnTheErrorScreen() {
        // School 1 with user hls and a wrong password makes the site refuse the login.
        prefs.edit().putInt("schoolIndex", 1).putString("username", "hls").putString("password", "falsch").commit();
        MainActivity activity = start();
        // onPostExecute hands the error to ExceptionHandler, which exits; expectExit keeps the
        // test JVM running.
        AppTestRunner.expectExit(() -> shadowOf(Looper.getMainLooper()).idle());
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        // The error screen receives the error_401 text as its message.
        assertEquals(activity.getString(R.string.error_401), error.getStringExtra("message"));
    }
}
