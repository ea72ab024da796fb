/*
 * Plain data holder for one entry being imported, with book, chapter and rank numbers, parallel
 * lists, title, author, language, flags and a sortKey read by ImportEntryComparator.
 */
package unnamed;

import app.ui.ObjectStack;

final class ImportEntry
{
        int book;
          int chapter;
          int rank;
        ObjectStack bookList;
          ObjectStack chapterList;
          ObjectStack fileList;
          ObjectStack titleList;
          ObjectStack pathList;
          ObjectStack sectionList;
          ObjectStack verseList;
          String title;
              int count;
              String author;
              
        // used by the sort functions
        String sortKey;

          ObjectStack noteList;
          ObjectStack linkList;

        String language;

          ObjectStack tagList;

        int flags = 0;
        
        String suffix = "";


        /**
         * Both constructors ignore their arguments, so fields keep Java defaults apart from flags
         * 0 and an empty suffix.
         */
        private ImportEntry(ModuleBuilder owner, byte marker) {}

        ImportEntry(ModuleBuilder owner)
        {
                this(owner, (byte) 0);
        }
}
