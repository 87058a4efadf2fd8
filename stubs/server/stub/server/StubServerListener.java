// JUnit run listener that surefire adds to every test run (pom.xml): it starts the stand-in for
// the app's servers (StubServer) once, so one server serves the whole run.
package stub.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    public StubServerListener() {
        StubServer.start();
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
