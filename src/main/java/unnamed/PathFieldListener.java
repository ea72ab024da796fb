/*
 * Watches the import dialog's path field and reacts to every text insertion or removal. A path
 * ending in .mybible selects the type radio matching its inner suffix and notifies the dialog. Any
 * other path has its encoding detected, and when that differs from the selected one the user is
 * asked whether to switch.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.ui.SwingHelper;

public final class PathFieldListener implements DocumentListener
{
   private ImportDialog dialog;

   public PathFieldListener(ImportDialog owner)
   {
      dialog = owner;
   }

   /**
    * Plain text fields report text changes only through insert and remove events, so attribute
    * changes need no handling.
    */
   public final void changedUpdate(DocumentEvent ev)
   {
   }
   public final void insertUpdate(DocumentEvent ev)
   {
      checkPath();
   }
   public final void removeUpdate(DocumentEvent ev)
   {
      checkPath();
   }

   private void checkPath()
   {
     try {
      String path = dialog.filePathField.getText();
      if (path != null) {
         path = path.trim();
         // Surrounding quotes are removed, so "a.bbl.mybible" with quotes becomes a.bbl.mybible.
         if (path.startsWith("\"") && path.endsWith("\""))
            path = path.substring(1,path.length()-1);
      }
      if (SwingHelper.isIgnoredPath(path))
         return;
      if (path.endsWith(".mybible")) {
         if (path.endsWith(".bbl.mybible"))
            dialog.bibleRadio.setSelected(true);
         else if (path.endsWith(".dct.mybible"))
            dialog.dictionaryRadio.setSelected(true);
         else if (path.endsWith(".cmt.mybible"))
            dialog.commentaryRadio.setSelected(true);
         else if (path.endsWith(".bok.mybible"))
            dialog.ebookRadio.setSelected(true);
         // Called even when none of the four inner suffixes matched.
         dialog.selectedTypeChanged();
         return;
      }

      String charCode;
      String encCode = (String)dialog.encodingBox.getSelectedItem();
      charCode = SwingHelper.detectEncoding(path);
      // No detection result, or one equal to the current selection, leaves the box alone without
      // asking.
      if (charCode == null || charCode.equals(encCode))
         return;

      String info = dialog.strings.translate("The character encoding of this file seems ##.");
      info = SwingHelper.replaceAll(info, "##", charCode);
      int res = dialog.strings.showConfirm("", path+"\n\n"+info+"\n\n"+
       dialog.strings.translate("Do you want to change the character set?"));
      // Any answer other than 0 keeps the current encoding.
      if (res != 0)
         return;
      dialog.encodingBox.setSelectedItem(charCode);
     }
     catch (Exception ex) {
        // Errors here are only printed, so typing in the field is never interrupted by a dialog.
        SwingHelper.printDeveloperStack(ex);
     }
   } // checkPath()

}
