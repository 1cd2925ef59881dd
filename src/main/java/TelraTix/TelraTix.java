/*
 * Declares the operations for creating flash jobs from properties and stopping them by task ID.
 */
package TelraTix;

import java.util.Dictionary;

public interface TelraTix {
    void createJob(Dictionary properties) throws FlashJobCreationException;

    /**
     * When killJob is true the job is killed; otherwise it is stopped normally.
     */
    void stopJob(long aTaskID, boolean killJob);
}
