/*
 * Orders a reference against a result row by book, chapter and verse; a string reference is parsed
 * into a Version first, and rows without a VERSE column count as verse 1.
 */
package unnamed;

import app.ui.SqlRowSet;
import app.ui.ZeroComparator;

public final class ReferenceMatcher extends ZeroComparator {
   @Override
   public final int compareAt(Object reference, SqlRowSet rows, int row) {
      Object target = reference;
      if(reference instanceof String) {
         target = new Version();
         ((Version)target).parse((String)reference);
      }

      int book = rows.getIntegerValue(row, "BOOK");
      int chapter = rows.getIntegerValue(row, "CHAPTER");
      int verse = 1;
      int verseColumn;
      if((verseColumn = rows.indexOfColumn("VERSE")) != -1) {
         verse = rows.getIntegerCell(row, verseColumn);
      }

      Version rowReference = new Version(book, chapter, verse, null);
      return ((Version)target).compareVersions(rowReference);
   }

   @Override
   public final boolean equals(Object other) {
      // Equality is identity, so two matcher instances never compare equal.
      return other == this;
   }
}
