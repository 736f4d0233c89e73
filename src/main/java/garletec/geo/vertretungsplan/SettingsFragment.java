/*
 * Edits the preferences that the rest of the program reads under the same keys. These are the
 * school index, the login, the timeout flag, the notification flag with its interval, and the list
 * filters. onActivityCreated fills the school spinner from Manager and loads the stored values
 * into the views. save parses them back, writes them in one commit, asks BootReceiver to
 * reschedule and calls MainActivity.refresh. The host must be a MainActivity because save casts
 * it.
 */
package garletec.geo.vertretungsplan;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garletec.geo.vertretungsplan.schools.Manager;
import garletec.geo.vertretungsplan.schools.School;

/**
 * Einstellungen: Schule, Zugangsdaten, Zeitlimit, Benachrichtigungen mit Prüfintervall und die
 * Filter der Liste. Speichern plant die Hintergrundprüfung über den {@link BootReceiver} neu und
 * lädt den Vertretungsplan neu.
 */
public class SettingsFragment extends Fragment {
    private Spinner spSchool;
    private EditText etUsername, etPassword, etInterval, etFilters;
    private CheckBox cbTimeout, cbNotifications;
    private SharedPreferences prefs;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up through the activity, which is possible here because the
        // fragment's inflated layout is attached by the time onActivityCreated runs.
        spSchool = (Spinner) getActivity().findViewById(R.id.settings_school);
        etUsername = (EditText) getActivity().findViewById(R.id.settings_username);
        etPassword = (EditText) getActivity().findViewById(R.id.settings_password);
        cbTimeout = (CheckBox) getActivity().findViewById(R.id.settings_timeout);
        cbNotifications = (CheckBox) getActivity().findViewById(R.id.settings_notifications);
        etInterval = (EditText) getActivity().findViewById(R.id.settings_interval);
        etFilters = (EditText) getActivity().findViewById(R.id.settings_filters);

        //Alle Schulen, die der Manager kennt
        List<String> schoolNames = new ArrayList<>();
        Manager manager = new Manager();
        School school;
        // Ids are probed from 0 upward until Manager returns null, so spinner position i is school
        // id i, the value saved as schoolIndex.
        for (int i = 0; (school = manager.findSchoolById(i)) != null; i++) {
            // School() is called before getSchoolName, in the same order the download code uses
            // before reading a school.
            school.School();
            schoolNames.add(school.getSchoolName());
        }
        ArrayAdapter<String> schoolAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, schoolNames);
        schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSchool.setAdapter(schoolAdapter);

        //Gespeicherte Werte anzeigen
        prefs = getActivity().getSharedPreferences(getString(R.string.id_preferences), Context.MODE_PRIVATE);
        // This works only because spinner positions equal school ids.
        spSchool.setSelection(prefs.getInt("schoolIndex", 0));
        etUsername.setText(prefs.getString("username", ""));
        etPassword.setText(prefs.getString("password", ""));
        cbTimeout.setChecked(prefs.getBoolean("useTimeout", false));
        cbNotifications.setChecked(prefs.getBoolean("notificationsEnabled", false));
        etInterval.setText(Integer.toString(prefs.getInt("refreshInterval", 30)));
        // The filter set is shown joined by comma and space, e.g. the set {6, 7b} appears as 6,
        // 7b, in the set's iteration order.
        etFilters.setText(TextUtils.join(", ", prefs.getStringSet(getString(R.string.id_filter_set), new HashSet<String>())));

        getActivity().findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Starts from the stored interval, so text that is not a whole number, such as an empty
        // field, keeps the previous value.
        int interval = prefs.getInt("refreshInterval", 30);
        try {
            interval = Integer.parseInt(etInterval.getText().toString().trim());
        } catch (NumberFormatException e) {
            //Ungültige Eingabe: das bisherige Intervall bleibt
        }
        Set<String> filterSet = new HashSet<>();
        // Splitting on commas and trimming turns 6, 7b,, into {6, 7b}; blank pieces are dropped
        // and repeated filters collapse in the set.
        for (String filter : etFilters.getText().toString().split(","))
            if (!filter.trim().isEmpty())
                filterSet.add(filter.trim());
        // All values go in one commit, which returns after writing, so the receiver and the
        // refresh below see the new settings.
        prefs.edit()
                .putInt("schoolIndex", spSchool.getSelectedItemPosition())
                .putString("username", etUsername.getText().toString())
                .putString("password", etPassword.getText().toString())
                .putBoolean("useTimeout", cbTimeout.isChecked())
                .putBoolean("notificationsEnabled", cbNotifications.isChecked())
                .putInt("refreshInterval", interval)
                .putStringSet(getString(R.string.id_filter_set), filterSet)
                .commit();
        //Hintergrundprüfung sofort neu planen oder abbrechen, nicht erst beim nächsten Start
        getActivity().sendBroadcast(new Intent(getActivity(), BootReceiver.class));
        ((MainActivity) getActivity()).refresh();
    }
}
