/*
 * Runs ImportDialog.runImport on its own thread at minimum priority with a wait cursor, then
 * restores the cursor, re-enables editing and reports the outcome. The importer's cancelled flag
 * is cleared before the run and read afterwards, so an abort is reported ahead of the run's return
 * value. After the run, Cancel is the only one of the four buttons left enabled, and the success
 * message names the file extension for the selected type radio.
 */
package unnamed;

import app.ui.SwingHelper;

public final class ImportThread extends Thread
{
   private ImportDialog dialog;

   public ImportThread(ImportDialog owner)
   {
      dialog = owner;
   }


   @Override
   public final void run()
   {
      setPriority(Thread.MIN_PRIORITY);
      SwingHelper.setWaitCursor(dialog.strings.app);

      boolean result = false;
      // Cleared before the run so that a cancel from an earlier import is not reported again.
      dialog.importer.cancelled = false;
      try {
         if (dialog.runImport())
            result = true;
      }
      catch (Exception ex) {
         dialog.strings.showExceptionInComponent(ex, dialog);
      }
      SwingHelper.setDefaultCursor(dialog.strings.app);
      dialog.setEditingEnabled(true);
      dialog.importButton.setEnabled(false);
      dialog.stopButton.setEnabled(false);
      dialog.previousButton.setEnabled(false);
      dialog.cancelButton.setEnabled(true);
      SwingHelper.collectGarbage();

      if (dialog.importer.cancelled) {
         dialog.strings.showMessage(dialog.strings.translate("Information"),
          dialog.strings.translate("Process was aborted by user."), dialog);
         return;
      }
      if (result) {
         String info = dialog.strings.translate("You can start using of this database copying "+
          "the \".bbl\" file into the \"databases\" directory");
         // The replacement acts on the translated text and turns .bbl into .dic, .cmt or .ebook to
         // match the selected type.
         if (!dialog.bibleRadio.isSelected()) {
            if (dialog.dictionaryRadio.isSelected())
               info = SwingHelper.replaceAll(info,".bbl",".dic");
            else if (dialog.commentaryRadio.isSelected())
               info = SwingHelper.replaceAll(info,".bbl",".cmt");
            else if (dialog.ebookRadio.isSelected())
               info = SwingHelper.replaceAll(info,".bbl",".ebook");
         }
         dialog.strings.showMessage(dialog.strings.translate("Information"), 
          dialog.strings.translate("Import finished successfully")+'\n'+info, dialog);
      }
      else
         dialog.strings.showMessage(dialog.strings.translate("Information"), 
          dialog.strings.translate("An error occurred while importing data."), dialog);
   }
}
