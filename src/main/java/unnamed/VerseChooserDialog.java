/*
 * Modal dialog for picking a Bible reference from four linked lists: Old Testament books, New
 * Testament books, chapters and verses. The book lists are filled once from the current bible's
 * first and last book numbers. Picking a book fills the chapter list and selects chapter 1, and
 * that selection in turn fills the verse list and selects verse 1. Picking a book in one testament
 * list clears the other. OK or a double click copies the selection into selectedBook,
 * selectedChapter and selectedVerse and, if notifyOnConfirm is set, shows it in the text panel;
 * Cancel only hides the dialog.
 */
package unnamed;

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

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

public final class VerseChooserDialog extends EscapeDialog
implements ActionListener, ListSelectionListener
 {
  private Container contentPane;
  private ActionButton okButton;
  private ActionButton cancelButton;
  private JList oldTestamentList, newTestamentList, chapterList, verseList;
  private DefaultListModel oldTestamentModel, newTestamentModel, chapterModel, verseModel;
  private JScrollPane oldTestamentScroll, newTestamentScroll, chapterScroll, verseScroll;
  /**
   * Taken once in the constructor, so book ranges and chapter and verse counts reflect the bible
   * that was current when the dialog was built.
   */
  private SwordBible bibleIndex;
  private MainFrame textPanel;
  private SwingHelper ui;
  
  
  /**
   * When false, confirmSelection only records the reference in the selected fields and does not
   * show it.
   */
  public boolean notifyOnConfirm = true;
  
  /**
   * These stay -1 until confirmSelection runs. Afterwards they hold 1-based numbers, with chapter
   * or verse becoming 0 when that list had no selection (-1 + 1), and book staying -1 when neither
   * book list had one.
   */
  int selectedBook = -1, selectedChapter = -1, selectedVerse = -1;  
  
  /**
   * Builds the four linked lists (Old Testament and New Testament books, chapters, verses) and, if
   * a non-null version is given, preselects its book, chapter and verse. A zero part leaves that
   * level at its default.
   */
  public VerseChooserDialog(Component parentComponent, MainFrame textPanel, Version version) {
    // The dialog is modal and owned by the frame that contains parentComponent; the empty title is
    // replaced before pack.
    super(JOptionPane.getFrameForComponent(parentComponent), "", true);
    
    this.textPanel = textPanel;
    bibleIndex = textPanel.getCurrentBible();
    ui = SwingHelper.instance;
    contentPane = getContentPane();
    
    int fontSize = ui.getGeneralFontSize();
    
    oldTestamentModel = new DefaultListModel();
    oldTestamentList = new JList(oldTestamentModel);
    // Each list uses its default font reduced by one point.
    oldTestamentList.setFont(ui.deriveFontByStyleName(oldTestamentList.getFont(), "", "", oldTestamentList.getFont().getSize() -1)); 
    oldTestamentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    oldTestamentList.setVisibleRowCount(40);
    
    try {
      // A 15-character prototype fixes the cell width, so the list does not measure every book
      // name. A NoSuchMethodError is only logged, and the list keeps its default sizing.
      oldTestamentList.setPrototypeCellValue(SwingHelper.repeat("A",15));
    } catch (NoSuchMethodError vme) {
      SwingHelper.logException(vme);
    }
    oldTestamentScroll = new JScrollPane(oldTestamentList);
    TitledBorder title = new TitledBorder(ui.translate("Old Testament"));
    CompoundBorder cb = BorderFactory.createCompoundBorder(title, oldTestamentScroll.getBorder());
    oldTestamentScroll.setBorder(cb);
    
    newTestamentModel = new DefaultListModel();
    newTestamentList = new JList(newTestamentModel);
    newTestamentList.setFont(ui.deriveFontByStyleName(newTestamentList.getFont(), "", "", newTestamentList.getFont().getSize() -1));
    newTestamentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    newTestamentList.setVisibleRowCount(40);
    try {
      newTestamentList.setPrototypeCellValue(SwingHelper.repeat("A", 15));
    } catch (NoSuchMethodError vme) {
      SwingHelper.logException(vme);
    }    
    newTestamentScroll = new JScrollPane(newTestamentList);
    title = new TitledBorder(ui.translate("New Testament"));
    cb = BorderFactory.createCompoundBorder(title, newTestamentScroll.getBorder());
    newTestamentScroll.setBorder(cb);    
    
    // Add a double click listener to the jlist
    oldTestamentList.addMouseListener(new DoubleClickListener2(this));
    newTestamentList.addMouseListener(new DoubleClickListener2(this));    
    
    
    
    
    
    
    // Only the two book models are filled here. The chapter and verse models, created next, stay
    // empty until a book is chosen, and no selection listener exists yet, so nothing cascades.
    populateLists();
    
    chapterModel = new DefaultListModel();
    chapterList = new JList(chapterModel);
    chapterList.setFont(ui.deriveFontByStyleName(chapterList.getFont(), "", "", chapterList.getFont().getSize() -1));    
    chapterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    chapterList.setVisibleRowCount(25);
    try {
      // Chapter and verse cells need only room for short numbers, so their prototype is seven
      // characters.
      chapterList.setPrototypeCellValue(SwingHelper.repeat("A",7));
    } catch (NoSuchMethodError vme) {
      SwingHelper.logException(vme);
    }    
    
    chapterScroll = new JScrollPane(chapterList);
    title = new TitledBorder(ui.translate("Chapter"));
    cb = BorderFactory.createCompoundBorder(title, chapterScroll.getBorder());
    chapterScroll.setBorder(cb);
    
    chapterList.addMouseListener(new DoubleClickListener2(this));
    
    verseModel = new DefaultListModel();
    verseList = new JList(verseModel);
    verseList.setFont(ui.deriveFontByStyleName(verseList.getFont(), "", "", verseList.getFont().getSize() -1));      
    verseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    verseList.setVisibleRowCount(25);
    verseScroll = new JScrollPane(verseList);
    title = new TitledBorder(ui.translate("Verse"));
    cb = BorderFactory.createCompoundBorder(title, verseScroll.getBorder());
    verseScroll.setBorder(cb);    
    
    try {
      verseList.setPrototypeCellValue(SwingHelper.repeat("A",7));
    } catch (NoSuchMethodError vme) {
      SwingHelper.logException(vme);
    }     
    verseList.addMouseListener(new DoubleClickListener2(this));
    
    // Add listeners to the lists
    oldTestamentList.addListSelectionListener(this);
    newTestamentList.addListSelectionListener(this);
    chapterList.addListSelectionListener(this);
    verseList.addListSelectionListener(this);    
    
    // Buttons
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));

    okButton = new ActionButton(ui.translate("Ok"), SwingHelper.okIcon());
    okButton.addActionListener(this);
    buttonsPanel.add(okButton);

    cancelButton = new ActionButton(ui.translate("Cancel"), SwingHelper.cancelIcon());
    cancelButton.addActionListener(this);
    buttonsPanel.add(cancelButton);  
    
    // Find the widest button and make them all the same size.
    int width;
    // Both buttons take the wider preferred width and OK's height. For example, OK at 60 and
    // Cancel at 80 make both 80 wide.
    width = okButton.getPreferredSize().width;
    if (width < cancelButton.getPreferredSize().width)
      width = cancelButton.getPreferredSize().width;
    Dimension prefButSize = new Dimension(width, okButton.getPreferredSize().height);
    okButton.setPreferredSize(prefButSize);
    okButton.setMaximumSize(prefButSize);
    okButton.setMinimumSize(prefButSize);  
    cancelButton.setPreferredSize(prefButSize);
    cancelButton.setMaximumSize(prefButSize);
    cancelButton.setMinimumSize(prefButSize);    
    
    ui.getCachedFont(Font.MONOSPACED, Font.PLAIN, fontSize + 2);
    
    JPanel booksPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    
    
    SwingHelper.resetConstraints(gridBagConstraints);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.insets = new Insets(5,5,5,5);
    gridBagConstraints.weighty = 1D;
    gridBagConstraints.weightx = 1D;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    booksPanel.add(oldTestamentScroll, gridBagConstraints);
    gridBagConstraints.fill = GridBagConstraints.NONE;   
    
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.insets = new Insets(5,5,5,5);
    gridBagConstraints.weighty = 1D;
    gridBagConstraints.weightx = 1D;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    booksPanel.add(newTestamentScroll, gridBagConstraints);
    gridBagConstraints.fill = GridBagConstraints.NONE; 
    
    title = new TitledBorder(ui.translate("Book"));
    booksPanel.setBorder(BorderFactory.createCompoundBorder(title, booksPanel.getBorder()));
    
    JPanel listPanels = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gridBagConstraints);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.insets = new Insets(5,5,5,5);
    gridBagConstraints.weighty = 1D;
    gridBagConstraints.weightx = 1D;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    listPanels.add(booksPanel, gridBagConstraints);
    gridBagConstraints.fill = GridBagConstraints.NONE; 
    
    gridBagConstraints.gridy = 0;
    // GridBagLayout gives empty columns no width, so gridx 0, 11 and 12 place books, chapters and
    // verses in adjacent columns.
    gridBagConstraints.gridx = 11;
    gridBagConstraints.insets = new Insets(5,5,5,5);
    gridBagConstraints.weighty = 1D;
    gridBagConstraints.weightx = 1D;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    listPanels.add(chapterScroll, gridBagConstraints);
    gridBagConstraints.fill = GridBagConstraints.NONE;     
    
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 12;
    gridBagConstraints.insets = new Insets(5,5,5,5);
    gridBagConstraints.weighty = 1D;
    gridBagConstraints.weightx = 1D;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    listPanels.add(verseScroll, gridBagConstraints);
    gridBagConstraints.fill = GridBagConstraints.NONE;        
    
    // The button row sits below the lists, spans every column through REMAINDER, and gets no extra
    // vertical space.
    gridBagConstraints.gridy = 15;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.insets = new Insets(10,10,10,10);
    gridBagConstraints.weighty = 0D;
    gridBagConstraints.weightx = 1D;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    listPanels.add(buttonsPanel, gridBagConstraints);
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.fill = GridBagConstraints.NONE;  
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridwidth = 1;    
    // Add raised/lowered beveled border
    listPanels.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                                                            listPanels.getBorder()));    
    // The second wrap puts the lowered bevel outermost, with the raised bevel inside it.
    listPanels.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                                                            listPanels.getBorder()));
    
    contentPane.add("Center", listPanels);
    

    // Set default button (the OK button selected when the Enter key is pressed).
    getRootPane().setDefaultButton(okButton);

    validate();
    
    setTitle(ui.translate("Verse chooser"));
    
    // pack sizes the dialog from the visible row counts and prototype widths set above.
    pack();
    
    SwingHelper.centerWindow(this);
    
    // During preselection, each list's listener is removed around setSelectedIndex, so
    // valueChanged does not repopulate lists or reset choices to 1. populateChapters and
    // populateVerses are called directly instead.
    if (version != null) {
      
      if (version.book != 0) {
        int first_book = bibleIndex.getFirstBook();
        
        // Books 1–39 belong to the Old Testament. The list index is the book number minus the
        // first listed book; with first_book 1, book 5 is index 4. A negative match leaves the
        // list unselected, but chapters are still filled for that book.
        if (version.book <= 39) {
          // search in OT
          int match = version.book - Math.max(1, first_book);
          oldTestamentList.removeListSelectionListener(this);
          if (match >= 0) {
            oldTestamentList.setSelectedIndex(match);
          }
          oldTestamentList.addListSelectionListener(this);
          if (match >= 0) {
            oldTestamentList.ensureIndexIsVisible(match);
          }
          // Chapter 1 is selected as a default that the chapter step below may replace.
          populateChapters(version.book);
          chapterList.removeListSelectionListener(this);
          chapterList.setSelectedIndex(0);
          chapterList.addListSelectionListener(this);
          newTestamentList.removeListSelectionListener(this);
          newTestamentList.clearSelection();
          newTestamentList.addListSelectionListener(this);
        } else {
          // search in NT
          int match = version.book - Math.max(40, first_book);
          newTestamentList.removeListSelectionListener(this);
          if (match >= 0) {
            newTestamentList.setSelectedIndex(match);
          }
          newTestamentList.addListSelectionListener(this);          
          if (match >= 0) {
            newTestamentList.ensureIndexIsVisible(match);
          }
          
          populateChapters(version.book);
          chapterList.removeListSelectionListener(this);
          chapterList.setSelectedIndex(0);
          chapterList.addListSelectionListener(this);          
          oldTestamentList.removeListSelectionListener(this);
          oldTestamentList.clearSelection();
          oldTestamentList.addListSelectionListener(this);          
        }
      }
      
        
      if (version.chapter != 0) {
        // Chapter and verse numbers are 1-based, and list indices are the number minus one. For
        // example, chapter 3 selects index 2.
        int match = version.chapter - 1;
        
        chapterList.removeListSelectionListener(this);
        if (match >= 0) {
          chapterList.setSelectedIndex(match);
        }
        chapterList.addListSelectionListener(this);
        if (match >= 0) {
          chapterList.ensureIndexIsVisible(match);
        }
        // The book comes from whichever book list was selected above, so this must run after the
        // book step.
        populateVerses(getSelectedBook(), version.chapter);
        verseList.removeListSelectionListener(this);
        // Verse 1 is preselected as a default that the verse step may replace.
        verseList.setSelectedIndex(0);
        verseList.addListSelectionListener(this);
      }
      
      
      if (version.verse != 0) {
        verseList.removeListSelectionListener(this);
        int match = version.verse - 1;
        if (match >= 0) {
          verseList.setSelectedIndex(match);
        }
        verseList.addListSelectionListener(this);
        verseList.ensureIndexIsVisible(match);
      }
      
      
    }

  }
  
  
  
  
  /**
   * Positions the dialog relative to the main frame, replacing the constructor's centering.
   * Because the dialog is modal, this call blocks until it is hidden.
   */
  public final void showDialog() {    
    setLocationRelativeTo(BibleSession.mainFrame);
    setVisible(true);
  }
  
  /**
   * Only hides the dialog, so a blocked showDialog call returns and the selected fields remain
   * set.
   */
  public final void dismiss() {
    setVisible(false);
  }  

  
  /**
   * Adds books max(1, first)..min(39, last) to the Old Testament list and max(40, first)..min(66,
   * last) to the New Testament list. For example, a bible holding books 40–66 leaves the Old
   * Testament list empty, and New Testament index 0 is book 40.
   */
  private void populateLists() {
    int first_book = bibleIndex.getFirstBook();
    int last_book = bibleIndex.getLastBook();    
    
    for (int i = Math.max(1, first_book); i <= Math.min(39, last_book); i++) {
      oldTestamentModel.addElement(BibleSession.instance.getBookNameFormatted(i, true, true));
    }
    for (int i = Math.max(40, first_book); i <= Math.min(66, last_book); i++) {
      newTestamentModel.addElement(BibleSession.instance.getBookNameFormatted(i, true, true));
    }    
  }
  
  
  /**
   * Inverts the numbering used by populateLists: index 4 with first_book 1 gives book 5, and -1
   * for no selection is returned unchanged.
   */
  private int getOldTestamentBook() {
    int first_book = bibleIndex.getFirstBook();
    
    int result =  oldTestamentList.getSelectedIndex();
    
    if (result != -1) {
      result += Math.max(1, first_book);
    }
    
    return result;
    
  }
  
  /**
   * Same inversion with a base of max(40, first_book): with first_book 1, index 2 gives book 42.
   */
  private int getNewTestamentBook() {
    int first_book = bibleIndex.getFirstBook();
    int result = newTestamentList.getSelectedIndex();
    
    if (result != -1) {
      result += Math.max(40, first_book);
    }
    
    return result;
    
  }
  
  /**
   * An Old Testament selection takes precedence, and the result is -1 when neither book list has
   * one.
   */
  private int getSelectedBook() {
    int result = getOldTestamentBook();
    if (result == -1) {
      result = getNewTestamentBook();
    }
    return result;
  }
  
  /**
   * The listener is detached while the model is rebuilt, so clearing and refilling do not fire
   * valueChanged. The list ends up holding chapter numbers 1..getLastChapter(book) with nothing
   * selected.
   */
  private void populateChapters(int selected_book) {
    chapterList.removeListSelectionListener(this);
    chapterModel.removeAllElements();
    
    int rc = bibleIndex.getLastChapter(selected_book);
    for (int i = 1; i <= rc; i++) {
      chapterModel.addElement(new Integer(i));
    }
    chapterList.addListSelectionListener(this);
  }
  
  /**
   * Same pattern as populateChapters, with the verse count taken from getChapterRowCount for the
   * given book and chapter.
   */
  private void populateVerses(int selected_book, int selected_chapter) {
    verseList.removeListSelectionListener(this);
    verseModel.removeAllElements();
    
    int rc = bibleIndex.getChapterRowCount(selected_book, selected_chapter);
    for (int i = 1; i <= rc; i++) {
      verseModel.addElement(new Integer(i));
    }
    verseList.addListSelectionListener(this);
  }  
  
  
  /**
   * Selections cascade downward. Picking a book fills the chapters and selects index 0; because
   * the listener has been re-added by then, that selection calls this method again for
   * chapterList, which fills the verses and selects verse 1.
   */
  public final void valueChanged(ListSelectionEvent valueChangeEvent2) {
    
    // Do only after the selection has finished changing.
    if (!valueChangeEvent2.getValueIsAdjusting()) {
      
      int selected_book;
      if (valueChangeEvent2.getSource() == oldTestamentList) {
        selected_book = getOldTestamentBook();
        if (selected_book != -1) {
          populateChapters(selected_book);
          // select 1st chapter
          chapterList.setSelectedIndex(0);
        
          // set new testament to unselected, only one list is selected at any time
          newTestamentList.clearSelection();
        }
      }  
      if (valueChangeEvent2.getSource() == newTestamentList) {
        selected_book = getNewTestamentBook();
        // The Old Testament selection must be cleared before chapters are filled. getSelectedBook
        // prefers the Old Testament list, and the chapter selection below reaches populateVerses
        // through getSelectedBook, so a stale Old Testament book would otherwise be used.
        if (selected_book != -1) {
          // set old testament to unselected
          oldTestamentList.clearSelection();
          
          populateChapters(selected_book);
          // select 1st chapter
          chapterList.setSelectedIndex(0);
        }
      }
      if (valueChangeEvent2.getSource() == chapterList) {
        // A list index of 2 means chapter 3; if no chapter is selected, -1 + 1 gives chapter 0.
        int selected_chapter = chapterList.getSelectedIndex() + 1;
        populateVerses(getSelectedBook(), selected_chapter);
        // select 1st verse
        verseList.setSelectedIndex(0);
      }
      if (valueChangeEvent2.getSource() == verseList) {
      }
    }
  }
          
  
  /**
   * Reads the current selections into the fields; null is passed as the bible type to
   * showReference.
   */
  public final void confirmSelection() throws BadLocationException {
    selectedBook    = getSelectedBook();
    selectedChapter = chapterList.getSelectedIndex() + 1;
    selectedVerse   = verseList.getSelectedIndex() + 1;
    if (notifyOnConfirm) {
      textPanel.showReference(selectedBook, selectedChapter, selectedVerse, null, null);
    }
  }  
  
  /**
   * An exception from confirmSelection is shown to the user and dismiss is skipped, so the dialog
   * stays open.
   */
  public final void actionPerformed(ActionEvent actionEvent) {
    try {
      if (actionEvent.getSource() == okButton) {
        confirmSelection();
        dismiss();
      }
      if (actionEvent.getSource() == cancelButton) {
        dismiss();
      } 
    } catch (Exception ex) {
      ui.showException(ex);
    } 
  }
  
}
// class VerseChooserDialog
