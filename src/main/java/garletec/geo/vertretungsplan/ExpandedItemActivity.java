/*
 * Shows one substitution entry in detail and lets the user share it. onCreate looks up the views,
 * then setData copies the launching Intent's extras into the string fields, and refreshViews
 * writes those fields into the views. The share Intent is built once in onCreate from the same
 * fields and is reused each time the share menu item is chosen.
 */
package garletec.geo.vertretungsplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The Activity showing details of the selected ListItem
 * Opens when a ListItem is being tapped
 */
public class ExpandedItemActivity extends Activity {
    /**
     * Filled only by setData from the launching Intent's extras, and null for any key the extras
     * lack.
     */
    String schoolClasses;
    String hour;
    String subject;
    String kindOf;
    String newSubject;
    String newRoom;
    String info;
    String teacher;
    String newTeacher;
    String from;
    String to;
    String day;
    int pictureID;

    /**
     * Stays false unless the extras set "teacherMode", which forces both teacher rows to be
     * visible.
     */
    Boolean teacherMode = false;

    TextView tvClass; //Basic ListItem content
    TextView tvHour;
    TextView tvOldSubject;
    TextView tvRoom;
    TextView tvKindOf;
    TextView tvNewSubject;
    TextView tvMovedFrom;
    TextView tvMovedTo;
    TextView tvInfo;
    TextView tvOldTeacher;
    TextView tvNewTeacher;
    TextView tvDay;

    ImageView ivKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on every thread
        // before any other setup runs.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_expanded);
        // getActionBar can return null, for example under a theme without an action bar, so the up
        // arrow is enabled only when one exists.
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvClass = (TextView) findViewById(R.id.expanded_class);
        tvHour = (TextView) findViewById(R.id.expanded_hour);
        tvOldSubject = (TextView) findViewById(R.id.expanded_subj_old);
        tvRoom = (TextView) findViewById(R.id.expanded_room);
        tvKindOf = (TextView) findViewById(R.id.expanded_kind);
        tvNewSubject = (TextView) findViewById(R.id.expanded_subj_new);
        tvMovedFrom = (TextView) findViewById(R.id.expanded_moved_from);
        tvMovedTo = (TextView) findViewById(R.id.expanded_moved_to);
        tvInfo = (TextView) findViewById(R.id.expanded_info);
        tvOldTeacher = (TextView) findViewById(R.id.expanded_teacher_old);
        tvNewTeacher = (TextView) findViewById(R.id.expanded_teacher_new);
        tvDay = (TextView) findViewById(R.id.expanded_day);

        ivKind = (ImageView) findViewById(R.id.expanded_kindIcon);

        // The order matters: the views above must be found before refreshViews, and setData must
        // fill the fields before refreshViews or the share text read them.
        setData();
        refreshViews();

        String shareText;
        // String concatenation turns any missing extra into the literal text "null" inside the
        // message.
        shareText = "Hey, ich habe gerade herausgefunden, dass bei der " + schoolClasses + " die " + hour + " Stunde am " + day
                + " " + kindOf + " sind! Hol dir jetzt die Vertretungsplan-App! \n"
                + " https://play.google.com/store/apps/details?id=garletec.geo.vertretungsplan";

        // Built once here and reused by setShareIntent, so later changes to the fields do not
        // change the shared text.
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
    }

    private Intent intent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.expanded, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After the chooser starts, this branch still falls through to the superclass result
        // instead of returning true.
        if (id == R.id.menu_expanded_share) {
            setShareIntent();
        } else if (id == android.R.id.home) {
            // The up arrow acts like the back button and leaves this Activity.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setShareIntent() {
        startActivity(Intent.createChooser(intent, "Wie soll geteilt werden?"));
    }

    /**
     * Sets the content into variables using the extra from the Intent (other Activity with content)
     */
    public void setData() {
        // If there are no extras, the NullPointerException is caught and only the class field
        // shows the error string; other fields keep their defaults, such as null text, false
        // teacherMode and pictureID 0.
        try {
            Intent i = getIntent();
            Bundle extras = i.getExtras();

            schoolClasses = extras.getString("classes");
            hour = extras.getString("hour");
            subject = extras.getString("subj_old");
            kindOf = extras.getString("kind");
            newSubject = extras.getString("subj_new");
            newRoom = extras.getString("room_new");
            from = extras.getString("from");
            to = extras.getString("to");
            info = extras.getString("info");
            teacher = extras.getString("teach_old");
            newTeacher = extras.getString("teach_new");
            day = extras.getString("day");
            teacherMode = extras.getBoolean("teacherMode", false);
            // getInt returns 0 when "pic" is absent.
            pictureID = extras.getInt("pic");

        } catch (Exception e) {
            schoolClasses = getString(R.string.error);
        }
    }

    public void refreshViews() {
        tvClass.setText(schoolClasses);
        tvHour.setText(hour);
        tvOldSubject.setText(subject);
        tvRoom.setText(newRoom);
        tvKindOf.setText(kindOf);
        tvNewSubject.setText(newSubject);
        tvMovedFrom.setText(from);
        tvMovedTo.setText(to);
        tvInfo.setText(info);
        tvOldTeacher.setText(teacher);
        tvNewTeacher.setText(newTeacher);
        tvDay.setText(day);

        float density = getResources().getDisplayMetrics().density;
        // Converts 120dp to pixels, for example density 2.0 gives 240 px, which is the target
        // height passed to the sampled decoder.
        int iconHeight = (int) (120*density); // 120dp in px
        ivKind.setImageBitmap(Tools.BitmapTools.decodeSampledBitmapFromResource(this.getResources(), pictureID, iconHeight));

        // These checks only make teacher rows visible and never hide them, so a row appears if
        // teacher mode is on or its own teacher name is non-empty.
        if (teacherMode) {
            findViewById(R.id.expanded_row_teacher_new).setVisibility(View.VISIBLE);
            findViewById(R.id.expanded_row_teacher_old).setVisibility(View.VISIBLE);
        }

        if (newTeacher != null && !newTeacher.isEmpty()) {
            findViewById(R.id.expanded_row_teacher_new).setVisibility(View.VISIBLE);
        }

        if (teacher != null && !teacher.isEmpty()) {
            findViewById(R.id.expanded_row_teacher_old).setVisibility(View.VISIBLE);
        }
    }
}
