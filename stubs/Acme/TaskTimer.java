// Stand-in for Acme.TaskTimer: a small working replacement with only the members this project calls.
package Acme;

import java.util.Vector;

/**
 * One daemon thread for all Tasks: a task is first due one period after add, then every period
 * (nextRun += msPeriod); a due task is run on its own TaskRunner. A task with a period below
 * 1 ms is never run.
 */
public class TaskTimer implements Runnable {

	protected static Vector myTasks = new Vector();
	protected static Thread myThread = null;

	public static synchronized void add(Task aTask) {
		if (aTask.msPeriod < 1 || myTasks.contains(aTask)) {
			return;
		}
		aTask.nextRun = System.currentTimeMillis() + aTask.msPeriod;
		myTasks.addElement(aTask);
		if (myThread == null) {
			myThread = new Thread(new TaskTimer(), "TaskTimer");
			myThread.setDaemon(true);
			myThread.start();
		}
		TaskTimer.class.notify();
	}

	public static synchronized void deschedule(Task aTask) {
		if (myTasks.removeElement(aTask)) {
			aTask.runner.stop();
		}
	}

	public void run() {
		synchronized (TaskTimer.class) {
			while (true) {
				long now = System.currentTimeMillis();
				long next = Long.MAX_VALUE;
				for (int i = 0; i < myTasks.size(); i++) {
					Task task = (Task) myTasks.elementAt(i);
					if (task.nextRun <= now) {
						task.nextRun += task.msPeriod;
						task.runner.runTask();
					}
					next = Math.min(next, task.nextRun);
				}
				try {
					if (next == Long.MAX_VALUE) {
						TaskTimer.class.wait();
					} else if (next > now) {
						TaskTimer.class.wait(next - now);
					}
				} catch (InterruptedException ignore) {
				}
			}
		}
	}
}
