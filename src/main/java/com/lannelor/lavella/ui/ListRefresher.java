/*
 * Drives one shared background thread that redraws a VisualList on a timer. show creates and
 * starts the thread on first use and hands it a list under its lock; run polls every 300 ms, waits
 * one second, then redraws every 400 ms until cancel sets the shared flag.
 */
package com.lannelor.lavella.ui;

public final class ListRefresher extends Thread {
  private int phase;
  private int frames;
  
  private static volatile boolean cancelled;
  private static boolean finished;
  
  private VisualList list;
  private static ListRefresher instance;

  private ListRefresher() {
    finished = false;
    start();
  }
  
  public static ListRefresher getInstance() {
    return instance;
  }
  
  public static void show(int value, VisualList list) {
    if (instance == null) {
      instance = new ListRefresher();
    }
    if (value < 0) {
      cancel();
      return;
    }
            
    synchronized (instance) {
        instance.phase = value;
        instance.frames = 6;
        instance.list = list;
        // Reset under the lock that run checks, so a new list resumes refreshing after an earlier
        // cancel.
        cancelled = false;
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public final void run() {

    while (!finished) {
      try {
        // wait for request
        Thread.sleep(300);
      } catch (Exception e) {
      }

      if (list == null) {
        continue;
      }

      try {
        // switch on delay
        Thread.sleep(1000);
      } catch (Exception e) {
      }

      while (true) {
        synchronized (this) {
          if (cancelled) {
            // The outer loop then returns to 300 ms polling until show supplies another list.
            list = null;
            break;

          } else if (phase < 0 && frames < 0) {
            cancelled = true;
            list = null;
            break;

          } else {
            list.redraw();
          }
        }

        try {
          Thread.sleep(400);
        } catch (Exception e) {
        }
      }
    }
  }

  public static void cancel() {
    cancelled = true;
  }
}
