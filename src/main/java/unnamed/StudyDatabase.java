package unnamed;

import app.ui.MetadataConnection;
import app.ui.ObjectStack;
import app.ui.ScopedMap;
import app.ui.SqlRowSet;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Module kept in one SQLite file. Its entries are the rows of the item table, identified by item
 * id; the list shows them ordered by name. Module properties are the name/value rows of
 * db_property.
 */
public class StudyDatabase extends ModuleBase {

    MetadataConnection conn;

    /** item ids in list order; null after a change, so the next use reads them again */
    private int[] itemIds;

    /**
     * create is true only for a new file, which initDatabase then fills; an existing file is
     * required otherwise.
     */
    public StudyDatabase(String path, boolean create) {
        displayName = path;
        if (!create && !new File(path).isFile()) {
            throw new IllegalStateException("Database not found: " + path);
        }
        conn = new MetadataConnection();
        // the driver comes from the class path (org.xerial sqlite-jdbc)
        if (conn.loadDriver("org.sqlite.JDBC", "")) {
            conn.connect("jdbc:sqlite:" + path, "", "");
        }
        if (conn.connection == null) {
            throw new IllegalStateException("Cannot open database: " + path);
        }
    }

    @Override
    public void close() throws SQLException {
        conn.close();
    }

    // SQL access

    public final SqlRowSet query(String sql) {
        return conn.query(sql);
    }

