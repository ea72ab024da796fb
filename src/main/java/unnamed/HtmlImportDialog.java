/*
 * Builds a modal dialog that converts an HTML file into a plain text file beside it. The Convert
 * button checks the path, records the two chosen charsets and disables the controls, then starts a
 * ConvertThread. That thread calls convertFile off the event thread and re-enables the controls
 * when it returns. convertFile parses the input with Swing's HTML parser, handing an
 * HtmlTextHandler this dialog, and writes whatever textBuffer holds afterwards to a file with the
 * same base name and a .txt extension. The same actionPerformed also serves Cancel, which hides
 * the dialog, and the ".." button, which picks the input file with a file chooser.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.SortedMap;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.html.parser.ParserDelegator;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.DataTableModel;
import app.ui.EditorTextArea;
import app.ui.EscapeDialog;
import app.ui.ExtensionFileFilter;
import app.ui.MetadataConnection;
import app.ui.ResultGrid;
import app.ui.SwingHelper;
import app.ui.TextInput;

public final class HtmlImportDialog
 extends EscapeDialog implements ActionListener
{
   private ActionButton convertButton;
   private ActionButton stopButton;
   private ActionButton cancelButton;
   volatile boolean aborted = false;
   /**
    * Shared helper for translation, dialogs and cursors; package-visible because ConvertThread
    * reads its app field.
    */
   SwingHelper utils;

   private TextInput pathField;
   private ComboBox inputEncodingBox;
   private ComboBox outputEncodingBox;
   private ComboBox brReplaceBox;
   private ComboBox pReplaceBox;
   private EditorTextArea messageArea;
   private ResultGrid clauseTable = null;
   private JScrollPane tableScroll;

   private ActionButton browseButton;
   private JFileChooser fileChooser = null;
   /**
    * Action command that marks an event from the browse button; actionPerformed compares each
    * event's command against it.
    */
   private String browseCommand = "PATH";

   /**
    * Set by actionPerformed from the path field before a ConvertThread starts, then read by
    * convertFile; the two charset fields below follow the same order.
    */
   private String inputPath;
   private String outputPath;
   private String inputCharset;
   private String outputCharset;
   /**
    * Both are created anew on each convertFile run, and closing the writer at the end of that run
    * also closes this stream.
    */
   private FileOutputStream outputStream = null;
   private BufferedWriter writer = null;
   /**
    * Replaced with an empty builder at the start of each convertFile run, before parsing; its
    * content after the parse is the text written out, and removeTrailingNewlines trims it in
    * place.
    */
   StringBuilder textBuffer;

   public HtmlImportDialog()
   {
      super(BibleSession.mainFrame, 
       SwingHelper.instance.translate("Preparing of html file importing"), true);
      utils = SwingHelper.instance;
      BibleSession session = BibleSession.instance;

      Container pane = getContentPane();
      JPanel panel;

      // Prefilled with a relative file name, which actionPerformed resolves with getSaveFilePath
      // before checking that it exists.
      pathField = new TextInput(40, (byte)0);
      pathField.setText("test1.html");
      browseButton = new ActionButton("..");
      browseButton.setActionCommand(browseCommand);
      browseButton.addActionListener(this);
      // Setting preferred, maximum and minimum sizes to the same 21 by 21 pins the browse button,
      // so the layout can neither stretch nor shrink it.
      Dimension prefSize = new Dimension(21,21);
      browseButton.setPreferredSize(prefSize);
      browseButton.setMaximumSize(prefSize);
      browseButton.setMinimumSize(prefSize);

      inputEncodingBox = new ComboBox();
      inputEncodingBox.setEditable(false);
      // Entries pair a key with a shown label; "DEF" stands for the platform default charset, and
      // convertFile recognises it by that exact string.
      inputEncodingBox.addItem("DEF", utils.translate("Default"));
      inputEncodingBox.addItem("UTF-8", "UTF-8  "+utils.translate("Unicode"));
      inputEncodingBox.addItem("UTF-16", "UTF-16  "+utils.translate("Unicode"));
      inputEncodingBox.addItem("ISO-8859-1", "ISO-8859-1");
      inputEncodingBox.addItem("ISO-8859-2", "ISO-8859-2");
      inputEncodingBox.addItem("Cp850");
      inputEncodingBox.addItem("Cp852");
      SortedMap css;

      // availableCharsets returns a map sorted by canonical name, and Charset.toString gives that
      // name, so every charset the runtime supports is listed after the fixed entries; names such
      // as UTF-8 therefore appear a second time.
      css = Charset.availableCharsets();
      for (Object csName : css.keySet())
       inputEncodingBox.addItem(css.get(csName).toString());
      // Input defaults to the first entry, "DEF".
      inputEncodingBox.setSelectedIndex(0);

      outputEncodingBox = new ComboBox();
      outputEncodingBox.setEditable(false);
      outputEncodingBox.addItem("DEF", utils.translate("Default"));
      outputEncodingBox.addItem("UTF-8", "UTF-8  "+utils.translate("Unicode"));
      outputEncodingBox.addItem("UTF-16", "UTF-16  "+utils.translate("Unicode"));
      outputEncodingBox.addItem("ISO-8859-1", "ISO-8859-1");
      outputEncodingBox.addItem("ISO-8859-2", "ISO-8859-2");
      outputEncodingBox.addItem("Cp850");
      outputEncodingBox.addItem("Cp852");

      for (Object csName : css.keySet())
       outputEncodingBox.addItem(css.get(csName).toString());
      // Output defaults to index 2, the third fixed entry added above, which is UTF-16.
      outputEncodingBox.setSelectedIndex(2);

      messageArea = new EditorTextArea(3,20);
      messageArea.setEditable(false);
      messageArea.setBackground((Color)UIManager.getDefaults().
       get("TextField.inactiveBackground"));
      JScrollPane pane7 = new JScrollPane(messageArea);
      messageArea.setText(utils.translate("Messages")+":");

      brReplaceBox = new ComboBox();
      brReplaceBox.setEditable(false);
      // Each replacement box offers an empty key for no replacement and the end-of-line string
      // from utils; index 1 preselects end of line. The layout below labels this box <br> and the
      // next one </p>.
      brReplaceBox.addItem("", utils.translate("Don't replace"));
      brReplaceBox.addItem(utils.getEndOfLine(), utils.translate("End of line"));
      brReplaceBox.setSelectedIndex(1);

      pReplaceBox = new ComboBox();
      pReplaceBox.setEditable(false);
      pReplaceBox.addItem("", utils.translate("Don't replace"));
      pReplaceBox.addItem(utils.getEndOfLine(), utils.translate("End of line"));
      pReplaceBox.setSelectedIndex(1);

      DataTableModel model = new DataTableModel();

      clauseTable = new ResultGrid(model,true,false);
      clauseTable.installRenderersAndEditors(false);
      clauseTable.setColorNulls(true);
      tableScroll = new JScrollPane(clauseTable);      
      // The model is loaded with a null connection; an exception from this load is shown and
      // construction goes on.
      try {
         model.loadData((MetadataConnection)null);
      }
      catch (Exception ex) {
         utils.showException(ex);
      }
      model.modifiable = true;

      // The columns are added after the load, and fireTableChanged(null) makes the grid refresh
      // before column widths are sized from the content.
      clauseTable.model.dataSet.addColumnWithPrecision(utils.translate("Clause"), "CLAUSE", String.class, new Integer(12), new Integer(15));
      clauseTable.model.dataSet.addColumnWithPrecision(utils.translate("Expression for new value"), "EXPRESSION", String.class, new Integer(12), new Integer(30));
      clauseTable.model.fireTableChanged(null);
      clauseTable.autoSizeColumns();

      clauseTable.setVisibleRowCount(5);

      // One starting row is filled in as an example pair of clause and expression.
      int row = clauseTable.model.dataSet.addEmptyRow();
      clauseTable.model.dataSet.setValueAt("xxxx", row, "CLAUSE");
      clauseTable.model.dataSet.setValueAt("'#'+_TEXT_VALUE_+'#'", row, "EXPRESSION");

      // buttons:
      convertButton = new ActionButton(utils.translate("Convert"), SwingHelper.okIcon());
      stopButton = new ActionButton(utils.translate("Stop"), SwingHelper.stopIcon());
      stopButton.setEnabled(false);
      cancelButton = new ActionButton(utils.translate("Cancel"), SwingHelper.cancelIcon());
      // All three buttons get the widest preferred width among them and the Convert button's
      // height; for example, preferred widths of 80, 70 and 90 give all three a width of 90
      // pixels.
      int prefResW = convertButton.getPreferredSize().width;
      if (prefResW < stopButton.getPreferredSize().width)
         prefResW = stopButton.getPreferredSize().width;
      if (prefResW < cancelButton.getPreferredSize().width)
         prefResW = cancelButton.getPreferredSize().width;
      prefSize = new Dimension(prefResW, convertButton.getPreferredSize().height);
      convertButton.setPreferredSize(prefSize);
      convertButton.setMaximumSize(prefSize);
      convertButton.setMinimumSize(prefSize);
      stopButton.setPreferredSize(prefSize);
      stopButton.setMaximumSize(prefSize);
      stopButton.setMinimumSize(prefSize);
      cancelButton.setPreferredSize(prefSize);
      cancelButton.setMaximumSize(prefSize);
      cancelButton.setMinimumSize(prefSize);
      convertButton.addActionListener(this);
      stopButton.addActionListener(this);
      cancelButton.addActionListener(this);

      panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
      panel.add(convertButton);
      panel.add(stopButton);
      panel.add(cancelButton);

      // One GridBagConstraints object is reused for every cell, so fill, gridwidth and anchor set
      // for one cell must be reset before a later cell that needs other values.
      GridBagConstraints gc = new GridBagConstraints();
      JPanel upPanel = new JPanel(new GridBagLayout());
      utils.resetConstraints(gc);
      
      // gridy values only fix the order of rows; GridBagLayout gives no space to row numbers
      // without components, so the gaps between 7, 15, 17 and 19 add nothing.
      gc.gridy = 5; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(15,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      upPanel.add(new JLabel(utils.translate("File path:")), gc);

      gc.anchor = GridBagConstraints.WEST;
      gc.gridy = 5;
      gc.gridx = 1;
      gc.weightx = 1.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(15,5,0,5);
      gc.fill = GridBagConstraints.HORIZONTAL;
      upPanel.add(pathField, gc);

      gc.fill = GridBagConstraints.NONE;
      gc.gridy = 5;
      gc.gridx = 2;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(15,0,0,15);
      upPanel.add(browseButton, gc);

      gc.gridy = 6; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      upPanel.add(new JLabel(utils.translate("Character encoding of the input file:")), gc);

      gc.anchor = GridBagConstraints.WEST;
      gc.gridy = 6;
      gc.gridx = 1;
      gc.weightx = 1.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,5,0,0);
      upPanel.add(inputEncodingBox, gc);

      gc.gridy = 7; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      upPanel.add(new JLabel(utils.translate("Character encoding of the output file:")), gc);

      gc.anchor = GridBagConstraints.WEST;
      gc.gridy = 7;
      gc.gridx = 1;
      gc.weightx = 1.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,5,0,0);
      upPanel.add(outputEncodingBox, gc);

      gc.gridy = 15; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      upPanel.add(new JLabel("<br>"), gc);

      gc.anchor = GridBagConstraints.WEST;
      gc.gridy = 15;
      gc.gridx = 1;
      gc.weightx = 1.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,5,0,0);
      upPanel.add(brReplaceBox, gc);

      gc.gridy = 16; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      upPanel.add(new JLabel("</p>"), gc);

      gc.anchor = GridBagConstraints.WEST;
      gc.gridy = 16;
      gc.gridx = 1;
      gc.weightx = 1.0;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,5,0,0);
      upPanel.add(pReplaceBox, gc);

      gc.gridy = 17; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      // The table, and the message area below it, span the label and field columns and fill
      // horizontally.
      gc.gridwidth = 2;
      gc.insets = new Insets(5,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      upPanel.add(tableScroll, gc);

      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.WEST;
      gc.gridwidth = 1;
      gc.gridy = 19; // G ROW
      gc.gridx = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.gridwidth = 2;
      gc.insets = new Insets(5,15,0,0);
      gc.anchor = GridBagConstraints.EAST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      upPanel.add(pane7, gc);

      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.WEST;
      gc.gridwidth = 1;

      gc.gridy = 20; // G ROW
      gc.gridx = 0;
      gc.weighty = 0.0;
      gc.anchor = GridBagConstraints.CENTER;
      gc.insets = new Insets(15,20,5,20);
      // REMAINDER makes the button row span every column, including the browse button's column.
      gc.gridwidth = GridBagConstraints.REMAINDER;
      gc.fill = GridBagConstraints.HORIZONTAL;
      upPanel.add(panel, gc);
      
      gc.fill = GridBagConstraints.NONE;
      gc.gridwidth = 1;
      gc.anchor = GridBagConstraints.WEST;

      // setLocationRelativeTo runs after centerWindow, so its placement relative to the main frame
      // is the one that stays.
      pane.add("Center",upPanel);
      pack();
      SwingHelper.centerWindow(this);
      setLocationRelativeTo(BibleSession.mainFrame);
   } // HtmlImportDialog()

   /**
    * Switches between the editing and running states. false disables the path, encodings, browse,
    * table, Convert and Cancel while enabling Stop, and true does the reverse; the <br> and </p>
    * boxes keep their state.
    */
   public final void setControlsEnabled(boolean clickable)
   {
      convertButton.setEnabled(clickable);
      stopButton.setEnabled(!clickable);
      cancelButton.setEnabled(clickable);
      pathField.setEnabled(clickable);
      inputEncodingBox.setEnabled(clickable);
      outputEncodingBox.setEnabled(clickable);
      browseButton.setEnabled(clickable);
      clauseTable.setEnabled(clickable);
   }

   /**
    * Converts inputPath into outputPath using the charsets stored by actionPerformed, so those
    * fields must be set first. Errors are shown through utils instead of being thrown, and each
    * return gives true.
    */
   public final boolean convertFile()
   {
      // The output name replaces the extension with .txt; if stripExtension turns test1.html into
      // test1, the output is test1.txt.
      String path = SwingHelper.stripExtension(inputPath);
      outputPath = path+".txt";

      try {
         // Comparing canonical paths refuses an input already named like notes.txt, which the
         // FileOutputStream below would otherwise truncate before reading; two spellings of one
         // file also match.
         if (new File(outputPath).getCanonicalPath().equals(new File(inputPath).getCanonicalPath())) {
            utils.showErrorDialog("", utils.translate("The output file is the same as the input file.")+" "+
             inputPath);
            return true;
         }
         // The output is opened before the input; the writer close at the end runs after both the
         // normal path and the caught-exception path.
         outputStream = new FileOutputStream(outputPath);
         if ("DEF".equals(outputCharset))
            writer = new BufferedWriter(new OutputStreamWriter(
             outputStream));
         else
            writer = new BufferedWriter(new OutputStreamWriter(
             outputStream, outputCharset));
         FileInputStream r = new FileInputStream(inputPath);
         try {
            BufferedReader result;
            // A charset of "DEF" builds the reader without a charset argument, which uses the
            // platform default.
            if ("DEF".equals(inputCharset))
               result = new BufferedReader(new InputStreamReader(r));
            else
               result = new BufferedReader(new InputStreamReader(r,
                inputCharset));
            // The buffer is replaced before parsing, so text from an earlier run is not written
            // again.
            textBuffer = new StringBuilder(5000);
            ParserDelegator parser = new ParserDelegator();
            // The true argument makes the parser ignore charset declarations inside the HTML,
            // keeping the decoding chosen for the reader.
            parser.parse(result, new HtmlTextHandler(this), true);
            result.close();
         }
         finally {
            // Closing the raw input stream in finally also covers a parse exception, where the
            // reader close above is skipped.
            r.close();
         }
         String s = textBuffer.toString();
         try {
            // A write error is shown here, and the writer is still closed below.
            writer.write(s,0,s.length());
         }
         catch (Exception ex) {
            utils.showException(ex);
         }
      }
      catch (Exception ex) {
         utils.showException(ex);
      }
      // Closing the writer flushes the buffered text to the file and closes the output stream;
      // writer stays null until a first output has been opened.
      try {
         if (writer != null)
            writer.close();
      }
      catch (Exception ex) {
         utils.showException(ex);
      }
      return true;
   } // convertFile()

   /**
    * Strips every end-of-line string from the end of textBuffer, one per pass of the loop; with an
    * end of line of \r\n, "abc\r\n\r\n" becomes "abc". textBuffer must already exist, which
    * convertFile ensures before parsing.
    */
   public final void removeTrailingNewlines()
   {
      boolean repeat;
      do {
         repeat = textBuffer.toString().endsWith(utils.getEndOfLine());
         if (repeat)
           textBuffer.setLength(textBuffer.length() - utils.getEndOfLine().length());
      } while (repeat);
   }


   /**
    * Handles all of the dialog's buttons; the event source or its action command picks the branch,
    * and any exception is shown instead of being thrown.
    */
   public final void actionPerformed(ActionEvent evt)
   {
      try {

      if (evt.getSource() == convertButton) {
         inputPath = pathField.getText();
         // An empty path stops here with a message; getSaveFilePath then resolves the text before
         // the existence check.
         if (inputPath == null || "".equals(inputPath)) {
            utils.showErrorDialog("",
             utils.translate("Please fill in the file path."));
            return;
         }
         inputPath = SwingHelper.getSaveFilePath(inputPath);
         File file = new File(inputPath);
         if (!file.exists()) {
            utils.showErrorDialog("", utils.translate("This path doesn't exist.")+" "+
             inputPath);
            return;
         }
         // The selected items are cast to String, and convertFile compares them with "DEF".
         inputCharset = (String)inputEncodingBox.getSelectedItem();
         outputCharset = (String)outputEncodingBox.getSelectedItem();
         
         // Controls are disabled before the thread starts, and ConvertThread re-enables them when
         // convertFile returns.
         setControlsEnabled(false);
         ConvertThread thread = new ConvertThread(this);
         thread.start();
      }

      if (evt.getSource() == cancelButton) {
         setVisible(false);
      }

      Object actSrc = evt.getSource();
      if (actSrc == stopButton) {
         // the stop button has no action here
      }

      // Events from every branch above reach this check; only one whose action command equals
      // browseCommand, the command set on the browse button, goes on to the file chooser.
      String actCmd = evt.getActionCommand();
      if (!actCmd.equals(browseCommand))
         return;
      // The chooser is created on first use with an HTML extension filter and reused afterwards,
      // keeping its last state.
      if (fileChooser == null) {
         fileChooser = new JFileChooser(SwingHelper.getDefaultDirectory2());
         ExtensionFileFilter ff = new ExtensionFileFilter("html",
          "HTML "+utils.translate("files"));
         fileChooser.setFileFilter(ff);
      }
      // The start directory is the text in the path field, else the default directory, else the
      // current working directory; a file path given to setCurrentDirectory opens the chooser in
      // that file's parent directory.
      String path = pathField.getText();
      if ("".equals(path)) {
         path = SwingHelper.getDefaultDirectory2();
         if (path == null || "".equals(path))
            path = SwingHelper.normalizePath(new File(".").getAbsolutePath());
       }
      fileChooser.setCurrentDirectory(new File(path));
      int returnVal = fileChooser.showOpenDialog(this);
      // Closing or cancelling the chooser leaves the path field unchanged.
      if (returnVal != JFileChooser.APPROVE_OPTION)
         return;
      File file = fileChooser.getSelectedFile();
      path = file.getAbsolutePath();
      String ext = SwingHelper.getExtension(path);
      // A name without an extension gets ".html", e.g. notes becomes notes.html.
      if (ext == null) {
         path += ".html";

         file = new File(path);
      }
      path = file.getPath();
      pathField.setText(path);
      } // try
      catch (Exception ex) {
         utils.showException(ex);
      }
   } // actionPerformed()
}
