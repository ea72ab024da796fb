/*
 * Runs a Boolean word search over a Bible or dictionary module and turns the matching rows into a
 * result table for a search panel. The constructor rewrites the parsed query tokens. Quoted
 * phrases become #WORD#(...) calls, compound words are split, each remaining word becomes a
 * SearchPattern behind a numbered placeholder, and implicit "&" operators are inserted between
 * adjacent operands. After every involved module has received the patterns, the parser evaluates
 * the expression and calls back into the operator handler for verse-proximity "&" and into the
 * function handler for phrase matching. Result maps key a row number to an optional list of
 * companion rows, and each key and companion row becomes one table row whose text column getValue
 * fills on demand in Bible mode.
 */
package unnamed;

import app.ui.EvalResult;
import app.ui.ExpressionParser;
import app.ui.FunctionHandler;
import app.ui.HtmlAttribute;
import app.ui.HtmlParser;
import app.ui.HtmlTag;
import app.ui.Module;
import app.ui.ObjectStack;
import app.ui.OperatorHandler;
import app.ui.ScopedMap;
import app.ui.ScopedSet;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.ValueGetter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static app.ui.SwingHelper.compilePattern;
import static app.ui.SwingHelper.padNumber;
import static app.ui.SwingHelper.parseInt;
import static app.ui.SwingHelper.replaceAll;
import static app.ui.SwingHelper.replaceAll;
import static app.ui.SwingHelper.splitTokens;
import static app.ui.SwingHelper.splitTokens;

/**
 * Serves three roles for the parser and table it builds itself: function handler for #WORD#,
 * operator handler for tagged "&", and value getter for the TEXT column.
 */
public final class BibleSearch implements FunctionHandler, OperatorHandler, ValueGetter {
    /**
     * Raw query text; it is copied to options.searchKeys and shown in the result panel title.
     */
    public String query;
    /**
     * Result table from createTable. It stays null when the constructor gets a null source.
     */
    public SqlRowSet table;
    /**
     * One pattern per placeholder, in placeholder order. Entry w belongs to the w-th identifier
     * other than #WORD# in the rewritten token list.
     */
    public SearchPattern[] patterns;
    /**
     * Module being searched. All final row keys refer to its rows, because patterns bound to
     * another Bible have their rows translated into this module's numbering.
     */
    public ModuleBase source;
    /**
     * Chooses the casts (SwordBible or DatabaseInfo) and the table layout.
     */
    public boolean bibleMode;

    /**
     * Its bibleNames and bibles lists are used in parallel: a tag name found at index j selects
     * bibles.get(j).
     */
    private BibleSession formatter;
    SearchOptions options;
    private SwingHelper strings;
    /**
     * Filled by renderRange with the rows in scope. It is the parent of every pattern's primary
     * map and of the maps built for phrases.
     */
    private ScopedMap resultMap;

    /**
     * With a non-null source this yields an empty result table, because an empty query is never
     * evaluated.
     */
    public BibleSearch(SearchPanel dialog, boolean bible, ModuleBase source) {
        this(dialog, bible, source, "", new SearchOptions());
    }

