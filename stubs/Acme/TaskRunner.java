// Stand-in for Acme.TaskRunner: a small working replacement with only the members this project calls.
package Acme;

import com.dortedex.CommonUtil;

/**
 * The thread that runs one Task each time TaskTimer finds it due. A run asked for while the
 * previous one is still going is done once, after it.
 */
public class TaskRunner implements Runnable {

	public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

	protected Task myTask;
	protected boolean iAmDue = false;
	protected boolean iAmStopped = false;

	public TaskRunner(Task aTask) {
		myTask = aTask;
		Thread thread = new Thread(this, "TaskRunner");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Asks for one run of the task (called by TaskTimer).
	 */
	synchronized void runTask() {
		iAmDue = true;
		notify();
	}

	/**
	 * Ends the thread after the run in progress (called when the task is descheduled).
	 */
	synchronized void stop() {
		iAmStopped = true;
		notify();
	}

	public void run() {
		while (true) {
			synchronized (this) {
				while (!iAmDue && !iAmStopped) {
					try {
						wait();
					} catch (InterruptedException ignore) {
					}
				}
				if (iAmStopped) {
					return;
				}
				iAmDue = false;
			}
			try {
				myTask.run();
			} catch (Throwable t) {
				if (DEBUG_INFO) {
					CommonUtil.debug("Task failed: " + myTask + ": " + t);
				}
			}
		}
	}
}
