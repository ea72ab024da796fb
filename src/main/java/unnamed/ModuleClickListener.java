/*
 * Opens a download prompt when a module row in the download window's tree table is double-clicked
 * with the left button. It takes the ModuleInfo of the clicked node and ignores modules already
 * queued in window.moduleTable. After the user confirms, it appends a queue row whose MODULE
 * column ModuleDownloader.run reads back by row index.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import app.ui.SwingHelper;
import app.ui.TreeTable;
import app.ui.TreeTableModelAdapter;

public final class ModuleClickListener extends MouseAdapter {
  private DownloadFrame window;



  //constructor
  public ModuleClickListener(DownloadFrame window) {
    this.window = window;
  }



  @Override public final void mousePressed(MouseEvent e) {
  }



  @Override public final void mouseReleased(MouseEvent e) {
    // Acts on release, and only for the second click of a left-button double-click. mousePressed
    // does nothing.
    if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2)) {
      try {
        //click on a module line?
        TreeTable table = (TreeTable)e.getSource();
        int y = table.getSelectedRow();
        ModuleNode node = (ModuleNode)(((TreeTableModelAdapter)table.getModel()).getNodeForRow(y));
        ModuleInfo info = node.info;
        if (info != null) {
          //download current module
          if (info.isInstalled()) {
            window.messages.showMessage(info.shortName, info.shortName + ":" + "\n\n" + SwingHelper.instance.translate("Installed"), window);
          }

          //check for download queue
          for (int i = 0; i < window.moduleTable.getRowCount(); i += 1) {
            String val = window.moduleTable.getDisplayValue(i, "TYPE");
            if (info.shortName.equals(val)) {
              val = window.moduleTable.getDisplayValue(i, "STATUS");
              if (!"ERROR".equals(val)) {
                //a module is active in the download queue: do nothing
                return;
              }
            }
          }

          //ask if the module should be downloaded
          String text = SwingHelper.instance.translate("Download") + ":" + "\n\n";
          if (!SwingHelper.isBlank(info.downloadSize)) {
            text += "(" + SwingHelper.instance.translate("Size") + ": " + info.downloadSize + ")" + "\n\n";
          }
          text += info.shortName;
          String desc = info.description;
          // Turns the HTML description into plain text. For example, <p>A<br>B</p> becomes A, a
          // line break, B and a line break.
          desc = SwingHelper.replaceAll(desc, "<br>", "\n");
          desc = SwingHelper.replaceAll(desc, "<br/>", "\n");
          desc = SwingHelper.replaceAll(desc, "<br />", "\n");
          desc = SwingHelper.replaceAll(desc, "&nbsp;", " ");
          desc = SwingHelper.replaceAll(desc, "<p>", "");
          desc = SwingHelper.replaceAll(desc, "</p>", "\n");
          text += "\n\n" + SwingHelper.instance.translate("License information:") + ":" + "\n" + desc;
          if (window.messages.showConfirmDialog(SwingHelper.instance.translate("Download"), SwingHelper.instance.buildScrollableMessage(text), window) == JOptionPane.YES_OPTION) {
            //download this module
            //if current module is installed, close it
            if (info.isInstalled()) {
              ModuleBase database = window.settings.getDocument(info.shortName);
              database.close();
            }

            //append row to the download queue
            int row = window.moduleTable.model.dataSet.addEmptyRow();
            window.moduleTable.setValueAt2(info.shortName, row, "TYPE");
            window.moduleTable.setValueAt2(info, row, "MODULE");
            window.moduleTable.setValueAt2(node, row, "NODE");
            window.moduleTable.setValueAt2(table, row, "TREETABLE");
            window.markWaiting(row);
            window.moduleTableModel.fireTableDataChanged();
            window.flag = true;
          }
        }
      }
      catch (Exception ex) {
        window.messages.showExceptionInComponent(ex, window);
      }
    }
  }

}
