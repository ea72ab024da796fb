/*
 * Builds the right-click menu of the dictionary tabs anew each time it is prepared. Actions are
 * routed by action command to the owning DictionaryPanel or to the main frame. The information
 * item is always added. The turn-off, visibility, select and module entries appear only when the
 * panel is neither compact nor in note mode.
 */
package unnamed;

import app.ui.FilteredTabPane;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public final class PopupMenuBuilder extends FilteredTabPane {
    private DictionaryPanel owner;

    public PopupMenuBuilder(DictionaryPanel dp, int nCloseLastWindow) {
        super(1);
        owner = dp;
    }

    @Override
    public final void prepareTabPopup() {
        try {
            popupMenu = new JPopupMenu();
            String name = owner.getSelectedTabKey();

            TaggedMenuItem item = new TaggedMenuItem();
            item.setText(owner.translator.translate("Information about selected dictionary") + " (" + name + ")");
            item.addActionListener(owner);
            item.setActionCommand("DICT_INFORMATION");
            popupMenu.add(item);

            if (!owner.compact && !owner.noteMode) {
                popupMenu.add(new JPopupMenu.Separator());

                item = new TaggedMenuItem();
                item.setText(owner.translator.translate("Turn off") + " (" + name + ")");
                item.setActionCommand("DICT_VISIBLE_OFF");
                item.addActionListener(owner);
                // The selected tab's key travels with the item, so the DICT_VISIBLE_OFF handler
                // knows which database to hide.
                item.data = owner.getSelectedKey();
                popupMenu.add(item);

                item = new TaggedMenuItem();
                item.setText(owner.translator.translate("Visibility of databases"));
                item.setActionCommand("DICT_DATABASE_VISIBLE");
                // This command is handled by the main frame rather than by the panel.
                item.addActionListener(BibleSession.mainFrame);
                popupMenu.add(item);

                JMenu selectMenu = new JMenu();
                selectMenu.setText(owner.translator.translate("Select"));
                popupMenu.add(selectMenu);
                // dictionaryNames and dictionaryVisibility are parallel lists read at the same
                // index. Only names marked visible become SELECT_DICT items, each carrying the
                // name in data.
                for (int i = 0; i < owner.mainFrame.dictionaryNames.size(); i++) {
                    boolean visible = ((Boolean) owner.mainFrame.dictionaryVisibility.get(i)).booleanValue();
                    if (visible) {
                        String name2 = (String) owner.mainFrame.dictionaryNames.get(i);
                        item = new TaggedMenuItem();
                        item.data = (String) owner.mainFrame.dictionaryNames.get(i);
                        item.setText(name2);
                        item.setActionCommand("SELECT_DICT");
                        item.addActionListener(owner);
                        selectMenu.add(item);
                    }
                }
                popupMenu.add(new JPopupMenu.Separator());
                // The module submenu is built by the main frame for the database of the current
                // tab.
                JMenu infoMenu = BibleSession.mainFrame.createDictionaryModuleMenu(owner.getCurrentEntry());
                popupMenu.add(infoMenu);
            }

        } catch (Exception x) {
            SwingHelper.instance.showException(x);
        }
    }
}
