package garletec.geo.vertretungsplan;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UberFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UberFragment extends Fragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment UberFragment.
     */
    public static UberFragment newInstance() {
        return new UberFragment();
    }
    public UberFragment() {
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
        return inflater.inflate(R.layout.fragment_uber, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity because the fragment's view is attached by this point.
        TextView tV=(TextView)getActivity().findViewById(R.id.uber_copyright);
        String s=tV.getText().toString();
        s+="\n\n";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            s += "Version: " + pInfo.versionName+", "+pInfo.versionCode;
        } catch (Exception e) {
            s += "Fehler";
        }
        tV.setText(s);
    }
}
