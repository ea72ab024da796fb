/*
 * Top-level window that hosts a DictionaryPanel for notes. The constructor sizes the panel to at
 * least 400 pixels high but no taller than the main frame. It refreshes the tabs, reselects the
 * note type stored under LAST_NOTE_TYPE (defaulting to "MyNote") with the tab listener muted, then
 * packs and titles the window. Resize events are relayed to the panel's toolbar layout, and
 * updateTitle builds the title from the search text and a tracking marker.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import app.ui.SwingHelper;

public final class NoteWindow extends JFrame implements ActionListener, ComponentListener {

   DictionaryPanel            notePanel;                         // Composant via une classe externe.
   private SwingHelper        strings      = SwingHelper.instance;
   private BibleSession       app          = BibleSession.instance;
   boolean                    resizing;
   // Set by EntryDialog when a category was added or changed; nothing reads it yet.
   boolean                    needsRefresh;

   public final void componentHidden(ComponentEvent event) {
   }

   public final void componentMoved(ComponentEvent event) {
   }

   public final void componentResized(ComponentEvent event) {
      if (notePanel != null) {
         notePanel.updateToolBarLayout();
      }
   }

   public final void componentShown(ComponentEvent event) {
   }

   public NoteWindow() {
      super();

      notePanel = new DictionaryPanel(true, true);

      // Définir la taille de la fenètre.
      int height = notePanel.mainPanel.getPreferredSize().height;
      // For example, a preferred height of 250 becomes 400, and if the main frame is 350 high the
      // next check lowers it to 350, so the frame cap wins over the minimum.
      if (height < 400) {
         height = 400;
      }
      // Ne pas dépasser la hauteur de la fenètre principale.
      if (height > BibleSession.mainFrame.getHeight()) {
         height = BibleSession.mainFrame.getHeight();
      }
      int width = notePanel.mainPanel.getPreferredSize().width;
      Dimension dimension = new Dimension(width, height);
      notePanel.mainPanel.setPreferredSize(dimension);

      addComponentListener(this);
      ImageIcon icon = IconLibrary.getNoteIcon();
      if (icon != null) {
         this.setIconImage(icon.getImage());
      }
      // Rafraichir la liste des entrées du panneau "DictionaryPanel".
      notePanel.refreshTabs();

      // Charger la mémoire les anciens paramètres.
      String lastNoteType = app.userProps.getProperty("LAST_NOTE_TYPE");
      if ((lastNoteType == null) || "".equals(lastNoteType)) {
         lastNoteType = "MyNote";
      }
      // The listener is switched off during this programmatic selection so that restoring the
      // saved tab does not run tab-change handling; it is re-enabled right after.
      notePanel.tabChangeListener.enabled = false;
      notePanel.selectEntry(lastNoteType);
      notePanel.tabChangeListener.enabled = true;

      this.getContentPane().add(notePanel.mainPanel);

      addWindowListener(new NoteWindowCloseAdapter(this));

      validate();
      this.pack();
      updateTitle();
   }

   public final void updateTitle() {
      String windowTitle = strings.translate("Note window");
      String searchStr = notePanel.searchPanel.searchField.getText();
      if (!SwingHelper.isBlank(searchStr)) {
         // The search text passes through abbreviate with a limit of 20 before it prefixes the
         // title.
         windowTitle = SwingHelper.abbreviate(searchStr, 20) + " - " + windowTitle;
      }
      if (notePanel.contentPane.isDocumentTracking()) {
         windowTitle += " * ";
      }
      this.setTitle(windowTitle);
   }

   public final void actionPerformed(ActionEvent event) {
   }

}