    /**
     * Performs the whole search synchronously. It throws IllegalArgumentException with the
     * parser's error message when a tag is rejected, when an operator carries tag data it cannot
     * use, or when evaluation yields no map.
     */
    public BibleSearch(SearchPanel dialog, boolean bible, ModuleBase source, String query, SearchOptions options) {
        this.bibleMode = bible;
        this.query = query;
        this.options = options;

        // With no source only bibleMode, query and options are set, so table, patterns and findRow
        // must not be used on such an instance.
        if (source == null)
            return;

        options.searchKeys = query;

        // The casts rely on the bible flag matching the module type; a mismatch throws
        // ClassCastException.
        if (bible)
            options.bibleType = ((SwordBible)source).getBibleType();
        else
            options.dictType = ((DatabaseInfo)source).getName();

        this.source = source;
        ModuleBase module = source;

        SwordBible bibleModule = null;

        if (module instanceof SwordBible)
            bibleModule = (SwordBible)module;

        strings = SwingHelper.instance;
        formatter = BibleSession.instance;

        // Row range handed to renderRange. By default it covers the whole module, from 0 to
        // getChapterCount().
        int start = 0;
        int end = module.getChapterCount();

        if (bibleModule != null) {
            // the row of book 40, chapter 1 splits the testaments
            int wordVars = bibleModule.findVerseRow(40, 1);

            if ("ENTIRE".equals(options.scope)) {
                // whole Bible: keep the full range
            }
            else if ("OLD".equals(options.scope)) {
                // OLD ends one row before the first row of book 40, and NEW starts at that row.
                // Example: a split row of 23145 gives OLD 0..23144 and NEW 23145..end. When the
                // row is not found (-1), or for any other scope, the full range stays.
                if (wordVars != -1)
                    end = wordVars - 1;
            }
            else if ("NEW".equals(options.scope)) {
                if (wordVars != -1)
                    start = wordVars;
            }
        }
        resultMap = new ScopedMap();

        module.renderRange(resultMap, start, end);

        // Extra identifier characters keep wildcard and regex characters inside words. Only &, |
        // and ! act as operators. Numbers, functions, comparisons and boolean or null literals are
        // off, so every bare word parses as an identifier. The three aliases let words stand for
        // the operators.
        ExpressionParser parser = new ExpressionParser(null);
        parser.operatorHandler = this;
        parser.extraIdentifierChars = "<>=*?+[].\\$^{,}";
        parser.operatorChars = "&|!";
        parser.extendedCharMin = 65;
        parser.numericLiterals = false;
        parser.commaSeparator = false;
        parser.functionsEnabled = false;
        parser.comparisonsEnabled = false;
        parser.bracketIdentifiers = true;
        parser.functionHandler = this;
        parser.trueLiteralsEnabled = false;
        parser.falseLiteralsEnabled = false;
        parser.nullLiteralsEnabled = false;
        parser.caseSensitive = true;
        parser.andAlias = "\u00c9S";
        parser.orAlias = "VAGY";
        parser.notAlias = "NEM";
        parser.tokenize(query, -1);
        // Separator set used to split words into parts. The variable is reused further on as
        // scratch text.
        String token = " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00AD:?!'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387";
        // Same separator set without the wildcard, regex and quote characters, so splitting with
        // it keeps words such as "AB*" or "[ab]c" whole.
        String pattern = replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(token, "*", ""), "?", ""), "+", ""), ".", ""), "[", ""), "]", ""), "$", ""), "'", ""), "\"", ""), "\u2018", ""), "\u0314", ""), "\u2019", ""), "\u0313", "");

        // Counts the patterns created so far and numbers their placeholders; it is later reused as
        // the pattern index.
        int w = 0;
        // categories holds tag texts waiting for the next operator or term. results collects
        // search patterns in placeholder order. modules lists each module that must run the
        // patterns, with source first and no duplicates.
        ObjectStack categories = new ObjectStack();
        ObjectStack results = new ObjectStack();
        ObjectStack modules = new ObjectStack();
        modules.add(module);

        // parser.tokens changes while the loop runs. An i-- after a replacement revisits the same
        // index so inserted tokens are processed too, and an i++ after inserting "&" steps back
        // onto the current token.
        for (int i = 0; i < parser.tokens.size(); i++) {
            Module expr = (Module)parser.tokens.get(i);
            Module part;

            if (expr.isString()) {
                token = expr.asString();
                ObjectStack map = splitTokens(token, pattern);
                token = expr.toString();

                // A quoted single punctuation character is searched literally. "?" and "{" are
                // written as the one-character classes [?] and [{].
                if (token.length() == 1 && "-\u2013\u00AD:?!'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387".indexOf(token) != -1) {
                    map.clearAll();
                    String name = expr.toString();

                    if (name.equals("?"))
                        name = "[?]";
                    else if (name.equals("{"))
                        name = "[{]";
                    map.add("" + name);
                }
                // replace the word by #WORD#(part, part, ...)
                parser.tokens.remove(i);
                int pos = i;

                part = new Module(parser);
                part.setIdentifier("#WORD#");
                parser.tokens.add(pos++, part);
                part = new Module(parser);
                part.setOperator("(");
                parser.tokens.add(pos++, part);
                for (int j = 0; j < map.size(); j++) {
                    if (j != 0) {
                        part = new Module(parser);
                        part.setSeparator(",");
                        parser.tokens.add(pos++, part);
                    }
                    token = (String)map.get(j);
                    part = new Module(parser);
                    part.setIdentifier(token);
                    parser.tokens.add(pos++, part);
                }
                part = new Module(parser);
                part.setOperator(")");
                parser.tokens.add(pos, part);
                i--;
            }
            else if (expr.isVerseTag()) {
                // Tag text waits in categories until the next operator or word claims it.
                categories.add(expr.getText());

                // "<verse " and "<vers " tags must be followed by an "&", because only an operator
                // can carry the tag to the operator handler. An existing "&" is reused. A tag at the
                // very end gets none.
                if ((expr.getText().toLowerCase().startsWith("<verse ") || expr.getText().toLowerCase().startsWith("<vers ")) && i + 1 <= parser.tokens.size() - 1) {
                    part = (Module)parser.tokens.get(i + 1);

                    if (!part.isOperator() || !part.getText().equals("&")) {
                        part = new Module(parser);
                        part.setOperator("&");
                        parser.tokens.add(i + 1, part);
                    }
                }
                // The tag token itself is dropped; only its text in categories goes on.
                parser.tokens.remove(i);
                i--;
            }
            else {
                if (expr.isOperator()) {
                    if (categories.size() > 0) {
                        // The operator takes every pending tag, and the operator handler reads
                        // them during evaluation.
                        expr.data = categories;
                        categories = new ObjectStack();
                    }

                    // A trailing "!" has no operand, so it becomes a plain identifier and is
                    // searched as a word.
                    if (expr.getText().equals("!") && i == parser.tokens.size() - 1) {
                        expr.clear();
                        expr.setIdentifier("!");
                    }
                }

                if (expr.isIdentifier() && !expr.getText().equals("#WORD#")) {
                    token = expr.getText();
                    ObjectStack map = splitTokens(token, pattern, false);

                    if (token.equals("?")) {
                        token = "[?]";
                        expr.setIdentifier(token);
                    }
                    else if (token.equals("{")) {
                        token = "[{]";
                        expr.setIdentifier(token);
                    }
                    // Example: "alpha/beta" is replaced by the identifiers alpha and beta, since
                    // single separator parts are dropped. On the next pass the adjacency rule puts
                    // an "&" between them.
                    if (map.size() != 1 && !token.equals("[?]") && !token.equals("[{]")) {
                        // split a compound identifier into its parts
                        parser.tokens.remove(i);
                        int pos = i;

                        for (int j = 0; j < map.size(); j++) {
                            String name = (String)map.get(j);

                            if (" ,.;/\\+%=|$#&@*\r\n\t".indexOf(name) == -1) {
                                part = new Module(parser);
                                part.setIdentifier(name);
                                parser.tokens.add(pos++, part);
                            }
                        }
                        i--;
                        continue;
                    } else if (expr.isIdentifier() && !expr.getText().equals("#WORD#")) {
                        // The pattern text is the upper-cased word without commas, periods,
                        // semicolons and colons.
                        String word = replaceAll(replaceAll(replaceAll(replaceAll(expr.getText().toUpperCase(), ",", ""), ".", ""), ";", ""), ":", "");
                        SearchPattern entry = new SearchPattern(word);
                        // Patterns are searched in the source by default; a Bible-name tag before
                        // the word can rebind them.
                        entry.boundModule = source;
                        // the identifier becomes a numbered placeholder
                        expr.setIdentifier("@" + padNumber(w, 3) + "@");
                        entry.primaryResults = new ScopedMap();
                        entry.secondaryResults = new ScopedMap();
                        entry.primaryResults.parent = resultMap;

                        if (categories.size() > 0) {
                            // Tags written before the word attach to its pattern.
                            entry.matchedVerses = categories;

                            for (int i2 = 0; i2 < categories.size(); i2++) {
                                token = (String)categories.get(i2);
                                // Drops the first and last characters, the angle brackets. Tag
                                // text that contains a space is not treated as a Bible name.
                                token = token.substring(1, token.length() - 1);

                                if (token.indexOf(" ") != -1)
                                { }
                                else {
                                    int j = 0;

                                    // Case-insensitive linear search for the tag text among the
                                    // known Bible names.
                                    while (j < formatter.bibleNames.size()) {
                                        String name = (String)formatter.bibleNames.get(j);

                                        if (name != null && name.equalsIgnoreCase(token))
                                            break;
                                        j++;
                                    }
                                    if (j < formatter.bibleNames.size()) {
                                        entry.boundModule = (ModuleBase)formatter.bibles.get(j);

                                        // The rebound Bible must also run the patterns; it is
                                        // recorded once.
                                        if (!modules.contains(entry.boundModule))
                                            modules.add(entry.boundModule);
                                        break;
                                    }
                                }
                                throw new IllegalArgumentException(parser.buildErrorMessage());
                            }
                        }

                        // The language flags come from the bound Bible only when the source is
                        // itself a Bible; otherwise they come from the source.
                        module = source;

                        if (bibleModule != null && entry.boundModule != null && entry.boundModule instanceof SwordBible)
                            module = entry.boundModule;
                        boolean isHebrew = false;
                        boolean isGreek = false;

                        if (module != null && module instanceof SwordBible) {
                            isHebrew = ((SwordBible)module).isHebrew();
                            isGreek = ((SwordBible)module).isGreek();
                        }
                        entry.isStrongNumber = false;
                        entry.strongPrefix = "";
                        String text = entry.query;

                        // The H or G prefix is checked case-insensitively and removed before the
                        // number test.
                        if (text.toUpperCase().startsWith("H")) {
                            text = text.substring(1);
                            entry.strongPrefix = "H";
                        }
                        else if (text.toUpperCase().startsWith("G")) {
                            text = text.substring(1);
                            entry.strongPrefix = "G";
                        }
                        int i2 = parseInt(text);

                        // parseNumber gives 0 for text that is not a number, so zero counts as a
                        // number only when the text is literally "0". Example: "H430" gives
                        // strongPrefix "H", strongNumber 430 and isStrongNumber true.
                        if (i2 != 0 || "0".equals(text)) {
                            entry.isStrongNumber = true;
                            entry.strongNumber = i2;
                        }
                        else
                            entry.isStrongNumber = false;

                        if (!entry.isStrongNumber) {
                            // Ordinary words are transformed according to the options and the
                            // language. If nothing is left, the token is removed and the index
                            // revisited. w is not incremented, so placeholder numbers stay
                            // contiguous.
                            entry.query = SearchPattern.transformText(options, entry.query, isHebrew, isGreek);

                            if (entry.query.length() == 0) {
                                parser.tokens.remove(i);
                                i--;
                                continue;
                            }
                        }

                        // Example with "ABR": exact mode uses "ABR", word start uses "ABR.*", and
                        // word portion uses ".*ABR.*". A trailing "$" suppresses the appended
                        // ".*". Strong numbers always use exact mode. With no mode set, no pattern
                        // is compiled.
                        if (options.isWordExact() || entry.isStrongNumber)
                            entry.pattern = compilePattern(entry.query);
                        else if (options.isWordStart()) {
                            text = entry.query;

                            if (!text.endsWith("$"))
                                text = text + ".*";
                            entry.pattern = compilePattern(text);
                        }
                        else if (options.isWordPortion()) {
                            text = ".*" + entry.query;

                            if (!text.endsWith("$"))
                                text = text + ".*";
                            entry.pattern = compilePattern(text);
                        }
                        // exactMatch becomes true when the query holds any wildcard or regex
                        // character. Example: "AB*" sets it and "AB" does not.
                        entry.exactMatch = false;

                        for (i2 = 0; i2 < "*?+[].\\$^{,}".length(); i2++) {
                            if (entry.query.indexOf("*?+[].\\$^{,}".charAt(i2)) != -1) {
                                entry.exactMatch = true;
                                break;
                            }
                        }
                        results.add(entry);
                        // The tags are now consumed by this word and must not carry over to the
                        // next one.
                        categories = new ObjectStack();
                        w++;
                    }
                }
                // insert an implicit "&" between adjacent operands
                if (i > 0) {
                    part = (Module)parser.tokens.get(i - 1);

                    if (expr.isIdentifier() && part.isIdentifier())
                        ;
                    else if (expr.getText().equals("(") && part.isIdentifier() && !part.getText().equals("#WORD#"))
                        ;
                    else if (expr.getText().equals("!") && part.isIdentifier())
                        ;
                    else if (expr.isIdentifier() && part.getText().equals(")"))
                        ;
                    else if (expr.getText().equals("(") && part.getText().equals(")"))
                        ;
                    else if (expr.getText().equals("!") && part.getText().equals(")"))
                        ;
                    else
                        continue;

                    part = new Module(parser);
                    part.setOperator("&");
                    parser.tokens.add(i, part);
                    i++;
                }
            }
        }
        // In Bible mode this instance becomes a value converter, which lets the TEXT column be
        // computed from each row's reference.
        table = createTable(bible);

        if (bible) {
            if (table.valueConverters == null)
                table.valueConverters = new ObjectStack();
            table.valueConverters.add(this);
        }
        w = results.size();
        // Array order equals placeholder order, which the identifier loop below depends on.
        patterns = new SearchPattern[w];
        for (int i = 0; i < w; i++) {
            SearchPattern entry = (SearchPattern)results.get(i);
            patterns[i] = entry;
        }

        // Each module in modules runs all patterns, not just the ones bound to it.
        for (int i = 0; i < modules.size(); i++) {
            // Every recorded module, the source first, gets the options and the full pattern
            // array, including patterns bound to other modules.
            ModuleBase searched = (ModuleBase)modules.get(i);

            searched.applyFilters(options, patterns);
        }
        // Rows found through a bound Bible are translated into the source's numbering. Example:
        // bound row 500 translating to source row 498 is stored under key 498. When two rows
        // translate to the same source row, the first one wins.
        if (bibleModule != null) {
            for (int i = 0; i < w; i++) {
                if (patterns[i].boundModule != null && patterns[i].boundModule != source) {
                    ScopedMap map = new ScopedMap();
                    map.parent = patterns[i].primaryResults.parent;
                    for (Iterator itr2 = patterns[i].primaryResults.entrySet().iterator(); itr2.hasNext();) {
                        Map.Entry entry1 = (Map.Entry)itr2.next();
                        Integer key = (Integer)entry1.getKey();
                        int w2 = ((SwordBible)patterns[i].boundModule).translateRow(key.intValue(), (SwordBible)source);
                        Integer num = new Integer(w2);

                        if (!map.containsKey(num))
                            map.put(num, entry1.getValue());
                    }
                    patterns[i].primaryResults = map;
                }
            }
        }
        w = 0;
        // Walks the identifiers in the same order the patterns were created and gives each one its
        // pattern's primary map as value and the pattern as data.
        for (int i = 0; i < parser.tokens.size(); i++) {
            Module expr = (Module)parser.tokens.get(i);

            if (expr.isIdentifier() && !expr.getText().equals("#WORD#")) {
                ScopedMap map = patterns[w].primaryResults;
                expr.setValue(map);
                expr.data = patterns[w];

                w++;
            }
        }
        ScopedMap found = new ScopedMap();

        // An empty query skips evaluation and leaves found empty, which gives an empty table.
        if (!"".equals(query)) {
            Object evaluated = parser.evaluate();

            // Any result that is not a map is reported as a parse error.
            if (evaluated instanceof HashMap)
                found = (ScopedMap)evaluated;
            else
                throw new IllegalArgumentException(parser.buildErrorMessage());
        }

        // Collects every key and companion row, with duplicates merged; the sort then puts them in
        // ascending row order.
        ScopedSet ids = new ScopedSet();
        for (Iterator itr2 = found.entrySet().iterator(); itr2.hasNext();) {
            Map.Entry entry1 = (Map.Entry)itr2.next();
            ids.add((Integer)entry1.getKey());
            results = (ObjectStack)entry1.getValue();
            if (results != null)
                for (int i2 = 0; i2 < results.size(); i2++)
                    ids.add((Integer)results.get(i2));
        }
        Object[] data = ids.toArray();
        Arrays.sort(data);

        // Column indexes are looked up by name in the module's data table.
        int bookCol = -1;
        int chapterCol = -1;
        int verseCol = -1;
        if (bibleModule != null) {
            bookCol = bibleModule.dataTable.indexOfColumn("BOOK");
            chapterCol = bibleModule.dataTable.indexOfColumn("CHAPTER");
            verseCol = bibleModule.dataTable.indexOfColumn("VERSE");
        }
        String bibleType = null;

        if (bible)
            bibleType = ((SwordBible)source).getBibleType();

        table.rows.ensureCapacity(data.length);

        for (int i = 0; i < data.length; i++) {
            Integer num = (Integer)data[i];
            int k = num;

            // The value order matches createTable's Bible layout. TEXT stays null because getValue
            // computes it, and ROWID keeps the module row number.
            if (bible) {
                Integer bk = bibleModule.dataTable.getIntegerCell(k, bookCol);
                Integer ch = bibleModule.dataTable.getIntegerCell(k, chapterCol);
                Integer vs = bibleModule.dataTable.getIntegerCell(k, verseCol);
                ObjectStack row = new ObjectStack(6);
                row.add(bk);
                row.add(ch);
                row.add(vs);
                row.add(null);
                row.add(num);
                row.add(bibleType);
                table.addRow(row);
            }
            else {
                // The value order matches the dictionary layout: ROWID, a null TEXT and the
                // dictionary name.
                ObjectStack row = new ObjectStack(5);
                row.add(new Integer(k));
                row.add(null);
                row.add(((DatabaseInfo)source).getName());
                table.addRow(row);
            }
        }

        // A null dialog runs the search without updating any panel.
        if (dialog != null) {
            dialog.resultModel.results = table;
            dialog.resultModel.verseMode = bible;
            dialog.resultScroll.setViewportView(dialog.resultList);
            dialog.resultList.clearSelection();
            // Scrolls to the first result only when there is one.
            if (dialog.resultList.getModel().getSize() != 0)
                dialog.resultList.ensureIndexIsVisible(0);
            String name = "Search results";
            name = strings.translate(name);
            // The title shows the translated prefix followed by the query and the module key in
            // parentheses.
            name += " (" + query + " / " + source.getModuleKey() + ")";
            dialog.resultsBorder.setTitle(name);
        }
    }

    /**
     * The column order is fixed: the constructor adds row values by position, and getValue reads
     * TEXT at index 3 of the Bible layout.
     */
    public static SqlRowSet createTable(boolean bible) {
        SqlRowSet result = new SqlRowSet();

        if (bible) {
            result.addColumnWithPrecision("BOOK", "BOOK", Integer.class, new Integer(2), new Integer(12));
            result.addColumnWithPrecision("CHAPTER", "CHAPTER", Integer.class, new Integer(2), new Integer(12));
            result.addColumnWithPrecision("VERSE", "VERSE", Integer.class, new Integer(2), new Integer(12));
            result.addColumnWithPrecision("TEXT", "TEXT", String.class, new Integer(12), new Integer(12));
            result.addColumnWithPrecision("ROWID", "ROWID", Integer.class, new Integer(2), new Integer(12));
            result.addSimpleColumn("BIBLETYPE", "BIBLETYPE", String.class);
        }
        else {
            result.addColumnWithPrecision("ROWID", "ROWID", Integer.class, new Integer(2), new Integer(12));
            result.addColumnWithPrecision("TEXT", "TEXT", String.class, new Integer(12), new Integer(12));
            result.addSimpleColumn("DICTTYPE", "DICTTYPE", String.class);
        }
        return result;
    }

    // column 3 (TEXT) is built on demand from the reference and the module text
    public final Object getValue(ObjectStack row, int colIndex) {
        Object result = null;
        int book, chapter, verse;

        try {
            // Only TEXT is computed; every other column returns null here.
            if (colIndex != 3)
                return result;
            book = ((Integer)row.get(0)).intValue();
            chapter = ((Integer)row.get(1)).intValue();
            verse = ((Integer)row.get(2)).intValue();
            // Finds the module row from the row's book, chapter and verse and returns the
            // formatted reference, two spaces and the text. Any exception is shown to the user,
            // and null is returned.
            int r = ((SwordBible)source).findRow(book, chapter, verse);
            String text = source.getTextRange(r, -1);
            result = BibleSession.instance.formatReference(book, chapter, verse) + "  " + text;
        }
        catch (Exception ex) {
            SwingHelper.instance.showException(ex);
        }
        return result;
    }

    /**
     * Handles a binary operator when both sides are operands. Without tag data on the operator,
     * valid is set false so the parser applies the operator itself. An "&" with a verse tag
     * keeps right-hand hits that lie near left-hand hits.
     */
    public final void handle(ExpressionParser parser, Module left, Module operatorToken, Module right, EvalResult result) {
        // A missing operand or operator leaves result untouched.
        if (left == null || operatorToken == null || right == null)
            return;
        String operator = operatorToken.getText();

        // Only acts when both sides are values; otherwise result stays as it was.
        if (left.isValue() && right.isValue()) {
            result.isMap = true;
            ScopedMap map1 = null;
            ScopedMap map2 = null;

            if (left.isValue() || right.isValue()) {
                map1 = left.asMap();
                map2 = right.asMap();
            }
            // With tag data the operator must be "&" and carry a usable verse tag, or the check at
            // the end throws.
            if (operatorToken.data != null) {
                int j = 0;
                if (operator.equals("&")) {
                    // a <verse n> tag keeps right-hand matches within n rows of the left-hand ones
                    Object data[] = ((ObjectStack)operatorToken.data).toArray();
                    int offset = 0;
                    String delta = "";

                    // Each tag text is parsed. The first verse or vers tag with an attribute in a
                    // text sets offset and sign, and a later text overrides an earlier one.
                    for (int i = 0; i < data.length; i++) {
                        HtmlParser html = new HtmlParser();
                        html.parse((String)data[i]);

                        while (html.hasNext()) {
                            HtmlTag tag = html.next();

                            if (!tag.isText && (tag.tagName.equalsIgnoreCase("verse") || tag.tagName.equalsIgnoreCase("vers"))) {
                                if (tag.attributes.size() <= 0)
                                    continue;
                                HtmlAttribute attr = (HtmlAttribute)tag.attributes.get(0);
                                String attrName = attr.name;
                                // The first attribute's name holds the signed distance. "+"
                                // restricts the window to rows after the key and "-" to rows
                                // before it, and "-" wins when both appear. Example: "<verse -2>"
                                // gives delta "-", offset 2, window [row-2, row].
                                if (attrName.indexOf("+") != -1) {
                                    delta = "+";
                                    attrName = replaceAll(attrName, "+", "");
                                }
                                if (attrName.indexOf("-") != -1) {
                                    delta = "-";
                                    attrName = replaceAll(attrName, "-", "");
                                }
                                offset = Math.abs(parseInt(attrName));
                                j = 1;
                                break;
                            }
                        }
                    }
                    // Worked example: for key row 100 with offset 3 and no sign, the window is
                    // rows 97..103. Each companion row c of the key lowers the upper bound to at
                    // most c+3 and the lower bound to at most c-3. With companion 98, the window
                    // is 95..101. An offset of zero builds no map and leaves result.map unset.
                    if (offset != 0) {
                        ScopedMap map = new ScopedMap();
                        // The combined map keeps the left map's parent.
                        map.parent = map1.parent;

                        for (Iterator itr2 = map1.entrySet().iterator(); itr2.hasNext(); ) {
                            Map.Entry entry = (Map.Entry)itr2.next();

                            Integer key = (Integer)entry.getKey();
                            ObjectStack matches = (ObjectStack)entry.getValue();
                            int refVerse = key.intValue();

                            ObjectStack candidates = new ObjectStack();
                            int lowerRow = refVerse;
                            int upperRow = refVerse;
                            if ("".equals(delta) || "-".equals(delta))
                                lowerRow = refVerse - offset;
                            if ("".equals(delta) || "+".equals(delta))
                                upperRow = refVerse + offset;

                            if (lowerRow < 0)
                                lowerRow = 0;
                            if (matches != null) {
                                for (int k = 0; k < matches.size(); k++) {
                                    int i = ((Integer)matches.get(k)).intValue();
                                    if (i + offset < upperRow)
                                        upperRow = i + offset;
                                    if (i - offset < lowerRow)
                                        lowerRow = i - offset;
                                }
                            }
                            ObjectStack range = new ObjectStack(1 + (offset << 1));
                            for (int k = lowerRow; k <= upperRow; k++)
                                range.add(new Integer(k));

                            for (int k = 0; k < range.size(); k++) {
                                Integer other = (Integer)range.get(k);
                                // Only window rows that the right-hand side matched are
                                // considered.
                                if (!map2.containsKey(other))
                                    continue;

                                ObjectStack otherMatches = (ObjectStack)map2.get(other);
                                // A right-hand row qualifies only if all of its own companion rows
                                // also fall inside [lowerRow, upperRow].
                                boolean satisfy = true;
                                if (otherMatches != null)
                                    for (int e = 0; e < otherMatches.size(); e++) {
                                        int refChapter = ((Integer)otherMatches.get(e)).intValue();
                                        if (refChapter > upperRow || refChapter < lowerRow) {
                                            satisfy = false;
                                            break;
                                        }
                                    }
                                // The group joins the right row's companions, the right row, the
                                // key row and the key's companions, without duplicates.
                                if (satisfy) {
                                    ObjectStack combined;
                                    if (otherMatches == null)
                                        combined = new ObjectStack();
                                    else
                                        combined = (ObjectStack)otherMatches.clone();

                                    if (!combined.contains(other))
                                        combined.add(other);
                                    if (!combined.contains(new Integer(refVerse)))
                                        combined.add(new Integer(refVerse));
                                    if (matches != null)
                                        for (int e = 0; e < matches.size(); e++) {
                                            if (!combined.contains(matches.get(e)))
                                                combined.add(matches.get(e));
                                        }
                                    candidates.add(combined);
                                }
                            }
                            // each group is stored under its first row not yet in the result
                            for (int k = 0; k < candidates.size(); k++) {
                                ObjectStack combined = (ObjectStack)candidates.get(k);
                                int e = 0;
                                while (e < combined.size()) {
                                    Integer rowKey = (Integer)combined.get(e);
                                    if (map.containsKey(rowKey)) {
                                        e++;
                                        continue;
                                    }
                                    // The chosen row becomes the key and the rest of the group its
                                    // companions; an empty rest is stored as null. A group whose
                                    // rows are all keys already is dropped.
                                    combined.remove(rowKey);
                                    if (combined.size() == 0)
                                        combined = null;
                                    map.put(rowKey, combined);
                                    break;
                                }
                            }
                        }
                        // valid marks that the handler computed the map, so the parser uses
                        // result.map.
                        result.valid = true;
                        result.map = map;
                    }
                }
                // Reached with tag data but no verse tag, or with an operator other than "&".
                if (j == 0)
                    throw new IllegalArgumentException(parser.buildErrorMessage());
            }
            else
                result.valid = false;
        }
    }

    /**
     * Returns a new empty list on every call, so the function handler lists no names.
     */
    public final ObjectStack getNames() {
        ObjectStack result = new ObjectStack();

        return result;
    }

    /**
     * Returns a new empty list on every call.
     */
    public final ObjectStack getDisplayNames() {
        ObjectStack result = new ObjectStack();

        return result;
    }

    /**
     * Returns a new empty list on every call, so the operator handler lists no operations.
     */
    public final ObjectStack getOperationNames() {
        ObjectStack result = new ObjectStack();

        return result;
    }

    /**
     * Returns a new empty list on every call.
     */
    public final ObjectStack getOperationDescriptions() {
        ObjectStack result = new ObjectStack();

        return result;
    }

    /**
     * Evaluates #WORD#(w1, w2, ...) as a phrase: a row matches when the argument words appear
     * there consecutively, with separators allowed in between.
     */
    public final void handle(String name, Module[] tokens, EvalResult result) {
        int n, id;
        ObjectStack markers;
        int end;
        ScopedMap map;
        ScopedMap left;

        // Only works on concordance sources; for any other name or source, result stays untouched.
        if (name.equals("#WORD#") && source instanceof ConcordanceResults) {
            map = new ScopedMap();
            map.parent = resultMap;

            if (tokens.length != 0) {
                // Intersecting every argument map leaves only rows that contain all the words.
                left = tokens[0].asMap();

                for (int i = 1; i < tokens.length; i++) {
                    ScopedMap right2 = tokens[i].asMap();
                    left = right2.intersect(left);
                }
                for (Iterator itr2 = left.entrySet().iterator(); itr2.hasNext();) {
                    Map.Entry entry = (Map.Entry)itr2.next();
                    Integer key = (Integer)entry.getKey();
                    id = key.intValue();
                    // The row's word ids in text order; id 0 is read as a space.
                    markers = ((ConcordanceResults)source).getWordIds(id);
                    n = markers.size();

                    for (int i = 0; i < n; i++) {
                        end = ((Integer)markers.get(i)).intValue();
                        int j = 0;

                        // A phrase can start only at a word that the first argument's pattern
                        // matched.
                        if (((SearchPattern)tokens[0].data).secondaryResults.containsKey(new Integer(end))) {
                            int matched = 1;
                            int start = i + 1;

                            // the following words, skipping separators, must match the remaining tokens
                            while (matched < tokens.length && start < n) {
                                int m = ((Integer)markers.get(start)).intValue();
                                String word;

                                if (m == 0)
                                    word = " ";
                                else
                                    word = ((ConcordanceResults)source).getWordEntry(m).name;

                                // Separator words advance the position without using up an
                                // argument.
                                if (word.length() == 1 && " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00AD:?!'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387".indexOf(word) != -1)
                                {
                                    start++;
                                    continue;
                                }

                                if (((SearchPattern)tokens[matched].data).secondaryResults.containsKey(new Integer(m)))
                                    start++;
                                else
                                    break;
                                matched++;
                            }
                            // Example: for three arguments and word ids [12, 0, 7, 0, 30], where
                            // 12, 7 and 30 match the arguments in order, the zeros are skipped,
                            // matched reaches 3 and the row is kept.
                            if (matched == tokens.length)
                                j = 1;
                        }
                        if (j != 0) {
                            // One matching start position is enough. The row is stored without
                            // companions, and the scan of this row stops.
                            map.put(key, null);
                            break;
                        }
                    }
                }
            }
            result.isMap = true;
            result.map = map;
            result.valid = true;
        }
    }

    /**
     * Linear scan over the result table that returns the first index whose book, chapter and verse
     * all equal the arguments, or -1 when none does.
     */
    public final int findRow(int book, int chapter, int verse) {
        int i;
        int bk;
        int ch;
        int vs;

        for (i = 0; i < table.getRowCount2(); i++) {
            bk = table.getIntegerValue(i, "BOOK");
            ch = table.getIntegerValue(i, "CHAPTER");
            vs = table.getIntegerValue(i, "VERSE");

            if (bk == book && ch == chapter && vs == verse)
                return i;
        }
        return -1;
    }

    /**
     * Applies a fixed list of replacements in order and maps accented Latin letters to their base
     * letters. Example: "Ábrahám" becomes "Abraham". Some marks and the apostrophe are deleted
     * outright, so the result can be shorter than the input.
     */
    public static String stripAccents(String text) {

        StringBuilder buf = new StringBuilder(text);
        StringBuilder result;

        // Basic Accented Characters
        result = replaceAll(buf, "á", "a");
        result = replaceAll(result, "á", "a");
        result = replaceAll(result, "Á", "A");
        result = replaceAll(result, "é", "e");
        result = replaceAll(result, "É", "E");
        result = replaceAll(result, "í", "i");
        result = replaceAll(result, "Í", "I");
        result = replaceAll(result, "ó", "o");
        result = replaceAll(result, "Ó", "O");
        result = replaceAll(result, "ö", "o");
        result = replaceAll(result, "Ö", "O");
        result = replaceAll(result, "ő", "o");
        result = replaceAll(result, "ô", "o");
        result = replaceAll(result, "Ő", "O");
        result = replaceAll(result, "ú", "u");
        result = replaceAll(result, "Ú", "U");
        result = replaceAll(result, "ü", "u");
        result = replaceAll(result, "Ü", "U");
        result = replaceAll(result, "ű", "u");
        result = replaceAll(result, "Ű", "U");

        // Latin-1 letters
        result = replaceAll(result, "À", "A");
        result = replaceAll(result, "Á", "A");
        result = replaceAll(result, "Â", "A");
        result = replaceAll(result, "Ã", "A");
        result = replaceAll(result, "Ä", "A");
        result = replaceAll(result, "Å", "A");
        result = replaceAll(result, "Æ", "A");
        result = replaceAll(result, "È", "E");
        result = replaceAll(result, "É", "E");
        result = replaceAll(result, "Ê", "E");
        result = replaceAll(result, "Ë", "E");
        result = replaceAll(result, "Ì", "I");
        result = replaceAll(result, "Í", "I");
        result = replaceAll(result, "Î", "I");
        result = replaceAll(result, "Ï", "I");
        result = replaceAll(result, "Ò", "O");
        result = replaceAll(result, "Ó", "O");
        result = replaceAll(result, "Ô", "O");
        result = replaceAll(result, "Õ", "O");
        result = replaceAll(result, "Ö", "O");
        result = replaceAll(result, "Ù", "U");
        result = replaceAll(result, "Ú", "U");
        result = replaceAll(result, "Û", "U");
        result = replaceAll(result, "Ü", "U");
        result = replaceAll(result, "à", "a");
        result = replaceAll(result, "á", "a");
        result = replaceAll(result, "â", "a");
        result = replaceAll(result, "ã", "a");
        result = replaceAll(result, "ä", "a");
        result = replaceAll(result, "å", "a");
        result = replaceAll(result, "æ", "a");
        result = replaceAll(result, "è", "e");
        result = replaceAll(result, "é", "e");
        result = replaceAll(result, "ê", "e");
        result = replaceAll(result, "ë", "e");
        result = replaceAll(result, "ì", "i");
        result = replaceAll(result, "í", "i");
        result = replaceAll(result, "î", "i");
        result = replaceAll(result, "ï", "i");
        result = replaceAll(result, "ò", "o");
        result = replaceAll(result, "ó", "o");
        result = replaceAll(result, "ô", "o");
        result = replaceAll(result, "õ", "o");
        result = replaceAll(result, "ö", "o");
        result = replaceAll(result, "ù", "u");
        result = replaceAll(result, "ú", "u");
        result = replaceAll(result, "û", "u");
        result = replaceAll(result, "ü", "u");

        // Latin Extended-A letters
        result = replaceAll(result, "\u0100", "A");
        result = replaceAll(result, "\u0102", "A");
        result = replaceAll(result, "\u0104", "A");
        result = replaceAll(result, "\u0101", "a");
        result = replaceAll(result, "\u0103", "a");
        result = replaceAll(result, "\u0105", "a");
        result = replaceAll(result, "\u0112", "E");
        result = replaceAll(result, "\u0114", "E");
        result = replaceAll(result, "\u0116", "E");
        result = replaceAll(result, "\u0118", "E");
        result = replaceAll(result, "\u011a", "E");
        result = replaceAll(result, "\u0113", "e");
        result = replaceAll(result, "\u0115", "e");
        result = replaceAll(result, "\u0117", "e");
        result = replaceAll(result, "\u0119", "e");
        result = replaceAll(result, "\u011b", "e");
        result = replaceAll(result, "\u0128", "I");
        result = replaceAll(result, "\u012a", "I");
        result = replaceAll(result, "\u012c", "I");
        result = replaceAll(result, "\u012e", "I");
        result = replaceAll(result, "\u0130", "I");
        result = replaceAll(result, "\u0129", "i");
        result = replaceAll(result, "\u012b", "i");
        result = replaceAll(result, "\u012d", "i");
        result = replaceAll(result, "\u012f", "i");
        result = replaceAll(result, "\u0131", "i");
        result = replaceAll(result, "\u014c", "O");
        result = replaceAll(result, "\u014e", "O");
        result = replaceAll(result, "\u0150", "O");
        result = replaceAll(result, "\u014d", "o");
        result = replaceAll(result, "\u014f", "o");
        result = replaceAll(result, "\u0151", "o");
        result = replaceAll(result, "\u0168", "U");
        result = replaceAll(result, "\u016a", "U");
        result = replaceAll(result, "\u016c", "U");
        result = replaceAll(result, "\u016e", "U");
        result = replaceAll(result, "\u0170", "U");
        result = replaceAll(result, "\u0172", "U");
        result = replaceAll(result, "\u0169", "u");
        result = replaceAll(result, "\u016b", "u");
        result = replaceAll(result, "\u016d", "u");
        result = replaceAll(result, "\u016f", "u");
        result = replaceAll(result, "\u0171", "u");
        result = replaceAll(result, "\u0173", "u");

        // Other marked letters and modifier signs
        result = replaceAll(result, "\u0259", "e");
        result = replaceAll(result, "\u1ec7", "e");
        result = replaceAll(result, "\u1e07", "b");
        result = replaceAll(result, "\u1e21", "g");
        result = replaceAll(result, "\u1e25", "h");
        result = replaceAll(result, "\u1e6d", "t");
        result = replaceAll(result, "\u02bf", "");
        // The apostrophe is removed, not replaced, so "a'b" becomes "ab".
        result = replaceAll(result, "'", "");
        result = replaceAll(result, "\u1e35", "k");
        result = replaceAll(result, "\u1e0f", "d");
        result = replaceAll(result, "\u0304", "");
        result = replaceAll(result, "\u015b", "s");
        result = replaceAll(result, "\u0161", "s");
        result = replaceAll(result, "\u1e6f", "t");

        return result.toString();
    }

}
