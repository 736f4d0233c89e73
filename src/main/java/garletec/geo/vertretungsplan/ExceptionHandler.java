package garletec.geo.vertretungsplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import garletec.geo.vertretungsplan.schools.Manager;
import garletec.geo.vertretungsplan.schools.School;

/**
 * Dies ist der Handler, der bei nicht gefangenen Exceptions greift, und statt des Absturzes der App
 * den Bildschirm für den Fehlerreport anzeigt.
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";
	
	/**
	 * Erstellt den Handler für nicht gefangene Exceptions.
	 * @param context App-Kontext, wird zum Starten einer neuen Oberfläche benötigt
	 */
	public ExceptionHandler(Activity context) {
		myContext = context;
    }

    /**
     * Sollte eine Exception auftreten, welche nicht abgefangen wird, wird die aktuelle App
     * beendet und die {@link ErrorActivity} gestartet.
     * @param thread Thread, in dem die Exception aufgetreten ist
     * @param ex nicht gefangene Exception
     */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	   // The stack trace is captured into a string first so it can be appended at the end of the
	   // report.
	   final Writer result = new StringWriter();
	   final PrintWriter printWriter = new PrintWriter(result);
	   ex.printStackTrace(printWriter);
	   StringBuilder errorReport = new StringBuilder();
	   errorReport.append("----- DEVICE INFO -----");
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("BRAND: ");
	   errorReport.append(android.os.Build.BRAND);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("DEVICE: ");
	   errorReport.append(android.os.Build.DEVICE);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("MODEL: ");
	   errorReport.append(android.os.Build.MODEL);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("ID: ");
	   errorReport.append(android.os.Build.ID);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("PRODUCT: ");
	   errorReport.append(android.os.Build.PRODUCT);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("----- FIRMWARE -----");
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("SDK: ");
	   errorReport.append(android.os.Build.VERSION.SDK_INT);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("Release: ");
	   errorReport.append(android.os.Build.VERSION.RELEASE);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("Incremental: ");
	   errorReport.append(android.os.Build.VERSION.INCREMENTAL);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("APP-VERSION: ");
	   // "Fehler" stays as the version text if the package info cannot be read.
	   String version = "Fehler";
	    try {
	        version = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
	    } catch (Exception ignored) {
	    }
	   errorReport.append(version);
	   errorReport.append(LINE_SEPARATOR);
	   SharedPreferences prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	   errorReport.append("SCHULE: ");
	   int schoolIndex = prefs.getInt("schoolIndex", 0);
	   errorReport.append(schoolIndex);
	   errorReport.append(", ");
	   School school = new Manager().findSchoolById(schoolIndex);
	   school.School();
	   errorReport.append(school.getSchoolName());
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("----- ERROR -----");
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(ex.getMessage());
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append("----- STACKTRACE -----");
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(LINE_SEPARATOR);
	   errorReport.append(result.toString());
	   Intent intent = new Intent(myContext, ErrorActivity.class);
	   intent.putExtra("error",errorReport.toString());
	   // The short message is derived from the exception text, see getMessageFromException.
	   intent.putExtra("message",getMessageFromException(ex));
	   // The error screen is started before the process is killed, so the report survives in its
	   // intent.
	   myContext.startActivity(intent);
	   // Killing the process keeps the crashed state from continuing; System.exit is a second
	   // attempt to end it.
	   android.os.Process.killProcess(android.os.Process.myPid());
	   System.exit(10);
	}

    /**
     * Hier wird aus dem Code, der mit dem Verbindungsfehler assoziiert wird, eine Fehlerüberschrift
     * (und teilweise Erklärung) generiert und dann zurückgegeben.
     * @param ex Throwable, in den meisten Fällen eine Exception
     * @return Fehlermeldung als Text
     */
    private String getMessageFromException(Throwable ex) {
        String mess = ex.getLocalizedMessage();
        // Exceptions without a message fall back to the default error text.
        if(mess == null) return myContext.getString(R.string.error_message_default);
        // HTTP status codes are expected as the whole message, so 401 and 403 both map to the
        // access error.
        if(mess.equals("401")||mess.equals("403")) return myContext.getString(R.string.error_401);
        else if(mess.equals("404")) return myContext.getString(R.string.error_404);
        else if(mess.contains("timeout") || mess.contains("timed out")) return myContext.getString(R.string.error_timeout);
        else if(mess.contains("resolve host")) return myContext.getString(R.string.error_resolve_host);
        return myContext.getString(R.string.error_message_default);
    }
}
