package garletec.geo.vertretungsplan;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import site.SiteServer;

/**
 * Base of the classes that download plans: the stand-in site (stubs/site) runs while each class
 * runs, and AsyncTasks wait in {@link #download} until it runs them.
 */
public abstract class StandInSite {
    private static SiteServer site;
    protected final PausedExecutorService download = new PausedExecutorService();

    @BeforeClass
    public static void startSite() throws IOException {
        site = SiteServer.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    /** Starts MainActivity; its download waits for download.runAll(). */
    protected MainActivity startMainActivity() {
        // Set before setup(), which starts the download.
        ShadowPausedAsyncTask.overrideExecutor(download);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