    public final void execSql(String sql) {
        itemIds = null;
        try {
            Statement stmt = conn.connection.createStatement();
            try {
                stmt.execute(sql);
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a SELECT whose values are bound as parameters. */
    final SqlRowSet select(String sql, Object[] values) {
        try {
            PreparedStatement ps = prepare(sql, values);
            try {
                return new SqlRowSet(conn, ps.executeQuery());
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an INSERT, UPDATE or DELETE whose values are bound as parameters. */
    final void update(String sql, Object[] values) {
        itemIds = null;
        try {
            PreparedStatement ps = prepare(sql, values);
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] values) throws SQLException {
        PreparedStatement ps = conn.connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    /** First cell of the first row as an int, or def when there is no row or the cell is null. */
    final int selectInt(String sql, Object[] values, int def) {
        SqlRowSet rs = select(sql, values);
        if (rs.getRowCount2() == 0 || rs.getCellValue(0, 0) == null) {
            return def;
        }
        return rs.getIntegerCell(0, 0).intValue();
    }

    /** max(id)+1 of a table, 1 for an empty one. */
    final int nextId(String table) {
        return selectInt("SELECT max(id) FROM " + table, new Object[0], 0) + 1;
    }

    /** SQL literal of s: quotes doubled, null as NULL. */
    public final String quote(String s) {
        if (s == null) {
            return "NULL";
        }
        return "'" + s.replace("'", "''") + "'";
    }

    public final void beginTransaction() {
        try {
            conn.connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void commitTransaction() {
        try {
            conn.connection.commit();
            conn.connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void rollbackTransaction() {
        itemIds = null;
        try {
            conn.connection.rollback();
            conn.connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    // schema

    /** The tables of a new file; subclasses append their own. */
    public ObjectStack createSchema() {
        ObjectStack list = new ObjectStack();
        TableSqlBuilder sb;

        sb = new TableSqlBuilder("db_property");
        sb.addColumn("name", "VARCHAR");
        // no type affinity: a value is read back with the type it was stored with
        sb.addColumn("value", "BLOB");
        sb.addIndex("UNIQUE INDEX", "IX_db_property_1", new ObjectStack().pushChain("name"));
        list.add(sb);

        sb = new TableSqlBuilder("item");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("name", "VARCHAR");
        sb.addColumn("parent_id", "INTEGER");
        sb.addIndex("UNIQUE INDEX", "IX_item_1", new ObjectStack().pushChain("id"));
        sb.addIndex("INDEX", "IX_item_2", new ObjectStack().pushChain("name"));
        list.add(sb);

        sb = new TableSqlBuilder("item_content");
        sb.addColumn("item_id", "INTEGER");
        sb.addColumn("data", "VARCHAR");
        sb.addIndex("INDEX", "IX_item_content_1", new ObjectStack().pushChain("item_id"));
        list.add(sb);

        sb = new TableSqlBuilder("commentary");
        sb.addColumn("item_id", "INTEGER");
        sb.addColumn("book", "INTEGER");
        sb.addColumn("chapter", "INTEGER");
        sb.addColumn("verse", "INTEGER");
        sb.addColumn("verse_end", "INTEGER");
        sb.addIndex("INDEX", "IX_commentary_1", new ObjectStack().pushChain("item_id"));
        sb.addIndex("INDEX", "IX_commentary_2", new ObjectStack().pushChain("book").pushChain("chapter").pushChain("verse"));
        list.add(sb);

        sb = new TableSqlBuilder("item_verse");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("item_id", "INTEGER");
        sb.addColumn("module_id", "INTEGER");
        sb.addColumn("book", "INTEGER");
        sb.addColumn("chapter", "INTEGER");
        sb.addColumn("verse", "INTEGER");
        sb.addColumn("verse_end", "INTEGER");
        sb.addColumn("is_internal", "INTEGER");
        sb.addColumn("sort_order", "INTEGER");
        sb.addIndex("UNIQUE INDEX", "IX_item_verse_1", new ObjectStack().pushChain("id"));
        sb.addIndex("INDEX", "IX_item_verse_2", new ObjectStack().pushChain("item_id"));
        sb.addIndex("INDEX", "IX_item_verse_3", new ObjectStack().pushChain("book").pushChain("chapter").pushChain("verse"));
        list.add(sb);

        // categories: name and two highlight slots (type, value)
        sb = new TableSqlBuilder("property");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("name", "VARCHAR");
        sb.addColumn("highlight_type1", "INTEGER");
        sb.addColumn("highlight_value1", "VARCHAR");
        sb.addColumn("highlight_type2", "INTEGER");
        sb.addColumn("highlight_value2", "VARCHAR");
        sb.addColumn("sort_order", "INTEGER");
        sb.addIndex("UNIQUE INDEX", "IX_property_1", new ObjectStack().pushChain("id"));
        list.add(sb);

        sb = new TableSqlBuilder("item_property");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("item_id", "INTEGER");
        sb.addColumn("property_id", "INTEGER");
        sb.addIndex("INDEX", "IX_item_property_1", new ObjectStack().pushChain("item_id"));
        sb.addIndex("INDEX", "IX_item_property_2", new ObjectStack().pushChain("property_id"));
        list.add(sb);

        sb = new TableSqlBuilder("item_highlight");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("item_id", "INTEGER");
        sb.addColumn("module_id", "INTEGER");
        sb.addColumn("module_item_id", "INTEGER");
        sb.addColumn("pos", "INTEGER");
        sb.addColumn("pos_end", "INTEGER");
        sb.addColumn("highlight_type", "INTEGER");
        sb.addColumn("highlight_value", "VARCHAR");
        sb.addIndex("UNIQUE INDEX", "IX_item_highlight_1", new ObjectStack().pushChain("id"));
        sb.addIndex("INDEX", "IX_item_highlight_2", new ObjectStack().pushChain("module_id").pushChain("module_item_id"));
        list.add(sb);

        sb = new TableSqlBuilder("module");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("name", "VARCHAR");
        sb.addIndex("UNIQUE INDEX", "IX_module_1", new ObjectStack().pushChain("id"));
        list.add(sb);

        sb = new TableSqlBuilder("file");
        sb.addColumn("id", "INTEGER");
        sb.addColumn("name", "VARCHAR");
        sb.addColumn("type", "VARCHAR");
        sb.addIndex("UNIQUE INDEX", "IX_file_1", new ObjectStack().pushChain("id"));
        list.add(sb);

        sb = new TableSqlBuilder("file_content");
        sb.addColumn("file_id", "INTEGER");
        sb.addColumn("content", "BLOB");
        sb.addIndex("INDEX", "IX_file_content_1", new ObjectStack().pushChain("file_id"));
        list.add(sb);

        return list;
    }

    /**
     * Creates the tables of createSchema and stores DICT_TYPE, DICT_CATEGORY_TYPE and every entry
     * of props (which may be null) as module properties.
     */
    public final void initDatabase(String dictType, String categoryType, ScopedMap props) {
        ObjectStack schema = createSchema();
        for (int i = 0; i < schema.size(); i++) {
            ObjectStack statements = ((TableSqlBuilder) schema.get(i)).buildStatements();
            for (int k = 0; k < statements.size(); k++) {
                execSql((String) statements.get(k));
            }
        }
        setProperty("DICT_TYPE", dictType);
        setProperty("DICT_CATEGORY_TYPE", categoryType);
        if (props != null) {
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                setProperty((String) e.getKey(), e.getValue());
            }
        }
    }

    private void setProperty(String name, Object value) {
        update("DELETE FROM db_property WHERE name = ?", new Object[] {name});
        update("INSERT INTO db_property (name, value) VALUES (?, ?)", new Object[] {name, value});
    }

    @Override
    public final Object getProperty(String key) {
        SqlRowSet rs = select("SELECT value FROM db_property WHERE name = ?", new Object[] {key});
        if (rs.getRowCount2() == 0) {
            return null;
        }
        return rs.getCellValue(0, 0);
    }

    // entries

    private int[] ids() {
        if (itemIds == null) {
            SqlRowSet rs = select("SELECT id FROM item ORDER BY name, id", new Object[0]);
            int[] a = new int[rs.getRowCount2()];
            for (int i = 0; i < a.length; i++) {
                a[i] = rs.getIntegerCell(i, 0).intValue();
            }
            itemIds = a;
        }
        return itemIds;
    }

    /** The entry of item id (an ItemRecord). */
    @Override
    public final ResultCell getEntryAt(int id) {
        ItemRecord r = new ItemRecord();
        r.reset(this, id);
        return r;
    }

    @Override
    public final int getEntryCount() {
        return ids().length;
    }

    /** The highest item id, 0 when there is no item; item ids run up to it. */
    @Override
    public final int getChapterCount() {
        return selectInt("SELECT max(id) FROM item", new Object[0], 0);
    }

    /** Item id of list row row, -1 outside the list. */
    @Override
    public final int getEntryIndex(int row) {
        int[] a = ids();
        if (row < 0 || row >= a.length) {
            return -1;
        }
        return a[row];
    }

    /** List row of item id, -1 when there is no such item. */
    @Override
    public final int getLength(int id) {
        int[] a = ids();
        for (int i = 0; i < a.length; i++) {
            if (a[i] == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void renderRange(ScopedMap scopeMap, int fromId, int toId) {
        SqlRowSet rs = select("SELECT id FROM item WHERE id >= ? AND id <= ?", new Object[] {fromId, toId});
        for (int i = 0; i < rs.getRowCount2(); i++) {
            scopeMap.put(rs.getIntegerCell(i, 0), null);
        }
    }

    /** The content of item id, cut to maxLength characters unless maxLength is -1. */
    @Override
    public final String getTextRange(int id, int maxLength) {
        String text = ((ItemRecord) getEntryAt(id)).getWords();
        if (maxLength != -1 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return text;
    }

    /**
     * Matches every item against the patterns of this module: the content for WHERETEXT, the code
     * for WHERECODE, otherwise the name. Matching item ids go into primaryResults.
     */
    @Override
    public final void applyFilters(SearchOptions options, SearchPattern[] patterns) {
        boolean pending = false;
        for (int j = 0; j < patterns.length; j++) {
            if (patterns[j].boundModule == this && !patterns[j].applied) {
                pending = true;
            }
        }
        if (pending) {
            int[] a = ids();
            for (int i = 0; i < a.length; i++) {
                ResultCell cell = getEntryAt(a[i]);
                String cellText;
                if (options.isWhereText()) {
                    cellText = cell.getWords();
                } else if (options.isWhereCode()) {
                    cellText = String.valueOf(cell.getValue());
                } else {
                    cellText = cell.getText();
                }
                cellText = SearchPattern.transformText(options, cellText, false, false);
                for (int j = 0; j < patterns.length; j++) {
                    Integer key = new Integer(a[i]);
                    if (patterns[j].boundModule == this && !patterns[j].applied && patterns[j].matches(cellText)
                            && !patterns[j].primaryResults.containsKey(key)) {
                        patterns[j].primaryResults.put(key, null);
                    }
                }
            }
        }
        for (int j = 0; j < patterns.length; j++) {
            if (patterns[j].boundModule == this) {
                patterns[j].applied = true;
            }
        }
    }

    // commentary references

    public final SqlRowSet getCommentary2(int itemId) {
        return select("SELECT book, chapter, verse FROM commentary WHERE item_id = ?", new Object[] {itemId});
    }

    /**
     * Item id of the first commentary entry on the verse (in verse order), -1 when there is none.
     * A chapter or verse of -1 matches any; the item excludeId is skipped.
     */
    public final int findCommentaryItem(int book, int chapter, int verse, int excludeId) {
        return selectInt("SELECT item_id FROM commentary WHERE book = ? AND (? = -1 OR chapter = ?)"
                + " AND (? = -1 OR verse = ?) AND item_id <> ? ORDER BY book, chapter, verse, item_id",
                new Object[] {book, chapter, chapter, verse, verse, excludeId}, -1);
    }

    // pictures

    /** The file row (id, name, type) of fileId, or when fileId is -1 the rows named name. */
    public final SqlRowSet findRow(int fileId, String name, boolean caseSensitive) {
        if (fileId != -1) {
            return select("SELECT id, name, type FROM file WHERE id = ?", new Object[] {fileId});
        }
        if (caseSensitive) {
            return select("SELECT id, name, type FROM file WHERE name = ? ORDER BY id", new Object[] {name});
        }
        return select("SELECT id, name, type FROM file WHERE lower(name) = lower(?) ORDER BY id", new Object[] {name});
    }

    public final byte[] getContentBytes(int fileId) {
        SqlRowSet rs = select("SELECT content FROM file_content WHERE file_id = ?", new Object[] {fileId});
        if (rs.getRowCount2() == 0) {
            return null;
        }
        return (byte[]) rs.getCellValue(0, 0);
    }

    /** Stores the picture at path (re-encoded as JPEG when toJpeg) and returns its file id. */
    public final int registerFile(String path, boolean toJpeg) {
        byte[] content;
        try {
            content = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (toJpeg) {
            content = convertToJpeg(content);
        }
        int id = nextId("file");
        update("INSERT INTO file (id, name, type) VALUES (?, ?, ?)", new Object[] {id, new File(path).getName(), detectImageFormat(content)});
        update("INSERT INTO file_content (file_id, content) VALUES (?, ?)", new Object[] {id, content});
        return id;
    }

    /** The image re-encoded as JPEG; JPEG input and unreadable data are returned unchanged. */
    public static byte[] convertToJpeg(byte[] data) {
        try {
            if ("jpeg".equals(detectImageFormat(data))) {
                return data;
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return data;
            }
            // JPEG has no alpha channel, so the picture is drawn onto an RGB one first
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    /** Lower-case format name of the image data ("jpeg", "png", "gif", ...), null if unknown. */
    public static String detectImageFormat(byte[] data) {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            try {
                Iterator readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    return ((ImageReader) readers.next()).getFormatName().toLowerCase();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
