/*
 * Builds a modal dialog that lists the columns of a result grid as rows of SQL metadata: type,
 * type name, size, scale, nullability, display size and, when the grid has rows, the class of a
 * sample value. Below the rows it shows the catalog, schema, table name, SQL text and any filter
 * expression, all read-only, plus an "Editable" check box. The constructor fills a separate
 * DataTableModel with these rows and registers the dialog as the properties grid's listener and
 * its model's cell edit rule, so only the ROW_IDENTIFIER check boxes can be changed.
 * actionPerformed handles OK, Cancel and the two popup commands. On OK, when editing is enabled
 * and chosen, it requires at least one identifier column and warns if sampled rows repeat the
 * identifier values, then writes the per-column editable flags and the modifiable flag back to the
 * result grid's model.
 */
package app.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * The properties dialog for the data grid columns.
 */
public final class ColumnPropertiesDialog extends EscapeDialog implements
PopupProvider, CellEditRule, ActionListener {
    /** This is the content pane for the dialog */
	private Container contentPane;
	
	private ActionButton okButton;
	private ActionButton cancelButton;
	
	private TextInput catalogField;
	private TextInput schemaField;
	private TextInput tableNameField; 
	private EditorPane sqlArea;
	private JCheckBox editableCheckBox;
	
	private SwingHelper messages;
	
	private ResultGrid propertiesTable;
	private DataTableModel propertiesModel;
	private ResultGrid resultTable =  null;
	
    /** This is the popup menu name used to capture an action for selecting all */
	private static String selectAllCommand = "SELECTALL";
	
    /** This is the popup menu name used to capture an action for unselecting all */
	private static String unselectAllCommand = "UNSELECTALL";
	
	/**
	 * Constructor that passes an owner frame and a result table.
	 *
	 * @param owner The Frame that owns the dialog.
	 * @param resultTable The result table whose column properties will be shown.
	 */
	public ColumnPropertiesDialog(Frame owner, ResultGrid resultTable ) {
		// The title is translated and the dialog is modal. JOptionPane.getFrameForComponent
		// resolves the owner to a Frame, and falls back to a shared root frame when owner is null.
		super(JOptionPane.getFrameForComponent(owner), SwingHelper.instance.translate("Properties"),true);
		
		this.messages = SwingHelper.instance;
		
		this.resultTable = resultTable;
		
		contentPane = getContentPane();
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		
        // Make ok button
        okButton = new ActionButton(messages.translate("OK"), SwingHelper.okIcon());
        // Both buttons report to this dialog, and actionPerformed tells them apart by comparing
        // the event source.
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        cancelButton = new ActionButton(messages.translate("Cancel"), SwingHelper.cancelIcon());
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        // Try to make ok and cancel buttons the same size
        int dimWidth = okButton.getPreferredSize().width;
        if (dimWidth < cancelButton.getPreferredSize().width)
        { dimWidth = cancelButton.getPreferredSize().width; }

		// The height comes from OK alone, and the width is the larger of the two. For example,
		// widths of 60 and 80 give both buttons a width of 80.
		int dimHeight = okButton.getPreferredSize().height;
		
		Dimension buttonDimension = new Dimension(dimWidth, dimHeight);
		
		// Preferred, maximum and minimum sizes are all pinned, so the layout cannot size the two
		// buttons differently.
		okButton.setPreferredSize(buttonDimension);
		okButton.setMaximumSize(buttonDimension);
		okButton.setMinimumSize(buttonDimension);
		cancelButton.setPreferredSize(buttonDimension);
		cancelButton.setMaximumSize(buttonDimension);
		cancelButton.setMinimumSize(buttonDimension);
		
        // Make catalog and schema field and table name
        catalogField = new TextInput(30, (byte) 0);
        catalogField.setEditable(false);
        // The three fields display values from the result grid's data set and cannot be edited
        // here.
        catalogField.setText(this.resultTable.model.dataSet.catalogName);

        schemaField = new TextInput(30, (byte) 0);
        schemaField.setEditable(false);
        schemaField.setText(this.resultTable.model.dataSet.getSchemaName());
        
        tableNameField = new TextInput(30, (byte) 0);
        tableNameField.setEditable(false);
        tableNameField.setText(this.resultTable.model.dataSet.getTableName());
        
        sqlArea = new EditorPane(new SqlStyledDocument(true, this.resultTable.model.dataSet.connection));
        sqlArea.setEditable(false);
        
        // With no description the SQL area stays empty.
        if(this.resultTable.model.dataSet.description != null){
            sqlArea.setText(this.resultTable.model.dataSet.description);
        }
        // Puts the caret at the start with nothing selected.
        sqlArea.select(0,0);
		
        JScrollPane sqlAreaScroller = new JScrollPane(sqlArea);
		// The scroller starts at 70x70. Later it gets fill BOTH and weightx 1, so it can widen
		// with the dialog.
		sqlAreaScroller.setPreferredSize(new Dimension(70, 70));
		sqlAreaScroller.setMinimumSize(new Dimension(70, 70));
		
        int generalFontSize = messages.getGeneralFontSize();
        
        editableCheckBox = new JCheckBox(messages.translate("Editable"));

        editableCheckBox.setFont(messages.deriveFontByStyleName(
        										editableCheckBox.getFont(),
        										"",
        										"BOLD", generalFontSize + 2));

        // The initial tick mirrors whether the result model is already modifiable.
        editableCheckBox.setSelected(this.resultTable.model.modifiable);

        // A disabled check box does more than grey out the box. Every later isEnabled test uses it
        // to decide whether the identifier column exists and whether OK writes editable flags.
        if ("".equals(this.resultTable.model.dataSet.getTableName())) {
        	editableCheckBox.setEnabled(false);
        }
        // Data loaded from a file is also locked against editing.
        if (this.resultTable.model.dataSet.backingFile != null &&
        	this.resultTable.model.dataSet.backingFile.state.openedFromFile) {
        	editableCheckBox.setEnabled(false);
        }
        
        SqlRowSet rs = this.resultTable.model.dataSet;

        propertiesModel = new DataTableModel();
        propertiesTable = new ResultGrid(propertiesModel, true, false);
        propertiesTable.installRenderersAndEditors(false);
        propertiesTable.setRowSelectionAllowed(true);
        JScrollPane propertiesTableScrollPane = new JScrollPane(propertiesTable);
        
        try {
        	// A load failure is only reported, and construction continues with whatever the model
        	// holds.
        	propertiesModel.loadData(this.resultTable.model.dataSet.connection);
        } catch (Exception ex) {
        	messages.showException(ex);
        }
        
        // Which cells actually accept edits is decided by allowEdit, which is registered as the
        // cell edit rule below and admits only ROW_IDENTIFIER.
        propertiesModel.modifiable = true;

        // The columns are added in a fixed order, and the loop below must push values in the same
        // order. Identifier comes first only when the box is enabled, and class name comes last
        // only when the grid has rows. Both loop tests repeat these conditions exactly, so every
        // row has one value per column.
        if (editableCheckBox.isEnabled()) {
	        // Identifier
	        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Identifier"), "ROW_IDENTIFIER",
	        					Boolean.class, new Integer(16), new Integer(5));
        }
        // Column header
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Column header"), "COLUMN_HEADER", String.class,
        										new Integer(12), new Integer(15));

        // Type
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Type"), "DATABASE_TYPE", Integer.class,
        										new Integer(2), new Integer(5));

        // Type name
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Type name"), "DATABASE_TYPE_NAME", String.class,
        										new Integer(12), new Integer(5));

        // Size
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Size"), "PRECISION", Integer.class,
        										new Integer(2), new Integer(7));

        // Dec.
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Dec") + ".", "SCALE", Integer.class,
        										new Integer(2), new Integer(5));

        // Nullable
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Nullable"), "NULLABLE", Boolean.class,
        										new Integer(16), new Integer(3));

        // Display size
        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Display"), "DISPLAY_SIZE", Integer.class,
        										new Integer(2), new Integer(5));

        // Class name
        if (this.resultTable.getRowCount() > 0) {
	        // The class name is read from actual values, so the column is added only when there is
	        // at least one row to sample.
	        propertiesModel.dataSet.addColumnWithPrecision(messages.translate("Class name"), "CLASSNAME", String.class,
	        							new Integer(12), new Integer(15));
		} // End if
        
        // The Boolean columns, identifier and nullable, are drawn and edited as check boxes using
        // the grid's own renderer and editor.
        propertiesTable.setDefaultRenderer(Boolean.class, propertiesTable.checkBoxRenderer);
        propertiesTable.setDefaultEditor(Boolean.class, propertiesTable.checkBoxEditor);
        
        this.resultTable.model.dataSet.prepareConnection();
        
        // The loop variable is a column index in the result data set and also a row index in the
        // properties model. actionPerformed relies on this one-to-one mapping: properties row i
        // stands for result column i when setting editable flags and when reading values for the
        // duplicate check.
        for (int row = 0; row < this.resultTable.model.dataSet.getColumnCount2(); row++) {
        	// The capacity of 20 covers the at most nine values pushed per row.
        	ObjectStack rowData = new ObjectStack(20);
        	
        	if (editableCheckBox.isEnabled()) {
        		// identifier
        		rowData.push(this.resultTable.model.dataSet.isColumnEditable(row));
        	}
        	// column header
        	rowData.push(this.resultTable.model.dataSet.getColumnName(row));
        	
            // type
        	int type = this.resultTable.model.dataSet.getColumnSqlType(row);
        	// Values are boxed so that they match the Integer and Boolean classes declared for the
        	// columns.
        	rowData.push(new Integer(type));
        	
            // type name
        	rowData.push(this.resultTable.model.dataSet.getColumnTypeName(row));
        	
            // size
        	int precision = this.resultTable.model.dataSet.getColumnPrecision(row);
        	rowData.push(new Integer(precision));
        	
            // decimals
        	int scale = this.resultTable.model.dataSet.getColumnScale(row);
        	rowData.push(new Integer(scale));
        	
            // nullable
        	boolean nullable = this.resultTable.model.dataSet.isColumnNullable(row);
        	rowData.push(new Boolean(nullable));
        	
            // display size
        	int displaySize = this.resultTable.model.dataSet.getColumnDisplaySize(row);
        	rowData.push(new Integer(displaySize));
        	
            // Class name, taken from the first non-null value in the column
            String objectClassName = null;
            // Scans down the column for the first non-null value and uses its runtime class.
            if (this.resultTable.getRowCount() > 0) {
        	    for (int i = 0; i < this.resultTable.getRowCount(); i++) {
        	        Object obj = this.resultTable.getValueAt(i, row);
        	        if (obj != null) {
        	            // Class.toString gives "class " followed by the full name. The
        	            // replacements drop that word, the listed package prefixes and spaces, so
        	            // a java.math.BigDecimal value shows as BigDecimal.
        	            objectClassName = obj.getClass().toString();
                		objectClassName = SwingHelper.replaceAll(objectClassName, "class", "");
                		objectClassName = SwingHelper.replaceAll(objectClassName, "java.", "");
                		objectClassName = SwingHelper.replaceAll(objectClassName, "lang.", "");
                		objectClassName = SwingHelper.replaceAll(objectClassName, "math.", "");
                		objectClassName = SwingHelper.replaceAll(objectClassName, "util.", "");
                		objectClassName = SwingHelper.replaceAll(objectClassName, " ", "");
                		break;
        	        }
        	        // Only the first rows are searched
        	        if (i > 20) {
        	            break;
        	        }
        	    }
            	
            	// The push happens only inside the row-count test, which matches the conditional
            	// CLASSNAME column.
            	rowData.push(objectClassName);
            }
            
            propertiesModel.dataSet.addRow(rowData);
        }
        
        // Listeners are notified once, after all rows have been added.
        propertiesModel.fireTableChanged(null);
        
        propertiesTable.sizeColumns(true, false, true, 10, 25);
        
        propertiesTable.setVisibleRowCount(5);
        
        // The dialog is handed to the grid and the model. createPopupMenu and onCellAction compare
        // their grid to propertiesTable, and allowEdit compares its model to propertiesModel.
        propertiesTable.addListener(this);
        propertiesModel.addCellEditRule(this);
        
	/////////////////////////////////
        // Make bottom section
	/////////////////////////////////
	GridBagConstraints constraints = new GridBagConstraints();
	SwingHelper.resetConstraints(constraints);

	// In the bottom section, labels in column 0 align right and fields in column 1 align left.
	constraints.anchor = GridBagConstraints.EAST;

	JPanel bottomSection = new JPanel(new GridBagLayout());

	// First column
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;

        // The catalog, schema, table and SQL rows appear only when a connection exists. The
        // catalog and schema labels use the connection's own terms, translated.
        if (this.resultTable.model.dataSet.connection != null) {
		// Catalog
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 20, 1, 0); // top, left, bottom, right
		bottomSection.add(new JLabel(messages.translate(this.resultTable.model.dataSet.connection.getCatalogTerm(false)) + ":"), constraints);

		constraints.gridy = 0;
		constraints.gridx = 1;
		// The anchor switches to WEST for the field, so each following label must set EAST again,
		// as the sections below do.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 1, 10); // top, left, bottom, right
		bottomSection.add(catalogField, constraints);
		
		// schema
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 20, 1, 0); // top, left, bottom, right
		bottomSection.add(new JLabel(messages.translate(this.resultTable.model.dataSet.connection.getSchemaTerm(false)) + ":"), constraints);

		constraints.gridy = 1;
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 1, 10); // top, left, bottom, right
		bottomSection.add(schemaField, constraints);

		// table name
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 20, 1, 0); // top, left, bottom, right
		bottomSection.add(new JLabel(messages.translate("Table name") + ":"), constraints);

		constraints.gridy = 2;
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 1, 10); // top, left, bottom, right
		bottomSection.add(tableNameField, constraints);
		
		// sql
		constraints.anchor = GridBagConstraints.EAST;
		// GridBagLayout gives empty rows no height, so the gaps between gridy 2, 8, 10 and 15 add
		// no space. They only fix the order.
		constraints.gridy = 8;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 20, 1, 0); // top, left, bottom, right
		bottomSection.add(new JLabel("SQL:"), constraints);

		constraints.gridy = 8;
		constraints.gridx = 1;
		// The same constraints object is reused for every cell. Fill and weightx are reset right
		// after this add so later cells do not inherit them.
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 5, 1, 10); // top, left, bottom, right
		bottomSection.add(sqlAreaScroller, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
        }	
	// The filter row is shown only for a filtered grid and displays the filter expression
	// read-only.
	if( this.resultTable.isFiltered())
	{
		TextInput whereConditionField = new TextInput(40, (byte) 0);
		whereConditionField.setEditable(false);
		whereConditionField.setText(this.resultTable.getFilterExpression());
		
		// where condition name
		constraints.gridy = 10;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 20, 1, 0); // top, left, bottom, right
		bottomSection.add(new JLabel(messages.translate("Filter") + ":"), constraints);

		constraints.gridy = 10;
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 5, 1, 10); // top, left, bottom, right
		bottomSection.add(whereConditionField, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
	}	
	
	// Editable check box.
	constraints.gridy = 15;
	// The check box sits at gridy 15, below any filter row, and is added even when it is disabled.
	constraints.gridx = 0;
	constraints.insets = new Insets(10, 20, 1, 0); // top, left, bottom, right
	
	bottomSection.add(editableCheckBox, constraints);

	// Reset constraints
	constraints.insets = new Insets(1, 1, 1, 1); // top,left,bottom,right
	constraints.weightx = 0.5;
	constraints.weighty = 0.5;
	
	////////////////////////////////////////////////////////
        // Add on components to main panel
	////////////////////////////////////////////////////////

	SwingHelper.resetConstraints(constraints);

	// Add properties table to main panel in 0th row
	constraints.gridy = 0;
	constraints.gridx = 0;
	constraints.insets = new Insets(10, 10, 10, 10); // top, left, bottom, right
	// The properties table takes all extra vertical and horizontal space. The bottom section, at
	// weighty 0, keeps its preferred height.
	constraints.weighty = 1.0;
        constraints.weightx = 1.0;

        constraints.fill = GridBagConstraints.BOTH;
	mainPanel.add(propertiesTableScrollPane, constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weighty = 0.5;
        constraints.weightx = 0.5;

	// Add bottom section panel to main panel in 1st row
	constraints.gridy = 1;
	constraints.gridx = 0;
	constraints.insets = new Insets(1, 1, 1, 1); // top, left, bottom, right
	constraints.weighty = 0.0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.BOTH;
	mainPanel.add(bottomSection, constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weighty = 0.5;
        constraints.weightx = 0.5;
        
	////////////////////////////////////////////////////////
        // Add action board panel to main panel
	///////////////////////////////////////////////////////
	
	// Add button panel to main panel in 3rd row
	constraints.gridy = 2;
	constraints.gridx = 0;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(10, 20, 1, 20);
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weighty = 0.0;
        constraints.weightx = 1.0;
	mainPanel.add(buttonPanel, constraints);
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.WEST;

        // Each call wraps the current border. The result is lowered bevel outermost, then raised
        // bevel, then the panel's original border.
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createRaisedBevelBorder(),
                    mainPanel.getBorder())
        );

        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLoweredBevelBorder(),
                    mainPanel.getBorder())
        );

        // "Center" is the BorderLayout.CENTER constraint for the content pane.
        contentPane.add("Center", mainPanel);
        
        /////////////////////////////////////
        // Put finishing touches on dialog
        /////////////////////////////////////
        
        // make ok command the default button
        getRootPane().setDefaultButton(okButton);
        
        this.validate();
        // pack sizes the dialog to its preferred size, and centring needs that final size, so this
        // order matters.
        this.pack();
        
        // Center in screen
        ColumnPropertiesDialog k = this;
        SwingHelper.centerWindow(this);        
	}
	
	/**
	 * Method used to show the column properties dialog.  The dialog will
	 * be centered relative to the main application frame.
	 */
	public final void showDialog()
	{
		// This replaces the screen centring done in the constructor with placement relative to the
		// main frame.
		setLocationRelativeTo(messages.app);
		
		// The dialog is modal, so this call blocks until OK or Cancel hides it.
		setVisible(true);
	}
	
    /**
     * Create popup menu for a grid.
     *
     * @param sourceTable The source grid.
     * @return The popup menu.
     */
	public final JPopupMenu createPopupMenu(ResultGrid sourceTable) {
		
		String columnLabel = null;
		if( sourceTable != null ) {
	        // Reads the label of the column selected in the grid that asked for the menu.
	        columnLabel = sourceTable.model.dataSet.getColumnLabel(sourceTable.selectedColumnIndex());
		}
		
        JPopupMenu popup = null;
	        
        // If sourceTable is null, columnLabel is null, but a null sourceTable cannot equal a
        // non-null propertiesTable, so equals is never reached on null. In every other case the
        // method returns null, meaning no menu. The menu appears only over the identifier column
        // while it is editable.
        if( propertiesTable != null && sourceTable == propertiesTable &&
        	columnLabel.equals("ROW_IDENTIFIER") && propertiesTable.isCellEditableNow() ) {
		        popup = new JPopupMenu();
		  
		        // "Select all" item
		        JMenuItem selectAll = new JMenuItem();
		        selectAll.setText(SwingHelper.instance.translate("Select all"));
		        // actionPerformed recognises the menu items by these command strings, not by their
		        // source.
		        selectAll.setActionCommand(selectAllCommand);
		        selectAll.addActionListener(this);
		        popup.add(selectAll);
		
		        JMenuItem unselectAll = new JMenuItem();
		        unselectAll.setText(SwingHelper.instance.translate("Unselect all"));
		        unselectAll.setActionCommand(unselectAllCommand);
		        unselectAll.addActionListener(this);
		        popup.add(unselectAll);
        }
        
        return popup;
	}
	
	public final void onCellAction(ResultGrid sourceTable, int row, int col)
    {
		// The model is cast to DataTableModel, so the source grid must use one.
		DataTableModel sm = (DataTableModel) sourceTable.getModel();

		// Header actions arrive as (-1, -1) and are ignored.
		if (row == -1 && col == -1) // header action
		{
			return;
		}
		
		String columnLabel = sm.dataSet.getColumnLabel(col);
		
		// Using an identifier cell ticks "Editable", but only when that box is enabled.
		if ( sourceTable == propertiesTable && (columnLabel.equalsIgnoreCase("ROW_IDENTIFIER")) )
		{
			if (editableCheckBox.isEnabled())
			{ editableCheckBox.setSelected(true); }
		}
    }
	
	/**
	 * Only the ROW_IDENTIFIER column of the properties model is editable. Every other cell, and
	 * every cell of any other model, is refused.
	 */
	public final boolean allowEdit(DataTableModel m, int row, int col) {
		String columnLabel = m.dataSet.getColumnLabel(col);
		
		if( m == propertiesModel && columnLabel.equals("ROW_IDENTIFIER") ) {
			return true;
		}
		return false;
 	}
	
	/**
	 * Function to handle action events.
	 *
	 * @param evt The event to handle.
	 */
	public final void actionPerformed(ActionEvent evt) {
		// A single handler serves both buttons and both popup commands. Any exception is reported,
		// and the dialog stays in whatever state it reached.
		try {
		    //////////////////////////
		    // Handle ok action
		    //////////////////////////
			
		    if( evt.getSource() == okButton) {
		    	// Validation runs only when editing is both possible and requested.
		    	if (this.editableCheckBox.isEnabled() && this.editableCheckBox.isSelected()) {
					int i = 0;
					// check if we have selected at least one row identifier field
					for (i=0;i<propertiesTable.getRowCount();i++) {
						Boolean b = (Boolean) propertiesModel.dataSet.getValueAt(i, "ROW_IDENTIFIER");
						if (b.booleanValue())
						{ break; }
					}
					
					// If the loop ran to the end, no identifier was ticked. The error is shown and
					// the dialog stays open without applying anything.
					if (i >= propertiesTable.getRowCount()) {
						messages.showError(messages.translate(
							"If you want to edit this table you must select at lest one row identifier field."));
						return;
					}

					// Collects the ticked properties rows, which are also the result column
					// indexes.
					ObjectStack rowIdentifierIndex = new ObjectStack();
					
					for (int row=0; row < propertiesTable.getRowCount(); row++) {
						Boolean b = (Boolean) propertiesModel.dataSet.getValueAt(row, "ROW_IDENTIFIER");
						if (b.booleanValue()) {
							rowIdentifierIndex.push(new Integer(row));
						}
					}
					
					if (rowIdentifierIndex.size() > 0) {
						boolean duplicateFound = false;
						// Compares each row with every earlier row. The loop stops once row1
						// passes 50, so only the first 52 rows are checked.
						for (int row1=0; row1 < resultTable.getRowCount(); row1++) {
							for (int row2=0; row2 < row1; row2++) {
								int comp = 0;
								for (int j=0;j<rowIdentifierIndex.size();j++) {
									Object o1 = resultTable.getValueAt(row1, ((Integer) rowIdentifierIndex.getAt(j)).intValue());
									Object o2 = resultTable.getValueAt(row2, ((Integer) rowIdentifierIndex.getAt(j)).intValue());
									// Keeps the first non-zero comparison, so comp stays 0 only
									// when every identifier column matches. For example, with
									// identifiers in columns 0 and 2, rows (1, 'a') and (1, 'b')
									// compare 0 on column 0 and non-zero on column 2, so they are
									// not duplicates.
									if (comp == 0) {
										comp = SwingHelper.compareValues(o1,o2);
									}
								}
								if( comp == 0) {
									duplicateFound = true;
									break;
								}
							}
							if( duplicateFound == true || row1 > 50) {
								break;
							}
						}
						if( duplicateFound == true) {
							String message = messages.translate(
									"These identifiers are not unique.") + "\n" +
									messages.translate("Are you sure that these are the identifiers you want to use") + "?";
							
							// Any answer other than 0 returns and leaves the dialog open with
							// nothing applied.
							int response = messages.showConfirm("", message);
							if( response != 0) {
								return;
							}
						}
					}
                }
		    	
		    	// When the box is disabled the loop body never runs, which matches the missing
		    	// identifier column. Otherwise properties row i sets the editable flag of result
		    	// column i.
		    	for (int i=0;editableCheckBox.isEnabled() && i<propertiesTable.getRowCount();i++) {
			    	Boolean editable = (Boolean) propertiesModel.dataSet.getValueAt(i, "ROW_IDENTIFIER");
			    	resultTable.model.dataSet.setColumnEditable(editable, i);
		    	}
		    	
			    // A disabled box still holds its initial value, so in that case modifiable is
			    // written back unchanged.
			    resultTable.model.modifiable = this.editableCheckBox.isSelected();
		    	
		    	ColumnPropertiesDialog k = this;
		    	setVisible(false);
		    }
		    
		    ///////////////////////////////
		    // Handle cancel button action
		    ///////////////////////////////
		    
		    if( evt.getSource() == this.cancelButton) {
		    	// Cancel hides the dialog without writing any flags back, so ticks made in the
		    	// properties grid are not applied.
		    	ColumnPropertiesDialog k = this;
		    	setVisible(false);
		    }

		    if ( evt.getActionCommand().equals(selectAllCommand) ) {
				// The menu is offered only over the identifier column, so the selected column here
				// is ROW_IDENTIFIER. Every row in it is set.
				int selectedColumn = propertiesTable.selectedColumnIndex();
				
				for(int row=0; row<propertiesTable.getRowCount(); row++) { 
					propertiesTable.model.dataSet.setCellValue(new Boolean(true), row, selectedColumn);
				}
				
				// Refreshes the grid after the direct data-set writes.
				propertiesTable.model.fireTableDataChanged();
			    return;
		    }

		    if ( evt.getActionCommand().equals(unselectAllCommand) ) {
				int selectedColumn = propertiesTable.selectedColumnIndex();
				
				for(int row=0; row<propertiesTable.getRowCount(); row++) { 
					propertiesTable.model.dataSet.setCellValue(new Boolean(false), row, selectedColumn);
				}
				
				propertiesTable.model.fireTableDataChanged();
			    return;
		    }
		} catch (Exception e) {
			// Reports errors such as failed comparisons or bad casts instead of letting them
			// escape the event thread.
			messages.showException(e);
		}
	}
	
} // End class
