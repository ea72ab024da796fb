/*
 * Runs the HTML-to-text conversion of a HtmlImportDialog on its own thread at minimum priority. It
 * shows a wait cursor and reports any exception inside the dialog, then restores the cursor and
 * the dialog's controls.
 */
package unnamed;

import app.ui.SwingHelper;

public final class ConvertThread extends Thread
{
   private HtmlImportDialog dialog;

   public ConvertThread(HtmlImportDialog owner)
   {
      dialog = owner;
   }


   @Override
   public final void run()
   {
      setPriority(Thread.MIN_PRIORITY);
      SwingHelper.setWaitCursor(dialog.utils.app);

      try {
         dialog.convertFile();
      }
      catch (Exception ex) {
         dialog.utils.showExceptionInComponent(ex, dialog);
      }
      SwingHelper.setDefaultCursor(dialog.utils.app);
      dialog.setControlsEnabled(true);
      SwingHelper.collectGarbage();
   } // run()
}
