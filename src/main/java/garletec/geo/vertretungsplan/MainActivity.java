/*
 * Shows the substitution plan list and switches the container between that list and the menu
 * screens. The list is first filled from the DbAdapter cache, then from a fresh download. onCreate
 * fills the single MainListFragment from the cache and starts a DownloadTask. The task builds a
 * School from the saved preferences, downloads the plan, rewrites the cache and passes the new
 * items back through showItems on the UI thread. shownItems holds the filtered list that
 * onFragmentInteraction indexes by position, so both rely on the same filtering; refresh pops
 * every screen from the back stack before downloading again.
 */
package garletec.geo.vertretungsplan;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garletec.geo.vertretungsplan.database.DbAdapter;
import garletec.geo.vertretungsplan.schools.Manager;
import garletec.geo.vertretungsplan.schools.School;

/**
 * Startbildschirm: zeigt die Liste des Vertretungsplans (erst aus dem Zwischenspeicher, dann neu
 * heruntergeladen) und über das Menü die Profile, den Lehrermodus, die Einstellungen und die
 * Info-Seite.
 */
public class MainActivity extends Activity implements MainListFragment.OnFragmentInteractionListener {
    /**
     * Created once in onCreate and kept across downloads, so showItems can hand it new items
     * whether or not its view exists yet.
     */
    MainListFragment listFragment;
    /**
     * Holds exactly the entries the list shows, in list order; a tapped position is resolved here,
     * so it is replaced on every showItems call.
     */
    List<VertretungsplanItem> shownItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout and the download, so an uncaught error on any thread reaches
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main);

        //Zwischengespeicherte Einträge zeigen, bis der Download fertig ist
        DbAdapter adapter = new DbAdapter(this);
        listFragment = MainListFragment.newInstance();
        // Runs before the fragment is attached, so its view is still null and showItems only
        // stores the items without building an adapter.
        showItems(adapter.getCachedVertretungsplanItems(), adapter.getCachedInfoItems());
        getFragmentManager().beginTransaction().replace(R.id.container, listFragment).commit();
        // The download runs off the UI thread; its result replaces the cached list when
        // onPostExecute runs.
        new DownloadTask().execute();
    }

    /**
     * Gibt die Einträge und Nachrichten an die Liste; ist ein Filter gesetzt, nur die passenden
     */
    private void showItems(List<VertretungsplanItem> vItems, List<Tools.InfoItem> iItems) {
        // The filters are read again on every call, so filters saved in the settings apply at the
        // next refresh.
        Set<String> filterSet = getSharedPreferences("preferences", MODE_PRIVATE)
                .getStringSet(getString(R.string.id_filter_set), new HashSet<String>());
        shownItems = new ArrayList<>();
        List<Tools.InfoItem> shownInfos = new ArrayList<>();
        for (VertretungsplanItem item : vItems) {
            // An empty filter set lets every entry through; otherwise an entry is kept if any one
            // filter matches, e.g. with filters 6 and 7b an entry stays when containsFilter is
            // true for either.
            boolean shown = filterSet.isEmpty();
            for (String filter : filterSet)
                shown |= item.containsFilter(filter);
            if (shown)
                shownItems.add(item);
        }
        // News items pass through the same any-filter rule as the plan entries.
        for (Tools.InfoItem item : iItems) {
            boolean shown = filterSet.isEmpty();
            for (String filter : filterSet)
                shown |= item.containsFilter(filter);
            if (shown)
                shownInfos.add(item);
        }
        listFragment.setItems(shownItems, shownInfos);
        // Once the view exists, the adapter must be rebuilt for the new lists to appear; before
        // that, setItems alone stores them.
        if (listFragment.getView() != null)
            listFragment.setAdapter();
    }

    @Override
    public void onFragmentInteraction(int position, boolean isVItem) {
        //Nachrichten haben keine Detailansicht
        if (!isVItem)
            return;
        // position indexes the filtered shownItems, so an entry hidden by a filter can never be
        // opened.
        VertretungsplanItem item = shownItems.get(position);
        // Each field goes as its own extra under the keys ExpandedItemActivity reads. The teacher
        // mode flag is read from the preferences at tap time.
        Intent intent = new Intent(this, ExpandedItemActivity.class);
        intent.putExtra("classes", item.getSchoolClasses());
        intent.putExtra("hour", item.getHour());
        intent.putExtra("subj_old", item.getSubject());
        intent.putExtra("kind", item.getKindOf());
        intent.putExtra("subj_new", item.getNewSubject());
        intent.putExtra("room_new", item.getNewRoom());
        intent.putExtra("from", item.getFrom());
        intent.putExtra("to", item.getTo());
        intent.putExtra("info", item.getInfo());
        intent.putExtra("teach_old", item.getTeacher());
        intent.putExtra("teach_new", item.getNewTeacher());
        intent.putExtra("day", item.getDay());
        intent.putExtra("teacherMode", getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("teacherMode", false));
        intent.putExtra("pic", item.getPictureID());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refresh();
                break;
            case R.id.action_profiles:
                showFragment(ProfileFragment.newInstance());
                break;
            case R.id.action_add_profile:
                startActivity(new Intent(this, AddProfileActivity.class));
                break;
            case R.id.action_teacher:
                showFragment(TeacherFragment.newInstance());
                break;
            case R.id.action_settings:
                showFragment(SettingsFragment.newInstance());
                break;
            case R.id.action_about:
                showFragment(UberFragment.newInstance());
                break;
        }
        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Zurück zur Liste und den Plan neu herunterladen
     */
    void refresh() {
        // Popping inclusively with a null name removes every screen added by showFragment, so the
        // list is back in the container before the new items arrive.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        new DownloadTask().execute();
    }

    /**
     * Ersetzt die Liste durch einen anderen Bildschirm; "Zurück" führt wieder zur Liste
     */
    private void showFragment(Fragment fragment) {
        // Each menu screen replaces whatever the container holds and adds a back-stack entry, so
        // two screens opened in a row need two back presses.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Ein in AddProfileActivity gespeichertes Profil erscheint beim Zurückkehren in der Profilliste
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a profile list that is on screen is refreshed; the main list is left as it is.
        Fragment shown = getFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof ProfileFragment)
            ((ProfileFragment) shown).refreshList();
    }

    /**
     * Lädt den ganzen Plan der eingestellten Schule herunter, ersetzt damit den Zwischenspeicher
     * und zeigt ihn an; ein Fehler geht an den {@link ExceptionHandler}.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Exception> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background part.
         */
        School school;

        @Override
        protected Exception doInBackground(Void... params) {
            SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
            // The saved index picks the school and defaults to the first. Teacher mode sets mode 1
            // before School() is called.
            school = new Manager().findSchoolById(prefs.getInt("schoolIndex", 0));
            if (prefs.getBoolean("teacherMode", false))
                school.mode = 1;
            school.School();
            school.setUsername(prefs.getString("username", ""));
            school.setPassword(prefs.getString("password", ""));
            school.context = getApplicationContext();
            school.setUseTimeout(prefs.getBoolean("useTimeout", false));
            // Any failure is returned instead of thrown, so the cache below stays untouched and
            // onPostExecute reports the error.
            try {
                //null entspricht keinem Datum, also wird der ganze Plan gelesen
                school.downloadData(null);
            } catch (Exception e) {
                return e;
            }
            DbAdapter adapter = new DbAdapter(getApplicationContext());
            // The cache is cleared and refilled only after a successful download, so a failed one
            // leaves the previous plan for the next start.
            adapter.deleteVertretungsplanCache();
            adapter.deleteInfoCache();
            adapter.addVertretungsplanItem(school.getItems().toArray(new VertretungsplanItem[0]));
            adapter.addInfoItem(school.getInfoItems().toArray(new Tools.InfoItem[0]));
            //Die Hintergrundprüfung meldet nur, was hier noch nicht zu sehen war
            prefs.edit().putString("lastRefreshDate", school.getRefreshDate()).commit();
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // The error goes through the same handler as uncaught exceptions, called here on the
            // UI thread.
            if (e != null)
                new ExceptionHandler(MainActivity.this).uncaughtException(Thread.currentThread(), e);
            else
                showItems(school.getItems(), school.getInfoItems());
        }
    }
}
