package garletec.geo.vertretungsplan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class AddProfileActivity extends ActionBarActivity {
	EditProfileFragment fragment;
	
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_profile);
		//Toolbar
		Toolbar mToolbar = (Toolbar)findViewById(R.id.toolBar);
		setSupportActionBar(mToolbar);
		//Zurück-Pfeil einfügen
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Fragment erstellen
		long id = getIntent().getLongExtra("id", -1);
		// The tag "addProfile" is how onOptionsItemSelected finds this fragment again; both places
		// must use the same string. An id of -1 means a new profile. After a rotation the restored
		// fragment stays.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.edit_fragment, EditProfileFragment.newInstance(id), "addProfile").commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_profile_apply:
			// The fragment is looked up lazily because the field is never set in onCreate.
			if(fragment == null) fragment = (EditProfileFragment) getFragmentManager().findFragmentByTag("addProfile");
			// The activity closes only when saving succeeded; on a duplicate name it stays open so
			// the user can correct it.
			if(fragment.saveProfile()) finish();
			break;
		case R.id.action_profile_delete:
			if(fragment == null) fragment = (EditProfileFragment) getFragmentManager().findFragmentByTag("addProfile");
			if(fragment.deleteProfile()) finish();
			break;

		}
		
		
		// Handled items still fall through to the superclass, so every branch ends in break rather
		// than returning true.
		return super.onOptionsItemSelected(item);
	}
	
	
}
