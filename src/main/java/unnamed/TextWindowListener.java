/*
 * Keeps BibleDiscovery's window lists and numbering in step with one TextWindow. On open it adds
 * the window to the Bible or dictionary list, bumps the matching static counter, assigns that
 * number and refreshes the title. On closing it removes the window from its list.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class TextWindowListener extends WindowAdapter
{  
  private TextWindow window;
  
  public TextWindowListener(TextWindow window)
  {
    this.window = window;
  }  

  @Override
  public final void windowClosing(final WindowEvent evt)
  { 
    if(window.isBible == true)
      BibleDiscovery.bibleWindows.remove(window);
    else 
      BibleDiscovery.dictionaryWindows.remove(window);
  }

  @Override
  public final void windowOpened(final WindowEvent evt)
  {
    if(window.isBible == true) {
      BibleDiscovery.bibleWindows.add(window);
      TextWindow.bibleCount++;
      window.bibleNumber = TextWindow.bibleCount;
    }
    else {
      BibleDiscovery.dictionaryWindows.add(window);
      TextWindow.dictCount++;
      window.dictNumber = TextWindow.dictCount;
    }
    window.updateTitle();
  }
}
