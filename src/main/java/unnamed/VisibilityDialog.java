/*
 * Lets the user choose which dictionary databases are visible, through a modal dialog with a
 * checkbox column and a read-only name column. The constructor adds one row per non-null entry of
 * the session's dictionaries list, taking its visibility flag from the same index of
 * dictionaryVisibility. On Ok, actionPerformed walks the lists again with the same skipping to map
 * rows back to dictionaries. It writes each checkbox through setDictionaryVisible, then refreshes
 * the dictionary tabs. Cancel only hides the dialog.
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

/**
 * A dialog that allows the user to show/hide databases.
 */
public final class VisibilityDialog extends EscapeDialog implements CellEditRule, ActionListener {
    
    private ActionButton okButton;
    private ActionButton cancelButton;
    private DataTableModel tableModel;
    private ResultGrid table;
    private SwingHelper translator = SwingHelper.instance;
    /**
     * Session holding the dictionaries and dictionaryVisibility lists, which are read as parallel
     * lists indexed the same way.
     */
    private BibleSession settings = BibleSession.instance;

    public VisibilityDialog() {

	super(BibleSession.mainFrame, SwingHelper.instance.translate("Visibility of databases"), true);

	int pref;

	Container cc = getContentPane();
	
	this.tableModel = new DataTableModel();
	// VisibilityTable is a ResultGrid whose right-click menu is empty.
	table = new VisibilityTable(this,this.tableModel, true, false);
	table.installRenderersAndEditors(true);
	table.setRowSelectionAllowed(true);
	JScrollPane scroller = new JScrollPane(table);
	
	// A load failure is shown to the user and construction continues.
	try{this.tableModel.loadData((MetadataConnection)null);}
	catch(Exception e ) {this.translator.showException(e); }
	
	// add columns
	this.tableModel.dataSet.addColumnWithPrecision(this.translator.translate("Visible"),"VISIBLE", Boolean.class, new Integer(2),new Integer(7));
	this.tableModel.dataSet.addColumnWithPrecision(this.translator.translate("Database"),"DATABASE", String.class, new Integer(12),new Integer(20));

	// Signals the new column structure before the columns are auto-sized.
	this.tableModel.fireTableChanged(null);
	this.tableModel.modifiable = true;
	table.autoSizeColumns();
	table.setVisibleRowCount(15);
	// Registers this dialog as the edit rule, so allowEdit decides which cells can change.
	table.model.addCellEditRule(this);
	// Boolean cells use the grid's checkbox renderer and editor.
	table.setDefaultRenderer(Boolean.class, table.checkBoxRenderer);
	table.setDefaultEditor(Boolean.class, table.checkBoxEditor);
	
	// insert data
	for (int i=0; i < settings.dictionaryVisibility.size(); i++) {
            DatabaseInfo dbase = (DatabaseInfo) settings.dictionaries.get(i);                
	    // A module deleted until the restart leaves an empty slot: it gets no row.
	    if (dbase == null) continue;
	    String name = dbase.getName();
	    
	    Boolean visible = (Boolean)settings.dictionaryVisibility.get(i);

	    // The row must exist before setValueAt writes into it.
	    int row = this.tableModel.dataSet.addEmptyRow();
	    this.tableModel.dataSet.setValueAt(visible, row, "VISIBLE");
	    this.tableModel.dataSet.setValueAt(name,row, "DATABASE");
	}	

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20,5));
	
	this.okButton = new ActionButton(this.translator.translate("Ok"), SwingHelper.okIcon());
	buttonPanel.add(this.okButton);
	this.cancelButton = new ActionButton(this.translator.translate("Cancel"), SwingHelper.cancelIcon());
	buttonPanel.add(this.cancelButton);
	// Both buttons get the wider preferred width and the Ok height, e.g. Ok 60 and Cancel 80 give
	// both 80.
	pref = this.okButton.getPreferredSize().width;
	if (pref < this.cancelButton.getPreferredSize().width) pref = this.cancelButton.getPreferredSize().width;
	Dimension d = new Dimension(pref, this.okButton.getPreferredSize().height);
	this.okButton.setPreferredSize(d);
	this.okButton.setMaximumSize(d);
	this.okButton.setMinimumSize(d);
	this.cancelButton.setPreferredSize(d);
	this.cancelButton.setMaximumSize(d);
	this.cancelButton.setMinimumSize(d);
	
	// LAYOUT	
	GridBagConstraints constraints = new GridBagConstraints();
	JPanel gridPanel = new JPanel(new GridBagLayout());
	SwingHelper.resetConstraints(constraints);
	
	// ROW
	constraints.gridy = 1;
	constraints.gridx = 1;
	constraints.weightx = 1;
	constraints.weighty = 1;
	constraints.insets = new Insets(15,15,0,15);
	constraints.fill = GridBagConstraints.BOTH;
	gridPanel.add(scroller,constraints);
	
	// ROW - button row
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.WEST;
	// As in the row above, gridy only orders the rows, so the buttons sit directly under the
	// table.
	constraints.gridy = 10;
	constraints.gridx = 0;
	constraints.weighty = 0;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(15,20,5,20);
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	gridPanel.add(buttonPanel,constraints);
	constraints.fill = GridBagConstraints.NONE;
	constraints.gridwidth = 1;
	constraints.anchor = GridBagConstraints.WEST;
	
	// event listeners
	this.okButton.addActionListener(this);
	this.cancelButton.addActionListener(this);
	
	// show
	cc.add("Center",gridPanel);
	pack();
	SwingHelper.centerWindow(this);
	setLocationRelativeTo(BibleSession.mainFrame);
    }
    /**
     * conditionally allow editing of selected table cell.
     * @return true to allow the edit.
     */
    public final boolean allowEdit(DataTableModel model, int row, int col) {
	String columnName = model.dataSet.getColumnLabel(col);
	// name (col 1)
	if (this.table != null && model == this.table.model) {
	    if (columnName.equalsIgnoreCase("VISIBLE")) {}
	    else if (columnName.equalsIgnoreCase("DATABASE")) return false;
	}
	return true;
    }

    public final void actionPerformed(ActionEvent evt) {
	try {
	    if (evt.getSource() == this.okButton) {
		// row advances only for non-null dictionaries, matching the constructor. Example:
		// dictionaries [A, null, B] become rows 0=A and 1=B, so i=2 reads row 1.
		for (int i = 0, row = 0; i < settings.dictionaryVisibility.size(); i++) {
                    DatabaseInfo dbase = (DatabaseInfo) this.settings.dictionaries.get(i);                
                    if (dbase == null) continue;
                    String name = dbase.getName();
                    
                    Boolean visible = this.tableModel.dataSet.getBooleanValue(row++, "VISIBLE");
                    this.settings.setDictionaryVisible(name, visible.booleanValue());
        	}
                // update the UI
		BibleSession.mainFrame.mainView.dictionaryPanel.refreshTabs();
		setVisible(false);
	    }
	    
	    // Cancel writes nothing to the session, so checkbox changes are not applied.
	    if (evt.getSource() == this.cancelButton) {
		setVisible(false);
	    }
	    
	} catch (Exception e) { translator.showException(e); }
    }
    
}
