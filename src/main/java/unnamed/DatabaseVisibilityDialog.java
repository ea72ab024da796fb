/*
 * Shows a modal dialog that lists each registered reference database with a checkbox for whether
 * it is visible. The constructor builds a two-column table and fills it row by row from the
 * session's references and referenceVisibility lists, using the same index in both. It also
 * registers itself as the cell edit rule, so only the checkbox column can be edited. On Ok,
 * actionPerformed copies each checkbox back into referenceVisibility, stores it in the user
 * properties and reloads the main text; Cancel only hides the dialog.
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

public final class DatabaseVisibilityDialog extends EscapeDialog implements CellEditRule, ActionListener {
	private ActionButton okButton;
	private ActionButton cancelButton;
	private DataTableModel tableModel;
	private ResultGrid table;
	private SwingHelper messages = SwingHelper.instance;
	private BibleSession settings = BibleSession.instance;

	public DatabaseVisibilityDialog() {
		super(BibleSession.mainFrame, SwingHelper.instance.translate("Visibility of databases"), true);

		Container pane = this.getContentPane();
		GridBagConstraints constraints;

		// table
		this.tableModel = new DataTableModel();
		this.table = new PopupMenuPanel(this, this.tableModel, true, false);
		this.table.installRenderersAndEditors(true);
		this.table.setRowSelectionAllowed(true);
		JScrollPane sp = new JScrollPane(this.table);
		
		// fill model with data from references
		try {
			// Any exception while loading is reported, but construction goes on, so the dialog
			// still opens with whatever the model holds.
			this.tableModel.loadData((MetadataConnection) null);
		} catch (Exception e) {
			this.messages.showException(e);
		}
		// The keys VISIBLE and DATABASE are what allowEdit and the Ok handler look up; the
		// translated text is only the header. The Boolean type is what lets the checkbox renderer
		// and editor set below apply to this column.
		this.tableModel.dataSet.addColumnWithPrecision(this.messages.translate("Visible"), "VISIBLE", Boolean.class, new Integer(2), new Integer(7));
		this.tableModel.dataSet.addColumnWithPrecision(this.messages.translate("Database"), "DATABASE", String.class, new Integer(12), new Integer(20));
		// Fires the change before autoSizeColumns so the table knows about the two new columns
		// when it measures them.
		this.tableModel.fireTableChanged(null);
		this.tableModel.modifiable = true;
		this.table.autoSizeColumns();
		this.table.setVisibleRowCount(8);
		// After this, allowEdit below decides whether each cell of this model may be edited.
		this.table.model.addCellEditRule(this);
		this.table.setDefaultRenderer(Boolean.class, this.table.checkBoxRenderer);
		this.table.setDefaultEditor(Boolean.class, this.table.checkBoxEditor);

		// Row a is filled from index a of both session lists, and the Ok handler reads the rows
		// back by the same index. The loop is bounded by referenceVisibility, so references must
		// have at least that many entries or get(a) throws.
		for (int a=0; a<this.settings.referenceVisibility.size(); a++) {
			String refType = ((RegistrationPlugin)this.settings.references.get(a)).getRefType();
			Boolean visible = (Boolean)this.settings.referenceVisibility.get(a);
			this.tableModel.dataSet.addEmptyRow();
			this.tableModel.dataSet.setValueAt(visible, a, "VISIBLE");
			this.tableModel.dataSet.setValueAt(refType, a, "DATABASE");
		}
		
		
		// buttons
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		this.okButton = new ActionButton(this.messages.translate("Ok"));
		p.add(this.okButton);
		this.cancelButton = new ActionButton(this.messages.translate("Cancel"));
		p.add(this.cancelButton);
		
		// make all buttons the same size
		int width = this.okButton.getPreferredSize().width;
		if (width < this.cancelButton.getPreferredSize().width) {
			width = this.cancelButton.getPreferredSize().width;
		}
		Dimension butSize = new Dimension(width, this.okButton.getPreferredSize().height);
		this.okButton.setPreferredSize(butSize);
		this.okButton.setMaximumSize(butSize);
		this.okButton.setMinimumSize(butSize);
		this.cancelButton.setPreferredSize(butSize);
		this.cancelButton.setMaximumSize(butSize);
		this.cancelButton.setMinimumSize(butSize);
		
		// the panel
		constraints = new GridBagConstraints();
		JPanel bottomPane = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		// The table's scroll pane takes all extra space in both directions.
		constraints.gridy = 1;	constraints.gridx = 1;	constraints.weightx = 1;	constraints.weighty = 1;	constraints.insets = new Insets(15,15,0,15);	constraints.fill=GridBagConstraints.BOTH;
		bottomPane.add(sp, constraints);
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		
		// buttons
		constraints.gridy = 10;	constraints.gridx = 0;	constraints.weighty = 0;	constraints.anchor = GridBagConstraints.CENTER;	constraints.insets = new Insets(15,20,5,20);	constraints.gridwidth = GridBagConstraints.REMAINDER;	constraints.fill=GridBagConstraints.HORIZONTAL;
		bottomPane.add(p, constraints);
		constraints.fill=GridBagConstraints.NONE;
		constraints.gridwidth=1;	constraints.anchor=GridBagConstraints.WEST;
		
		// add listeners
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		
		pane.add("Center", bottomPane);
		this.pack();
		SwingHelper.centerWindow(this);
		this.setLocationRelativeTo(BibleSession.mainFrame);
	}
	
	/**
	 * For this dialog's own model, the checkbox column is editable and the database name is
	 * read-only. Any other column or model is allowed. The null check covers calls made before the
	 * constructor has assigned table.
	 */
	public final boolean allowEdit(DataTableModel model, int row, int column) {
		String columnName = model.dataSet.getColumnName(column);
		if ((this.table != null) && (model == this.table.model)) {
			if (columnName.equalsIgnoreCase("VISIBLE")) {
				return true;
				
			} else if (columnName.equalsIgnoreCase("DATABASE")) {
				return false;
			}
		}
		return true;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.okButton) {
				// Each row's checkbox is written back into the session list and kept as "YES" or
				// "NO" under REF_VISIBLE_ plus the reference type. If a value fails partway
				// through, the rows before it are already updated, and the catch below shows the
				// error.
				for (int a=0; a<this.settings.referenceVisibility.size(); a++) {
					String refType = ((RegistrationPlugin)this.settings.references.get(a)).getRefType();
					Boolean visible = this.tableModel.dataSet.getBooleanValue(a, "VISIBLE");
					this.settings.referenceVisibility.set(a, visible);
					String yn = visible.booleanValue() ? "YES" : "NO";
					this.settings.userProps.setProperty("REF_VISIBLE_"+refType,yn);
				}
				
				// The refresh flag is set before the text is reloaded.
				BibleSession.mainFrame.mainView.textPanel.bibleTextPane.forceRefresh = true;
				BibleSession.mainFrame.mainView.textPanel.reloadBibleText();
				
				// The dialog is hidden only after saving and reloading succeed; an exception
				// leaves it open with the error shown.
				this.setVisible(false);
			}
			
			if (event.getSource() == this.cancelButton) {
				this.setVisible(false);
			}
			
		} catch (Exception e) {
			this.messages.showException(e);
		}
	}

}
