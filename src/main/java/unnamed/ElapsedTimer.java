/*
 * Reports the time since its thread started to a CompareFrame about every half second until
 * stopped is set, and runs garbage collection roughly once a minute while doing so.
 */
package unnamed;

import app.ui.SwingHelper;

public final class ElapsedTimer
    extends Thread {

  private long startTime = 0,
      lastUpdate = 0;

  /**
   * Volatile, so the loop sees a stop request written by another thread and ends within one sleep.
   */
  public volatile boolean stopped = false;

  private CompareFrame callback;

  public ElapsedTimer(CompareFrame callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void run() {
    // startTime is set only when the thread runs, so reportElapsed gives meaningful times only
    // after start.
    if (startTime == 0) {
      startTime = System.currentTimeMillis();
      lastUpdate = startTime;
      setPriority(Thread.NORM_PRIORITY);
    }

    while (!stopped) {
      reportElapsed();

      try {
        sleep(500);
      }
      catch (InterruptedException ex) {
      }
    }

    reportElapsed();
    setPriority(Thread.MIN_PRIORITY);
  }

  public final void reportElapsed() {
    long currentMillis;
    long difference;
    long timeSeconds;
    long timeMinutes;
    long timeHours;

    if (stopped) {
      return;
    }

    currentMillis = System.currentTimeMillis();

    // Once a minute
    if (currentMillis - lastUpdate > 60000L) {
      lastUpdate = currentMillis;

      SwingHelper.collectGarbage();
    }

    // Example: 3,725,000 ms elapsed gives 3725 s, so 1 hour, (3725 - 3600) / 60 = 2 minutes and
    // 3725 - 3600 - 120 = 5 seconds.
    difference = currentMillis - startTime;
    difference /= 1000;

    timeHours = difference / 60 / 60;

    timeMinutes = difference - (timeHours * 60 * 60);
    timeMinutes /= 60;

    timeSeconds = difference - (timeHours * 60 * 60) - (timeMinutes * 60);

    callback.showExecutionTime(timeHours, timeMinutes, timeSeconds);
  }
}
