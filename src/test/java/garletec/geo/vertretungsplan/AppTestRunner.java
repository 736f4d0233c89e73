package garletec.geo.vertretungsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.Permission;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to httpclient 4.5 instead of android-all's partial
 * copies; every Robolectric test class uses it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // org.apache.http is excluded from instrumentation, so those classes load from the test
        // classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    /** Runs code that ends the process with System.exit(10), and keeps the test JVM alive. */
    public static void expectExit(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // Every other permission is allowed, so only System.exit is turned into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            // fail throws AssertionError, not SecurityException, so a run without an exit is not
            // caught below.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            // Exiting with any status other than 10 fails here.
            assertEquals("exit 10", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(previous);
        }
    }
}
