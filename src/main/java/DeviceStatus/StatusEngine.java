package DeviceStatus;

import WorkSpace.WorkSpace_2;

import java.util.Vector;

/**
 * Engine that monitors the device status of the servers of the workspaces in use.
 */
public interface StatusEngine {
    /** Returns the boxes of the workspace, and has their status monitored from now on */
    Vector getBoxesForWorkspace(WorkSpace_2 theWorkspace);
}
