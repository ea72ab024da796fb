/*
 * Modal dialog that creates or edits one entry of a Dictionary store, with a category combo, new,
 * modify and delete category buttons, a title field, and OK and Cancel buttons. The mode field
 * doubles as the item id: 0 means a new entry, and any other value is the id of the entry being
 * edited, passed to the store lookups and to saveItem. When the store reports isLoaded, the title
 * is handled as a verse reference: it is parsed by Version, checked for duplicates by book,
 * chapter and verse, and stored padded; otherwise it is free text checked with findItemId. OK
 * saves the item, its verse, its category link and, for new entries, a dated default content in
 * one transaction, then notifies the SaveListener and remembers the category in user properties
 * under the store name plus _CATEGORY_LAST_USED.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.EscapeDialog;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TextInput;
import app.ui.ToolButton;

public final class EntryDialog extends EscapeDialog implements ActionListener {

   private ActionButton       okButton;
   private ActionButton       cancelButton; // Button "Cancel".
   /**
    * Zero for a new entry; otherwise the id of the edited item, passed as is to getEntryAt,
    * getItemProperties, saveItem and the duplicate lookups.
    */
   private int                mode;
   private Dictionary         store;
   private SaveListener       saveListener;
   private ComboBox           categoryCombo;
   /**
    * Package-visible so that NewCategoryTrigger can build an ActionEvent with this button as its
    * source and route it through actionPerformed.
    */
   ToolButton                 newCategoryButton;
   private ToolButton         editCategoryButton;
   private ToolButton         deleteCategoryButton;
   private TextInput          titleInput;
   private SwingHelper        strings;
   private BibleSession       app;

   /**
    * When currentVerse is not blank it becomes the default title of a new entry. When the store
    * has no category, the constructor also commits a Default category to the store before the user
    * confirms anything.
    */
   public EntryDialog(Component parentComponent, SaveListener saveListener, Dictionary store, int mode, String currentVerse) {
      super(JOptionPane.getFrameForComponent(parentComponent), "", true);
      String modeDesc;

      this.saveListener = saveListener;
      this.store = store;
      this.mode = mode;
      strings = SwingHelper.instance;
      app = BibleSession.instance;

      // Définition du titre de la fenètre.
      if (mode == 0) {
         modeDesc = strings.translate("New");
      }
      else {
         modeDesc = strings.translate("Modify");
      }
      // For example, a store named Notes in edit mode gives the title "Notes / " followed by the
      // translated "Modify".
      setTitle(store.getName() + " / " + modeDesc);
      Container contents = getContentPane();
      GridBagConstraints gbc = new GridBagConstraints();

      // Barre de boutons.
      JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
      okButton = new ActionButton(modeDesc, SwingHelper.okIcon());
      okButton.addActionListener(this);
      buttonBar.add(okButton);
      cancelButton = new ActionButton(strings.translate("Cancel"), SwingHelper.cancelIcon());
      cancelButton.addActionListener(this);
      buttonBar.add(cancelButton);

      // Assigner une taille fixe à chaque bouton.
      int size = okButton.getPreferredSize().width;
      if (size < cancelButton.getPreferredSize().width) {
         size = cancelButton.getPreferredSize().width;
      }
      Dimension buttonSize = new Dimension(size, okButton.getPreferredSize().height);
      okButton.setPreferredSize(buttonSize);
      okButton.setMaximumSize(buttonSize);
      okButton.setMinimumSize(buttonSize);
      cancelButton.setPreferredSize(buttonSize);
      cancelButton.setMaximumSize(buttonSize);
      cancelButton.setMinimumSize(buttonSize);

      // Valeur par défaut du champ 'title'.
      SimpleDateFormat formatter;
      String title = "";
      if (mode == 0) {
         // Default title for a new entry: the passed verse if it is not blank; otherwise, for a
         // loaded store, the last verse of the main text pane; otherwise today's date in the long
         // format.
         if (!SwingHelper.isBlank(currentVerse)) {
            title = currentVerse;
         }
         else {
            if (store.isLoaded()) {
               // The main frame's text pane may have no lastVerse, and in that case the title
               // stays empty.
               Version verse = BibleSession.mainFrame.mainView.textPanel.bibleTextPane.lastVerse;
               if (verse != null) {
                  title = verse.toFullString();
               }
            }
            else {
               formatter = SwingHelper.getLongDateFormat();
               title = formatter.format(new Date());
            }
         }
      }
      else {
         try {
            // In edit mode the stored text is reparsed, so a recognised reference is shown in full
            // form. If the parse gives book 0, the raw stored text stays. Any exception is shown
            // to the user, and the title keeps its value so far.
            ResultCell cell = store.getEntryAt(mode);
            title = cell.getText();
            if (store.isLoaded()) {
               Version verse = new Version();
               verse.parse(title);
               if (verse.book != 0) {
                  title = verse.toFullString();
               }
            }
         }
         catch (Exception exception) {
            strings.showExceptionInComponent(exception, this);
         }
      }
      titleInput = new TextInput();
      titleInput.setText(title);

      // Libellé du champ 'titre'.
      String titleDesc = strings.translate("Title") + ": ";
      if (store.isLoaded()) {
         titleDesc = strings.translate("Verse") + ": ";
      }
      JLabel titleLabel = new JLabel();
      titleLabel.setText(titleDesc);
      // getMaxId serves as the category count; zero or a negative value triggers creation of the
      // default category.
      int categoryCount = store.getMaxId();

      // Vérifie si au moins une catégorie existe.
      if (categoryCount <= 0) {
         // Si aucune catégorie n'existe, il faut créer la catégorie par défaut "Default".
         store.beginTransaction();
         try {
            // Runs in its own transaction, which is rolled back on failure. The dialog then
            // continues with a possibly empty category list, and the end of the constructor
            // handles that case by opening the new-category dialog.
            store.saveCategory(0, strings.translate("Default"), 6, "default_yellow", 0, "", -1);
            store.commitTransaction();
         }
         catch (Exception exception) {
            store.rollbackTransaction();
            strings.showExceptionInComponent(exception, this);
         }
      }
      // Liste des catégories.
      categoryCombo = new ComboBox();
      // Must run before any setSelectedItem below, because selection matches the Integer id items
      // that the combo was filled with.
      loadCategories();

      // Si l'utilisateur a saisi une nouvelle entrée.
      if (mode == 0) {
         // Rechercher la dernière catégorie utilisée par l'utilisateur pour ce store.
         String categoryStr;
         String key = store.getName() + "_CATEGORY_LAST_USED";
         categoryStr = app.userProps.getPropertyOr(key, "");
         // An absent property is read as an empty string. A parsed value of 0 selects the first
         // item instead, but only when the list is not empty.
         int lastUsedCategoryId = SwingHelper.parseInt(categoryStr);

         if (lastUsedCategoryId != 0) {
            // Valeur par défaut du champ 'Category'.
            categoryCombo.setSelectedItem(new Integer(lastUsedCategoryId));
         }
         else // Si la catégorie n'est pas trouvée, sélectionner le premier élément disponible.
         {
            if (categoryCombo.getModel().getSize() > 0) {
               categoryCombo.setSelectedIndex(0);
            }
         }
      }
      // Si l'utilisateur a demandé de modifier une entrée existante.
      else {
         // In edit mode the first property row of the item supplies the selected category. With no
         // rows, the combo keeps whatever selection loading left.
         SqlRowSet rowSet = store.getItemProperties(mode);
         if (rowSet.getRowCount2() > 0) {
            int categoryId = rowSet.getIntegerValue(0, "property_id");
            categoryCombo.setSelectedItem(new Integer(categoryId));
         }
      }
      // The prototype string fixes the combo's preferred width to the width of that string rather
      // than to the longest category name.
      categoryCombo.setPrototypeDisplayValue("XXXXXXXXX.XXXXXXXXX.XXXXXXXXX.");
      newCategoryButton = new ToolButton(strings.translate("New category"), IconLibrary.getBookmarkNewIcon());
      newCategoryButton.addActionListener(this);
      editCategoryButton = new ToolButton(strings.translate("Modify category"), IconLibrary.getBookmarkModifyIcon());
      editCategoryButton.addActionListener(this);
      deleteCategoryButton = new ToolButton(strings.translate("Delete category"), IconLibrary.getBookmarkDeleteIcon());
      deleteCategoryButton.addActionListener(this);

      // Partie "Catégorie".
      {
         // Row 0 spans the Category label across the panel; row 1 places the combo in column 0 and
         // the three tool buttons in columns 1 to 3.
         JPanel dataPanel = new JPanel(new GridBagLayout());
         SwingHelper.resetConstraints(gbc);

         gbc.gridy = 0;
         gbc.gridx = 0;
         gbc.weightx = 1;
         gbc.insets = new Insets(0, 0, 0, 0);
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.fill = GridBagConstraints.BOTH;
         dataPanel.add(new JLabel(strings.translate("Category:")), gbc);
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridwidth = 1;

         gbc.weightx = 0;
         gbc.gridy = 1;
         gbc.gridx = 0;
         gbc.insets = new Insets(5, 15, 0, 10);
         dataPanel.add(categoryCombo, gbc);

         gbc.gridy = 1;
         gbc.gridx = 1;
         gbc.insets = new Insets(5, 0, 0, 0);
         dataPanel.add(newCategoryButton, gbc);

         gbc.gridy = 1;
         gbc.gridx = 2;
         gbc.insets = new Insets(5, 2, 0, 0);
         dataPanel.add(editCategoryButton, gbc);

         gbc.gridy = 1;
         gbc.gridx = 3;
         gbc.insets = new Insets(5, 2, 0, 0);
         dataPanel.add(deleteCategoryButton, gbc);

         // Partie "Libellé" et "Texte".
         JPanel dataPanel2 = new JPanel(new GridBagLayout());
         SwingHelper.resetConstraints(gbc);
         gbc.gridy = 0;
         gbc.gridx = 0;
         gbc.insets = new Insets(5, 15, 0, 10);
         dataPanel2.add(titleLabel, gbc);
         gbc.gridy = 0;
         gbc.gridx = 1;
         gbc.weightx = 1;
         gbc.insets = new Insets(5, 15, 0, 10);
         gbc.fill = GridBagConstraints.HORIZONTAL;
         dataPanel2.add(titleInput, gbc);
         gbc.fill = GridBagConstraints.NONE;
         // dataPanel3 stacks the category panel in row 0 and the title panel in row 1, each with
         // weight 1 in both directions. It puts the button bar in row 10 with no vertical weight,
         // so extra height goes to the two data panels.
         JPanel dataPanel3 = new JPanel(new GridBagLayout());
         SwingHelper.resetConstraints(gbc);
         gbc.gridy = 0;
         gbc.gridx = 0;
         gbc.weightx = 1;
         gbc.weighty = 1.0;
         gbc.insets = new Insets(15, 15, 0, 15);
         gbc.fill = GridBagConstraints.BOTH;
         dataPanel3.add(dataPanel, gbc);
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.gridy = 1;
         gbc.gridx = 0;
         gbc.weightx = 1;
         gbc.weighty = 1.0;
         gbc.insets = new Insets(15, 15, 0, 15);
         gbc.fill = GridBagConstraints.BOTH;
         dataPanel3.add(dataPanel2, gbc);
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.WEST;

         gbc.gridy = 10;
         gbc.gridx = 0;
         gbc.weighty = 0.0;
         gbc.anchor = GridBagConstraints.CENTER;
         gbc.insets = new Insets(15, 20, 5, 20);
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         dataPanel3.add(buttonBar, gbc);
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridwidth = 1;
         gbc.anchor = GridBagConstraints.WEST;
         contents.add(BorderLayout.CENTER, dataPanel3);
      }

      // pack must follow the adding of all components so that the size reflects them. The final
      // setLocationRelativeTo call overrides the centering done just before it.
      pack();
      SwingHelper.centerWindow(this);
      this.setLocationRelativeTo(BibleSession.mainFrame);

      // Vérifier si le champ "Verset" a été saisi correctement.
      this.verifyTitleField();
      // The OK state is computed once now and again after each key release, so for a loaded store
      // OK stays disabled until the text parses to a book.
      titleInput.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent e) {
            verifyTitleField();
         }
      });

      // Forcer la création d'une nouvelle catégorie si aucune
      if (categoryCombo.getModel().getSize() == 0) {
         // Queued on the event thread, so it runs after construction and sends a synthetic
         // new-category event through actionPerformed to prompt for a first category when the list
         // is empty.
         SwingUtilities.invokeLater(new NewCategoryTrigger(this));
      }
   }

   // Charger la liste des catégories.
   private void loadCategories() {
      // The listener is detached while items are removed and re-added, so the resulting selection
      // changes do not run actionPerformed and overwrite the remembered last-used category; it is
      // reattached at the end.
      categoryCombo.removeActionListener(this); // Non-écoute de l'évènement de modification.
      categoryCombo.removeAllItems();
      // Each row's id becomes the combo item value and its name becomes the displayed label.
      SqlRowSet rowSet = store.getCategories(-1);
      for (int row = 0; row < rowSet.getRowCount2(); row++) {
         int itemId = rowSet.getIntegerValue(row, "id");
         String name = rowSet.getStringValue(row, "name");
         categoryCombo.addItem(new Integer(itemId), name);
      }
      categoryCombo.addActionListener(this);
   }

   // Affiche la fenètre de dialogue.
   public final void showDialog() {
      this.setLocationRelativeTo(BibleSession.mainFrame);
      this.setVisible(true); // Affichage de la fenètre.
   }

   // Gestion des évènements
   public final void actionPerformed(ActionEvent event) {
      // Handlers are tested one after another against the event source, not as an else chain, and
      // each source matches only one branch. Any exception that escapes a branch is shown in the
      // dialog.
      try {
         int propertyId;
         String title;

         // #
         // 1) BOUTON "OK"
         // #
         if (event.getSource() == okButton) {
            // Contrôle de saisie : catégorie.
            Object category = categoryCombo.getSelectedItem();
            if (category == null) {
               categoryCombo.requestFocus();
               strings
                   .showErrorInComponent(strings.translate("You must fill in this field.") + " (" + strings.translate("Category") + ")", this);

               return;
            }
            // The combo holds Integer category ids, so the selected item casts directly to the id.
            propertyId = ((Integer) category).intValue();

            // Contrôle de saisie : titre.
            title = titleInput.getText().toString();
            if (SwingHelper.isBlank(title)) {
               titleInput.requestFocus();
               strings.showErrorInComponent(strings.translate("You must fill in this field.") + " (" + strings.translate("Title") + ")", this);

               return;
            }
            title = title.trim();
            Version verse = new Version();
            if (store.isLoaded()) {
               // Nettoyage et vérification de la chaîne recherchée.
               verse.parseFirst(titleInput.getText().toString(), true);
               if (verse.book == 0) {
                  titleInput.requestFocus();
                  strings.showErrorInComponent(strings.translate("You must fill in this field.") + " (" + strings.translate("Verse") + ")", this);
                  return;
               }
               // Loaded stores save the padded form of the reference as the title. mode is passed
               // along with book, chapter and verse, and any result other than -1 is reported as a
               // duplicate.
               title = verse.toPaddedString();
               int itemId = store.findCommentaryItem(verse.book, verse.chapter, verse.verse, mode);
               if (itemId != -1) {
                  strings.showErrorInComponent(strings.translate("This identification already exists."), this);
                  return;
               }
            }
            else {
               // Free-text stores check the trimmed field text through findItemId together with
               // mode; -1 means there is no clash.
               String title2 = titleInput.getText().toString().trim();
               int itemId = store.findItemId(title2, mode);
               if (itemId != -1) {
                  strings.showErrorInComponent(strings.translate("This identification already exists."), this);
                  return;
               }
            }
            // Ajouter l'élément dans la base de données.
            store.beginTransaction();
            // saveItem, saveVerse, addItemProperty and saveItemContent share one transaction, so a
            // failure in any of them rolls everything back and leaves the dialog open.
            try {
               SimpleDateFormat dateFormat;
               String currentDateTime;
               String modifyDateStr;

               // The id returned here, not mode, is what the following calls and the listener
               // receive, so new entries, whose mode is 0, get their real id.
               int itemId = store.saveItem(mode, title, -1, true);

               if (store.isLoaded()) {
                  store.saveVerse(itemId, verse.book, verse.chapter, verse.verse);
               }

               // Etendre l'élément à la catégorie sélectionnée.
               store.addItemProperty(itemId, 0, propertyId);

               // Ajout de la date du jour comme contenu par défaut.
               if (mode == 0) {
                  // A new entry starts with the current date formatted by getDateFormat, followed
                  // by an HTML line break.
                  dateFormat = SwingHelper.getDateFormat();
                  currentDateTime = dateFormat.format(new Date());
                  modifyDateStr = currentDateTime + "<br>";
                  store.saveItemContent(itemId, modifyDateStr);
               }

               store.commitTransaction(); // Validation de la transaction SQL.

               // The listener call and the last-used category update run only after a successful
               // commit.
               if (saveListener != null) {
                  saveListener.onCategorySaved(itemId);
               }

               // Mémoriser la catégorie utilisée.
               String key = store.getName() + "_CATEGORY_LAST_USED";
               app.userProps.setProperty(key, "" + propertyId);

               setVisible(false);
            }
            catch (Exception exception) {
               store.rollbackTransaction();
               strings.showExceptionInComponent(exception, this);
            }
         }
         // #
         // 2) BOUTON "NEW CATEGORY"
         // #
         if (event.getSource() == newCategoryButton) {
            // Nouvelle catégorie.
            CategoryEditDialog dialog = new CategoryEditDialog(this, store, 0, 0);
            // When the category dialog reports saved, the combo is reloaded, the new propertyId is
            // selected, and an open bookmarks window is flagged for refresh.
            dialog.showDialog();
            if (dialog.saved) {
               loadCategories();
               categoryCombo.setSelectedItem(new Integer(dialog.propertyId));

               if (BibleDiscovery.bookmarksWindow != null) {
                  BibleDiscovery.bookmarksWindow.needsRefresh = true;
               }
            }
         }

         // #
         // 3) BOUTON "EDIT CATEGORY"
         // #
         if (event.getSource() == editCategoryButton) {
            Object id = categoryCombo.getSelectedItem();
            if (id == null) {
               return;
            }
            propertyId = ((Integer) id).intValue();
            // Only positive ids open the edit dialog, so a selected id of 0, such as the Default
            // category created in the constructor, is left alone.
            if (propertyId > 0) {
               // Modifier la catégorie.
               CategoryEditDialog dialog = new CategoryEditDialog(this, store, propertyId, 0);
               dialog.showDialog();
               if (dialog.saved) {
                  loadCategories();
                  categoryCombo.setSelectedItem(new Integer(dialog.propertyId));
                  if (BibleDiscovery.bookmarksWindow != null) {
                     BibleDiscovery.bookmarksWindow.needsRefresh = true;
                  }
               }
            }
         }

         // Deletes the selected category with its entries.
         if (event.getSource() == deleteCategoryButton
               && AddVerseDialog.deleteSelectedCategory(this, categoryCombo, store, store::deleteCategory, this::loadCategories)
               && BibleDiscovery.bookmarksWindow != null) {
            // The short-circuit order matters: deletion runs only for the delete button, and the
            // refresh flag is set only when deleteSelectedCategory returns true and a bookmarks
            // window exists. The helper receives the delete and reload steps as method references.
            BibleDiscovery.bookmarksWindow.needsRefresh = true;
         }

         // #
         // 4) BOUTON "CANCEL"
         // #
         if (event.getSource() == cancelButton) {
            setVisible(false);
         }

         // A category chosen by hand is recorded as last used immediately, even if the dialog is
         // later cancelled.
         if (event.getSource() == categoryCombo) {
            Object category = categoryCombo.getSelectedItem();
            if (category == null) {
               return;
            }
            propertyId = ((Integer) category).intValue();
            // Mémoriser la dernière catégorie sélectionnée.
            String key = store.getName() + "_CATEGORY_LAST_USED";
            app.userProps.setProperty(key, "" + propertyId);
         }
      }
      catch (Exception exception) {
         strings.showExceptionInComponent(exception, this);
      }
   }

   /**
    * Only loaded stores tie OK to a recognisable reference; for other stores the button state is
    * left untouched.
    */
   private void verifyTitleField() {
      // Si c'est une bible, vérifier le champ référence.
      if (store.isLoaded()) {
         Version verse = new Version();
         verse.parseFirst(titleInput.getText().toString(), true);
         if (verse.book != 0) {
            okButton.setEnabled(true);
         }
         else {
            okButton.setEnabled(false);
         }
      }
   }

}
