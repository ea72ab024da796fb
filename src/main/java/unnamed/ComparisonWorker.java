/*
 * Runs frame.runComparison on a low-priority background thread while an ElapsedTimer thread
 * reports the running time. The frame's controls are disabled and a wait cursor is shown for the
 * duration, then both are restored. Afterwards a single message reports a user abort or, failing
 * that, an error.
 */
package unnamed;

import java.awt.Component;

import app.ui.SwingHelper;

public final class ComparisonWorker
    extends Thread {

  private CompareFrame frame;

  public ComparisonWorker(CompareFrame frame) {
    super();

    this.frame = frame;
  }

  @Override
  public final void run() {
    ElapsedTimer timer;
    boolean completed;

    timer = new ElapsedTimer(frame);

    timer.start();

    setPriority(Thread.MIN_PRIORITY);

    SwingHelper.setWaitCursor((Component) frame.strings.app);

    frame.setControlsEnabled(false);

    completed = false;

    try {
      frame.runComparison();
      completed = true;
    }
    catch (Exception e) {
      // An exception after a stop request is taken as part of the abort and is not shown.
      if (!frame.stopRequested) {
        frame.strings.showExceptionInComponent(e, frame);
      }
    }

    // One last report comes from this thread before stopped is set, because reportElapsed returns
    // at once when stopped is true.
    timer.reportElapsed();
    timer.stopped = true;

    SwingHelper.setDefaultCursor(frame.strings.app);

    frame.setControlsEnabled(true);

    SwingHelper.collectGarbage();

    // A stop request takes priority, so only the abort message appears even if the comparison also
    // failed.
    if (frame.stopRequested) {
      frame.strings.showMessage(
        frame.strings.translate("Information"),
        frame.strings.translate("Process was aborted by user."), frame);

      return;
    }

    if (!completed) {
      SwingHelper.showMessage(frame.strings.translate("Information"),
          frame.strings.translate("An error occurred during comparison."),
                                   frame);
    }
  }
}
