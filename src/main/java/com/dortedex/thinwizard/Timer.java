package com.dortedex.thinwizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *	A timer that calls its listener every given number of seconds, on a daemon thread of its own,
 *	while it is running.
 */
public class Timer implements Runnable {
	protected long myInterval;
	protected ActionListener myListener;
	protected Thread myThread = null;
	protected boolean iAmRunning = false;
	protected long myNextFire = 0;

	public Timer(int aSeconds, ActionListener aListener) {
		// Multiplied as long; 3 gives 3000 ms.
		myInterval = aSeconds * 1000L;
		myListener = aListener;
	}

	/**
	 *	Starts the timer; a running timer goes on as it is.
	 */
	public synchronized void start() {
		// Keeps the running schedule; restart resets it.
		if (iAmRunning) return;
		restart();
	}

	public synchronized void stop() {
		iAmRunning = false;
		// Wakes the thread so it goes into its unbounded wait.
		notifyAll();
	}

	/**
	 *	Starts the timer with a whole interval before the next call.
	 */
	public synchronized void restart() {
		iAmRunning = true;
		myNextFire = System.currentTimeMillis() + myInterval;
		// One daemon thread per timer, made on the first start. It never ends but does not keep
		// the JVM alive.
		if (myThread == null) {
			myThread = new Thread(this, "Timer");
			myThread.setDaemon(true);
			myThread.start();
		}
		notifyAll();
	}

	public void run() {
		while (true) {
			synchronized (this) {
				try {
					long wait = myNextFire - System.currentTimeMillis();
					if (!iAmRunning) {
						// A stopped timer sleeps until restart notifies it.
						wait(0);
						continue;
					}
					if (wait > 0) {
						// A notify wakes it early; the wait is then recomputed.
						wait(wait);
						continue;
					}
				} catch (InterruptedException e) {
					continue;
				}
				// Adds to the planned time, not to now, so there is no drift. If a listener call
				// runs longer than the interval, the missed calls follow back to back.
				myNextFire += myInterval;
			}
			// Called outside the lock, so other threads can stop or restart meanwhile.
			myListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "timer"));
		}
	}
}
