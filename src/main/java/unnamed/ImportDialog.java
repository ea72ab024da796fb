/*
 * Builds a two-card wizard in one CardLayout: a settings card and a message card. Next checks that
 * the path exists and the abbreviation is not blank before showing the message card, and Previous
 * goes back. Import disables the buttons and starts an ImportThread with this dialog. runImport
 * copies every field into the one shared ModuleBuilder and calls buildDatastore. The builder's
 * defaults fill the form when it is built, and the builder sends its messages back through
 * logMessage.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.ui.ActionButton;
import app.ui.AppRadioButton;
import app.ui.ComboBox;
import app.ui.EditorTextArea;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;
import app.ui.TextInput;

/**
 * Module import wizard: the source file, its type, encoding and line format and the module's
 * properties on the first page with the builder's code characters and options and further module
 * properties (one KEY=value a line), the messages of the ModuleBuilder on the second. The build
 * runs on an ImportThread; Stop sets the builder's cancelled flag.
 */
public final class ImportDialog extends EscapeDialog implements ErrorLog, ActionListener
{
   /**
    * The line-format numbers offered in formatBox, in this order; the chosen one is passed as the
    * format unless the source is a ".mybible" file.
    */
   private static final int[] FORMATS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
      101, 102, 103, 104, 105, 106, 107, 108, 110, 201, 301 };

   SwingHelper strings;
   /**
    * Created once for the dialog's life, so each run overwrites the settings left by the previous
    * one with the values of the form.
    */
   ModuleBuilder importer;
   AppRadioButton bibleRadio;
   AppRadioButton dictionaryRadio;
   AppRadioButton commentaryRadio;
   AppRadioButton ebookRadio;
   AppRadioButton referenceRadio;
   ComboBox encodingBox;
   TextInput filePathField;
   ActionButton importButton;
   ActionButton stopButton;
   ActionButton previousButton;
   ActionButton cancelButton;
   private ComboBox formatBox;
   private TextInput keyField;
   private TextInput nameField;
   private TextInput languageField;
   private TextInput licenseField;
   // word number, morphology, footnote, cross reference and title codes, default step, book limit
   private TextInput[] codeFields = new TextInput[7];
   // keepCapitals, strongNumbers, processNotes, checkWords, useAlternateStrongs, validateReferences, validateAllReferences
   private JCheckBox[] optionBoxes = new JCheckBox[7];
   private JTextArea propertiesArea = new JTextArea(4, 40);
   private ActionButton browseButton;
   private JFileChooser fileChooser = null;
   private EditorTextArea messageArea;
   private CardLayout cardLayout = new CardLayout();
   private JPanel cardPanel = new JPanel(cardLayout);

   public ImportDialog()
   {
      super(BibleSession.mainFrame, SwingHelper.instance.translate("Import"), true);
      strings = SwingHelper.instance;
      importer = new ModuleBuilder();
      // Makes the builder's progress and error messages land in messageArea through logMessage.
      importer.listener = this;

      bibleRadio = new AppRadioButton(strings.translate("Bible"), true);
      dictionaryRadio = new AppRadioButton(strings.translate("Dictionary"), false);
      commentaryRadio = new AppRadioButton(strings.translate("Commentary"), false);
      ebookRadio = new AppRadioButton(strings.translate("E-book"), false);
      referenceRadio = new AppRadioButton(strings.translate("Cross references"), false);
      // The group keeps exactly one type selected at a time; bibleRadio starts selected.
      ButtonGroup group = new ButtonGroup();
      AppRadioButton[] radios = { bibleRadio, dictionaryRadio, commentaryRadio, ebookRadio, referenceRadio };
      JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      for (int i = 0; i < radios.length; i++) {
         group.add(radios[i]);
         // Each radio's click reaches actionPerformed, which calls selectedTypeChanged.
         radios[i].addActionListener(this);
         typePanel.add(radios[i]);
      }

      filePathField = new TextInput(40, (byte)0);
      filePathField.getDocument().addDocumentListener(new PathFieldListener(this));
      browseButton = new ActionButton("..");
      browseButton.addActionListener(this);

      // "" is the platform default of ModuleBuilder.buildDatastore
      encodingBox = new ComboBox();
      encodingBox.addItem("", strings.translate("Default"));
      // availableCharsets is a sorted map, so the charset names follow the Default entry in name
      // order.
      for (Iterator i = Charset.availableCharsets().keySet().iterator(); i.hasNext();)
         encodingBox.addItem(i.next());
      encodingBox.setSelectedIndex(0);

      formatBox = new ComboBox();
      for (int i = 0; i < FORMATS.length; i++)
         formatBox.addItem(Integer.valueOf(FORMATS[i]));

      keyField = new TextInput(20, (byte)0);
      nameField = new TextInput(40, (byte)0);
      languageField = new TextInput(5, (byte)0);
      licenseField = new TextInput(40, (byte)0);

      JPanel fields = new JPanel(new GridBagLayout());
      addRow(fields, 0, strings.translate("Type") + ":", typePanel);
      JPanel pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      pathPanel.add(filePathField);
      pathPanel.add(browseButton);
      addRow(fields, 1, strings.translate("File path:"), pathPanel);
      addRow(fields, 2, strings.translate("Character encoding") + ":", encodingBox);
      addRow(fields, 3, strings.translate("Format") + ":", formatBox);
      addRow(fields, 4, strings.translate("Abbreviation of module name:"), keyField);
      addRow(fields, 5, strings.translate("Module name:"), nameField);
      addRow(fields, 6, strings.translate("Language") + ":", languageField);
      addRow(fields, 7, strings.translate("License information:"), licenseField);
      // codeLabels, codeValues and codeFields are parallel by index, and runImport reads
      // codeFields by the same indexes, so a change of order must be made in all of them.
      String[] codeLabels = { "Strong's number codes", "Morphology codes", "Footnote codes", "Cross reference codes",
         "Title codes", "Default step", "Book limit" };
      String[] codeValues = { importer.wordNumberCodes, importer.morphCodes, importer.footnoteCodes, importer.crossRefCodes,
         importer.titleCodes, String.valueOf(importer.defaultStep), String.valueOf(importer.bookLimit) };
      for (int i = 0; i < codeFields.length; i++) {
         codeFields[i] = new TextInput(10, (byte)0);
         codeFields[i].setText(codeValues[i]);
         // Code rows take grid rows 8 to 14; for example i = 6 (Book limit) lands on row 8 + 6 =
         // 14.
         addRow(fields, 8 + i, strings.translate(codeLabels[i]) + ":", codeFields[i]);
      }
      String[] optionLabels = { "Keep capitals", "Strong's numbers", "Process notes", "Check words",
         "Use alternate Strong's numbers", "Validate references", "Validate all references" };
      boolean[] optionValues = { importer.keepCapitals, importer.strongNumbers, importer.processNotes, importer.checkWords,
         importer.useAlternateStrongs, importer.validateReferences, importer.validateAllReferences };
      JPanel optionPanel = new JPanel(new GridLayout(0, 2));
      for (int i = 0; i < optionBoxes.length; i++) {
         optionBoxes[i] = new JCheckBox(strings.translate(optionLabels[i]), optionValues[i]);
         optionPanel.add(optionBoxes[i]);
      }
      // Row 15 follows the last code row, 14; adding a code field means moving this row and the
      // next one down.
      addRow(fields, 15, strings.translate("Options") + ":", optionPanel);
      addRow(fields, 16, strings.translate("Properties") + ":", new JScrollPane(propertiesArea));

      ActionButton nextButton = new ActionButton(strings.translate("Next"), SwingHelper.nextIcon(), "NEXT");
      nextButton.addActionListener(this);
      ActionButton closeButton = new ActionButton(strings.translate("Cancel"), SwingHelper.cancelIcon(), "CANCEL");
      closeButton.addActionListener(this);
      JPanel settingsButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      settingsButtons.add(nextButton);
      settingsButtons.add(closeButton);
      JPanel settingsCard = new JPanel(new GridBagLayout());
      // A null label leaves column 0 empty, so the whole panel sits in column 1 of the card.
      addRow(settingsCard, 0, null, fields);
      addRow(settingsCard, 1, null, settingsButtons);

      messageArea = new EditorTextArea(15, 60);
      messageArea.setEditable(false);
      messageArea.setText(strings.translate("Messages") + ":");
      stopButton = new ActionButton(strings.translate("Stop"), SwingHelper.stopIcon());
      stopButton.setEnabled(false);
      previousButton = new ActionButton(strings.translate("Previous"), SwingHelper.previousIcon(), "PREVIOUS");
      importButton = new ActionButton(strings.translate("Import"), SwingHelper.saveIcon(), "IMPORT");
      cancelButton = new ActionButton(strings.translate("Close"), SwingHelper.cancelIcon(), "CANCEL");
      ActionButton[] buttons = { stopButton, previousButton, importButton, cancelButton };
      JPanel messageButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      for (int i = 0; i < buttons.length; i++) {
         buttons[i].addActionListener(this);
         messageButtons.add(buttons[i]);
      }
      JPanel messageCard = new JPanel(new GridBagLayout());
      addRow(messageCard, 0, null, new JScrollPane(messageArea));
      addRow(messageCard, 1, null, messageButtons);

      // These names are the ones shown by the NEXT and PREVIOUS branches of actionPerformed.
      cardPanel.add(settingsCard, "SETTINGS");
      cardPanel.add(messageCard, "MESSAGES");
      Container contentPane = getContentPane();
      contentPane.add("Center", cardPanel);
      validate();
      pack();
      setLocationRelativeTo(BibleSession.mainFrame);
   }

   /**
    * Puts an optional right-aligned label in column 0 and the field in column 1 of the given row;
    * weightx 1.0 and horizontal fill let the field column take all extra width.
    */
   private static void addRow(JPanel panel, int row, String label, java.awt.Component field)
   {
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = row;
      c.insets = new Insets(5, 10, 0, 10);
      if (label != null) {
         c.gridx = 0;
         c.anchor = GridBagConstraints.EAST;
         panel.add(new JLabel(label), c);
      }
      c.gridx = 1;
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      panel.add(field, c);
   }

   private String getPath()
   {
      String path = filePathField.getText().trim();
      // Strips one pair of surrounding quotes, e.g. "C:\bible.txt" in quotes becomes C:\bible.txt.
      // The length check keeps a lone quote, which both starts and ends with a quote but would
      // give substring(1, 0) and throw.
      if (path.startsWith("\"") && path.endsWith("\"") && path.length() > 1)
         path = path.substring(1, path.length() - 1);
      return path;
   }

   private int getModuleType()
   {
      // Checked in this order; if no other radio is selected the type is Bible.
      if (dictionaryRadio.isSelected())
         return ModuleBuilder.DICT_TYPE;
      if (commentaryRadio.isSelected())
         return ModuleBuilder.COMMENTARY_TYPE;
      if (ebookRadio.isSelected())
         return ModuleBuilder.EBOOK_TYPE;
      if (referenceRadio.isSelected())
         return ModuleBuilder.REF_TYPE;
      return ModuleBuilder.BIBLE_TYPE;
   }

   /** A ".mybible" source is an SQLite file whose tables follow from the type, so it has no line format. */
   void selectedTypeChanged()
   {
      // Decided from the path's ending, not the type, because a ".mybible" source never uses the
      // format box.
      formatBox.setEnabled(!getPath().endsWith(".mybible"));
   }

   /** Builds the module from the dialog's settings; false when the build failed or was cancelled. */
   boolean runImport()
   {
      int typ = getModuleType();
      String path = getPath();
      int format;
      // For ".mybible" sources the format comes from the type alone: a Bible gives -1, a
      // dictionary -2, a commentary -3, and both e-book and cross references give -4.
      if (path.endsWith(".mybible")) {
         // SQLite sources: -1 Bible, -2 dictionary, -3 commentary, -4 e-book (journal)
         format = typ == ModuleBuilder.BIBLE_TYPE ? -1 : typ == ModuleBuilder.DICT_TYPE ? -2
            : typ == ModuleBuilder.COMMENTARY_TYPE ? -3 : -4;
      }
      else
         format = ((Integer)formatBox.getSelectedItem()).intValue();
      HashMap props = new HashMap();
      // The abbreviation goes under BIBLE_TYPE for a Bible, REF_TYPE for cross references, and
      // DICT_TYPE for dictionary, commentary and e-book alike.
      props.put(typ == ModuleBuilder.BIBLE_TYPE ? "BIBLE_TYPE" : typ == ModuleBuilder.REF_TYPE ? "REF_TYPE" : "DICT_TYPE", keyField.getText().trim());
      props.put("MODULE_NAME", nameField.getText().trim());
      props.put("LICENSE_TEXT", licenseField.getText().trim());
      props.put("LANGUAGE", languageField.getText().trim());
      // further properties as given; a value of digits is stored as an Integer and true or false as a Boolean,
      // the forms their readers cast to
      String[] lines = propertiesArea.getText().split("\n");
      for (int i = 0; i < lines.length; i++) {
         // eq > 0 skips lines with no '=' and lines that start with '='. Only the first '='
         // splits, so a value may itself contain '='.
         int eq = lines[i].indexOf('=');
         if (eq > 0) {
            String value = lines[i].substring(eq + 1).trim();
            // For example "SIZE=12" stores Integer 12, "RTL=true" stores Boolean true, and "True"
            // stays a String because the match is case-sensitive. Digits past the int range make
            // Integer.valueOf throw. These lines are put after the fixed keys, so a line can
            // replace MODULE_NAME or the others.
            props.put(lines[i].substring(0, eq).trim(), value.matches("\\d+") ? (Object)Integer.valueOf(value)
               : value.matches("true|false") ? (Object)Boolean.valueOf(value) : value);
         }
      }
      importer.wordNumberCodes = codeFields[0].getText();
      importer.morphCodes = codeFields[1].getText();
      importer.footnoteCodes = codeFields[2].getText();
      importer.crossRefCodes = codeFields[3].getText();
      importer.titleCodes = codeFields[4].getText();
      // A non-numeric step or limit makes parseInt throw before buildDatastore runs, after the
      // code strings above have already been copied into the builder.
      importer.defaultStep = Integer.parseInt(codeFields[5].getText().trim());
      importer.bookLimit = Integer.parseInt(codeFields[6].getText().trim());
      importer.keepCapitals = optionBoxes[0].isSelected();
      importer.strongNumbers = optionBoxes[1].isSelected();
      importer.processNotes = optionBoxes[2].isSelected();
      importer.checkWords = optionBoxes[3].isSelected();
      importer.useAlternateStrongs = optionBoxes[4].isSelected();
      importer.validateReferences = optionBoxes[5].isSelected();
      importer.validateAllReferences = optionBoxes[6].isSelected();
      return importer.buildDatastore(typ, path, format, (String)encodingBox.getSelectedItem(), props);
   }

   /** During a run only Stop can be pressed. */
   void setEditingEnabled(boolean enabled)
   {
      // Stop is the inverse of the other three, so it is enabled only while they are disabled.
      importButton.setEnabled(enabled);
      stopButton.setEnabled(!enabled);
      previousButton.setEnabled(enabled);
      cancelButton.setEnabled(enabled);
   }

   public final void logMessage(String message)
   {
      try {
         // Each message is appended on a new line after the existing text, so the first one
         // appears below the "Messages:" heading.
         messageArea.getDocument().insertString(messageArea.getDocument().getLength(), "\n" + message, null);
         // Moves the caret to the end of the text so the newest message scrolls into view.
         messageArea.select(messageArea.getDocument().getLength(), 0);
      }
      catch (Exception e) {
         strings.showException(e);
      }
   }

   public final void actionPerformed(ActionEvent event)
   {
      try {
         Object source = event.getSource();
         String command = event.getActionCommand();
         // The settings card's Cancel and the message card's Close share this command, so both
         // only hide the dialog.
         if ("CANCEL".equals(command)) {
            setVisible(false);
         }
         else if ("NEXT".equals(command)) {
            String path = getPath();
            // An empty path, or one that names no existing file, keeps the settings card showing
            // and puts focus on the path field.
            if (SwingHelper.isEmpty(path) || !new File(path).exists()) {
               filePathField.requestFocus();
               strings.showErrorDialog("", strings.translate("This path doesn't exist.") + " " + path);
               return;
            }
            if (SwingHelper.isBlank(keyField.getText())) {
               keyField.requestFocus();
               strings.showErrorDialog("", strings.translate("You must fill in this field."));
               return;
            }
            cardLayout.show(cardPanel, "MESSAGES");
         }
         else if ("PREVIOUS".equals(command)) {
            cardLayout.show(cardPanel, "SETTINGS");
         }
         else if ("IMPORT".equals(command)) {
            // The buttons are disabled before the thread starts, so a second click cannot start
            // another run on the same builder.
            setEditingEnabled(false);
            new ImportThread(this).start();
         }
         else if (source == stopButton) {
            // Only sets the flag; the running build has to notice it for the stop to take effect.
            importer.cancelled = true;
         }
         else if (source == browseButton) {
            if (fileChooser == null)
               fileChooser = new JFileChooser(SwingHelper.getDefaultDirectory2());
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
               filePathField.setText(fileChooser.getSelectedFile().getPath());
         }
         else if (source instanceof AppRadioButton) {
            // Only radio buttons reach this branch, so the format box is re-checked whenever the
            // type changes.
            selectedTypeChanged();
         }
      }
      catch (Exception e) {
         // Any exception thrown by a handler, such as a failed file chooser, is shown in a dialog
         // instead of leaving the event thread.
         strings.showException(e);
      }
   }
}
