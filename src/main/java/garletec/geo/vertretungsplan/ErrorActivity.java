/*
 * Shows the crash screen started by ExceptionHandler, which passes a short heading under "message"
 * and the full device and stack report under "error". Three buttons restart the app, send the
 * report by mail or reveal the full text.
 */
package garletec.geo.vertretungsplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		
		Intent intent = getIntent();
		String errorMessage = intent.getStringExtra("message");
		// Final so that the report listener below can put it into the mail body.
		final String mailString = intent.getStringExtra("error");
		
		//Fehlernachricht einfügen
		TextView errorView = (TextView)findViewById(R.id.errorText);
		// The full report goes into errorText, which the show-full button makes visible.
		errorView.setText(mailString);
		TextView messageView = (TextView)findViewById(R.id.errorMessage);
		messageView.setText(errorMessage);
		
		//Neustart
		Button buttonRestart = (Button) findViewById(R.id.errorRestartBtn);
		buttonRestart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starting in a fresh, cleared task drops this screen and any activities still on
				// the old task.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent);
			}
		});
		//Fehler melden
		Button buttonReport = (Button) findViewById(R.id.errorReportBtn);
		buttonReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The report becomes the mail text, and the chooser lets the user pick which app
				 // sends it.
				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				//Empfänger der zu sendenden mail; muss in Form eines String-Arrays angegeben werden
				emailIntent.setType("plain/text");
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
		          new String[]{"error-report@mail.example"});
		        //Betreff der Mail
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
		          "Vertretungsplan Error Report");
		        //Text der Mail
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
		          mailString);
		        //Aktion, die beim Klick ausgeführt wird
		        startActivity(Intent.createChooser(emailIntent, "Fehlerreport via Mail senden"));
			}
		});
		//Fehler anzeigen
		Button buttonFull = (Button) findViewById(R.id.errorShowFull);
		buttonFull.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only reveals the report; pressing the button again changes nothing.
				findViewById(R.id.errorText).setVisibility(View.VISIBLE);
				
			}
		});
	}
	

}
