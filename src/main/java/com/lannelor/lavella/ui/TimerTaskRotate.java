/*
 * Redraws a VisualList periodically from one lazily created background thread. startRotate creates
 * the thread on first use, then under the instance lock sets the target list and clears the stop
 * flag. run polls every 300 ms, waits one more second once a list is set, then redraws every 400
 * ms. When destroyTask sets the stop flag, it drops the list and resumes polling.
 */
package com.lannelor.lavella.ui;

public class TimerTaskRotate extends Thread {
	private int index, count;
	private static volatile boolean stopRequested;
	private static boolean finished;
	private VisualList list;
	
	private static TimerTaskRotate instance;

	private TimerTaskRotate() {
		finished = false;
		start();
	}
	
	public static TimerTaskRotate getInstance() {
		return instance;
	}
	
	public static void startRotate(int line, VisualList list) {
		if (instance == null) 
			instance = new TimerTaskRotate();
		// A negative line only requests a stop; the thread itself keeps running.
		if (line < 0) {
			destroyTask();
			return;
		}
		synchronized (instance) {
			instance.index = line;
			instance.count = 6;
			instance.list = list;
			stopRequested = false;
		}
	}

	public void run() {
		while (!finished) {

			try {
				sleep(300);
			} catch (Exception ex) {
			}
			if (list == null) continue;
			try {
				sleep(1000);
			} catch (Exception ex){}
			// Keep redrawing the list until a stop is requested
			for (;;) {
				synchronized (this) {
					if (stopRequested) {
						list = null;
						break;
					}
					if ((index < 0 && count < 0)) {
						stopRequested = true;
						list = null;
						break;
					} else
						list.redraw();
				}
				try {
					sleep(400);
				} catch (Exception ex) {
				}
			}
		}
	}
	
	public static void destroyTask() {
		stopRequested = true;
	}
}
