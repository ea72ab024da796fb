/*
 * Declares what a database module offers to the user interface. This covers its identity (name,
 * path, title) and state flags such as loaded, visible, read-only, dirty and enabled. It also
 * gives per-row name and path lookups, table and column metadata as ObjectStack, row counts and
 * access to items by index.
 */
package unnamed;

import app.ui.ObjectStack;

/**
 * Custom interface for Dictionary and other database modules
 */
public interface DatabaseInfo {
    public String getName();
    public void setName(String name);
    public String getPath();
    public String getTitle();
    public boolean isVisible();
    public boolean isLoaded();
    public boolean hasItems();
    /**
     * ItemRecord.getText calls this on a loaded Dictionary, and a non-null result labels the item
     * with its book, chapter and verse.
     */
    public Version getCommentary(int item_id);
    public boolean isReadOnly();
    public boolean isEditable();
    public boolean isDirty();
    public boolean isEnabled();
    public boolean isRowVisible(int index);
    public String getNameAt(int dataRow);
    public String getPathAt(int row);
    public int indexOf2(String bookPath);
    public boolean isValid();
    public abstract ObjectStack getTable(String name);
    public ObjectStack getColumns(String tableName);
    /** count rows in one table. */
    public int countRows(String tableName);
    public DictionaryEntry getItem(int index);

}
