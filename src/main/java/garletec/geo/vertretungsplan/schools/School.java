package garletec.geo.vertretungsplan.schools;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import garletec.geo.vertretungsplan.Tools;
import garletec.geo.vertretungsplan.VertretungsplanItem;

/**
 * Base class for the school parsers. It holds the settings a caller fills in (context,
 * credentials, mode, timeout) and the results a download produces: the date stamp, the news texts
 * and two item lists that subclasses append to. A subclass overrides either downloadData method,
 * and the one-argument form falls back to the no-argument one.
 */
public class School {

    //page urls
    public String url;
    public String teacherUrl;

    public String schoolName;
    public String password;
    public String username;

    public boolean reqPassword;

    //helpers
    public Context context;

    public int mode;
    public String refreshDate = "";
    public String news1 = "";
    public String news2 = "";

    //internet settings
    boolean useTimeout = true;

    /**
     * Subclasses append parsed rows here; getItems and getInfoItems return these same list
     * objects.
     */
    final List<VertretungsplanItem> vItems = new ArrayList<>();
    final List<Tools.InfoItem> iItems = new ArrayList<>();

    /**
     * Declared void, this is an ordinary method, not a constructor, so these defaults apply only
     * when it is called; subclasses override it with their own values.
     */
    public void School() {
        this.url = "";
        this.teacherUrl = "";
        this.schoolName = "default";
        this.mode = 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //Download webpage
    public boolean downloadData(String lastDate) throws Exception {
        return downloadData();
    }

    public List<VertretungsplanItem> getItems() {
        return vItems;
    }
    public List<Tools.InfoItem> getInfoItems() {
        return iItems;
    }

    /**
     * The default fetches nothing and reports success.
     */
    public boolean downloadData() throws Exception {
        return true;
    }

    public String getSchoolName() {
        return this.schoolName;
    }
    public String getRefreshDate() {
        return this.refreshDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUseTimeout(boolean value) {
        this.useTimeout = value;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
