/*
 * Tests ExpandedItemActivity with intents that use the extra keys MainActivity sends. open() sets
 * class, hour, subject, kind, room, day, teacher and picture extras, then runs the activity
 * through setup. One test checks the shown fields and the share text. The other checks when the
 * old and new teacher rows are visible.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ExpandedItemActivityTest {
    private static ExpandedItemActivity open(String teacher, boolean teacherMode) {
        // Extras not put here, such as subj_new, from or to, are simply absent from the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandedItemActivity.class)
                .putExtra("classes", "7b").putExtra("hour", "3").putExtra("subj_old", "Mathematik")
                .putExtra("kind", "Entfall").putExtra("room_new", "A12").putExtra("day", "Montag")
                .putExtra("teach_old", teacher).putExtra("teach_new", "")
                .putExtra("teacherMode", teacherMode).putExtra("pic", R.drawable.entfall);
        return Robolectric.buildActivity(ExpandedItemActivity.class, intent).setup().get();
    }

    private static int visibility(ExpandedItemActivity activity, int row) {
        return activity.findViewById(row).getVisibility();
    }

    @Test
    public void showsTheEntryAndSharesIt() {
        ExpandedItemActivity activity = open("", false);
        assertEquals("7b", ((TextView) activity.findViewById(R.id.expanded_class)).getText().toString());
        assertEquals("Mathematik", ((TextView) activity.findViewById(R.id.expanded_subj_old)).getText().toString());
        assertEquals("Entfall", ((TextView) activity.findViewById(R.id.expanded_kind)).getText().toString());
        assertEquals("A12", ((TextView) activity.findViewById(R.id.expanded_room)).getText().toString());

        // The share menu item starts a chooser; its wrapped intent carries a sentence built from
        // class, hour, day and kind.
        shadowOf(activity).clickMenuItem(R.id.menu_expanded_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only this part of the sentence is checked, so the surrounding wording can change.
        assertTrue(text, text.contains("der 7b die 3 Stunde am Montag Entfall"));
    }

    @Test
    public void teacherRowsShowOnlyWithTeacherValuesOrInTeacherMode() {
        ExpandedItemActivity activity = open("", false);
        // With empty teacher values and teacher mode off, both teacher rows are hidden.
        assertEquals(View.GONE, visibility(activity, R.id.expanded_row_teacher_old));
        assertEquals(View.GONE, visibility(activity, R.id.expanded_row_teacher_new));

        activity = open("Mül", false);
        // A non-empty old teacher shows only the old teacher row.
        assertEquals(View.VISIBLE, visibility(activity, R.id.expanded_row_teacher_old));
        assertEquals(View.GONE, visibility(activity, R.id.expanded_row_teacher_new));

        activity = open("", true);
        // Teacher mode shows both rows even when the teacher values are empty.
        assertEquals(View.VISIBLE, visibility(activity, R.id.expanded_row_teacher_old));
        assertEquals(View.VISIBLE, visibility(activity, R.id.expanded_row_teacher_new));
    }
}
