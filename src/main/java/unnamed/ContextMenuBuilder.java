/*
 * Builds a fresh popup menu for the host frame's Bible tabs each time the tab popup is prepared.
 * Its items send their action commands to the frame, except the visibility item, which reports to
 * the main window. An embedded frame gets an empty menu. The Select submenu lists only Bibles
 * whose visibility flag is set, and the module menu from the main window is added last.
 */
package unnamed;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import app.ui.FilteredTabPane;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

/**
 * Tab pane whose popup menu offers actions for the Bibles.
 */
public final class ContextMenuBuilder extends FilteredTabPane
{
	private MainFrame host;

	/**
	 * Creates the tab pane for the given frame.
	 */
	public ContextMenuBuilder(MainFrame mainFrame, int fieldId)
    {
		super(1);
		this.host = mainFrame;
	}

	/**
	 * Builds the popup menu of the tabs.
	 */
	@Override
	public final void prepareTabPopup()
    {
		popupMenu = new JPopupMenu();
		// The menu is replaced before this check, so an embedded frame shows an empty popup rather
		// than the one built last time.
		if (host.embedded) return;

		String bibleName = host.getSelectedTabName();

		// Information about selected Bible
		TaggedMenuItem infoItem = new TaggedMenuItem();
		infoItem.setText(host.translator.translate("Information about selected Bible")
		                 + " (" + bibleName + ")");
		infoItem.addActionListener(host);
		infoItem.setActionCommand("BIBLE_INFORMATION");
		popupMenu.add(infoItem);

		popupMenu.add(new JPopupMenu.Separator());

		// Turn off selected
		if (!"_COMPARE_".equals(bibleName) && !"_PARALLEL_".equals(bibleName))
        {
			TaggedMenuItem offItem = new TaggedMenuItem();
			offItem.setText(host.translator.translate("Turn off") + " (" + bibleName + ")");
			offItem.setActionCommand("BIBLE_VISIBLE_OFF");
			offItem.addActionListener(host);
			offItem.data = host.getCurrentBible().getBibleType();
			popupMenu.add(offItem);
		}

		// Visibility of the bibles
		TaggedMenuItem visItem = new TaggedMenuItem();
		visItem.setText(host.translator.translate("Visibility of databases"));
		visItem.setActionCommand("BIBLE_DATABASE_VISIBLE");
		// This item reports to the main window, not to the frame.
		visItem.addActionListener(BibleSession.mainFrame);
		popupMenu.add(visItem);

		// Select
		JMenu selectMenu = new JMenu();
		selectMenu.setText(host.translator.translate("Select"));
		popupMenu.add(selectMenu);

		// bibleNames and bibleVisibility are read with the same index, so they must keep the same
		// length and order; each visible name is stored in the item's data for the SELECT_BIBLE
		// command.
		for (int i = 0; i < host.application.bibleNames.size(); i++)
        {
			boolean visible = ((Boolean) host.application.bibleVisibility.get(i))
				.booleanValue();

			if (visible)
            {
				String tooltip = (String) host.application.bibleNames.get(i);
				TaggedMenuItem item = new TaggedMenuItem();
				item.data = (String) host.application.bibleNames.get(i);
				item.setText(tooltip);
				item.setActionCommand("SELECT_BIBLE");
				item.addActionListener(host);
				selectMenu.add(item);
			}
		}

		popupMenu.add(new JPopupMenu.Separator());

		try
        {
			selectMenu = BibleSession.mainFrame.createBibleModuleMenu(host.getCurrentBible());
		}
        catch (Exception ex)
        {
			SwingHelper.instance.showException(ex);
		}

		popupMenu.add(selectMenu);
	}
}
