/*
 * Tests MainActivity's list and menu screens while the plan download never runs. @Before hands
 * AsyncTask a PausedExecutorService that nothing drains, so the list shows only what each test put
 * in the DbAdapter cache. show() clicks a menu item, idles the main looper so the fragment
 * transaction commits, and returns the fragment in the container. The tests cover the cached list
 * and its detail intent, the profile screen with its editor and its refresh on restart, teacher
 * mode, and the about screen.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import garletec.geo.vertretungsplan.database.DbAdapter;

/** The screens of MainActivity; the plan download is held back, so the list shows the cache. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);

    @Before
    public void holdDownload() {
        // Tasks queued on this executor wait for runAll, which no test here calls.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    private static Fragment show(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // The replace transaction commits asynchronously, so the looper must run before the
        // container holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void cachedEntriesAreListedAndAnEntryOpensItsDetails() {
        db.addVertretungsplanItem(new VertretungsplanItem("7b", "3", "Mathematik", "A12", "Entfall", "", "A12",
                "", "", "", "", "", "Montag", "", "Montag", true));
        db.addInfoItem(new Tools.InfoItem[]{new Tools.InfoItem("Montag", "Wandertag")});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // One cached entry and one news item give two rows, with the entry first.
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.firstText);
        // The first line pairs the subject with the kind in lower case, e.g. Mathematik and
        // Entfall give Mathematik entfall.
        assertEquals("Mathematik entfall", first.getText().toString());

        // Position 1 is the news row, which opens nothing.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        // Position 0 is the entry, whose fields travel to the details screen as extras.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedItemActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7b", details.getStringExtra("classes"));
        assertEquals("Entfall", details.getStringExtra("kind"));
        assertEquals("Montag", details.getStringExtra("day"));
        assertEquals(R.drawable.entfall, details.getIntExtra("pic", 0));
    }

    @Test
    public void profilesScreenListsProfilesOpensTheEditorAndShowsNewOnesOnReturn() {
        // saveProfile returns the row id that the editor later receives as its id extra.
        long id = db.saveProfile("Anna", "", "7b", new String[]{""}, 0, -1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(show(activity, R.id.action_profiles) instanceof ProfileFragment);
        ListView list = activity.findViewById(R.id.profileList);
        // The profile list adapter holds the profile names.
        assertEquals("Anna", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProfileActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getLongExtra("id", -1));

        shadowOf(activity).clickMenuItem(R.id.action_add_profile);
        // The add menu item opens the editor without an id, which means a new profile.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("id"));
        db.saveProfile("Ben", "", "8a", new String[]{""}, 0, -1);
        // Ben is saved while the activity is in the background; the restart makes onRestart
        // refresh the shown profile list, giving two names.
        controller.pause().stop().restart().resume();
        assertEquals(2, list.getAdapter().getCount());

        // back: Robolectric turns onBackPressed into finish(), so pop as the platform would
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // Popping the single back-stack entry brings the list fragment back into the container.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof MainListFragment);
    }

    @Test
    public void teacherModeNeedsThePasswordAndCanBeSignedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(show(activity, R.id.action_teacher) instanceof TeacherFragment);
        EditText password = activity.findViewById(R.id.etxt_teacher_pass);
        Button button = activity.findViewById(R.id.btn_teacher_login);
        TextView status = activity.findViewById(R.id.tv_teacher_status);

        // A wrong password leaves teacher mode off and shows a toast.
        password.setText("12345");
        button.performClick();
        assertFalse(prefs.getBoolean("teacherMode", false));
        assertEquals(activity.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());

        // The accepted password turns teacher mode on and changes both the status text and the
        // button label.
        password.setText("92319");
        button.performClick();
        assertTrue(prefs.getBoolean("teacherMode", false));
        assertEquals(activity.getString(R.string.message_activated), status.getText().toString());
        assertEquals(activity.getString(R.string.action_sign_out), button.getText().toString());

        // A click while teacher mode is active signs out again.
        button.performClick();
        assertFalse(prefs.getBoolean("teacherMode", true));
        assertEquals(activity.getString(R.string.message_not_activated), status.getText().toString());
    }

    @Test
    public void aboutScreenShowsCopyrightAndVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(show(activity, R.id.action_about) instanceof UberFragment);
        TextView about = activity.findViewById(R.id.uber_copyright);
        assertEquals(activity.getString(R.string.uber_copyright) + "\n\nVersion: 1.0, 1", about.getText().toString());
    }
}
