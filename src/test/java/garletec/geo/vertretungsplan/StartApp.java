package garletec.geo.vertretungsplan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app as its host does (README): the stand-in site up, MainActivity under Robolectric,
 * its download finished; prints what the plan list shows. Not part of the test run.
 */
@RunWith(AppTestRunner.class)
public class StartApp extends StandInSite {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void start() {
        MainActivity activity = startMainActivity();
        // runAll() runs the waiting download; idle() then lets its result reach the list.
        download.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // With no adapter set the loop prints nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // View type 0 is a plan row with class and two texts; other types are info rows with
            // day and text.
            if (adapter.getItemViewType(i) == 0)
                System.out.println(text(row, R.id.classText) + " | " + text(row, R.id.firstText) + " | " + text(row, R.id.secondText));
            else
                System.out.println(text(row, R.id.infoDayView) + ": " + text(row, R.id.infoText));
        }
    }
}
