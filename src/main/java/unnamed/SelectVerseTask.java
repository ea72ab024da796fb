/*
 * Selects the passage being played in whichever view the player was given, posted to the Swing
 * event queue by playQueue. List views use the current item's index and ignore an index outside
 * the list, while a MainFrame shows the verse's reference with its tag cast to BibleSearch.
 */
package unnamed;

import app.ui.SwingHelper;

final class SelectVerseTask implements Runnable {
  private AudioBiblePlayer owner;
  private final Version verse; 

  SelectVerseTask(AudioBiblePlayer player, Version v)
  {
    owner = player;
    verse = v;
  }
  
  public final void run() {
    try {
      if (owner.view instanceof SearchPanel) {
        SearchPanel sp = ((SearchPanel) owner.view);
        
        // The index is read from the player at run time, not when the task was created.
        if (owner.currentItem.index < 0 || owner.currentItem.index > sp.resultModel.getSize()-1)
          return;
        
        sp.resultList.setSelectedIndex(owner.currentItem.index);
        sp.resultList.ensureIndexIsVisible(owner.currentItem.index);
      }
      else if (owner.view instanceof MainFrame) {
        MainFrame mainFrame = (MainFrame) owner.view;
        mainFrame.showReference(verse.book, verse.chapter, verse.verse, verse.label, (BibleSearch) verse.tag);
      }
      else
      if (owner.view instanceof MainWindowHolder) {
        MainWindowHolder mainWindowHolder = (MainWindowHolder) owner.view;
        if (owner.currentItem.index < 0 || owner.currentItem.index > mainWindowHolder.model.getSize()-1)
          return;
        
        mainWindowHolder.list.setSelectedIndex(owner.currentItem.index);
        mainWindowHolder.list.ensureIndexIsVisible(owner.currentItem.index);
      }
    }
    catch (Exception ex) {
      SwingHelper.instance.showException(ex);
    }
  }
}
