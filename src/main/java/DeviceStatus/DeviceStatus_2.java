package DeviceStatus;

import App.Application;

import java.io.Serializable;

/**
 * The status of the devices attached to a server; kept with the server's BoxData.
 */
public interface DeviceStatus_2 extends Serializable {
    /** Number of devices whose status is known */
    int getNumberOfDevices();

    /** The page where the status can be seen */
    String getDeviceStatusHTMLPage();

    /** Asks the server for the current status and updates its BoxData */
    void updateStatus(Application theApp);
}
