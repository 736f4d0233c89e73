/*
 * Lets the user switch a teacher mode on or off by entering a code in a text field. The on/off
 * state lives in the app's private SharedPreferences under the key from R.string.id_teacherMode
 * and is mirrored in isActivated. onActivityCreated loads the state. Every change goes through
 * login or logout, which write the preference and then call setChanges to update the button label
 * and the coloured status text.
 */
package garletec.geo.vertretungsplan;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TeacherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TeacherFragment extends Fragment {
    private EditText editTextPass;
    private Button btnLogin;
    private TextView tvStatus;
    private SharedPreferences prefs;
    /**
     * In-memory mirror of the stored flag. The single button reads it to choose between login and
     * logout.
     */
    private Boolean isActivated=false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TeacherFragment.
     */
    public static TeacherFragment newInstance() {
        return new TeacherFragment();
    }
    public TeacherFragment() {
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
        return inflater.inflate(R.layout.fragment_teacher, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, so these fields stay null until onActivityCreated
        // runs. setChanges and the click handler rely on them.
        editTextPass=(EditText)getActivity().findViewById(R.id.etxt_teacher_pass);
        btnLogin=(Button)getActivity().findViewById(R.id.btn_teacher_login);
        tvStatus=(TextView)getActivity().findViewById(R.id.tv_teacher_status);

        prefs=getActivity().getSharedPreferences(getString(R.string.id_preferences), Context.MODE_PRIVATE);
        isActivated=prefs.getBoolean(getString(R.string.id_teacherMode), false);

        setChanges();
        setBtnOnClick();
    }

    private void login(){
        // Only an exact match with the fixed code turns the mode on. Any other text, including
        // empty text, shows an error toast and leaves the state unchanged.
        if (editTextPass.getText().toString().equals("92319")){
            isActivated=true;
            // apply writes the preference asynchronously, so the in-memory flag is already updated
            // before the write finishes.
            prefs.edit().putBoolean(getString(R.string.id_teacherMode), isActivated).apply();
            setChanges();
        }else{
            Toast.makeText(getActivity(),R.string.error_incorrect_password,Toast.LENGTH_LONG).show();
        }
    }
    private void logout(){
        isActivated=false;
        prefs.edit().putBoolean(getString(R.string.id_teacherMode), isActivated).apply();
        setChanges();
    }
    private void setChanges(){
        if(isActivated) {
            btnLogin.setText(R.string.action_sign_out);
            tvStatus.setText(R.string.message_activated);
            tvStatus.setTextColor(getResources().getColor(R.color.green));
        } else {
            btnLogin.setText(R.string.action_sign_in);
            tvStatus.setText(R.string.message_not_activated);
            tvStatus.setTextColor(getResources().getColor(R.color.red));
        }
    }
    private void setBtnOnClick(){
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both actions, and setChanges keeps its label in step with
                // isActivated.
                if(isActivated){
                    logout();
                } else {
                    login();
                }
            }
        });
    }
}
