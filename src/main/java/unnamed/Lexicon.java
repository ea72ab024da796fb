/*
 * Opens a dictionary-style data file made of a chain of stores and answers lookups on it. The
 * constructor walks the chain from offset 0 and gives each store a role: word, item data,
 * word-count index, verse parent, file or file content. It chooses the role by the store's
 * DATASTORE_TYPE property, or by position when the store is untyped, then resolves column indexes;
 * close releases the stores it opened. isDirty and isEnabled follow the Hebrew and Greek start-id
 * properties and decide how codes are shown and parsed. getNameAt and getItem turn a row into a
 * label, and countRows turns a typed key back into a row; when a verse-parent store exists, rows
 * are verse references instead of words.
 */
package unnamed;

public final class Lexicon extends ConcordanceResults implements DatabaseInfo
{
    /**
     * Set from the start-id properties in the constructor, and left at 0 when a property is
     * missing; greekStart is the first row of the G-coded range in isRowVisible and countRows.
     */
    private int hebrewStart = 0;
    private int greekStart = 0;
    
    private String dictType;
    private String categoryType;
    /**
     * Cached answers of isValid, hasItems and isReadOnly; null means not computed yet.
     */
    private Boolean hasEtymology;
    private Boolean ebook;
    private Boolean printCode;
    
    /**
     * Its presence alone makes isLoaded true and switches rows to verse references.
     */
    public app.ui.SqlRowSet itemVerseParentStore = null;
    public app.ui.SqlRowSet fileStore = null;
    public app.ui.SqlRowSet fileContentStore = null;
    /**
     * Column indexes in the verse-parent store used by getCommentary; they stay -1 when that store
     * is absent.
     */
    private int bookColumn2 = -1, chapterColumn2 = -1, verseColumn2 = -1;
    /**
     * Every store is added here as it is opened. After the constructor only stores without a role
     * remain: those that were never assigned, or an earlier store whose field was taken by a later
     * store of the same type. close releases them.
     */
    private final java.util.List<app.ui.SqlRowSet> unusedStores = new java.util.ArrayList<app.ui.SqlRowSet>();
    
    public Lexicon(String dataPath)
    {
        this.displayName = dataPath;
        
        app.ui.SqlRowSet set = null;
        // Opening starts at offset 0 and follows each table's backingFile.state.nextStoreOffset. A
        // -1 ends the chain.
        do
        {
            long nextOffset;
            nextOffset = 0;
            if (set != null)
            {
                nextOffset = set.backingFile.state.nextStoreOffset;
            }
            set = new app.ui.SqlRowSet();
            set.openFile(this.displayName, nextOffset);
            // Added before its role is known, so that every opened store is tracked; the roles are
            // filtered out after the loop.
            unusedStores.add(set);

            String datastoreType = (String) set.getProperty("DATASTORE_TYPE");
            if (datastoreType == null || "".equals(datastoreType))
            {
                // Untyped stores take roles by order: first the word table, second the item data,
                // third the word-count index, fourth the verse-parent store; any further untyped
                // store gets no role.
                storeCount++;
                if (storeCount == 1)
                {
                    wordTable = set;
                } else if (storeCount == 2)
                {
                    dataTable = set;
                } else if (storeCount == 3)
                {
                    rowIdTable = set;
                } else if (storeCount == 4)
                {
                    itemVerseParentStore = set;
                }

            } else if ("WORD".equals(datastoreType))
            {
                wordTable = set;
            } else if ("ITEM".equals(datastoreType))
            {
                dataTable = set;
            } else if ("WORD_COUNT_INDEX".equals(datastoreType))
            {
                rowIdTable = set;
            } else if ("ITEM_VERSE_PARENT".equals(datastoreType))
            {
                itemVerseParentStore = set;
            } else if ("FILE".equals(datastoreType))
            {
                fileStore = set;
            } else if ("FILECONTENT".equals(datastoreType))
            {
                fileContentStore = set;
            }
        } while (set.backingFile.state.nextStoreOffset != -1);

        // Removes every store now held in a role field, so only role-less stores stay in the list.
        for (java.util.Iterator<app.ui.SqlRowSet> it = unusedStores.iterator(); it.hasNext();)
        {
            app.ui.SqlRowSet s = it.next();
            if (s == wordTable || s == dataTable || s == rowIdTable || s == itemVerseParentStore
                    || s == fileStore || s == fileContentStore)
            {
                it.remove();
            }
        }

        // Falls back to WORDIDS2 when there is no WORDIDS column; -1 from both means no word-id
        // column.
        wordIdColumn = dataTable.indexOfColumn("WORDIDS");
        if (wordIdColumn==-1) wordIdColumn = dataTable.indexOfColumn("WORDIDS2");
        
        Integer ih = (Integer) this.getProperty("HEBREW_DICT_START_ID");
        if (ih != null)
        {
            this.hebrewStart = ih;
        }

        ih = (Integer) this.getProperty("GREEK_DICT_START_ID");
        if (ih != null)
        {
            this.greekStart = ih;
        }
        
        resolveColumns();

        if (this.itemVerseParentStore != null)
        {
            this.bookColumn2 = itemVerseParentStore.indexOfColumn("BOOK");
            this.chapterColumn2 = itemVerseParentStore.indexOfColumn("CHAPTER");
            this.verseColumn2 = itemVerseParentStore.indexOfColumn("VERSE");            
        }
    }

