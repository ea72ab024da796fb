/*
 * Searches the lookup-field text in every dictionary tab on a background thread. It marks each tab
 * with an icon showing where the text was found and, when saveResults is set, collects one HTML
 * result row per hit. The selected tab is searched first, then the others, and every Swing change
 * is handed to the event thread with invokeLater. Setting stopped from another thread ends the run
 * at the next check without publishing results; icons already set stay.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public final class SearchThread extends Thread {
    /**
     * Written by other threads and polled between steps, hence volatile.
     */
    public volatile boolean stopped = false;
    public boolean showIcons = true;
    public boolean saveResults = false;
    private DictionaryPanel owner;

    public SearchThread(DictionaryPanel dp) {
        owner = dp;
    }

    @Override
    public final void run() {
        try {
            this.setPriority(Thread.NORM_PRIORITY - 1);

            int i, n;

            String name = owner.lookupField.getText();
            // An empty field ends the thread before any icon is reset.
            if (SwingHelper.isEmpty(name)) {
                return;
            }

            SqlRowSet rowset = BibleSearch.createTable(false);

            // Every tab first gets the empty icon, so a tab without a hit keeps it after the
            // search.
            if (showIcons) {
                for (i = 0; i < owner.dictTabs.getTabCount(); i++) {
                    if (stopped) {
                        return;
                    }
                    ImageIcon emptyIcon = IconLibrary.getLookupEmpty16Icon();
                    // Copied to a final local because the lambda runs later, after i has moved on.
                    final int tab = i;
                    SwingUtilities.invokeLater(() -> owner.dictTabs.setIconAt(tab, emptyIcon));
                }
            }

            // Read once, so the search order stays fixed even if the user switches tabs during the
            // run.
            int currentTab = owner.dictTabs.getSelectedIndex();
            // The pass at -1 searches the selected tab first; the later pass at that tab's own
            // index is skipped.
            for (i = -1; i < owner.dictTabs.getTabCount(); i++) {
                if (stopped) {
                    return;
                }
                int n2 = i;
                if (i == -1) {
                    n2 = currentTab;
                } else if (n2 == currentTab) {
                    continue; // no double search in the same tab
                }
                Component c = owner.dictTabs.getComponentAt(n2);
                // Only TitledPanel tabs are searched; other components are skipped.
                if (c instanceof TitledPanel) {
                    int rowCount = -1;
                    int strongNumber = -1;
                    String key = owner.getTabKey(n2);
                    // A tab without a database leaves both rowCount and strongNumber at -1 and
                    // gets no new icon.
                    DatabaseInfo obj = owner.mainFrame.getDictionary(key);
                    if (obj != null) {
                        rowCount = obj.countRows(name);
                        if (stopped) {
                            return;
                        }
                        if (showIcons) {
                            boolean sorted = true;
                            // A text recognised as a Strong's number is searched unsorted in the
                            // lexicon.
                            if (BibleSession.isStrongsNumber(name)) {
                                sorted = false;
                            }
                            if (obj instanceof Lexicon) {
                                // Only the number of the first lexicon match is kept.
                                ObjectStack nums = ((Lexicon) obj).findMatches(name, sorted, 1);
                                if (nums.size() != 0) {
                                    NumberedName word = (NumberedName) nums.
                                            get(0);
                                    strongNumber = word.number;
                                }
                            }
                        }
                    }
                    if (stopped) {
                        return;
                    }
                    if (showIcons) {
                        final int tab = n2;
                        // A hit in both gets the info-search icon, a hit only through countRows
                        // gets the info icon, and a hit only in the lexicon gets the search icon.
                        if (rowCount != -1 && strongNumber != -1) { // both in dictionary and lexicon
                            SwingUtilities.invokeLater(() -> owner.dictTabs.setIconAt(tab,
                                                     IconLibrary.
                                                     getLookupInfoSearch16Icon()));
                        } else if (rowCount != -1) { // only in dictionary
                            SwingUtilities.invokeLater(() -> owner.dictTabs.setIconAt(tab,
                                                     IconLibrary.
                                                     getLookupInfo16Icon()));
                        } else if (strongNumber != -1) { // only in lexicon
                            SwingUtilities.invokeLater(() -> owner.dictTabs.setIconAt(tab,
                                                     IconLibrary.
                                                     getLookupSearch16Icon()));
                        }
                    }

                    if (saveResults) {
                        // Only entries found by countRows produce a result row; lexicon matches
                        // alone do not.
                        if (rowCount != -1) {
                            VerseWriter2 out = new VerseWriter2(BibleSession.mainFrame.mainView.
                                    dictionaryPanel, obj, null);
                            // Styles are applied for this database before VerseWriter2 writes its
                            // entry.
                            BibleSession.mainFrame.mainView.dictionaryPanel.
                                    controller.applyStyles(obj, 0);
                            out.showSecondaryText = false;
                            out.writeVerse(false, rowCount, 100);
                            String text = out.output.toString();

                            String title = obj.getName();
                            // The selected tab's result is shown in italics with a leading
                            // asterisk.
                            if (n2 == currentTab) {
                                title = "<i>*" + title + "</i>";
                            }
                            text = "<b>" + title + "</b> / " + text;
                            // Line breaks and <br> become spaces, and the NOBR wrapper keeps each
                            // result on one line.
                            text = SwingHelper.replaceAll(text, "\n", " ");
                            text = SwingHelper.replaceAll(text, "<br>", " ");
                            text = "<html><body><NOBR>" + text + "</NOBR></body></html>";

                            // ROWID holds the entry id, TEXT the HTML and DICTTYPE the tab key.
                            n = rowset.addEmptyRow();
                            rowset.setValueAt(new Integer(rowCount), n, "ROWID");
                            rowset.setValueAt(text, n, "TEXT");
                            rowset.setValueAt(key, n, "DICTTYPE");
                        }
                    }
                }
            }

            // Results are published only after every tab has been searched, on the event thread.
            if (saveResults) SwingUtilities.invokeLater(() -> {
                // The complete row set replaces the previous results in one assignment; the list
                // is then reset, scrolled to the top and repainted.
                owner.searchPanel.resultModel.results = rowset;

                owner.searchPanel.resultModel.verseMode = false;
                owner.searchPanel.resultScroll.setViewportView(owner.
                        searchPanel.resultList);
                owner.searchPanel.resultList.clearSelection();
                if (owner.searchPanel.resultList.getModel().getSize() != 0) {
                    owner.searchPanel.resultList.ensureIndexIsVisible(0);
                }

                String title = owner.translator.translate("Search results");
                title += " (" + name + ")";
                owner.searchPanel.resultsBorder.setTitle(title);
                owner.showSearchTab();

                owner.searchPanel.resultList.repaint();
                owner.searchPanel.updateButtons();
                owner.searchPanel.updateHitsLabel();
            });

        } catch (Throwable t) {
            // Any throwable, errors included, is shown inside the owner's main panel.
            SwingHelper.instance.showExceptionInComponent(t, owner.mainPanel);
        }
    }
}
