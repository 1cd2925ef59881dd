package WebServer;

import com.dortedex.StartupException;

public interface WebServer_2 {

    public void start() throws StartupException;
    public void stop();
    public void destroy();
}
