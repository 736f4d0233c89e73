/*
 * Lists the names of stored profiles and opens AddProfileActivity for the one tapped.
 * onActivityCreated creates the DbAdapter, finds the list in the activity's layout and calls
 * refreshList. refreshList must run after those fields are set.
 */
package garletec.geo.vertretungsplan;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import garletec.geo.vertretungsplan.database.DbAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends Fragment {
    DbAdapter adapter;
    ListView list;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }
    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    public void refreshList(){
        // The click handler captures this array, so a position maps back to the name that was
        // shown. The id is looked up again from that name on each click.
        final String[] values = adapter.getProfileNames();
        if (values != null && values.length > 0){
            list.setAdapter(new ArrayAdapter(getActivity(),R.layout.item_profile,R.id.text1,values));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    long pid=adapter.getProfileIdByName(values[position]);
                    Intent i=new Intent(getActivity(),AddProfileActivity.class);
                    i.putExtra("id", pid);
                    getActivity().startActivity(i);
                }
            });
        }else {
            // With no profiles, a long toast is shown and the adapter is cleared, so the empty
            // view set in onActivityCreated appears.
            Toast.makeText(getActivity(),R.string.error_noprofiles,Toast.LENGTH_LONG).show();
            list.setAdapter(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter=new DbAdapter(getActivity());
        // Views are found through the activity, so the fragment's layout must already be part of
        // the activity when this runs.
        list=(ListView)getActivity().findViewById(R.id.profileList);
        list.setEmptyView(getActivity().findViewById(R.id.empty));
        refreshList();
    }
}
