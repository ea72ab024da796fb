/*
 * Fills the left side with a category combo box and a list of that category's verses, and embeds a
 * MainFrame reader on the right. refresh rebuilds the categories from the item database only while
 * changed is set, then loadVerses fills the list model for the selected category. Selecting a
 * verse drives the reader through valueChanged. The read button queues marks on the shared
 * BibleDiscovery.audioPlayer and sets its view to this window, which refresh checks to choose the
 * read button's icon. Each focus gain calls refresh.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.ui.ComboBox;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.ToolButton;

/**
 * The verse list manager: the categories of the bookmark database, the verses of the chosen
 * category, and a reader that shows the verse picked in the list. The read button has the audio
 * Bible read the list from the selected verse on.
 */
public final class MainWindowHolder extends JFrame implements ActionListener, ListSelectionListener, WindowFocusListener
{
  MainFrame mainFrame;
  JList list;
  DefaultListModel model;
  private ComboBox categoryBox;
  private ToolButton readButton;
  private SwingHelper translator;
  // Set when the bookmarks were changed elsewhere; the next refresh reloads the lists.
  boolean changed = true;

  public MainWindowHolder()
  {
    translator = SwingHelper.instance;
    setTitle(translator.translate("Verse list manager"));
    // The reader's mainPanel becomes the right half of the split pane built below.
    mainFrame = new MainFrame(true);
    mainFrame.refreshTabs();
    categoryBox = new ComboBox();
    readButton = new ToolButton(translator.translate("Read"), IconLibrary.getReadingStartIcon());
    readButton.addActionListener(this);
    model = new DefaultListModel();
    list = new JList(model);
    // Selection changes reach valueChanged, which moves the embedded reader to the chosen verse.
    list.addListSelectionListener(this);

    JPanel top = new JPanel(new BorderLayout());
    top.add("Center", categoryBox);
    top.add("East", readButton);
    JPanel left = new JPanel(new BorderLayout());
    left.add("North", top);
    left.add("Center", new JScrollPane(list));
    getContentPane().add("Center", new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, mainFrame.mainPanel));

    addWindowFocusListener(this);
    // changed is still true from its initializer, so this first call loads categories and verses
    // before pack sizes the window.
    refresh();
    pack();
  }

  /**
   * Called on the first start, when a new bookmark database was made.
   */
  public static void refreshBookmarks()
  {
    // Without an open manager window nothing is done; a window made later starts with changed set
    // and loads anyway.
    if (BibleDiscovery.mainWindowHolder != null) {
      BibleDiscovery.mainWindowHolder.changed = true;
      BibleDiscovery.mainWindowHolder.refresh();
    }
  }

  /**
   * Reloads the categories and the verses if the bookmarks changed, and shows on the read button
   * whether this window's list is being read.
   */
  public final void refresh()
  {
    if (changed) {
      changed = false;
      Object selected = categoryBox.getSelectedItem();
      // Detaching the listener keeps the clearing, adding and reselecting below from reaching
      // actionPerformed; the verses are loaded once at the end instead.
      categoryBox.removeActionListener(this);
      categoryBox.removeAllItems();
      Dictionary bookmarks = VerseAudioPlayer.getItemDatabase();
      SqlRowSet rows = bookmarks.listItems(false);
      for (int i = 0; i < rows.getRowCount2(); i++) {
        int key = rows.getIntegerValue(i, "id");
        ItemRecord item = new ItemRecord();
        item.reset(bookmarks, key);
        // Each item is the category key as an Integer, labelled with the record text; loadVerses
        // casts the selected item back to Integer.
        categoryBox.addItem(new Integer(key), item.getText());
      }
      // The earlier selection is looked up again by its key; with none, the first category is
      // chosen if any exist.
      if (selected != null)
        categoryBox.setSelectedItem(selected);
      else if (categoryBox.getModel().getSize() > 0)
        categoryBox.setSelectedIndex(0);
      categoryBox.addActionListener(this);
      loadVerses();
    }
    // The stop icon appears only while the shared player is playing for this window; playback
    // started from another view leaves the start icon here.
    if (BibleDiscovery.audioPlayer != null && BibleDiscovery.audioPlayer.view == this && BibleDiscovery.audioPlayer.isPlaying())
      readButton.setIcon(IconLibrary.getReadingStopIcon());
    else
      readButton.setIcon(IconLibrary.getReadingStartIcon());
  }

  private void loadVerses()
  {
    // Clearing first means a missing selection or an empty category leaves the list empty.
    model.clear();
    Object category = categoryBox.getSelectedItem();
    if (category == null)
      return;
    SqlRowSet rows = VerseAudioPlayer.getItemDatabase().getItemVerses(((Integer) category).intValue());
    for (int i = 0; i < rows.getRowCount2(); i++) {
      model.addElement(new Version(rows.getIntegerValue(i, "book"), rows.getIntegerValue(i, "chapter"),
        rows.getIntegerValue(i, "verse"), null));
    }
  }

  public final void actionPerformed(ActionEvent e)
  {
    try {
      if (e.getSource() == categoryBox) {
        loadVerses();
      }
      // Clicking while audio plays stops it; otherwise the list is queued from the selected verse.
      if (e.getSource() == readButton) {
        if (BibleDiscovery.audioPlayer == null)
          BibleDiscovery.audioPlayer = new AudioBiblePlayer();
        // The queue is emptied before the playing check, so both stopping and restarting drop any
        // marks still pending.
        BibleDiscovery.audioPlayer.queue.clearAll();
        if (BibleDiscovery.audioPlayer.isPlaying()) {
          BibleDiscovery.audioPlayer.stop();
          refresh();
          return;
        }
        int id = SwingHelper.parseInt(BibleSession.instance.userProps.getProperty("LAST_AUDIOBIBLE_ID"));
        // An unconfirmed audio choice or a stored id of 0 opens the Bible selection dialog;
        // cancelling it or getting -1 returns without queuing anything.
        if (!BibleDiscovery.audioConfirmed || id == 0) {
          BibleSelectDialog dlg = new BibleSelectDialog(false, true);
          dlg.setVisible(true);
          if (!dlg.selected || (id = dlg.getSelectedBibleId()) == -1)
            return;
          BibleDiscovery.audioConfirmed = true;
        }
        BibleDiscovery.audioPlayer.view = this;
        // With nothing selected getSelectedIndex is -1, so reading starts at row 0; with five rows
        // and row 2 selected, marks for rows 2, 3 and 4 are queued, each keeping its row as index.
        for (int i = Math.max(list.getSelectedIndex(), 0); i < model.getSize(); i++) {
          PassageMark mark = new PassageMark();
          mark.passage = (Version) model.get(i);
          mark.marker = id;
          mark.index = i;
          BibleDiscovery.audioPlayer.enqueue(mark);
        }
        BibleDiscovery.audioPlayer.playQueue();
      }
    }
    catch (Exception ex) {
      translator.showException(ex);
    }
  }

  public final void valueChanged(ListSelectionEvent e)
  {
    Version verse = (Version) list.getSelectedValue();
    // Intermediate drag events and the null selection left by model.clear are ignored.
    if (e.getValueIsAdjusting() || verse == null)
      return;
    try {
      mainFrame.showReference(verse.book, verse.chapter, verse.verse, null, null);
    }
    catch (Exception ex) {
      translator.showException(ex);
    }
  }

  public final void windowGainedFocus(WindowEvent e)
  {
    // Returning to the window reloads changed bookmarks and updates the icon after playback ended
    // elsewhere.
    refresh();
  }

  public final void windowLostFocus(WindowEvent e)
  {
  }
}
