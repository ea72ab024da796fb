/*
 * A modal dialog that adds one verse, or every row of a result set, to a chosen bookmark category,
 * or removes them from it, and lets the user create, modify or delete categories. The constructor
 * builds the panels, loads the categories from the database returned by VerseAudioPlayer, restores
 * the category stored under CATEGORY_LAST_USED and sets the button state. actionPerformed branches
 * on the event source. The add and delete branches wrap their database work in a transaction,
 * remember the category and hide the dialog. updateButtons enables add or delete according to
 * whether the single verse is already in the selected category. deleteSelectedCategory is static
 * and receives the actual delete step and the list reload as parameters.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.IntConsumer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.ToolButton;

/**
 * Select the category for a bookmark. The user can also create, modify or delete a category.
 * 
 */
public final class AddVerseDialog extends EscapeDialog implements ActionListener {

    private ActionButton addButton;
    private ActionButton deleteButton;
    private ActionButton cancelButton;
    
    private SwingHelper messages;
    private BibleSession settings;

    private ComboBox categoryBox;
    private JLabel verseLabel;

    /**
     * The single verse the dialog works on when verseRefs is null; its book, chapter and verse
     * feed findVerseId and the stored bookmark.
     */
    private Version verseRef;
    /**
     * When non-null, the dialog works on every row: the BOOK, CHAPTER and VERSE columns supply the
     * verses, the label shows the row count and updateButtons skips the membership check.
     */
    private SqlRowSet verseRefs;

    /**
     * Bible chosen in the constructor: the one named by the verse's label, else the one currently
     * shown in the main text panel.
     */
    private SwordBible book;

    /**
     * Package-private so DialogInvoker can fire an event with this button as its source.
     */
    ToolButton newCategoryButton;
    private ToolButton modifyCategoryButton;
    private ToolButton deleteCategoryButton;
    private ToolButton previousVerseButton;
    private ToolButton nextVerseButton;

    /**
     * Every category and verse operation goes through this database; the constructor throws when
     * it is null.
     */
    private Dictionary bookmarkDatabase;

    /**
     * Expects _verseRef to be non-null whenever _verseRefs is null, since its full string is then
     * read. Any throwable raised during construction reaches the caller unchanged through
     * sneakyThrow.
     */
    public AddVerseDialog(Component c, Version _verseRef, SqlRowSet _verseRefs) {
        // Modal, owned by the frame that contains c; the title is set below once it is translated.
        super(JOptionPane.getFrameForComponent(c), "", true);

        try {
            verseRef = _verseRef;
            verseRefs = _verseRefs;
            messages = SwingHelper.instance;
            settings = BibleSession.instance;

            String reference;

            if (_verseRefs == null) {
                reference = _verseRef.toFullString();
            } else {
                // With three rows, for example, the reference reads "3" followed by the translated
                // "row(s)".
                reference = _verseRefs.getRowCount2() + " " + messages.translate("row(s)");
            }

            final String TITLE = " / " + messages.translate("Add verse");
            this.setTitle(messages.translate("Bookmark") + TITLE);

            // determine bible reference
            if (book == null) {
                // The field is still unset at this point, so only a verse with a non-null label
                // leads to a lookup of a Bible by name.
                if (_verseRef != null) {
                    if (_verseRef.label != null) {
                        book = settings.getBibleByName(_verseRef.label);
                    }
                }
            }

            // Fallback when there is no label, or when the name lookup gave no Bible.
            if (book == null) {
                book = BibleSession.mainFrame.mainView.textPanel
                        .getCurrentBible();
            }

            // window layout
            Container contentPane = getContentPane();
            GridBagConstraints layout = new GridBagConstraints();

            // ----------------------------------------------- buttonPanel

            // the button panel and its buttons
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20,
                    5));

            // add, delete and cancel buttons
            addButton = new ActionButton(messages.translate("Add verse"),
                    SwingHelper.okIcon());
            buttonPanel.add(addButton);

            // The reference is also put into the delete button's text, for example the verse's
            // full string or the row count.
            deleteButton = new ActionButton(messages.translate("Delete") + " (" + reference + ")", IconLibrary.getCancelIcon());
            buttonPanel.add(deleteButton);

