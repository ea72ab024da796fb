/*
 * Holds fixed tables of SQL words as static string arrays, grouped by the statement they belong
 * to. Only keywords, functions and operators are public. The private per-statement arrays supply,
 * by index, the entries of keywords and of the clauseStarts and transactionKeywords lists. Five
 * ObjectStack instance fields sit alongside these tables, and toString prints them one per line.
 */
package app.ui;

public final class SqlKeywords 
                                                 extends Object {

    private ObjectStack sqlFulls;
    private ObjectStack sqlTypes;
    private ObjectStack partFronts;
    private ObjectStack partEnds;
    private ObjectStack partTypes;

    /**
     * Order matters here because keywords copies entries 0, 1, 2, 4 and 6 by position (SELECT,
     * FROM, WHERE, HAVING, UNION), so reordering or inserting entries changes that list.
     */
    private static String[] selectKeywords = 
      {
         "SELECT",
         "FROM",
         "WHERE",
         "GROUP BY",
         "HAVING",
         "ORDER BY",
         "UNION"
      };

    private static String[] insertKeywords = 
      {
         "INSERT",
         "INTO",
         "VALUES",
         "SELECT"
      };

    private static String[] updateKeywords = 
      {
         "UPDATE",
         "SET",
         "WHERE"
      };

    private static String[] deleteKeywords = 
      {
         "DELETE",
         "FROM",
         "WHERE"
      };

    private static String[] ifKeywords = 
      {
         "IF"
      };

    private static String[] beginKeywords = 
      {
         "BEGIN"
      };

    private static String[] commitKeywords = 
      {
         "COMMIT"
      };

    private static String[] rollbackKeywords = 
      {
         "ROLLBACK"
      };

    private static String[] execKeywords = 
      {
         "EXEC"
      };

    private static String[] createKeywords = 
      {
         "CREATE"
      };

    private static String[] alterKeywords = 
      {
         "ALTER"
      };

    private static String[] dropKeywords = 
      {
         "DROP"
      };

    private static String[] declareKeywords = 
      {
         "DECLARE"
      };

    /**
     * Each entry is a single word: the two-word clauses GROUP BY and ORDER BY at selectKeywords 3
     * and 5 are not copied, and GROUP, BY and ORDER are listed on their own instead. Words repeat
     * across the statement groups, for example SELECT, FROM and WHERE, so this is a list by group
     * rather than a set of distinct words.
     */
    public static String[] keywords = 
      {
         selectKeywords[0],
         selectKeywords[1],
         selectKeywords[2],
         "GROUP",
         "BY",
         selectKeywords[4],
         "ORDER",
         selectKeywords[6],

         insertKeywords[0],
         insertKeywords[1],
         insertKeywords[2],
         insertKeywords[3],

         updateKeywords[0],
         updateKeywords[1],
         updateKeywords[2],

         deleteKeywords[0],
         deleteKeywords[1],
         deleteKeywords[2],

         ifKeywords[0],

         beginKeywords[0],
         commitKeywords[0],
         rollbackKeywords[0],

         execKeywords[0],
         execKeywords[0],

         createKeywords[0],
         alterKeywords[0],
         dropKeywords[0],
         declareKeywords[0],

         "AS",
         "ASC",
         "DESC",
         "EXISTS",
         "ELSE",
         "OUTER",
         "INNER",
         "JOIN",
         "LEFT",
         "RIGHT",
         "FULL",
         "ON",
         "DISTINCT",
         "END",
         "EXECUTE",
         "TABLE",
         "TRIGGER",
         "CHECK",
         "SHOW",
         "UNIQUE",
         "INDEX",
         "DEFAULT"
      };

    /**
     * Mixes aggregate names with the CASE, WHEN, THEN and IN words; all entries are upper case.
     */
    public static String[] functions = 
      {
         "CASE",
         "WHEN",
         "THEN",
         "IN",
         "SUM",
         "AVG",
         "COUNT",
         "MAX",
         "MIN"
      };

    /**
     * Holds both word operators such as AND, IS and NULL and one-character symbols, including
     * arithmetic signs, parentheses, commas and braces.
     */
    public static String[] operators = 
      {
         "AND",
         "OR",
         "IS",
         "NOT",
         "NULL",
         "=",
         "*",
         "<",
         ">",
         "+",
         "-",
         "/",
         "(",
         ")",
         ",",
         "{",
         "}"
      };

    private static String[] goKeywords = 
      {
         "GO"
      };

    private static String[] semicolonDelims = 
      {
         ";"
      };

    private static String[] unionKeywords = 
      {
         "UNION"
      };

    private static String[] valuesKeywords = 
      {
         "VALUES"
      };

    private static String[] newlineDelims = 
      {
         "\n"
      };

    /**
     * The first word of each of the four data statements, taken from index 0 of the select,
     * insert, update and delete arrays.
     */
    private static String[] clauseStarts = 
      {
         selectKeywords[0],
         insertKeywords[0],
         updateKeywords[0],
         deleteKeywords[0]
      };

    /**
     * Both entries are copied from the single-word commit and rollback arrays.
     */
    private static String[] transactionKeywords = 
      {
         commitKeywords[0],
         rollbackKeywords[0]
      };

    /** lists the inner object contents in a human-readable form **/
    @Override
    public final String toString()
      {
        // String.valueOf prints null for an unset field rather than throwing, so this works on any
        // instance.
        StringBuilder sb = new StringBuilder();

        sb.append("sqlFulls:");
        sb.append(String.valueOf(this.sqlFulls));
        sb.append("\n");

        sb.append("sqlTypes:");
        sb.append(String.valueOf(this.sqlTypes));
        sb.append("\n");

        sb.append("partFronts:");
        sb.append(String.valueOf(this.partFronts));
        sb.append("\n");

        sb.append("partEnds:");
        sb.append(String.valueOf(this.partEnds));
        sb.append("\n");

        sb.append("partTypes:");
        sb.append(String.valueOf(this.partTypes));
        sb.append("\n");

        return sb.toString();

      }

}
