/*
 * Builds a dialog that shows a HistoryManager's entries as a tree of day categories and their
 * items, then opens the chosen item when OK is pressed or an item is double-clicked. The
 * constructor reads the manager's categories once and wraps each item in a NodeData, so
 * actionPerformed can get the item back from the selected node. Both the display text and the OK
 * behaviour branch on the manager's historyType: verses, dictionary words, Bible searches,
 * dictionary searches, or a mixed list.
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

public final class HistoryDialog extends EscapeDialog implements ActionListener {
    /**
     * Package-visible so DoubleClickListener can use it as the source of the OK event it builds.
     */
    ActionButton okButton;
    private ActionButton cancelButton;
    private HistoryManager history;
    private MainFrame owner;
    private DictionaryPanel textView;
    private DefaultTreeModel treeModel;
    private BookTree tree;
    private SwingHelper app;
    private BibleSession settings;

    public HistoryDialog(HistoryManager history, MainFrame owner, DictionaryPanel textView) {
        // The parent frame comes from the owner's main panel, or from the text view's panel when
        // owner is null.
        super(JOptionPane.getFrameForComponent(owner != null ? owner.mainPanel : textView.mainPanel), "", true);
        this.history = history;
        this.owner = owner;
        this.textView = textView;
        // Search types 3 and 4 share one title, and a type outside 0 to 4 sets no title here.
        if (history.historyType == 1) {
            this.setTitle(SwingHelper.instance.translate("Verse history window"));
        } else if (history.historyType == 2) {
            this.setTitle(SwingHelper.instance.translate("Word history window"));
        } else if (history.historyType == 3) {
            this.setTitle(SwingHelper.instance.translate("Search history"));
        } else if (history.historyType == 4) {
            this.setTitle(SwingHelper.instance.translate("Search history"));
        } else if (history.historyType == 0) {
            this.setTitle(SwingHelper.instance.translate("History"));
        }

        this.app = SwingHelper.instance;
        this.settings = BibleSession.instance;
        Container contentPane = this.getContentPane();
        JPanel buttonPanel;
        // FlowLayout alignment 1 is CENTER, with 20-pixel horizontal and 5-pixel vertical gaps.
        JPanel panelButtons = buttonPanel = new JPanel(new FlowLayout(1, 20, 5));
        this.okButton = new ActionButton(this.app.translate("Ok"), SwingHelper.okIcon());
        panelButtons.add(this.okButton);
        this.cancelButton = new ActionButton(this.app.translate("Cancel"), SwingHelper.cancelIcon());
        panelButtons.add(this.cancelButton);

        int maxWidth;
        // Both buttons get the wider preferred width and OK's height, so they show at one size: OK
        // at 80 and Cancel at 96 pixels both become 96.
        if ((maxWidth = this.okButton.getPreferredSize().width) < this.cancelButton.getPreferredSize().width) {
            maxWidth = this.cancelButton.getPreferredSize().width;
        }

        Dimension resizedDim;
        this.okButton.setPreferredSize(resizedDim = new Dimension(maxWidth, this.okButton.getPreferredSize().height));
        this.okButton.setMaximumSize(resizedDim);
        this.okButton.setMinimumSize(resizedDim);
        this.cancelButton.setPreferredSize(resizedDim);
        this.cancelButton.setMaximumSize(resizedDim);
        this.cancelButton.setMinimumSize(resizedDim);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new NodeData("xxxxxxx"));
        // Keeps the first category, which is the newest because entries hold today's category at
        // index 0, so it can be expanded and selected once the tree exists.
        DefaultMutableTreeNode firstCategory = null;

        for (int i = 0; i < history.entries.size(); ++i) {
            HistoryCategory category = (HistoryCategory) history.entries.get(i);
            // The <html><body> wrapper is what makes Swing label rendering apply the <b> markup.
            String categoryStr = "<b>" + category.name + "</b>";
            DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(new NodeData("<html><body>" + categoryStr + "</body></html>"));
            root.add(categoryNode);
            if (firstCategory == null) {
                firstCategory = categoryNode;
            }

            for (int x = 0; x < category.items.size(); ++x) {
                TreeItem historyItem = (TreeItem) category.items.get(x);
                // Type 0 holds mixed items, so the kind of each item is inferred from whichever
                // reference it carries.
                String itemText = "";
                if (history.historyType == 1) {
                    itemText = itemText + "<b>" + historyItem.title() + "</b> / " + historyItem.bibleRef.label;
                } else if (history.historyType == 2) {
                    itemText = itemText + "<b>" + historyItem.lookupText() + "</b> / " + historyItem.dictionaryRef.dictType;
                } else if (history.historyType == 3) {
                    itemText = itemText + "<b>" + historyItem.searchOptions.searchKeys + "</b>";
                } else if (history.historyType == 4) {
                    itemText = itemText + "<b>" + historyItem.searchOptions.searchKeys + "</b>";
                } else if (history.historyType == 0) {
                    // The checks run in order: a Bible reference wins over a dictionary reference,
                    // and a search with a bibleType counts as a Bible search, otherwise as a
                    // dictionary search. An item with none of these gets kind 0 and no text.
                    int itemKind;
                    if (historyItem.bibleRef != null) {
                        itemKind = 1;
                    } else if (historyItem.dictionaryRef != null) {
                        itemKind = 2;
                    } else if (historyItem.searchOptions != null) {
                        if (historyItem.searchOptions.bibleType != null) {
                            itemKind = 3;
                        } else {
                            itemKind = 4;
                        }
                    } else {
                        itemKind = 0;
                    }

                    if (itemKind == 1) {
                        itemText = itemText + SwingHelper.instance.translate("Bible") + ": " + "<b>" + historyItem.title() + "</b> / " + historyItem.bibleRef.label;
                    } else if (itemKind == 2) {
                        itemText = itemText + SwingHelper.instance.translate("Dictionary") + ": " + "<b>" + historyItem.lookupText() + "</b> / " + historyItem.dictionaryRef.dictType;
                    } else if (itemKind == 3) {
                        itemText = itemText + SwingHelper.instance.translate("Search the Bible:") + " " + "<b>" + historyItem.searchOptions.searchKeys + "</b>";
                    } else if (itemKind == 4) {
                        itemText = itemText + SwingHelper.instance.translate("Search the dictionary:") + " " + "<b>" + historyItem.searchOptions.searchKeys + "</b>";
                    }
                }

                // Each leaf's NodeData carries its TreeItem, and actionPerformed reads it back
                // from the selected node.
                DefaultMutableTreeNode item = new DefaultMutableTreeNode(new NodeData("<html><body>" + itemText + "</body></html>", historyItem));
                categoryNode.add(item);
            }
        }

        this.treeModel = new DefaultTreeModel(root);
        this.tree = new BookTree(this.treeModel, history);
        JScrollPane scrollPane = new JScrollPane(this.tree);
        // With no categories nothing is expanded or selected, so OK returns without acting until
        // the user picks a node.
        TreePath firstPath = null;
        if (firstCategory != null) {
            firstPath = new TreePath(firstCategory.getPath());
        }

        if (firstPath != null) {
            this.tree.expandPath(firstPath);
            this.tree.scrollPathToVisible(firstPath);
            this.tree.setSelectionPath(firstPath);
        }

        this.tree.addMouseListener(new DoubleClickListener(this));
        // GridBagLayout copies the constraints on each add, so one object is reused and reset
        // between components.
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel mainPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(constraints);
        constraints.gridy = 0;
        constraints.gridx = 0;
        // The scroll pane in row 0 gets all spare space. Fill 2 is HORIZONTAL, so it widens with
        // the dialog while extra height goes to its cell.
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(15, 5, 0, 15);
        constraints.fill = 2;
        mainPanel.add(scrollPane, constraints);
        constraints.fill = 0;
        constraints.anchor = 17;
        // Row 10 only has to lie below row 0. Gridwidth 0 is REMAINDER, anchor 10 is CENTER, and
        // weighty 0 keeps the button row from taking extra height.
        constraints.gridy = 10;
        constraints.gridx = 0;
        constraints.weighty = 0.0D;
        constraints.anchor = 10;
        constraints.insets = new Insets(15, 20, 5, 20);
        constraints.gridwidth = 0;
        constraints.fill = 2;
        mainPanel.add(buttonPanel, constraints);
        constraints.fill = 0;
        constraints.gridwidth = 1;
        constraints.anchor = 17;
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        contentPane.add("Center", mainPanel);
        // Packing first fixes the dialog's size, and setLocationRelativeTo runs last, so its
        // position replaces any location set before it.
        this.pack();
        SwingHelper.centerWindow(this);
        this.setLocationRelativeTo(BibleSession.mainFrame);
    }

    /**
     * Handles both buttons and the event built by a double click, whose source is okButton. Any
     * exception from opening an item is shown to the user instead of being propagated.
     */
    public final void actionPerformed(ActionEvent ev) {
        try {
            if (ev.getSource() == this.okButton) {
                TreePath selectionPath;
                // Each early return leaves the dialog open: there is no selection, no node, or a
                // node without an item.
                if ((selectionPath = this.tree.getSelectionPath()) == null) {
                    return;
                }

                DefaultMutableTreeNode node;
                if ((node = BookTree.getLastNode(selectionPath)) == null) {
                    return;
                }

                NodeData nodeData;
                TreeItem selectedItem;
                if ((selectedItem = (nodeData = (NodeData) node.getUserObject()).item) == null) {
                    return;
                }

                DatabaseInfo database;
                // A verse is shown both through the owner and in the main frame's text panel, at
                // its book, chapter, verse and label.
                if (this.history.historyType == 1) {
                    this.owner.showReference(selectedItem.bibleRef.book, selectedItem.bibleRef.chapter, selectedItem.bibleRef.verse, selectedItem.bibleRef.label, null);
                    BibleSession.mainFrame.mainView.textPanel.showReference(selectedItem.bibleRef.book, selectedItem.bibleRef.chapter, selectedItem.bibleRef.verse, selectedItem.bibleRef.label, null);
                } else if (this.history.historyType == 2) {
                    // If the stored dictType names no known dictionary, the panel's current one is
                    // used instead, and the stored id is read as an index into it.
                    if ((database = this.settings.getDictionary(selectedItem.dictionaryRef.dictType)) == null) {
                        database = this.textView.controller.currentDictionary();
                    }

                    this.textView.selectEntry(database.getName());
                    this.textView.lookupField.setText(database.getNameAt(selectedItem.dictionaryRef.id));
                } else if (this.history.historyType != 3 && this.history.historyType != 4) {
                    int historyType = this.history.historyType;
                }

                // Reached for every type once an item is found, and search entries only close the
                // dialog.
                this.setVisible(false);
            }

            // After OK the source is not cancelButton, so this returns, and only Cancel reaches
            // the hide below.
            if (ev.getSource() != this.cancelButton) {
                return;
            }

            this.setVisible(false);
        } catch (Exception error) {
            this.app.showException(error);
        }
    }
}