            cancelButton = new ActionButton(messages.translate("Cancel"),
                    SwingHelper.cancelIcon());
            buttonPanel.add(cancelButton);

            // make all buttons the same size
            int width = addButton.getPreferredSize().width;
            // Keeps the largest preferred width of the three buttons; the height is taken from the
            // add button.
            if (width < deleteButton.getPreferredSize().width) {
                width = deleteButton.getPreferredSize().width;
            }
            if (width < cancelButton.getPreferredSize().width) {
                width = cancelButton.getPreferredSize().width;
            }

            Dimension size = new Dimension(width,
                    addButton.getPreferredSize().height);

            // Setting the preferred, minimum and maximum sizes together keeps all three buttons
            // the same size under the panel's layout.
            addButton.setPreferredSize(size);
            addButton.setMaximumSize(size);
            addButton.setMinimumSize(size);

            deleteButton.setPreferredSize(size);
            deleteButton.setMaximumSize(size);
            deleteButton.setMinimumSize(size);

            cancelButton.setPreferredSize(size);
            cancelButton.setMaximumSize(size);
            cancelButton.setMinimumSize(size);

            // get the bookmark database and check validity
            bookmarkDatabase = VerseAudioPlayer.getItemDatabase();

            // Raised before the category list is built, because reloadCategories reads from this
            // database. The catch at the end of the constructor passes the exception on to the
            // caller.
            if (bookmarkDatabase == null) {
                throw new Exception("There is no bookmark database");
            }

            // ----------------------------------------------- categoryPanel

            // the category panel and its components
            categoryBox = new ComboBox();
            reloadCategories();
            
            // restore the user's last used category 
            String id = settings.userProps.getPropertyOr("CATEGORY_LAST_USED", "");
            int key;
            
            // A stored id that parses to a nonzero value is selected by its Integer key. A zero
            // result falls back to the first category when the list has any.
            if ((key = SwingHelper.parseInt(id)) != 0) {
                categoryBox.setSelectedItem(new Integer(key));
            }
            else {
                if (categoryBox.getModel().getSize() > 0) {
                    categoryBox.setSelectedIndex(0);
                }
            }
            
            // The prototype value sets the width the combobox reserves, so that width does not
            // depend on the lengths of the category texts.
            categoryBox.setPrototypeDisplayValue("XXXXXXXXX.XXXXXXXXX.XXXXXXXXX.");

            // the buttons on the right hand side of the combobox
            newCategoryButton = new ToolButton(messages.translate("New category"),
                    IconLibrary.getBookmarkNewIcon());
            // All tool buttons report to this dialog's actionPerformed, which tells them apart by
            // event source.
            newCategoryButton.addActionListener(this);

            modifyCategoryButton = new ToolButton(messages
                    .translate("Modify category"), IconLibrary.getBookmarkModifyIcon());
            modifyCategoryButton.addActionListener(this);

            deleteCategoryButton = new ToolButton(messages
                    .translate("Delete category"), IconLibrary.getBookmarkDeleteIcon());
            deleteCategoryButton.addActionListener(this);

            previousVerseButton = new ToolButton(messages.translate("Previous verse"), IconLibrary.getVerseMinusIcon());
            previousVerseButton.addActionListener(this);
            
            nextVerseButton = new ToolButton(messages.translate("Next verse"), IconLibrary.getVersePlusIcon());
            nextVerseButton.addActionListener(this);
            
            verseLabel = new JLabel();        
            verseLabel.setText(reference);
            // The label shows the reference in bold, 4 points larger than the default label font.
            verseLabel.setFont(messages.deriveFont(verseLabel.getFont(), "", Font.BOLD, verseLabel.getFont().getSize()+4));
            
            JLabel label = new JLabel();

            // layout, see above
            JPanel categoryPanel = new JPanel(new GridBagLayout());

            // One constraints object is reused for every panel, so it is reset before each panel
            // to keep earlier settings from carrying over.
            SwingHelper.resetConstraints(layout);
            layout.gridy = 0;
            layout.gridx = 0;
            layout.weightx = 1.0;
            layout.insets = new Insets(0, 0, 0, 0);
            // The caption spans the whole first row. Row 1 then holds the combobox and the three
            // tool buttons in columns 0 to 3.
            layout.gridwidth = GridBagConstraints.REMAINDER;
            layout.fill = GridBagConstraints.BOTH;
            categoryPanel.add(new JLabel(messages.translate(("Category") + ":")), layout);

