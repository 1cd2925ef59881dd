/*
 * Start, stop and teardown operations of the embedded web server.
 */
package WebServer;

import com.dortedex.StartupException;

public interface WebServer {

    public void start() throws StartupException;
    public void stop();
    public void destroy();
}
