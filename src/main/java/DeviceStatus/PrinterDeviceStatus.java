/*
 * Reads the status of a print server's printer with one SNMP GET and writes a matching status
 * constant into that server's BoxData. Instances come only from makeNewPrinterDeviceStatus, each
 * bound to one BoxData. updateStatus queries the address that BoxData holds at call time, using
 * the community "public", and records how many devices answered. The box's status is left alone
 * while it is firmware-invalid, removed or flash-loading, so polling never overwrites those
 * states.
 */
package DeviceStatus;

import App.Application;

import BoxCache.BoxData;

import SNMP.BERInteger;
import SNMP.SNMPConstants;
import SNMP.SNMPItem;
import SNMP.SNMPOIDSyncFetcher;
import SNMP.SNMPQueryResult;

import com.dortedex.CommonUtil;

import java.net.InetAddress;

/**
 * The status of the printer attached to a print server, read over SNMP (hrDeviceStatus).
 */
public class PrinterDeviceStatus implements DeviceStatus_2 {
    /** hrDeviceStatus of the first device */
    public static final String DEVICE_STATUS_OID = "1.3.6.1.2.1.25.3.2.1.5.1";

    /**
     * Static and read once at class load; when set, an exception thrown during updateStatus goes
     * to the debug output.
     */
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive(PrinterDeviceStatus.class);

    /* The print server whose printer this is */
    private BoxData myBox = null;

    /* Number of devices that answered the last query */
    private int myNumberOfDevices = 0;

    private PrinterDeviceStatus(BoxData theBox) {
        myBox = theBox;
    }

    /** Creates the device status of a print server */
    public static DeviceStatus_2 makeNewPrinterDeviceStatus(BoxData theBox) {
        return new PrinterDeviceStatus(theBox);
    }

    public int getNumberOfDevices() {
        return myNumberOfDevices;
    }

    /**
     * Built on every call from the box's current IP number, so it follows a changed address.
     */
    public String getDeviceStatusHTMLPage() {
        return "http://" + myBox.getIPNumber();
    }

    public void updateStatus(Application theApp) {
        int status;
        try {
            String[] oids = {DEVICE_STATUS_OID};
            SNMPQueryResult result = SNMPOIDSyncFetcher.getOIDItems(InetAddress.getByName(myBox.getIPNumber()), oids, SNMPConstants.PDUTYPE_GET_REQUEST, "public");
            // Each query outcome sets both the status and the device count, except an interrupted
            // query, which returns at once and keeps the previous status and count.
            switch (result.getStatus()) {
            case SNMPQueryResult.RESULT_INTERRUPTED:
                // a scan has started, the status stays as it is
                return;
            case SNMPQueryResult.RESULT_TIMEOUT:
            case SNMPQueryResult.RESULT_SOCKET_FAILED:
                status = BoxData.DEVSTAT_SERVER_DOWN;
                myNumberOfDevices = 0;
                break;
            case SNMPQueryResult.RESULT_OK:
                myNumberOfDevices = 1;
                SNMPItem item = result.getResult(DEVICE_STATUS_OID);
                // Stays unavailable unless the answer is an integer from 2 to 5; a value of 1, or
                // a non-integer item, leaves it here.
                status = BoxData.DEVSTAT_STATUS_UNAVAILABLE;
                if (item instanceof BERInteger) {
                    switch (((BERInteger) item).getValue()) {
                    case 2: status = BoxData.DEVSTAT_DEVICE_OK; break;
                    case 3: status = BoxData.DEVSTAT_DEVICE_WARNING; break;
                    case 4:
                    case 5: status = BoxData.DEVSTAT_DEVICE_ERROR; break;
                    }
                }
                break;
            default:
                myNumberOfDevices = 1;
                // Any other outcome counts one device; the status is unavailable if the box
                // supports device status, and server OK otherwise.
                status = myBox.supportsDeviceStatus() ? BoxData.DEVSTAT_STATUS_UNAVAILABLE : BoxData.DEVSTAT_SERVER_OK;
            }
        } catch (Exception e) {
            if (DEBUG_INFO) CommonUtil.debug(e);
            // Also reached when the address can not be resolved; the device count then keeps its
            // previous value.
            status = BoxData.DEVSTAT_STATUS_UNAVAILABLE;
        }
        int old = myBox.getStatus();
        if (old != BoxData.DEVSTAT_FIRMWARE_INVALID && old != BoxData.DEVSTAT_SERVER_REMOVED && old != BoxData.DEVSTAT_SERVER_FLASHLOADING) {
            myBox.setStatus(status);
        }
    }
}