            layout.fill = GridBagConstraints.NONE;
            layout.gridwidth = 1;
            layout.weightx = 0.0;

            layout.gridy = 1;
            layout.gridx = 0;
            layout.insets = new Insets(5, 15, 0, 10);
            categoryPanel.add(categoryBox, layout);

            layout.gridy = 1;
            layout.gridx = 1;
            layout.insets = new Insets(5, 0, 0, 0);
            categoryPanel.add(newCategoryButton, layout);

            layout.gridy = 1;
            layout.gridx = 2;
            layout.insets = new Insets(5, 2, 0, 0);
            categoryPanel.add(modifyCategoryButton, layout);

            layout.gridy = 1;
            layout.gridx = 3;
            layout.insets = new Insets(5, 2, 0, 0);
            categoryPanel.add(deleteCategoryButton, layout);

            // ----------------------------------------------- versePanel
            
            // the verse panel and its components

            // layout, see above
            JPanel versePanel = new JPanel(new GridBagLayout());

            // Same pattern as the category panel: a caption on row 0, then the reference label
            // indented on row 1.
            SwingHelper.resetConstraints(layout);
            layout.gridy = 0;
            layout.gridx = 0;
            layout.weightx = 1.0;
            layout.insets = new Insets(0, 0, 0, 0);
            layout.gridwidth = GridBagConstraints.REMAINDER;
            layout.fill = GridBagConstraints.BOTH;
            versePanel.add(new JLabel(messages.translate("Verse") + ":"), layout);

            layout.fill = GridBagConstraints.NONE;
            layout.gridwidth = 1;
            layout.weightx = 0.0;

            layout.gridy = 1;
            layout.gridx = 0;
            layout.insets = new Insets(5, 15, 0, 10);
            versePanel.add(verseLabel, layout);

            // add components to main panel

            // all swing components in one panel
            JPanel main = new JPanel(new GridBagLayout());

            SwingHelper.resetConstraints(layout);
            
            // Main grid: category panel on row 0, verse panel on row 1, button panel on row 10;
            // rows without components take no space, so the gap in numbering has no visible
            // effect.
            layout.gridy = 0;
            layout.gridx = 0;
            layout.weightx = 1.0;
            layout.weighty = 1.0;
            layout.insets = new Insets(15, 15, 0, 15);
            layout.fill = GridBagConstraints.BOTH;
            main.add(categoryPanel, layout);
            
            layout.fill = GridBagConstraints.NONE;
            layout.anchor = GridBagConstraints.WEST;
            
            layout.gridy = 1;
            layout.gridx = 0;
            layout.weightx = 1.0;
            layout.weighty = 1.0;
            layout.insets = new Insets(15, 15, 0, 15);
            layout.fill = GridBagConstraints.BOTH;
            main.add(versePanel, layout);

            layout.fill = GridBagConstraints.NONE;
            layout.anchor = GridBagConstraints.WEST;
            
            layout.gridy = 10;
            layout.gridx = 0;
            layout.weighty = 0.0;
            layout.anchor = GridBagConstraints.CENTER;
            layout.insets = new Insets(15, 20, 5, 20);
            // The button panel spans the full width and stretches horizontally, so its centered
            // flow layout stays in the middle.
            layout.gridwidth = GridBagConstraints.REMAINDER; 
            layout.fill = GridBagConstraints.HORIZONTAL;
            main.add(buttonPanel, layout);

            layout.fill = GridBagConstraints.NONE;
            layout.gridwidth = 1;
            layout.anchor = GridBagConstraints.WEST;
            
            // The three dialog buttons get their listeners after the layout is built, like the
            // tool buttons above.
            addButton.addActionListener(this);
            deleteButton.addActionListener(this);
            cancelButton.addActionListener(this);

            contentPane.add(BorderLayout.CENTER, main);

            // pack sizes the dialog to its contents before it is centered. The later
            // setLocationRelativeTo call sets the final position.
            pack();
            SwingHelper.centerWindow(this);

            // Sets the initial add/delete state for the category restored above.
            updateButtons();

