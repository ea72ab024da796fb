/*
 * Modal dialog that lists each loaded Bible module with a checkbox for its visibility and applies
 * the choices on Ok. The constructor loads an empty model, adds a Boolean VISIBLE and a String
 * DATABASE column, then adds one row per non-null entry of app.bibles before laying out the grid
 * over an Ok/Cancel bar. allowEdit, registered as a cell edit rule, keeps the DATABASE column
 * read-only. Ok walks the same lists in the same order to match rows back to modules; Cancel hides
 * the dialog and changes nothing.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.ui.ActionButton;
import app.ui.CellEditRule;
import app.ui.DataTableModel;
import app.ui.EscapeDialog;
import app.ui.MetadataConnection;
import app.ui.ResultGrid;
import app.ui.SwingHelper;

public final class DatabaseVisibilityDialog2 extends EscapeDialog implements CellEditRule, ActionListener 
{
  private ActionButton okButton;
  private ActionButton cancelButton;
  private DataTableModel tableModel;
  private ResultGrid table;
  private SwingHelper translator;
  private BibleSession app;

  public DatabaseVisibilityDialog2()
  {
    super(BibleSession.mainFrame,  SwingHelper.instance.translate("Visibility of databases"), 
      true);
    
    translator = SwingHelper.instance;
    app = BibleSession.instance;
    Container contentPane = getContentPane();

    tableModel = new DataTableModel();
    // DatabaseTable supplies an empty popup menu for this grid.
    table = new DatabaseTable(this, tableModel, true, false);
    table.installRenderersAndEditors(true);
    table.setRowSelectionAllowed(true);
    JScrollPane scrollPane = new JScrollPane(table);
    try {
      // A load failure is shown, and construction still goes on to add the columns and rows.
      tableModel.loadData((MetadataConnection)null);
    }
    catch(Exception ex) {
      translator.showException(ex);
    }
    tableModel.dataSet.addColumnWithPrecision(translator.translate("Visible"), "VISIBLE", 
      Boolean.class, new Integer(2), new Integer(7));
    tableModel.dataSet.addColumnWithPrecision(translator.translate("Database"), "DATABASE", 
      String.class, new Integer(12), new Integer(20));
    tableModel.fireTableChanged(null);
    tableModel.modifiable = true;
    table.autoSizeColumns();
    table.setVisibleRowCount(15);
    // Makes the grid consult allowEdit before any cell edit.
    table.model.addCellEditRule(this);
    // Boolean cells, that is the VISIBLE column, are drawn and edited as checkboxes.
    table.setDefaultRenderer(Boolean.class, table.checkBoxRenderer);
    table.setDefaultEditor(Boolean.class, table.checkBoxEditor);

    // app.bibles and app.bibleVisibility are read with the same index i. An empty slot (a module
    // deleted until the restart) gets no table row. actionPerformed reads the rows back the same way.
    for(int i=0; i<app.bibleVisibility.size(); i++) {
      // Precondition: app.bibles has at least as many entries as app.bibleVisibility, since both
      // are read at index i.
      SwordBible bible = (SwordBible)app.bibles.get(i);
      if(bible == null) continue;
      String s = bible.getBibleType();
      Boolean value = (Boolean)app.bibleVisibility.get(i);
      // addEmptyRow returns the new row's index, and both cells are then filled by column name.
      int row = tableModel.dataSet.addEmptyRow();
      tableModel.dataSet.setValueAt(value, row, "VISIBLE");
      tableModel.dataSet.setValueAt(s, row, "DATABASE");
    }

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
    okButton = new ActionButton(translator.translate("Ok"), SwingHelper.okIcon());
    buttonPanel.add(okButton);
    cancelButton = new ActionButton(translator.translate("Cancel"), SwingHelper.cancelIcon());
    buttonPanel.add(cancelButton);

    // Both buttons get the width of the wider one and are pinned to it, so they match in size.
    int width = okButton.getPreferredSize().width;
    if(width < cancelButton.getPreferredSize().width)
      width = cancelButton.getPreferredSize().width;
    Dimension okDim = new Dimension(width, okButton.getPreferredSize().height);
    okButton.setPreferredSize(okDim);
    okButton.setMaximumSize(okDim);
    okButton.setMinimumSize(okDim);
    cancelButton.setPreferredSize(okDim);
    cancelButton.setMaximumSize(okDim);
    cancelButton.setMinimumSize(okDim);

    GridBagConstraints gc = new GridBagConstraints();
    JPanel mainPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    // The scroll pane takes all extra space (weights 1, fill BOTH); the button bar below has
    // weighty 0 and spans the full width.
    gc.gridy = 1;
    gc.gridx = 1;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.insets = new Insets(15, 15, 0, 15);
    gc.fill = GridBagConstraints.BOTH;
    mainPanel.add(scrollPane, gc);
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridy = 10;
    gc.gridx = 0;
    gc.weighty = 0;
    gc.anchor = GridBagConstraints.CENTER;
    gc.insets = new Insets(15, 20, 5, 20);
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(buttonPanel, gc);

    gc.fill = GridBagConstraints.NONE;
    gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.WEST;
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    contentPane.add("Center", mainPanel);
    pack();
    SwingHelper.centerWindow(this);
    // Called after centerWindow, so this call decides the final position, over the main frame.
    setLocationRelativeTo(BibleSession.mainFrame);
  }

  public final boolean allowEdit(DataTableModel tm, int row, int col)
  {
    // Rule: in this dialog's own model (matched by identity), VISIBLE is editable and DATABASE is
    // not; every other column, and any other model, allows editing.
    String colName = tm.dataSet.getColumnLabel(col);
    if(table != null && tm == table.model) {
      if(colName.equalsIgnoreCase("VISIBLE"))
        return true;
      else if(colName.equalsIgnoreCase("DATABASE"))
        return false;
      else return true;
    }
    else return true;
  }
  
  public final void actionPerformed(final ActionEvent evt)
  {
    try {      
      if(evt.getSource() == okButton) {
        // row moves on only for non-null modules, as in the constructor, so row k is the k-th
        // non-null module. Example: bibles [A, null, B] gives i=0 with row 0 for A, i=1 skipped,
        // and i=2 with row 1 for B.
        for(int i=0, row=0; i<app.bibleVisibility.size(); i++) {
          SwordBible bible = (SwordBible)app.bibles.get(i);
          if(bible == null) continue;
          String s = bible.getBibleType();
          Boolean value = tableModel.dataSet.getBooleanValue(row++, "VISIBLE");
          // setBibleVisible is keyed by the module's type string, not by index.
          app.setBibleVisible(s, value.booleanValue());
        }
        // The main view's tabs are rebuilt so the new visibility shows at once.
        BibleSession.mainFrame.mainView.textPanel.refreshTabs();
        setVisible(false);
      }
      else if(evt.getSource() == cancelButton)
        setVisible(false);
    }
    catch(final Exception ex) {
      // An error part way through the loop leaves earlier modules already changed and the dialog
      // still open.
      translator.showException(ex);
    }
  }
}