    /**
     * Counts stores without a DATASTORE_TYPE. Its initializer runs before the constructor body
     * even though it is declared below it, so counting starts at 0.
     */
    private int storeCount = 0;

    @Override
    public final void close()
    {
        super.close();

        if (this.itemVerseParentStore != null)
        {
            this.itemVerseParentStore.backingFile.close();
        }

        if (this.fileStore != null)
        {
            this.fileStore.backingFile.close();
        }

        if (this.fileContentStore != null)
        {
            this.fileContentStore.backingFile.close();
        }

        // Releases the stores that got no role.
        for (app.ui.SqlRowSet s : unusedStores)
        {
            s.backingFile.close();
        }
    }

    public final String getName()
    {
        // Cached after the first non-null read; while DICT_TYPE is missing, the property is looked
        // up again on every call.
        if (this.dictType == null)
        {
            this.dictType = (String) this.getProperty("DICT_TYPE");
        }
        return this.dictType;
    }

    public final void setName(String value)
    {
        this.dictType = value;
    }

    public final String getPath()
    {
        if (this.categoryType == null)
        {
            this.categoryType = (String) this.getProperty("DICT_CATEGORY_TYPE");
        }
        // Editable files without a category default to STRONG; other files may return null.
        if (this.categoryType==null)
        {
            if(isEditable())
            {
                this.categoryType = "STRONG";
            }
        }
        return this.categoryType;
    }

    public final String getTitle()
    {
        // Example: a session language of "de" looks up SHORT_NAME_DE, then SHORT_NAME_EN, then the
        // DICT_TYPE name.
        String t = BibleSession.instance.getLanguage2();
        t = "SHORT_NAME_" + t.toUpperCase();
        String s = (String) this.getProperty(t);
        if (s == null)
        {
            s = (String) this.getProperty("SHORT_NAME_EN");
        }
        if (s == null)
        {
            s = this.getName();
        }
        return s;
    }

    public final boolean isVisible()
    {
        // A missing IS_HTML_TEXT counts as "N", so only an explicit "Y" returns true.
        String s = (String) this.getProperty("IS_HTML_TEXT");
        if (s == null)
        {
            s = "N";
        }
        return s.equals("Y");
    }

    public final boolean isLoaded()
    {
        if (this.itemVerseParentStore == null)
        {
            return false;
        }
        return true;
    }

    public final boolean hasItems()
    {
        if (this.ebook == null)
        {
            // Same rule as isVisible for EBOOK, but computed once and cached.
            String s = (String) this.getProperty("EBOOK");
            if (s == null)
            {
                s = "N";
            }
            this.ebook = new Boolean(s.equals("Y"));
        }
        return this.ebook;
    }
    
    public final boolean isReadOnly()
    {
        // Resolved once: PRINT_CODE, then DISPLAY_CODE, then a default that is true for editable
        // files and for one specific module key, and false otherwise.
        if (this.printCode==null)
        {
            this.printCode = (Boolean)this.getProperty("PRINT_CODE");
            if (this.printCode==null)
            {
                this.printCode = (Boolean)this.getProperty("DISPLAY_CODE");
            }
            if (this.printCode==null)
            {
                if (this.isEditable())
                {
                    this.printCode = new Boolean(true);
                }
                else if (this.getModuleKey().equals("SZPA_LABJ"))
                {
                    this.printCode = new Boolean(true);
                }
                else
                {
                    this.printCode = new Boolean(false);
                }
            }
        }
        
        return this.printCode;
    }
    
