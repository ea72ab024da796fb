package unnamed;

import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 * Data access class for the database of audio bible details.
 *
 */
public final class AudioBibleDb extends StudyDatabase {
  
  /**
   * Constructor.
   * 
   * @param pathName    Path and filename of database.
   */
  public AudioBibleDb(String pathName) {
    this(pathName,false);
  }
  
  /**
   * Constructor.
   * 
   * @param pathName    Path and filename of database.
   * @param create      True for a new file (then initDatabase creates its tables).
   */
  public AudioBibleDb(String pathName,boolean create) {
    super(pathName,create);
  }
  
  public static void initialize() {}
  
  @Override
  public final void close() {
    try {
      super.close();
    } catch (Exception ex) {
      SwingHelper.instance.showException(ex);
    }
  }
  
  /**
   * Create or update an entry in the audiobible table.
   * 
   * @param id              ID (0 for an insert, or the id for an update).
   * @param name            Name of Bible translation.
   * @param bibleType       Bible type.
   * @param directory       Directory containing audio files.
   * @param format          Value stored in the audio_type column.
   * @param startCh         Value stored in the verse_by_verse column.
   * 
   * @return                The ID of the audio bible.
   */
  public final int saveBible(int id,String name,String bibleType,String directory,String format,int startCh) {
    // originalId keeps whether this call is an insert, because id is overwritten with the new key
    // below and cannot tell the two cases apart afterwards.
    int originalId=id;
    int newId=id;
    if (id==0) {
      new ObjectStack()
        .pushChain(1);
      // The new id is max(id)+1; an empty table (no row, or a NULL max) gives 1. For example, a
      // max of 7 gives 8.
      SqlRowSet rs=query("SELECT max(id) FROM audiobible");
      if (rs.getRowCount2()==0) {
        newId=0;
      } else {
        Integer max=(Integer)rs.getCellValue(0,0);
        if (max==null) newId=0; else newId=max.intValue();
      }
      newId++;
      id=newId;
    }
    
    // Branches on originalId, because for an insert id is already nonzero at this point.
    if (originalId==0) {
      // Text values go through quote() and numbers are concatenated as they are; the column order
      // here must match the VALUES order.
      String sql="INSERT INTO audiobible (id, name, bible_type, directory, audio_type, verse_by_verse) VALUES ("+id+", "+quote(name)+","+quote(bibleType)+", "+quote(directory)+","+quote(format)+","+startCh+")";
      execSql(sql);
    } else {
      String sql="UPDATE audiobible SET name="+quote(name)+", "
                 +"bible_type="+quote(bibleType)+", "
                 +"directory="+quote(directory)+", "
                 +"audio_type="+quote(format)+", "
                 +"verse_by_verse="+startCh;
      // An id with no matching row updates nothing, and that id is still returned.
      execSql(sql+" WHERE id = "+id);
    }
    
    return id;
  }
  
  /**
   * Delete a Bible translation.
   * 
   * @param id      ID of the Bible translation. 
   */
  public final void deleteBible(int id) {
    // Only the audiobible row is removed; its audiobible_detail rows stay until deleteDetails is
    // called.
    String sql="DELETE FROM audiobible WHERE id="+id;
    execSql(sql);
  }
  
  /**
   * Search for list of Bible translations.
   * 
   * @return      A SqlRowSet ordered by name and bible type.
   */
  public final SqlRowSet listBibles() {
    return queryBibles(0);
  }
  
  /**
   * Search for list of Bible translations.
   * @param id      ID of the Bible translation (0 for all).
   *                
   * @return        A SqlRowSet ordered by name and bible type.
   */
  public final SqlRowSet queryBibles(int id) {
    String sql="SELECT id, name, bible_type, directory, audio_type, verse_by_verse  "
              +"FROM audiobible";
    // An id of 0 or less lists every translation.
    if (id>0) sql+=" WHERE id="+id;
    new ObjectStack()
      .pushChain(1)
      .pushChain(3)
      .pushChain(3)
      .pushChain(3)
      .pushChain(3)
      .pushChain(1);
    return query(sql+" ORDER BY name, bible_type");
  }
  
  /**
   * Insert a filename detail into the Bible translation.
   * @param audiobibleId    ID of the Bible translation.
   * @param version         Not used.
   * @param book            Book number.
   * @param chapter         Chapter number.
   * @param filename        Name of the audio file.
   * 
   * @return      The ID of the detail.
   */
  public final int addDetail(int audiobibleId,int version,int book,int chapter,String filename) {
    int detailId=0;
    new ObjectStack()
      .pushChain(1);
    // Uses the same max+1 numbering as saveBible, over a separate id sequence; an empty table
    // gives 1.
    SqlRowSet rs=query("SELECT max(id) FROM audiobible_detail");
    if (rs.getRowCount2()==0) {
      detailId=0;
    } else {
      Integer max=(Integer)rs.getCellValue(0,0);
      if (max==null) detailId=0; else detailId=max.intValue();
    }
    detailId++;
    
    // version is not stored; only audiobible_id, book, chapter and filename are written.
    String sql="INSERT INTO audiobible_detail (id, audiobible_id, book, chapter, filename) VALUES ("+detailId+", "+audiobibleId+","+book+","+chapter+","+quote(filename)+")";
    execSql(sql);
    
    return detailId;
  }
  
  /**
   * Delete details for a Bible translation.
   * @param audiobibleId    The ID of the Bible translation.
   */
  public final void deleteDetails(int audiobibleId) {
    int book=0;
    String sql="DELETE FROM audiobible_detail "
              +"WHERE audiobible_id = "+audiobibleId;
    // Removes every detail row of that translation in one statement.
    execSql(sql);   
  }
  
  @Override
  public final ObjectStack createSchema() {
    // The two tables are appended to the base class's schema list.
    ObjectStack list=super.createSchema();
    TableSqlBuilder sb;
    
    sb=new TableSqlBuilder("audiobible");
    sb.addColumn("id","INTEGER");
    sb.addColumn("name","VARCHAR");
    sb.addColumn("bible_type","VARCHAR");
    sb.addColumn("directory","VARCHAR");
    sb.addColumn("audio_type","INTEGER");
    sb.addColumn("verse_by_verse","INTEGER");
    // The unique index makes inserting a duplicate id fail.
    sb.addIndex("UNIQUE INDEX","IX_audiobible_1",new ObjectStack().pushChain("id"));
    sb.addIndex("INDEX","IX_audiobible_2",new ObjectStack().pushChain("name"));
    list.add(sb);
    
    sb=new TableSqlBuilder("audiobible_detail");
    sb.addColumn("id","INTEGER");
    sb.addColumn("audiobible_id","INTEGER");
    sb.addColumn("book","INTEGER");
    sb.addColumn("chapter","INTEGER");
    sb.addColumn("filename","VARCHAR");
    sb.addIndex("UNIQUE INDEX","IX_audiobible_detail_1",new ObjectStack().pushChain("id"));
    sb.addIndex("INDEX","IX_audiobible_detail_2",new ObjectStack().pushChain("audiobible_id"));
    // The composite index serves lookups by book and chapter together.
    sb.addIndex("INDEX","IX_audiobible_detail_3",new ObjectStack().pushChain("book").pushChain("chapter"));
    list.add(sb);
    
    return list;
  }
  
}
