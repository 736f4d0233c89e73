/*
 * Tests the error screen reached through ExceptionHandler. crash() makes the handler process an
 * exception while AppTestRunner.expectExit catches its exit call, then starts ErrorActivity with
 * the intent the handler launched. The tests check the heading, the hidden full report, and the
 * mail and restart buttons.
 */
package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ErrorActivityTest {
    private static ErrorActivity crash(Throwable error) {
        // A plain host activity lets the handler start ErrorActivity; the started intent is read
        // back from the host's shadow.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // expectExit fails the test unless the handler calls System.exit with status 10.
        AppTestRunner.expectExit(() -> new ExceptionHandler(activity).uncaughtException(Thread.currentThread(), error));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportOfA401CanBeShownMailedAndRestarted() {
        ErrorActivity activity = crash(new Exception("401"));
        // The message 401 maps to the error_401 heading.
        assertEquals(activity.getString(R.string.error_401), text(activity, R.id.errorMessage));
        String report = text(activity, R.id.errorText);
        // The report holds a header with the message, the stack trace, and a school line for index
        // 0.
        assertTrue(report, report.contains("----- ERROR -----\n\n401\n") && report.contains("java.lang.Exception: 401")
                && report.contains("SCHULE: 0, Gymnasium Eversten Oldenburg"));
        // The full report starts hidden until errorShowFull is clicked.
        assertEquals(View.GONE, activity.findViewById(R.id.errorText).getVisibility());

        activity.findViewById(R.id.errorShowFull).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorText).getVisibility());

        activity.findViewById(R.id.errorReportBtn).performClick();
        // The report button starts a chooser whose wrapped intent sends the report text.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.errorRestartBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorWithoutMessageGetsTheDefaultHeading() {
        ErrorActivity activity = crash(new NullPointerException());
        // An exception without a message falls back to the default heading.
        assertEquals(activity.getString(R.string.error_message_default), text(activity, R.id.errorMessage));
    }
}
