/*
 * Holds one dated group of history items, kept newest first because add inserts each item at the
 * front.
 */
package unnamed;

import java.util.Date;

import app.ui.ObjectStack;

public final class HistoryCategory {
    public String name;
    public Date date;
    public ObjectStack items = new ObjectStack();

    public HistoryCategory() {
    }

    public HistoryCategory(String name, Date date) {
        this.name = name;
        this.date = date;
    }

    public final void add(TreeItem item) {
        this.items.insertAt(item, 0);
    }
}
