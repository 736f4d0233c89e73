// Stand-in for the support library's ActionBarActivity, which our registries do not serve:
// only the members this app calls, on the platform's own action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns the platform ActionBar, not the support library's ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
