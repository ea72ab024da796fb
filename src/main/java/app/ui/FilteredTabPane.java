package app.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Tab pane whose tabs can be hidden and shown again by their "stored" index. That is their
 * position in the snapshot taken on first use.
 */
public class FilteredTabPane extends JTabbedPane {
    
    /** current tab components */
    private ObjectStack components;
    /** current tab titles */
    private ObjectStack titles;
    /** current tab icons */
    private ObjectStack icons;
    /** current tab tooltips */
    private ObjectStack tooltips;

	/** popup menu available for modification and displaying */
	public JPopupMenu popupMenu = null;
	
/**
 * FilteredTabPane constructor
 */
public FilteredTabPane() {
    
    super();
	
	addPopupListener();
	
}//constructor

 /**
*  Constructs a <code>JTabbedPane</code> with a specified tab placement.
*	@see #setTabPlacement
*/
public FilteredTabPane(int tabPlacement) {
     
     super(tabPlacement);

	addPopupListener();

}//constructor

/**
 * Add mouse listener for popup menu
 */
private void addPopupListener() {
		
	 this.addMouseListener(new TabPopupListener(this));

}//addPopupListener

/**
 * Snap current tabs. Use for filtering.
 */
private void snapshotTabs() {
    
    // Taken lazily on the first index call. Tabs removed before then are never part of the stored
    // order.
    components = new ObjectStack();
    titles = new ObjectStack();
    icons = new ObjectStack();
    tooltips = new ObjectStack();
    
    Component component;
    for (int i = 0; i < getTabCount(); i++) {
        component = getComponentAt(i);
        components.add(component);
        titles.add(getTitleAt(i));
        icons.add(getIconAt(i));
        tooltips.add(getToolTipTextAt(i));
    }//for
    
}//snapshotTabs

/**
 * Get visible tab by index
 * @param tabIndex current tab index
 * @return tab component
 */
public final Component getTabComponent(int tabIndex) {
    
    Component component = getComponentAt(tabIndex);
    
    return component;
}//getTabComponent

/**
 * Convert generic zero-based index to current zero-based index
 * @param indexStored original index
 * @return original index if filtering is off 
 *             current index if filtering is on
 */
public final int toCurrentIndex(int indexStored) {
    
	if (indexStored == -1) {
		//no valid item
		return -1;
	}//if

    if (components == null) {
        snapshotTabs();    
    }//if
    
    // Gives -1 when the stored tab is currently hidden.
    Component component = (Component)components.get(indexStored);
    int index = indexOfComponent(component);
    
    return index;
}//toCurrentIndex

/**
 * Convert current zero-based index to generic zero-based index
 * @param index original index (may be filtered or hid)
 * @return generic zero-based index: a prior filter-free index position
 */
public final int toStoredIndex(int index){
    
	if (index == -1) {
		//no valid item
		return -1;
	}//if
	
    if (components == null) {
        snapshotTabs();    
    }//if

    //fetch component
    Component component = getComponentAt(index);
    
    
    //search for component in original list
    Component orig;
    for (int i = 0; i< components.size(); i++) {
        orig = (Component)components.get(i);
        // Matched by identity, because the same component instance is removed and reinserted.
        if (component == orig) {
            return i;
        }//if
    }//for

    // The tab at this index was added after the snapshot.
    return -1;
}//toStoredIndex

/**
 * Set visible a filtered tab
 */
public final void setTabVisible(int storedIndex, boolean visible){
    
    if (components == null) {
       snapshotTabs();
    }//if
    
    Component component = (Component)components.get(storedIndex);
    
    int originalIndex = getSelectedIndex();
    
    int currentIndex = indexOfComponent(component);
    
    if (visible) {
        if (currentIndex == -1) {
            //not already added --> set it
            int i = 0;
            int indexStored = 0;
            
            // Goes to the first visible tab whose stored index is past the target. If there is
            // none, i ends at getTabCount() and the tab is appended.
            for (i = 0; i < getTabCount(); i++) {
                indexStored = toStoredIndex(i);
                if (indexStored > storedIndex) {
                    break;    
                }//if
            }//for
            
            insertTab((String)titles.get(storedIndex), (Icon)icons.get(storedIndex),
                component, (String)tooltips.get(storedIndex), i);
                
            // Only when the insert lands at or before the old selection; with no selection (-1)
            // nothing changes.
            if (i <= originalIndex) {
                setSelectedIndex(originalIndex+1);
            }//if
            
        }//if
    }//if
    else {
        // Hiding a tab that is already hidden does nothing.
        if (currentIndex != -1) {
            removeTabAt(currentIndex);
        }//if
    }//else

}//setTabVisible

/**
* Override in inherited class to fill popupMenu before it is shown
* (a placeholder)
*/
public void prepareTabPopup() {
	
}//prepareTabPopup

/**
* Get the current height of the tab area.
*/
public final int getTabAreaHeight() {
	
	// Stays -1 when there are no tabs.
	int tabAreaHeight = -1;
	int height = 0;
	Rectangle tabBounds = null;
	Component tabContainer = null;
	Point tabContainerPosition = null;
	Point topLeftPosition = null;
	Rectangle bounds = this.getBounds();
	int tabCount = this.getTabCount();
	boolean isValid = this.isValid();
	int padding = -1;
	
	for (int i = 0; i < tabCount; i++) {
	  
	  tabContainer = getComponentAt(i);
			
	  tabBounds = getBoundsAt(i);
	  
	  // Padding is set once from the first tab only. A first tab 26 high gives 2 + 6 = 8.
	  if (padding == -1) {
			//base padding, grown by any tab height above 20
			padding = 2;
			if (tabBounds.height > 20) {
		    	padding += (tabBounds.height - 20);
			}//if
		}//if
	  
	  if (isValid) {
			//get top left position of tab component
			if (topLeftPosition == null) {
				// Both points are in root-pane coordinates, so their difference is the content
				// offset below the pane's top.
				topLeftPosition = SwingUtilities.convertPoint(this, 0, 0, null);
			}//if
			
			tabContainerPosition = SwingUtilities.convertPoint(tabContainer, 0, 0, null);
			
			//get the top left position of tab container, rel to top left of tabbed pane
		  height = tabContainerPosition.y - topLeftPosition.y;
			
		  //add a pixel buffer for intersection
		  height += 7;
	  }//if
	  else {
			//just determine from tab height
			height = tabBounds.height;
			// Before layout is valid, content positions can't be read, so the tab height plus a
			// margin is used. A tab 26 high with padding 8 gives 26 + 10 + 8 = 44.
			height += 10;
	  }//else
	    
	  //now that we have the height, add padding to account for component border
	  height += padding;
	  
	  // Keeps the largest height over all tabs.
	  if ((tabAreaHeight == -1) || (tabAreaHeight < height)) {
		 tabAreaHeight = height;
	  }//if
	}//for
	
	return tabAreaHeight;
	

}//getTabAreaHeight
	
}//class
