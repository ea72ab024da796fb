/*
 * Builds a modal Swing dialog for creating or editing a bookmark category: its name, an optional
 * icon and one highlight style, with a colour for the background and foreground styles. The
 * constructor resolves the database and record ids, loads any existing category row, lays out the
 * fields and sizes the window. After that, showDialog positions and shows it, and actionPerformed
 * handles every control. The OK branch writes the category inside one transaction; in standalone
 * mode it also saves an item linked to it. On success it sets saved and hides the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.EscapeDialog;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TextInput;
import app.ui.ToolButton;

public final class CategoryEditDialog extends EscapeDialog implements ActionListener
{
    private ActionButton okButton, cancelButton;
    /**
     * Becomes true only after a commit succeeds in the OK branch; cancelling or a failed save
     * leaves it false.
     */
    boolean saved = false;
    private Component owner;
    /**
     * propertyId is the category record id and categoryId the item id; after a successful save
     * both hold the ids the database returned (categoryId only in standalone mode).
     */
    int categoryId, propertyId;
    private TextInput nameField;
    private ToolButton iconButton;
    private ComboBox styleCombo;
    private ColorSwatch colorButton;

    private SwingHelper translator;
    private BibleSession settings;
    private Dictionary bookmarkDb;
    /**
     * True when the constructor got no database and fetched one itself; this changes the title
     * prefix and makes the save also create and link an item and record it as last used.
     */
    private boolean standalone = false;
    
    public CategoryEditDialog (Component owner, Dictionary bookmarkDb, int propertyId, int categoryId) 
    {
        // Modal, owned by the frame that contains owner; the empty title is replaced once the ids
        // are resolved.
        super(JOptionPane.getFrameForComponent(owner), "", true);
        // Any Throwable from the setup is rethrown unchanged through sneakyThrow, so the
        // constructor declares no checked exceptions.
        try {
            SqlRowSet rs;
            int rc;
            JPanel buttonPanel, mainPanel, fieldPanel;
            GridBagConstraints constraints;
            Container contentPane;

            String windowTitle, categoryName = "", categoryText;
            int highlightType1 = 0, highlightType2 = 0;
            String highlightValue1 = "", highlightValue2 = "";
            ImageIcon iconImage;
            Color swatch;

            this.owner = owner; this.bookmarkDb = bookmarkDb;
            this.propertyId = propertyId;
            this.categoryId = categoryId;

            this.translator = SwingHelper.instance;
            this.settings = BibleSession.instance;

            if (bookmarkDb == null) {
                standalone = true;
                bookmarkDb = VerseAudioPlayer.getItemDatabase();
                this.bookmarkDb = bookmarkDb;
                if (bookmarkDb == null) {
                    throw new Exception ("There is no bookmark database");
                }
            }
            else {
                standalone = false;
            }

            // When only an item id is given, the category id is taken from the first row of that
            // item's properties; with no rows propertyId stays at or below zero and the dialog
            // behaves as "New category".
            if (propertyId <= 0 && categoryId > 0) {
                rs = bookmarkDb.getItemProperties(categoryId);
                rc = rs.getRowCount2();
                if (rc > 0) {
                    propertyId = (int) rs.getIntegerValue(0, "property_id");
                    this.propertyId = propertyId;
                } 
            } 

            contentPane = this.getContentPane();
            constraints = new GridBagConstraints();

            if (propertyId <= 0) {
                categoryText = this.translator.translate("New category");
            }
            else {
                categoryText = this.translator.translate("Modify category");
            }

            // In standalone mode the title starts with the translated "Bookmark"; otherwise it
            // starts with the database's name.
            if (standalone) {
                windowTitle = this.translator.translate("Bookmark") + " / " + categoryText;
            }
            else {
                windowTitle = bookmarkDb.getName() + " / " + categoryText;
            }
            setTitle (windowTitle);

            // Layout the dialog

            buttonPanel = new JPanel (new FlowLayout(FlowLayout.CENTER, 20, 5));
            okButton = new ActionButton (categoryText, SwingHelper.okIcon());
            buttonPanel.add (okButton);

            cancelButton = new ActionButton (translator.translate("Cancel"), SwingHelper.cancelIcon());
            buttonPanel.add (cancelButton);
            
            // Make the buttons the same size
            Dimension bd;
            int maxWidth;
            // Both buttons get the wider preferred width and the OK button's height; for example,
            // 90 and 110 pixels wide give both 110.
            maxWidth = okButton.getPreferredSize().width;
            if (maxWidth < cancelButton.getPreferredSize().width) {
                maxWidth = cancelButton.getPreferredSize().width;
            }
            bd = new Dimension (maxWidth, okButton.getPreferredSize().height);
            okButton.setPreferredSize (bd); okButton.setMaximumSize (bd); okButton.setMinimumSize (bd);
            cancelButton.setPreferredSize (bd); cancelButton.setMaximumSize (bd); cancelButton.setMinimumSize (bd);

            // Populate the entry fields, if appropriate
            
            if (propertyId > 0) {
                // A failed load is reported but not rethrown, so the dialog still opens with the
                // default blank values.
                try {
                    rs = bookmarkDb.getCategoryRecord (propertyId);
                    rc = rs.getRowCount2();
                    if (rc > 0) {
                        propertyId = rs.getIntegerValue(0, "id");
                        categoryName = rs.getStringValue(0, "name");

                        highlightType1 = (int) rs.getIntegerValue(0, "highlight_type1");
                        highlightValue1 = rs.getStringValue(0, "highlight_value1");
                        highlightType2 = (int) rs.getIntegerValue(0, "highlight_type2");
                        highlightValue2 = rs.getStringValue(0, "highlight_value2");
                    }
                }
                catch (Exception exc) {
                    this.translator.showExceptionInComponent (exc, this);
                }
            }

            nameField = new TextInput (30, (byte) 0);
            nameField.setText (categoryName);
            nameField.setFont (translator.deriveFont(nameField.getFont(), null, -1, nameField.getFont().getSize()-2));
            // Pins the name field to its preferred size, measured after the smaller font was
            // applied, so the grid layout cannot stretch or squeeze it.
            bd = new Dimension (nameField.getPreferredSize().width, nameField.getPreferredSize().height);
            nameField.setPreferredSize (bd); nameField.setMaximumSize (bd); nameField.setMinimumSize (bd);

            // Item order matters: the selected index is stored as the style type, so 0 none, 1
            // background, 2 foreground, 3 bold, 4 italic and 5 underline must match
            // highlight_type2 values.
            styleCombo = new ComboBox();
            styleCombo.addItem("", "(" + translator.translate("None") + ")");
            styleCombo.addItem ("BACKGROUND", translator.translate("Background color"));
            styleCombo.addItem ("FOREGROUND", translator.translate("Foreground color"));
            styleCombo.addItem ("BOLD", translator.translate("Bold"));
            styleCombo.addItem ("ITALIC", translator.translate("Italic"));
            styleCombo.addItem ("UNDERLINE", translator.translate("Underline"));
            if (highlightType2 != 0) {
                styleCombo.setSelectedIndex(highlightType2);
            }
            // The listener is attached after the initial selection, and the colour button's
            // visibility is set explicitly before pack instead.
            styleCombo.addActionListener (this);
            // The prototype string fixes the combo's width whatever the translated labels are.
            styleCombo.setPrototypeDisplayValue ("XXXXXXXXX.XXXXXXXXX.XXXX.");

            // Highlight type 6 means the category shows an icon
            iconImage = IconLibrary.getEmptyIcon();
            if (highlightType1 == 6 && 
                    !SwingHelper.isBlank(highlightValue1)) {
                        iconImage = IconChooser.getIcon (highlightValue1);
            }
            iconButton = new ToolButton (translator.translate("Icon"), iconImage);
            // userData carries the icon name; the OK branch reads it to decide between icon type 6
            // and no icon.
            iconButton.userData = highlightValue1;
            iconButton.addActionListener (this); 

            // Types 1 and 2 are background and foreground colors
            swatch = null;
            // A saved colour is parsed only for styles 1 and 2 with a non-blank value; otherwise
            // the swatch starts as null.
            if ((highlightType2 == 1 || highlightType2 == 2) && 
                    !SwingHelper.isBlank(highlightValue2)) {
                swatch = SwingHelper.parseColor (highlightValue2);
            }

            colorButton = new ColorSwatch (translator.translate("Style"), IconLibrary.getEmptyIcon(), "", swatch, true);
            colorButton.addActionListener (this);

            if (propertyId <= 0) {
                categoryText = this.translator.translate("New category") + ":";
            }
            else {
                categoryText = this.translator.translate("Category:");
            }
            // Three rows: the name spans columns 1 and 2, the icon button sits in column 1, and
            // the style row puts the combo in column 1 and the colour button in column 2.
            fieldPanel = new JPanel (new GridBagLayout());
                SwingHelper.resetConstraints (constraints);

                constraints.gridy = 0; constraints.gridx = 0;
                constraints.insets = new Insets (0, 0, 0, 0); constraints.anchor = GridBagConstraints.EAST;
                fieldPanel.add (new JLabel(categoryText), constraints); 
                constraints.anchor = GridBagConstraints.WEST;
                constraints.gridy = 0; constraints.gridx = 1; constraints.gridwidth = 2; 
                constraints.insets = new Insets (0, 10, 0, 0); 
                fieldPanel.add (nameField, constraints); 
                constraints.gridwidth = 1;

                constraints.gridy = 1; constraints.gridx = 0; constraints.insets = new Insets (20, 0, 0, 0); 
                constraints.anchor = GridBagConstraints.EAST;
                fieldPanel.add (new JLabel(this.translator.translate("Icon:")), constraints); 
                constraints.anchor = GridBagConstraints.WEST;
                constraints.gridy = 1; constraints.gridx = 1; constraints.insets = new Insets (20, 10, 0, 0); 
                fieldPanel.add (iconButton, constraints); 

                constraints.gridy = 2; constraints.gridx = 0; constraints.insets = new Insets (5, 0, 0, 0); 
                constraints.anchor = GridBagConstraints.EAST;
                fieldPanel.add (new JLabel(translator.translate("Style") + ":"), constraints); 
                constraints.anchor = GridBagConstraints.WEST;
                constraints.gridy = 2; constraints.gridx = 1; constraints.insets = new Insets (5, 10, 0, 0); 
                fieldPanel.add (styleCombo, constraints); 
                constraints.gridy = 2; constraints.gridx = 2; constraints.insets = new Insets (5, 10, 0, 0); 
                fieldPanel.add (colorButton, constraints); 

            mainPanel = new JPanel (new GridBagLayout());
            SwingHelper.resetConstraints (constraints);

            // The field panel takes all spare space in both directions; the button row at gridy 10
            // has zero vertical weight and stays at its natural height below it.
            constraints.gridy = 0; constraints.gridx = 0; constraints.weightx = 1.0; constraints.weighty = 1.0; 
            constraints.insets = new Insets (15, 15, 0, 15); constraints.fill = GridBagConstraints.BOTH;
            mainPanel.add (fieldPanel, constraints); 

            constraints.fill = GridBagConstraints.NONE; 
            constraints.anchor = GridBagConstraints.WEST;

            constraints.gridy = 10; constraints.gridx = 0; constraints.weighty = 0.0; 
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.insets = new Insets (15, 20, 5, 20); constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add (buttonPanel, constraints);

            constraints.fill = GridBagConstraints.NONE; 
            constraints.gridwidth = 1; constraints.anchor = GridBagConstraints.WEST;

            this.okButton.addActionListener (this);
            this.cancelButton.addActionListener (this);

            contentPane.add ("Center", mainPanel);

            // Runs before pack so the colour button's visibility already matches the loaded style
            // when the window is sized.
            updateColorVisibility();
            // setLocationRelativeTo runs last, so its position replaces the one from centerWindow;
            // showDialog repositions again relative to owner.
            pack(); SwingHelper.centerWindow (this); this.setLocationRelativeTo (BibleSession.mainFrame);
        }
        catch (Throwable thr) {
            throw sneakyThrow (thr);
        }
    }
    
    /**
     * When the owner is another EscapeDialog, this dialog is moved down by the owner's height
     * minus 40, e.g. 260 pixels for a 300-pixel owner. setVisible on this modal dialog returns
     * only once it is hidden.
     */
    public final void showDialog ()
    {
        this.setLocationRelativeTo (owner);
        if (owner instanceof EscapeDialog) {
            int deltaHeight = owner.getHeight() - 40;
            this.setLocation (this.getX(), this.getY()+deltaHeight);
        }
        this.setVisible(true);
    } 
    
    /**
     * Shows the colour button only when the selected item equals BACKGROUND or FOREGROUND, the two
     * styles that need a colour.
     */
    private void updateColorVisibility()
    {
        String style = (String) styleCombo.getSelectedItem();

        if ("BACKGROUND".equals(style) || 
                "FOREGROUND".equals(style)) {
            colorButton.setVisible (true);
        }
        else {
            colorButton.setVisible (false);
        }
    }

    /**
     * Picks the branch by comparing the event source with each control; any exception inside a
     * branch is shown in this dialog rather than propagated.
     */
    public final void actionPerformed (ActionEvent event)
    {
        try {
            int iconType, styleType;
            String value, name, style;
            ColorPickerDialog dlg;
            IconChooser dlg2;
            ImageIcon iconImage;

            if (event.getSource() == okButton) {
                name = nameField.getText();
                // A blank name keeps the dialog open with focus on the field; nothing is written.
                if (SwingHelper.isBlank (name)) {
                    nameField.requestFocus(); 
                    translator.showErrorInComponent (translator.translate("You must fill in this field."), this);
                    return;
                }
                name = name.trim();

                // A non-blank icon name gives type 6 with that name; otherwise type 0 with an
                // empty value.
                iconType = 0;
                value = "";
                if (!SwingHelper.isBlank((String)iconButton.userData)) {
                    iconType = 6;
                    value = (String) iconButton.userData;
                }

                style = "";
                // The value depends on the index: 1 or 2 store the swatch colour as text, 3 to 5
                // store "true", 0 stores "". For example, choosing Bold gives style type 3 with
                // value "true".
                styleType = styleCombo.getSelectedIndex();
                if (styleType == 1 || styleType == 2) {
                    style = SwingHelper.colorToString (colorButton.swatchColor);
                }
                else if (styleType != 0) {
                    style = "true";
                }

                // The category save and, in standalone mode, the item save and its link are
                // committed together; if any step throws, all of them are rolled back, the error
                // is shown and the dialog stays open with saved still false.
                bookmarkDb.beginTransaction();
                try {
                    propertyId = bookmarkDb.saveCategory (propertyId, name, iconType, value, styleType, style, -1);
                    if (standalone) {
                        categoryId = bookmarkDb.saveItem (categoryId, name, -1, true);
                        bookmarkDb.addItemProperty (categoryId, 0, propertyId);
                    }
                    bookmarkDb.commitTransaction();

                    if (standalone) {
                        // Stores the saved item's id, as text, in the user properties under
                        // CATEGORY_LAST_USED after the commit.
                        settings.userProps.setProperty ("CATEGORY_LAST_USED", "" + categoryId);
                    }

                    saved = true;
                    this.setVisible(false);
                } 
                catch (Exception exc) {
                    bookmarkDb.rollbackTransaction();
                    translator.showExceptionInComponent (exc, this);
                }
            }

            if (event.getSource() == cancelButton) {
                this.setVisible(false);
            }

            if (event.getSource() == styleCombo) {
                updateColorVisibility();
            }

            // The chooser's accepted flag and selectedIcon are read right after setVisible
            // returns; a null selection puts the empty icon on the button.
            if (event.getSource() == iconButton) {
                dlg2 = new IconChooser (this);
                dlg2.setVisible (true);
                if (dlg2.accepted) {
                    iconButton.userData = dlg2.selectedIcon;

                    if (dlg2.selectedIcon != null) {
                        iconImage = IconChooser.getIcon ((String)iconButton.userData);
                    }
                    else {
                        iconImage = IconLibrary.getEmptyIcon();
                    }
                    iconButton.setIcon (iconImage);
                }
            }

            // Opens the colour picker bound to the swatch button; the boolean argument is false
            // for the background style and true for the foreground style, and other styles open
            // nothing.
            if (event.getSource() == colorButton) {
                style = (String) styleCombo.getSelectedItem();
                if ("BACKGROUND".equals(style)) {
                    dlg = new ColorPickerDialog (this, null, colorButton, false);
                    dlg.showNearSource();
                }
                else if ("FOREGROUND".equals(style)) {
                    dlg = new ColorPickerDialog (this, null, colorButton, true);
                    dlg.showNearSource();
                }
            }
        }
        catch (Exception exc) {
            translator.showExceptionInComponent (exc, this);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
    {
        // The unchecked cast to T is erased, so the original throwable propagates as is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
