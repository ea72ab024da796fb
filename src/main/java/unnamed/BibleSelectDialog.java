/*
 * Modal-style selection dialog that lists the audio bibles from sysDataDb in a grid, optionally
 * filtered to verse-by-verse ones, and lets the user pick, import, re-import or delete one. The
 * constructor builds the columns, buttons and layout, then reloadBibles fills the rows and the
 * last chosen ID stored in userProps is reselected. Button clicks and popup menu items all come
 * back to actionPerformed. Start stores the chosen ID, sets selected and hides the dialog, so
 * callers read selected and getSelectedBibleId afterwards. Every reload goes through reloadBibles,
 * which also enables Start only when at least one row exists.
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
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;

import app.ui.ActionButton;
import app.ui.CellEditRule;
import app.ui.DataTableModel;
import app.ui.EscapeDialog;
import app.ui.MetadataConnection;
import app.ui.PopupProvider;
import app.ui.ResultGrid;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

public final class BibleSelectDialog extends EscapeDialog implements PopupProvider, CellEditRule, ActionListener {
    private ActionButton startButton;
    private ActionButton cancelButton;
    private ActionButton newButton;
    private DataTableModel tableModel;
    private ResultGrid table;
    private SwingHelper messages;
    private BibleSession app;
    /**
     * Set to true only by the Start button branch of actionPerformed; Cancel leaves it false.
     */
    public boolean selected = false;
    /**
     * When true, reloadBibles leaves out rows that have no audio type or a zero or missing
     * verse_by_verse value.
     */
    private boolean verseByVerseOnly;

    public BibleSelectDialog(boolean useAsDefault, boolean verseByVerseOnly) {
        super(BibleSession.mainFrame, SwingHelper.instance.translate("Select"), true);
        this.verseByVerseOnly = verseByVerseOnly;
        this.messages = SwingHelper.instance;
        this.app = BibleSession.instance;
        Container contentPane = this.getContentPane();
        this.tableModel = new DataTableModel();
        this.table = new BibleTable(this, this.tableModel, true, false);
        this.table.nullBackground = null;
        this.table.installRenderersAndEditors(true);
        this.table.setRowSelectionAllowed(true);
        JScrollPane pane = new JScrollPane(this.table);

        try {
            // The model is loaded with a null connection and the columns are added by hand below;
            // a load failure is only reported, so construction continues.
            this.tableModel.loadData((MetadataConnection)null);
        } catch (Exception ex) {
            this.messages.showException(ex);
        }

        this.tableModel.dataSet.addColumnWithPrecision(this.messages.translate("Name"), "NAME", String.class, new Integer(12), new Integer(50));
        this.tableModel.dataSet.addColumnWithPrecision(this.messages.translate("Bible"), "BIBLE_TYPE", String.class, new Integer(12), new Integer(10));
        this.tableModel.dataSet.addColumnWithPrecision(this.messages.translate("Directory"), "DIRECTORY", String.class, new Integer(12), new Integer(10));
        this.tableModel.dataSet.addColumnWithPrecision(this.messages.translate("By the verses"), "VERSE_BY_VERSE", String.class, new Integer(12), new Integer(6));
        this.tableModel.dataSet.addColumnWithPrecision("ID", "ID", String.class, new Integer(12), new Integer(20));
        // ID was added last, so lowering the column count by one takes the ID column out of that
        // count, while reloadBibles still stores an ID in every row and getIntColumnValue reads it
        // back.
        this.tableModel.dataSet.setColumnCount(this.tableModel.dataSet.getColumnCount2() - 1);
        this.tableModel.fireTableChanged((TableModelEvent)null);
        this.tableModel.modifiable = true;
        this.table.autoSizeColumns();
        this.table.setVisibleRowCount(15);
        this.table.addListener(this);
        this.table.model.addCellEditRule(this);
        this.table.setDefaultRenderer(Boolean.class, this.table.checkBoxRenderer);
        this.table.setDefaultEditor(Boolean.class, this.table.checkBoxEditor);
        // FlowLayout alignment 1 is CENTER, with 20 px horizontal and 5 px vertical gaps between
        // the buttons.
        JPanel buttonPanel = new JPanel(new FlowLayout(1, 20, 5));
        this.startButton = new ActionButton(this.messages.translate("Start reading"), IconLibrary.getReadingIcon());
        buttonPanel.add(this.startButton);
        this.newButton = new ActionButton(this.messages.translate("New"), SwingHelper.newFolderIcon());
        buttonPanel.add(this.newButton);
        // In default mode the same button confirms a default choice instead; only its caption, its
        // icon and the dialog title change, and the action in actionPerformed stays the same.
        if (useAsDefault) {
            this.setTitle(this.messages.translate("Set to default"));
            this.startButton.setText(this.messages.translate("Set to default"));
            this.startButton.setIcon(IconLibrary.getOkIcon());
        }

        this.cancelButton = new ActionButton(this.messages.translate("Cancel"), SwingHelper.cancelIcon());
        buttonPanel.add(this.cancelButton);
        // buttonWidth ends as the widest preferred width of the three buttons; for example, widths
        // 130, 80 and 95 give 130.
        int buttonWidth;
        if ((buttonWidth = this.startButton.getPreferredSize().width) < this.newButton.getPreferredSize().width) {
            buttonWidth = this.newButton.getPreferredSize().width;
        }

        if (buttonWidth < this.cancelButton.getPreferredSize().width) {
            buttonWidth = this.cancelButton.getPreferredSize().width;
        }

        // All three buttons get that width and the start button's height as their preferred,
        // minimum and maximum size, so they render equally wide.
        Dimension d = new Dimension(buttonWidth, this.startButton.getPreferredSize().height);
        this.startButton.setPreferredSize(d);
        this.startButton.setMaximumSize(d);
        this.startButton.setMinimumSize(d);
        this.newButton.setPreferredSize(d);
        this.newButton.setMaximumSize(d);
        this.newButton.setMinimumSize(d);
        this.cancelButton.setPreferredSize(d);
        this.cancelButton.setMaximumSize(d);
        this.cancelButton.setMinimumSize(d);
        GridBagConstraints c = new GridBagConstraints();
        JPanel mainPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(c);
        c.gridy = 1;
        c.gridx = 1;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.insets = new Insets(15, 15, 0, 15);
        // fill 1 is BOTH, so the table's scroll pane grows in both directions with the dialog.
        c.fill = 1;
        mainPanel.add(pane, c);
        c.fill = 0;
        c.anchor = 17;
        c.gridy = 10;
        c.gridx = 0;
        c.weighty = 0.0D;
        c.anchor = 10;
        c.insets = new Insets(15, 20, 5, 20);
        // The button row uses gridwidth 0 (REMAINDER), fill 2 (HORIZONTAL) and anchor 10 (CENTER)
        // to span the full width below the table.
        c.gridwidth = 0;
        c.fill = 2;
        mainPanel.add(buttonPanel, c);
        c.fill = 0;
        c.gridwidth = 1;
        c.anchor = 17;
        this.startButton.addActionListener(this);
        this.newButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        contentPane.add("Center", mainPanel);
        this.pack();
        BibleSelectDialog panel = this;
        SwingHelper.centerWindow(this);
        this.setLocationRelativeTo(BibleSession.mainFrame);
        this.getRootPane().setDefaultButton(this.startButton);
        // Rows must be loaded before the saved ID can be looked up and before the first-row
        // fallback runs.
        this.reloadBibles();
        String lastId;
        // The last ID saved by the Start button is matched against the ID column; on a match, that
        // row's first cell is selected and the search stops. A blank property skips this step.
        if (!SwingHelper.isBlank(lastId = this.app.userProps.getProperty("LAST_AUDIOBIBLE_ID"))) {
            int id = SwingHelper.parseInt(lastId);

            for(int i = 0; i < this.tableModel.dataSet.getRowCount2(); ++i) {
                int idxt;
                if ((idxt = this.tableModel.dataSet.getIntegerValue(i, "ID").intValue()) == id) {
                    this.table.selectCell(i, 0);
                    break;
                }
            }
        }

        // Without a match, the first row is selected when there is one, so Start has a row to act
        // on whenever the list is not empty.
        if (this.table.getSelectedRow() == -1 && this.tableModel.dataSet.getRowCount2() > 0) {
            this.table.selectCell(0, 0);
        }

        // Key code 10 is Enter. Binding it to "none" in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map
        // (condition 1) stops the table from using Enter to move its selection, which leaves Enter
        // to the default start button.
        KeyStroke enterKey = KeyStroke.getKeyStroke(10, 0);
        this.table.getInputMap(1).put(enterKey, "none");
        this.table.requestFocus();
    }

    /**
     * Keeps the user's row across a reload: the selected ID is read before reloadBibles clears the
     * data, then the row with that ID is selected again. If nothing was selected, or the ID is
     * gone after the reload, this method selects nothing.
     */
    private void reloadAndKeepSelection() {
        int selectedId = -1;
        int selectedIndex;
        if ((selectedIndex = this.table.getSelectedRow()) != -1) {
            selectedId = this.tableModel.getIntColumnValue(selectedIndex, "ID");
        }

        this.reloadBibles();
        if (selectedId != -1) {
            for(selectedIndex = 0; selectedIndex < this.tableModel.dataSet.getRowCount2(); ++selectedIndex) {
                int idx;
                if ((idx = this.tableModel.getIntColumnValue(selectedIndex, "ID").intValue()) == selectedId) {
                    this.table.selectCell(selectedIndex, 0);
                    return;
                }
            }

        }
    }

    private void reloadBibles() {
        // Rows are cleared before the copy, so each call rebuilds the table from listBibles rather
        // than appending to it.
        SqlRowSet list = this.app.sysDataDb.listBibles();
        this.tableModel.dataSet.clearRows();

        for(int rowIndex = 0; rowIndex < list.getRowCount2(); ++rowIndex) {
            Integer bibleId = list.getIntegerValue(rowIndex, "id");
            String name = list.getStringValue(rowIndex, "name");
            String bibleType = list.getStringValue(rowIndex, "bible_type");
            String dirName = list.getStringValue(rowIndex, "directory");
            String audioType = list.getStringValue(rowIndex, "audio_type");
            Integer verseByVerse = list.getIntegerValue(rowIndex, "verse_by_verse");
            // The VERSE_BY_VERSE column shows a translated Yes for any non-zero value and No for
            // zero or null.
            String s = this.messages.translate("No");
            if (verseByVerse != null && verseByVerse.intValue() != 0) {
                s = this.messages.translate("Yes");
            }

            boolean include = true;
            // With the filter on, a row is skipped when audio_type is blank or verse_by_verse is
            // null or zero. For example, a row with an audio type and verse_by_verse 0 shows in
            // the normal dialog but not in the filtered one.
            if (this.verseByVerseOnly && (SwingHelper.isBlank(audioType) || verseByVerse == null || verseByVerse.intValue() == 0)) {
                include = false;
            }

            if (include) {
                int newRowIndex = this.tableModel.dataSet.addEmptyRow();
                this.tableModel.dataSet.setValueAt(name, newRowIndex, "NAME");
                this.tableModel.dataSet.setValueAt(bibleType, newRowIndex, "BIBLE_TYPE");
                this.tableModel.dataSet.setValueAt(bibleId, newRowIndex, "ID");
                this.tableModel.dataSet.setValueAt(dirName, newRowIndex, "DIRECTORY");
                this.tableModel.dataSet.setValueAt(s, newRowIndex, "VERSE_BY_VERSE");
            }
        }

        // Start is disabled when no row survived, which includes the case where the filter removed
        // every row.
        this.tableModel.fireTableDataChanged();
        if (this.tableModel.dataSet.getRowCount2() == 0) {
            this.startButton.setEnabled(false);
        } else {
            this.startButton.setEnabled(true);
        }
    }

    /**
     * Edit rule registered on the table's model. For this dialog's model, only a column labelled
     * DEFAULT (case-insensitive) is editable; any other model passed in is always editable.
     */
    public final boolean allowEdit(DataTableModel table, int row, int col) {
        String field = table.dataSet.getColumnLabel(col);
        if (this.table != null && table == this.table.model) {
            String col2 = field;
            if (field.equalsIgnoreCase("DEFAULT")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Context menu for the grid. The Refresh and Delete items carry the action commands REFRESH
     * and DELETE, which actionPerformed matches.
     */
    public final JPopupMenu createPopupMenu(ResultGrid thisObject) {
        JPopupMenu p = new JPopupMenu();
        TaggedMenuItem item;
        (item = new TaggedMenuItem()).setText(this.messages.translate("Refresh"));
        item.setActionCommand("REFRESH");
        item.addActionListener(this);
        p.add(item);
        p.addSeparator();
        TaggedMenuItem dropItem;
        (dropItem = new TaggedMenuItem()).setText(SwingHelper.instance.translate("Delete"));
        dropItem.setActionCommand("DELETE");
        dropItem.addActionListener(this);
        p.add(dropItem);
        return p;
    }

    public final void onCellAction(ResultGrid thisTable, int row, int col) {
    }

    /**
     * Returns the ID of the selected row, or -1 when no row is selected.
     */
    public final int getSelectedBibleId() {
        int idx;
        return (idx = this.table.getSelectedRow()) == -1 ? -1 : this.table.model.getIntColumnValue(idx, "ID");
    }

    /**
     * Handles the three buttons and the popup items. The checks are independent ifs, and a missing
     * row selection returns early from the Start, Refresh and Delete branches. Any exception is
     * shown rather than thrown.
     */
    public final void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.startButton) {
                int idx;
                if ((idx = this.table.getSelectedRow()) == -1) {
                    return;
                }

                // The ID is persisted so the constructor can reselect this row the next time the
                // dialog opens.
                int bibleId = this.tableModel.getIntColumnValue(idx, "ID");
                this.app.userProps.setProperty("LAST_AUDIOBIBLE_ID", "" + bibleId);
                this.selected = true;
                this.setVisible(false);
            }

            // New passes ID 0 to the import dialog, while Refresh passes the selected row's ID.
            // After the import dialog is closed, the list reloads and the previous selection is
            // restored by ID.
            if (e.getSource() == this.newButton) {
                AudioBibleImportDialog importDlg;
                (importDlg = new AudioBibleImportDialog(0)).setVisible(true);
                this.reloadAndKeepSelection();
            }

            if ("REFRESH".equals(e.getActionCommand())) {
                int idx;
                if ((idx = this.table.getSelectedRow()) == -1) {
                    return;
                }

                // Refresh reopens the import dialog for the selected bible's ID rather than only
                // reloading the list.
                int bibleId = this.tableModel.getIntColumnValue(idx, "ID");
                AudioBibleImportDialog importDlg;
                (importDlg = new AudioBibleImportDialog(bibleId)).setVisible(true);
                this.reloadAndKeepSelection();
            }

            if (e.getSource() == this.cancelButton) {
                this.setVisible(false);
            }

            if ("DELETE".equals(e.getActionCommand())) {
                int idx;
                if ((idx = this.table.getSelectedRow()) == -1) {
                    return;
                }

                int vsrId = this.tableModel.getIntColumnValue(idx, "ID");
                // Deletion runs only when showConfirm returns 0. The bible and its details are
                // deleted in one transaction, which is rolled back and reported if any step
                // throws.
                if (this.messages.showConfirm("", this.messages.translate("Are you sure you want to delete this item?")) == 0) {
                    try {
                        this.app.sysDataDb.beginTransaction();
                        this.app.sysDataDb.deleteBible(vsrId);
                        this.app.sysDataDb.deleteDetails(vsrId);
                        this.app.sysDataDb.commitTransaction();
                    } catch (Exception deleteError) {
                        this.app.sysDataDb.rollbackTransaction();
                        this.messages.showException(deleteError);
                    }

                    // The list is reloaded after both a commit and a rollback, so the grid is
                    // rebuilt from the database either way.
                    this.reloadBibles();
                }
            }

            if ("DETAILS".equals(e.getActionCommand())) {
            }
        } catch (Exception ex) {
            this.messages.showException(ex);
        }

    }
}
