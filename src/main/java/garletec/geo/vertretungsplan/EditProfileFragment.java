/*
 * Backs the screen that creates or edits one profile: a name, a class filter, an optional teacher
 * filter and a list of subjects. The profile id arrives through the arguments, with -1 meaning a
 * new profile. onActivityCreated finds the views, builds the subject list and, for an existing id,
 * fills the views from the database. The hosting activity then calls saveProfile or deleteProfile
 * and finishes when they return true, so both rely on the DbAdapter and views set up in
 * onActivityCreated.
 */
package garletec.geo.vertretungsplan;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import garletec.geo.vertretungsplan.database.DbAdapter;

/**
 * Hier wird das für das Bearbeiten eines alten und das Erstellen eines neuen Profils notwendige Fragment bereitgestellt.
 * In {@link garletec.geo.vertretungsplan.AddProfileActivity} wird dieses Fragment aufgerufen.
 * <p>Diese Klasse ist zuständig für:
 * <ul>
 *     <li>Aktualisieren der Fächerlisten und zugehöriger Dialoge</li>
 *     <li>Speichern neuer Profile und aktualisiere bestehende Profile in der Datenbank</li>
 *     <li>Löschen bestehender Profile aus der Datenbank</li>
 *     <li>Zurückgeben von Erfolg nach außen</li>
 * </ul>
 *
 */
public class EditProfileFragment extends Fragment {
	/**
	 * Id of the edited profile, read in onCreate; -1 stands for a new profile that is not yet in
	 * the database.
	 */
	private long profileID;
	private DbAdapter adapter;
	private EditText etName, etLehrer, etKlasse;
	private Spinner spSchule;
	private ListView lsFach;
	private ImageButton btnAddfach;
	private CheckBox cbExpanded;
	
	/**
	 * Backing list of fachAdapter; changes show in the ListView only after notifyDataSetChanged.
	 */
	private ArrayList<String> fachItems;
	private ArrayAdapter<String> fachAdapter;
	
	//Parameter
	private static final String ARG_PROFILEID = "profileid";

	/**
	 * The id goes into the arguments bundle so it is still there when the system recreates the
	 * fragment through the empty constructor.
	 */
	public static EditProfileFragment newInstance(long profileID) {
		EditProfileFragment fragment = new EditProfileFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_PROFILEID, profileID);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Leerer Konstruktor, wird vom System benötigt
	 */
	public EditProfileFragment() {
	}
	
	public boolean saveProfile() {
		boolean saved = false;
		// Only a new profile is checked for a clashing name: getProfileIdByName above -1 means the
		// name exists, so nothing is written and false keeps the activity open. An edited profile
		// may keep its own name.
		if(profileID == -1 && adapter.getProfileIdByName(etName.getText().toString()) > -1) 
			Toast.makeText(getActivity(), getString(R.string.error_alreadyexists), Toast.LENGTH_LONG).show();
		else {
			String[] fach;
			// With no subjects, a single empty string is stored instead of an empty array.
			if(fachItems.size() > 0) fach = fachItems.toArray(new String[fachItems.size()]);
			else fach = new String[]{""};
			adapter.saveProfile(etName.getText().toString(), etLehrer.getText().toString(), etKlasse.getText().toString(), fach, 0, profileID);
			saved = true;
		}
		
		return saved;	
	}
	
	public boolean deleteProfile() {
		boolean deleted = true;
		// A new profile (id -1) has no row to delete, so true is returned and the activity closes.
		if(profileID > -1)
		if (adapter.deleteProfile(profileID) <= 0) {
			Toast.makeText(getActivity(), getString(R.string.error_deleteunsucess), Toast.LENGTH_LONG).show();
			deleted = false;
		}
		
		return deleted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			profileID = getArguments().getLong(ARG_PROFILEID);
		}
	}

	/**
	 * Lade das entsprechende Layout in das Fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_edit_profile, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Views finden
		etName = (EditText) getActivity().findViewById(R.id.profile_edit_name);
		etLehrer = (EditText) getActivity().findViewById(R.id.profile_edit_teacher);
		etKlasse = (EditText) getActivity().findViewById(R.id.profile_edit_klasse);
		spSchule = (Spinner) getActivity().findViewById(R.id.profile_edit_schule);
		lsFach = (ListView) getActivity().findViewById(R.id.profile_edit_fachlist);
		btnAddfach = (ImageButton) getActivity().findViewById(R.id.profile_edit_addfach);
		cbExpanded = (CheckBox) getActivity().findViewById(R.id.profile_edit_expanded);
		
		cbExpanded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The teacher field is shown only while the box is ticked; GONE also frees its
				// space in the layout.
				if(isChecked)
					getActivity().findViewById(R.id.profile_edit_teacher).setVisibility(View.VISIBLE);
				else 
					getActivity().findViewById(R.id.profile_edit_teacher).setVisibility(View.GONE);
			}
		});
		
		fachItems = new ArrayList<String>();
		fachAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, fachItems);
		lsFach.setAdapter(fachAdapter);
		
		btnAddfach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_add_fach, null);
				final EditText et = (EditText) view.findViewById(R.id.editText);
				
				new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.setup_addfach)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is added as typed, so an empty entry becomes an empty subject.
						fachItems.add(et.getText().toString());
						fachAdapter.notifyDataSetChanged();
						
					}
				})
				.setNeutralButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create().show();
				
			}
		});
		
		adapter = new DbAdapter(getActivity());
		// For an existing profile, the box is also ticked when it has a teacher filter or any
		// subject entry, and the title switches to the edit title.
		if(profileID > -1) {
			Tools.Profile profile = adapter.getProfile(profileID);
			etName.setText(profile.name);
			etLehrer.setText(profile.lehrerFilter);
			etKlasse.setText(profile.klassenFilter);
			fachItems.addAll(Arrays.asList(profile.fachFilter));
			fachAdapter.notifyDataSetChanged();
			if(!profile.lehrerFilter.equals("") || profile.fachFilter.length > 0) cbExpanded.setChecked(true);
			getActivity().setTitle(R.string.title_activity_edit_profile);
		}
		// After a rotation the subjects come from the saved state, as they were before it.
		if(savedInstanceState != null) {
			// Clearing first drops the subjects just loaded from the database, so they are not
			// listed twice.
			fachItems.clear();
			fachItems.addAll(savedInstanceState.getStringArrayList("fachItems"));
			fachAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps subjects added through the dialog but not yet saved.
		outState.putStringArrayList("fachItems", fachItems);
	}
}