    public final boolean isEditable()
    {
        // True when either the Hebrew or the Greek start id is 0 or more.
        if (this.isDirty() || this.isEnabled())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isDirty()
    {
        Integer ih;
        ih = (Integer) this.getProperty("HEBREW_DICT_START_ID");
        // A missing HEBREW_DICT_START_ID counts as -1, so the file is not treated as having H
        // codes.
        if (ih == null)
        {
            ih = new Integer(-1);
        }
        if (ih >= 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isEnabled()
    {
        Integer ih = (Integer) this.getProperty("GREEK_DICT_START_ID");
        // Same rule as isDirty, applied to the Greek start id.
        if (ih == null)
        {
            ih = new Integer(-1);
        }
        if (ih >= 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isRowVisible(int row)
    {
        // Rows below greekStart carry H codes and the rest carry G codes. With greekStart 5000,
        // row 10 is H and row 5000 is G; with greekStart -1, every row is H.
        if (hebrewStart >= 0 && (greekStart == -1 || (greekStart != -1 && row < greekStart)))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final String getNameAt(int row)
    {
        String t = "";

        // Row -1 means no entry and gives an empty label.
        if (row == -1)
        {
            return t;
        }

        // The verse-parent check comes first, so such files label rows as "Book chapter:verse"
        // even when they are also editable.
        if (this.isLoaded())
        {
            Integer b = itemVerseParentStore.getIntegerValue(row, "BOOK");
            Integer c = itemVerseParentStore.getIntegerValue(row, "CHAPTER");
            Integer v = itemVerseParentStore.getIntegerValue(row, "VERSE");

            t = BibleSession.instance.getBookNameFormatted(b, true, true)
                    + " " + c + ":" + v;
        } else if (this.isEditable())
        {
            Object code = null;
            if (this.codeColumn != -1)
            {
                code = dataTable.getCellValue(row, this.codeColumn);
            }
            
            String pref = "";
            // With both code sets, the prefix depends on which side of greekStart the row falls;
            // with one set, that set's letter is used. Example: code 25 in a row below greekStart
            // gives "H25".
            if (this.isDirty() && this.isEnabled())
            {
                pref = isRowVisible(row) ? "H" : "G";            
            }
            else
            {
                pref = this.isDirty() ? "H" : this.isEnabled() ? "G" : "";
            }
            t = pref + code;
        } else if (this.isReadOnly()==false)
        {
            t = dataTable.getStringCell(row, this.wordScriptColumn);
        } else // this is a print code (not a strong code)
        {
            Object code = dataTable.getCellValue(row, this.codeColumn);
            
            t = code + "";
        }

        return t;
    }

    public final String getPathAt(int row)
    {
        String t = null;

        if (row == -1)
        {
            return t;
        }

        t = this.getNameAt(row);
        // Editable files append the word text, e.g. "H25", a space, then the word.
        if (this.isEditable())
        {   
            String s = dataTable.getStringCell(row, this.wordScriptColumn);
            t += " " + s;
        }
        
        return t;
    }

    public final int indexOf2(String key)
    {
        if (isEditable())
        {
            // Example: "g123" and "H123" both give 123; keys without either prefix, or any key
            // when the file is not editable, give 0.
            if (key.toUpperCase().startsWith("G"))
            {
                return app.ui.SwingHelper.parseInt(key.substring(1));
            }
            else if (key.toUpperCase().startsWith("H"))
            {
                return app.ui.SwingHelper.parseInt(key.substring(1));
            }
        }
        
        return 0;
    }

    public final boolean isValid()
    {
        if (this.hasEtymology == null)
        {
            // Etymology support depends on whether the ETYMOLOGY_FROM column exists, and the
            // answer is cached.
            if (dataTable != null && dataTable.hasColumn("ETYMOLOGY_FROM"))
            {
                this.hasEtymology = new Boolean(true);
            } else
            {
                this.hasEtymology = new Boolean(false);
            }
        }

        return this.hasEtymology;
    }

    // convert value of an ETYMOLOGY_FROM column (List<String> in fact)
    public final app.ui.ObjectStack getTable(String key)
    {
        // Returns an empty list when the key has no row or the file has no etymology column;
        // otherwise the stored value is split on "|".
        int row = this.countRows(key);
        if (row == -1)
        {
            return new app.ui.ObjectStack();
        }

        if (this.isValid())
        {
            String value = this.dataTable.getStringValue(row, "ETYMOLOGY_FROM");
            app.ui.ObjectStack list = app.ui.SwingHelper.split(value, "|", true);
            return list;
        } else
        {
            return new app.ui.ObjectStack();
        }
    }

    // convert value of an ETYMOLOGY_TO column (List<String> in fact)
    public final app.ui.ObjectStack getColumns(String key)
    {
        // Reads ETYMOLOGY_TO but, like getTable, gates on the ETYMOLOGY_FROM column through
        // isValid.
        int row = this.countRows(key);
        if (row == -1)
        {
            return new app.ui.ObjectStack();
        }

        if (this.isValid())
        {
            String value = this.dataTable.getStringValue(row, "ETYMOLOGY_TO");
            app.ui.ObjectStack list = app.ui.SwingHelper.split(value, "|", true);
            return list;
        } else
        {
            return new app.ui.ObjectStack();
        }
    }
   
    // finds the row of the given key, or -1
    public final int countRows(String key)
    {
        // Null or blank keys give -1 without any search.
        if (key != null)
        {
            key = key.trim();
        }
        if (app.ui.SwingHelper.isBlank(key))
        {
            return -1;
        }


        // A bare prefix stands for the first entry of its set, e.g. "H" becomes "H1".
        if (this.isDirty() && "H".equals(key))
        {
            key = "H1";
        }
        if (this.isEnabled() && "G".equals(key))
        {
            key = "G1";
        }

        // Inclusive search range over the item rows; it is narrowed below for H and G codes.
        int startIndex = 0;
        int endIndex = dataTable.getRowCount2() - 1;

        Object oKey = key;
        String codeValue = key;

        // numeric codes: strip the H/G prefix and limit the searched row range
        if (this.isReadOnly())
        {
            // Codes are treated as numbers unless DICT_CODE_DATA_TYPE says otherwise.
            String dt = (String) this.getProperty("DICT_CODE_DATA_TYPE");
            if (dt == null) dt = "N";
            boolean isNumberDataType = "N".equals(dt);
            if (isNumberDataType)
            {
                if (this.isEditable())
                {
                    if (codeValue.startsWith("H"))
                    {
                        codeValue = codeValue.substring(1);
                        if (this.isDirty())
                        {
                            startIndex = 0;
                            // H codes are searched from row 0 up to greekStart; a prefix whose set
                            // is not enabled gets the range -2..-2.
                            endIndex = greekStart;
                        } else
                        {
                            startIndex = -2;
                            endIndex = -2;
                        }
                    } else if (codeValue.startsWith("G"))
                    {
                        codeValue = codeValue.substring(1);
                        if (this.isEnabled())
                        {
                            // G codes are searched from greekStart to the last row. Example: "G25"
                            // with greekStart 5000 searches the code column for 25 from row 5000
                            // on.
                            startIndex = greekStart;
                        } else
                        {
                            startIndex = -2;
                            endIndex = -2;
                        }
                    } else
                    {
                        // A key with neither prefix becomes the number -1.
                        codeValue = "-1";
                    }
                }

                int val = app.ui.SwingHelper.parseInt(codeValue);

                // From here oKey is an Integer, which selects the numeric branch below.
                oKey = new Integer(val);
            }
        }

        int row = -1;

        if (this.isLoaded())
        {
            // Verse-parent files parse the key as a verse reference and search the verse-parent
            // store starting at its BOOK column.
            Version v = new Version();
            v.parseFirst((String)oKey, true);

            VerseKeyComparator comp = new VerseKeyComparator();

            boolean parseVerseKey = false;

            // A book of 0 is retried as a book name through the session.
            if (v.book == 0)
            {
                // A key that does not start with a book number is retried as a book name.
                v.book = BibleSession.instance.getBookNumber(((String)oKey).trim());
            }
            if (v.book > 0)
            {
                if (v.chapter == 0 || v.verse == 0)
                {
                    // A reference missing its chapter or verse is signalled to findRow through
                    // parseVerseKey.
                    parseVerseKey = true;
                }
                row = app.ui.SwingHelper.findRow(this.itemVerseParentStore, this.itemVerseParentStore.indexOfColumn("BOOK"),
                    v, false, parseVerseKey, comp, startIndex, endIndex);
            }

            // A row past the end of the item table is reported as not found.
            if (row == -1 || row > (dataTable.getRowCount2() - 1))
            {
                row = -1;
            }
            return row;
        }

        if (oKey instanceof String) // key is a String
        {
            if (!isReadOnly())
            {
                {
                    // A missing DICT_CODE_IS_SORTED counts as sorted, which selects the
                    // comparator-based findRow over findIndexUnsorted.
                    Boolean isSorted = (Boolean) this.getProperty("DICT_CODE_IS_SORTED");
                    if (isSorted == null) isSorted = true;
                    boolean b = isSorted;
                    if (b)
                    {
                        WordComparator comparator = this.getComparator();
                        row = app.ui.SwingHelper.findRow(dataTable, this.wordScriptColumn, oKey,
                            false, true, comparator, startIndex, endIndex);
                    } else
                    {
                        row = app.ui.SwingHelper.findIndexUnsorted(dataTable, this.wordScriptColumn, oKey,
                            false, true, null, startIndex, endIndex);
                    }
                }

                if (row == -1 || row > (dataTable.getRowCount2() - 1))
                {
                    row = -1;
                    return row;
                } else
                {
                    String t = dataTable.getStringCell(row, this.wordScriptColumn);
                    // The found row is accepted only if one text is a case-insensitive prefix of
                    // the other. For example, the key "abba" matches the row text "abbas" but not
                    // "abc".
                    if (t.toUpperCase().startsWith(((String)oKey).toUpperCase())
                            || ((String)oKey).toUpperCase().startsWith(t.toUpperCase()))
                    {   
                        return row;
                    } else
                    {   
                        return -1;
                    }
                }
            } else // code column should be used as search data, not text column
            {
                // Non-numeric codes are matched in the code column with the unsorted search.
                row = app.ui.SwingHelper.findIndexUnsorted(dataTable, codeColumn, oKey,
                    false, false, null, startIndex, endIndex);
            }
        } else // key is an Integer
        {
            // Numeric keys need a code column; without one, no row can match.
            if (codeColumn != -1)
            {
                row = app.ui.SwingHelper.findRow(dataTable, codeColumn, oKey, 
                    false, false, null, startIndex, endIndex);
                if (row == -1 || row > (dataTable.getRowCount2() - 1))
                {
                    row = -1;
                }
            } else // no code column
            {
                row = -1;
            }
        }

        return row;
    }

    public final DictionaryEntry getItem(int row)
    {
        DictionaryEntry item = new DictionaryEntry();

        item.dictType = this.getName();
        item.id = row;

        // Verse-parent files fill only wordScript, with the verse reference. Other files fill
        // code, when a code column exists, and the word text.
        if (this.isLoaded())
        {

            Integer b = itemVerseParentStore.getIntegerValue(row, "BOOK");
            Integer c = itemVerseParentStore.getIntegerValue(row, "CHAPTER");
            Integer v = itemVerseParentStore.getIntegerValue(row, "VERSE");

            item.wordScript = BibleSession.instance.getBookNameFormatted(b, true, true)
                    + " " + c + ":" + v;

        } else
        {
            item.code = null;
            if (this.codeColumn != -1)
            {
                item.code = dataTable.getCellValue(row, this.codeColumn);
            }

            item.wordScript = dataTable.getStringCell(row, this.wordScriptColumn);
        }

        return item;
    }

    public final Version getCommentary(int row)
    {
        // Requires the verse-parent store, and uses the column indexes cached by the constructor
        // instead of looking them up by name.
        Integer bo = itemVerseParentStore.getIntegerCell(row, this.bookColumn2);
        Integer ch = itemVerseParentStore.getIntegerCell(row, this.chapterColumn2);
        Integer ve = itemVerseParentStore.getIntegerCell(row, this.verseColumn2);
        Version v = new Version(bo, ch, ve, null);
        return v;
    }
}
