/*
 * Drives AddProfileActivity under Robolectric and checks what reaches the database through a
 * DbAdapter built on the application context. A new profile is saved, and a second one with the
 * same name is refused with a toast. Text typed before a recreate is kept. A stored profile opens
 * prefilled, is updated under its own id and can be deleted. Helpers open the editor, fill its
 * fields and add subjects through the add dialog, while the apply and delete menu items drive each
 * outcome.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import garletec.geo.vertretungsplan.database.DbAdapter;

@RunWith(AppTestRunner.class)
public class ProfileTest {
    /**
     * The assertions rely on this adapter seeing the rows the activity writes.
     */
    private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());

    /**
     * A null id opens an empty editor for a new profile; otherwise the id goes in as the long
     * extra "id" to load that stored profile.
     */
    private AddProfileActivity open(Long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProfileActivity.class);
        if (id != null)
            intent.putExtra("id", id.longValue());
        // setup() runs create, start and resume, so views and the options menu exist before
        // anything is typed or clicked.
        return Robolectric.buildActivity(AddProfileActivity.class, intent).setup().get();
    }

    private static void type(AddProfileActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void addSubject(AddProfileActivity activity, String subject) {
        activity.findViewById(R.id.profile_edit_addfach).performClick();
        // The latest dialog is the one the add button just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(subject);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-looper work so the confirmed subject is in the list before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Subjects are added as M, then D, and the first test expects fachFilter in exactly that
     * order.
     */
    private AddProfileActivity saveNew(String name) {
        AddProfileActivity activity = open(null);
        type(activity, R.id.profile_edit_name, name);
        type(activity, R.id.profile_edit_klasse, "7b");
        ((CheckBox) activity.findViewById(R.id.profile_edit_expanded)).setChecked(true);
        type(activity, R.id.profile_edit_teacher, "Mül");
        addSubject(activity, "M");
        addSubject(activity, "D");
        // On success the activity finishes; on a refused save it stays open.
        shadowOf(activity).clickMenuItem(R.id.action_profile_apply);
        return activity;
    }

    @Test
    public void newProfileIsSavedAndADuplicateNameIsRefused() {
        // isFinishing() is the sign the save was accepted.
        assertTrue(saveNew("Anna").isFinishing());
        Tools.Profile profile = db.getProfile(db.getProfileIdByName("Anna"));
        assertEquals("7b", profile.klassenFilter);
        assertEquals("Mül", profile.lehrerFilter);
        assertArrayEquals(new String[]{"M", "D"}, profile.fachFilter);

        // The same name again leaves the editor open, shows error_alreadyexists and stores no
        // second name, so the count stays 1.
        assertFalse(saveNew("Anna").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_alreadyexists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getProfileNames().length);
    }

    @Test
    public void turningTheScreenKeepsOneEditorWithWhatWasTyped() {
        // No extras, so this is a new-profile editor.
        ActivityController<AddProfileActivity> controller = Robolectric.buildActivity(AddProfileActivity.class).setup();
        type(controller.get(), R.id.profile_edit_name, "Anna");
        addSubject(controller.get(), "Mathematik");
        // recreate() destroys and rebuilds the activity as a configuration change does; one
        // fragment afterwards means the editor was not added twice.
        AddProfileActivity activity = controller.recreate().get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        shadowOf(activity).clickMenuItem(R.id.action_profile_apply);
        // The subject added before the recreate is still saved.
        assertArrayEquals(new String[]{"Mathematik"}, db.getProfile(db.getProfileIdByName("Anna")).fachFilter);
    }

    @Test
    public void storedProfileIsShownEditedInPlaceAndDeleted() {
        // Stores the profile directly, so the editor has to load it by the returned id.
        long id = db.saveProfile("Ben", "Mül", "8a", new String[]{"E"}, 0, -1);
        AddProfileActivity activity = open(id);
        assertEquals("Ben", ((EditText) activity.findViewById(R.id.profile_edit_name)).getText().toString());
        assertEquals("8a", ((EditText) activity.findViewById(R.id.profile_edit_klasse)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.profile_edit_expanded)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_edit_teacher).getVisibility());
        // One row, for the single stored subject "E".
        assertEquals(1, ((ListView) activity.findViewById(R.id.profile_edit_fachlist)).getAdapter().getCount());

        type(activity, R.id.profile_edit_klasse, "9c");
        shadowOf(activity).clickMenuItem(R.id.action_profile_apply);
        assertTrue(activity.isFinishing());
        // The class change is written under the same id, and one name remains, so editing updates
        // in place instead of adding a row.
        assertEquals("9c", db.getProfile(id).klassenFilter);
        assertEquals(1, db.getProfileNames().length);

        activity = open(id);
        shadowOf(activity).clickMenuItem(R.id.action_profile_delete);
        assertTrue(activity.isFinishing());
        // After delete, getProfile returns null for that id.
        assertNull(db.getProfile(id));
    }
}
