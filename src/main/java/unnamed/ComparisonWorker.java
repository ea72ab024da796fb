package unnamed;

import java.awt.Component;

import app.ui.SwingHelper;

/**
 * Runs the comparison on its own thread while a timer reports progress. Controls are disabled and
 * the wait cursor is shown until it ends.
 */
public final class ComparisonWorker
    extends Thread {

  private CompareFrame task;

  public ComparisonWorker(CompareFrame task) {
    super();

    this.task = task;
  }

  @Override
  public final void run() {
    ElapsedTimer timer;
    boolean completed;

    timer = new ElapsedTimer(task);

    timer.start();

    setPriority(Thread.MIN_PRIORITY);

    SwingHelper.setWaitCursor((Component) task.strings.app);

    task.setControlsEnabled(false);

    completed = false;

    try {
      task.runComparison();
      // Set only when runComparison returns normally.
      completed = true;
    }
    catch (Exception e) {
      if (!task.stopRequested) {
        task.strings.showExceptionInComponent(e, task);
      }
    }

    // Must come before setting stopped, because reportElapsed does nothing once stopped is true.
    timer.reportElapsed();
    timer.stopped = true;

    SwingHelper.setDefaultCursor(task.strings.app);

    task.setControlsEnabled(true);

    SwingHelper.collectGarbage();

    // A user abort is reported instead of the error message. Cursor and controls are restored
    // first on every path.
    if (task.stopRequested) {
      task.strings.showMessage(
        task.strings.translate("Information"),
        task.strings.translate("Process was aborted by user."), task);

      return;
    }

    if (!completed) {
      SwingHelper.showMessage(task.strings.translate("Information"),
          task.strings.translate("An error occurred during comparison."),
                                   task);
    }
  }
}