            setLocationRelativeTo(BibleSession.mainFrame);
            
            // without any category, open the new category dialog right away
            if (categoryBox.getModel().getSize() == 0) {
                // Deferred to the event queue so it runs after construction, which opens the
                // new-category dialog as if the user had clicked that button.
                SwingUtilities.invokeLater(new DialogInvoker(this));
            }
        } catch (Throwable t) {
            // The throwable is rethrown as it is, not wrapped, while the constructor declares no
            // checked exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reloads the category list.
     * 
     */
    private void reloadCategories() {
        // The listener is detached while the list is rebuilt, so selection changes caused by the
        // rebuild do not reach actionPerformed; it is attached again at the end.
        categoryBox.removeActionListener(this);
        categoryBox.removeAllItems();

        // Each row's id becomes a combobox key, shown with the text that an ItemRecord loads for
        // that id.
        SqlRowSet rows = bookmarkDatabase.listItems(false);

        for (int i = 0; i < rows.getRowCount2(); i++) {
            int key = rows.getIntegerValue(i, "id");

            ItemRecord item = new ItemRecord();
            item.reset(bookmarkDatabase, key);

            String text = item.getText();

            categoryBox.addItem(new Integer(key), text);
        }

        categoryBox.addActionListener(this);
    }

    /**
     * Shows the dialog relative to the main window.
     */
    public final void showDialog() {
        // Because the dialog is modal, setVisible(true) returns only after one of the buttons
        // hides it again.
        setLocationRelativeTo(BibleSession.mainFrame);
        setVisible(true);
    }

    /**
     * Updates the state of the buttons based on the current category.
     * 
     */
    private void updateButtons() {
        // In multi-row mode there is no per-verse check, so both add and delete stay enabled.
        if (verseRefs != null) {
            addButton.setEnabled(true);
            deleteButton.setEnabled(true);
            return;
        }

        Object selectedItem = categoryBox.getSelectedItem();

        // With no category selected, both buttons keep their current state.
        if (selectedItem == null) {
            return;
        }

        int categoryId = ((Integer) selectedItem).intValue();
        // findVerseId gives -1 when the verse is not in the category. In that case only add is
        // enabled; otherwise only delete is enabled.
        int res = bookmarkDatabase.findVerseId(categoryId, verseRef.book,
                verseRef.chapter, verseRef.verse);

        if (res == -1) {
            addButton.setEnabled(true);
            deleteButton.setEnabled(false);
        } else {
            addButton.setEnabled(false);
            deleteButton.setEnabled(true);
        }
    }

    /**
     * Adds or deletes a verse bookmark, or manages the categories.
     * 
     * @param e the action event.
     */
    public final void actionPerformed(ActionEvent e) {
        // Independent source checks; a matching branch either returns, hides the dialog or
        // refreshes. Any exception that escapes a branch is shown in a message from this dialog.
        try {
            // add a bookmark
            if (e.getSource() == addButton) {
                Object selectedItem = categoryBox.getSelectedItem();

                // Without a selected category, focus goes to the combobox and an error is shown;
                // the dialog stays open.
                if (selectedItem == null) {
                    categoryBox.requestFocus();
                    messages.showErrorInComponent(messages.translate("You must fill in this field."), this);
                    return;
                }

                int categoryId = ((Integer) selectedItem).intValue();
                ObjectStack verses = new ObjectStack();

                if (verseRefs != null) {
                    // Column indexes are looked up once by name. Each row then becomes a Version
                    // with a null label.
                    int book = verseRefs.indexOfColumn("BOOK");
                    int chapter = verseRefs.indexOfColumn("CHAPTER");
                    int verse = verseRefs.indexOfColumn("VERSE");

                    for (int i = 0; i < verseRefs.getRowCount2(); i++) {
                        int b = verseRefs.getIntegerCell(i, book);
                        int c = verseRefs.getIntegerCell(i, chapter);
                        int v = verseRefs.getIntegerCell(i, verse);

                        // Here book, chapter and verse carry the reference.
                        verses.add(new Version(b, c, v, null));
                    }
                } else {
                    verses.add(new Version(verseRef.book, verseRef.chapter, verseRef.verse, null));
                }

                // store the bookmark
                bookmarkDatabase.beginTransaction();

                // The first pass deletes each verse's existing entry in the category, so that
                // re-adding does not store it twice. The second pass adds all of the verses.
                try {
                    // remove each chosen verse from the selected category
                    // (if present), so it is not stored twice.

                    int i = 0;

                    for (; i < verses.size(); i++) {
                        Version verse = (Version) verses.get(i);

                        int verseId = bookmarkDatabase.findVerseId(categoryId,
                                verse.book, verse.chapter, verse.verse);

                        bookmarkDatabase.deleteItemVerse(verseId);
                    }

                    // add the verses to the selected category

                    for (i = 0; i < verses.size(); i++) {
                        Version verse = (Version) verses.get(i);

                        // Each verse is stored as a one-verse range, with the same start and end
                        // verse; the other arguments are fixed constants.
                        bookmarkDatabase.addItemVerse(categoryId, 0, -1,
                                verse.book, verse.chapter, verse.verse,
                                verse.verse, 0, -1, false);
                    }

                    // Renumbering runs once, after all inserts, and before commit. An exception
                    // anywhere in the block rolls everything back and is shown, after which the
                    // dialog still closes below.
                    bookmarkDatabase.renumberVerses(categoryId);
                    bookmarkDatabase.commitTransaction();

                } catch (Exception ex) {
                    bookmarkDatabase.rollbackTransaction();
                    messages.showExceptionInComponent(ex, this);
                }

                // Marks the main window's data as changed, when that holder exists.
                if (BibleDiscovery.mainWindowHolder != null) {
                    BibleDiscovery.mainWindowHolder.changed = true;
                }

                // The next constructor call restores this category as its default selection.
                settings.userProps.setProperty("CATEGORY_LAST_USED", "" + categoryId);

                // Hiding the dialog lets a blocked showDialog call return.
                setVisible(false);
            }

            // delete bookmark, close dialog
            if (e.getSource() == deleteButton) {
                // Collects the verses the same way as the add branch, but only deletes them: there
                // is no re-add and no renumbering.
                Object selectedItem = categoryBox.getSelectedItem();

                if (selectedItem == null) {
                    categoryBox.requestFocus();
                    messages.showErrorInComponent(messages.translate("You must fill in this field."), this);
                    return;
                }

                int categoryId = ((Integer) selectedItem).intValue();
                ObjectStack verses = new ObjectStack();

                if (verseRefs != null) {
                    int book = verseRefs.indexOfColumn("BOOK");
                    int chapter = verseRefs.indexOfColumn("CHAPTER");
                    int verse = verseRefs.indexOfColumn("VERSE");

                    for (int i = 0; i < verseRefs.getRowCount2(); i++) {
                        int b = verseRefs.getIntegerCell(i, book);
                        int c = verseRefs.getIntegerCell(i, chapter);
                        int v = verseRefs.getIntegerCell(i, verse);

                        verses.add(new Version(b, c, v, null));
                    }
                } else {
                    verses.add(new Version(verseRef.book, verseRef.chapter, verseRef.verse, null));
                }

                // remove the bookmark
                bookmarkDatabase.beginTransaction();

                try {
                    // remove each chosen verse from the selected category
                    // (if present).

                    int i = 0;

                    for (; i < verses.size(); i++) {
                        Version verse = (Version) verses.get(i);

                        int verseId = bookmarkDatabase.findVerseId(categoryId,
                                verse.book, verse.chapter, verse.verse);

                        bookmarkDatabase.deleteItemVerse(verseId);
                    }

                    // Commit only after every verse was processed; a failure rolls back all
                    // deletions together.
                    bookmarkDatabase.commitTransaction();

                } catch (Exception ex) {
                    bookmarkDatabase.rollbackTransaction();
                    messages.showExceptionInComponent(ex, this);
                }

                if (BibleDiscovery.mainWindowHolder != null) {
                    BibleDiscovery.mainWindowHolder.changed = true;
                }

                settings.userProps.setProperty("CATEGORY_LAST_USED", "" + categoryId);

                setVisible(false);
            }


            // update button state when selected category changes
            if (e.getSource() == categoryBox) {
                // A change of category updates the add/delete state for the newly selected one.
                updateButtons();
            }

            // cancel adding a bookmark
            if (e.getSource() == cancelButton) {
                setVisible(false);
            }

            // add a category
            if (e.getSource() == newCategoryButton) {
                // show the category edit dialog
                CategoryEditDialog d = new CategoryEditDialog(this, null, 0, 0);
                // Both saved and categoryId are read after showDialog returns. Passing 0 as the
                // last argument asks for a new category.
                d.showDialog();

                if (d.saved) {
                    reloadCategories();
                    // The list is rebuilt first, so the new id exists in the combobox before it is
                    // selected.
                    categoryBox.setSelectedItem(new Integer(d.categoryId));

                    if (BibleDiscovery.mainWindowHolder != null) {
                        BibleDiscovery.mainWindowHolder.changed = true;
                    }
                }
            }

            // modify category
            if (e.getSource() == modifyCategoryButton) {
                Object selectedItem = categoryBox.getSelectedItem();

                if (selectedItem == null) {
                    return;
                }

                int bookmarkId = ((Integer) selectedItem).intValue();
                // An id of 0 never opens the editor. A real id is passed so the existing category
                // gets edited.
                if (bookmarkId != 0) {
                    // show the category edit dialog
                    CategoryEditDialog d = new CategoryEditDialog(this, null, 0, bookmarkId);
                    d.showDialog();

                    if (d.saved) {
                        reloadCategories();
                        categoryBox.setSelectedItem(new Integer(
                                d.categoryId));

                        if (BibleDiscovery.mainWindowHolder != null) {
                            BibleDiscovery.mainWindowHolder.changed = true;
                        }
                    }

                }
            }

            // delete category
            if (e.getSource() == deleteCategoryButton) {
                // The lambda deletes the category by id and reloadCategories rebuilds the list. A
                // false result (nothing selected, a non-positive id, or a declined confirmation)
                // ends the handling here.
                if (!deleteSelectedCategory(this, categoryBox, bookmarkDatabase, id -> bookmarkDatabase.deleteItem(id, true),
                        this::reloadCategories)) {
                    return;
                }

                // The remembered category is cleared because it may have been the one just
                // deleted.
                settings.userProps.setProperty("CATEGORY_LAST_USED", "");
                
                if (BibleDiscovery.mainWindowHolder == null) {
                    return;
                }

                BibleDiscovery.mainWindowHolder.changed = true;
            }
        }

        catch (Exception ex) {
            messages.showExceptionInComponent(ex, this);
        }

    }

    /**
     * Deletes the category selected in categoryBox, and what belongs to it, in one transaction of
     * bookmarkDatabase (delete does the deleting) once the user confirms, then reloads the list
     * (reload) and selects the first category. False when nothing was deleted.
     */
    static boolean deleteSelectedCategory(Component owner, ComboBox categoryBox, Dictionary bookmarkDatabase,
            IntConsumer delete, Runnable reload) {
        SwingHelper messages = SwingHelper.instance;
        Object selectedItem = categoryBox.getSelectedItem();

        if (selectedItem == null) {
            return false;
        }

        // Ids of 0 or below are not deletable and return false before any confirmation.
        int id = ((Integer) selectedItem).intValue();

        if (id <= 0) {
            return false;
        }

        String title = categoryBox.getSelectedText();

        // Only an explicit Yes continues; No, or closing the confirmation, returns false.
        if (SwingHelper.showConfirmDialog(
                messages.translate("Delete category"),
                messages.translate("Category") + ": " + title + "\n\n"
                        + messages
                                .translate("Are you sure you want to delete this item and all of the related ones?"),
                owner) != JOptionPane.YES_OPTION) {
            return false;
        }

        bookmarkDatabase.beginTransaction();

        // The caller's delete step runs inside the transaction. A failure rolls it back and is
        // shown, and the list reload below runs in either case.
        try {
            delete.accept(id);
            bookmarkDatabase.commitTransaction();
        } catch (Exception ex) {
            bookmarkDatabase.rollbackTransaction();
            messages.showExceptionInComponent(ex, owner);
        }

        reload.run();

        // After the reload the first category, if there is one, becomes the selection.
        if (categoryBox.getModel().getSize() > 0) {
            categoryBox.setSelectedIndex(0);
        }
        return true;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable is thrown unchecked.
        // The declared return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
