/*
 * Builds a Swing tree that groups search hits by an ordered list of column kinds (STEM, WORD,
 * STRONG, STRONG2, OLD_NEW, BOOK, CHAPTER, VERSE) and fills each level only when it is first
 * expanded. populateResults turns the search's result table into a flat list of TreeItem2 records
 * through buildResults, rewrites stems with resolveStems, and installs a root that holds the
 * totals and a "..." placeholder child. treeWillExpand replaces a placeholder with one child per
 * distinct value of the next column among the results that match the expanded node's item.
 * Selecting a node filters the same list with matchesFilter into a BOOK/CHAPTER/VERSE table and
 * shows it in the panel's text pane, and hovering a Strong node builds an HTML tooltip from
 * dictionary entries. The updating flag keeps valueChanged from running while populateResults
 * swaps the root.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import app.ui.ClearableTree;
import app.ui.ObjectStack;
import app.ui.ScopedMap;
import app.ui.ScopedSet;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 * Tree of search hits grouped by the selected columns.
 */
public final class SearchResultTree extends ClearableTree implements TreeExpansionListener, TreeSelectionListener, TreeWillExpandListener {
  /**
   * Used for translating labels and reporting exceptions; the constructor sets it from
   * SwingHelper.instance.
   */
  public SwingHelper messages;
  /**
   * Formats book names for BOOK and CHAPTER labels and for the selection title.
   */
  private BibleSession bookNames;
  /**
   * The search last passed to populateResults; valueChanged passes it again to showReference along
   * with the filtered verse table.
   */
  public BibleSearch query;
  /**
   * Flat list of TreeItem2 records built by buildResults. Every expansion, selection and root
   * count scans all of it, so its order also decides which items count as consecutive repeats of a
   * verse.
   */
  public ObjectStack results;
  /**
   * Endings accepted by resolveStems when it decides whether a shorter word is the stem of a
   * longer one; buildResults rebuilds it for each search.
   */
  public ScopedSet suffixes;
  /**
   * Ordered column kinds. A node whose item has index i was built for columns[i]; the root has
   * index -1, so its children come from columns[0].
   */
  public ObjectStack columns = new ObjectStack();
  /**
   * Number of column levels opened by expandToDepth. It is also the structure level copyTreeText
   * uses when nothing is selected.
   */
  public int depth = 0;

  /**
   * "NAME" sorts new children with WordComparator. Any other value sorts them with
   * HitOrderComparator, which is given the score map of the expansion.
   */
  public String sortOrder = "NAME";
  /**
   * Cleared by populateResults while the root is being replaced, so valueChanged returns early and
   * does not run a query for the programmatic selection change.
   */
  boolean updating = true;
  private SearchAnalyzerFrame searchPanel;

  /**
   * First suffix table used when the module language is "hu". The same string can occur more than
   * once, here and across the other tables, and buildSuffixList keeps only its first occurrence.
   */
  private static String[] hungarianSuffixes = {
    "ba", "be", "ban", "ben", "nál", "nél", "a", "át", "tól",
    "től", "ra", "re", "nak", "nek", "e", "itól", "itől", "ira", "ire", "inak", "inek", "ie",
    "hoz", "hez", "höz", "ról", "ről", "tól", "től", "ból", "ből", "on",
    "en", "ön", "al", "ihoz", "ihez", "ihöz", "iról", "iről", "itól", "itől",
    "iból", "iből", "in", "ival", "imhoz", "imhez", "imhöz", "imról", "imről",
    "imtól", "imtől", "imból", "imből", "imon", "imen", "imön", "immal", "i",
    "ivá", "ából", "jából", "té", "ét", "val", "bal", "cal", "dal", "fal",
    "gal", "hal", "jal", "kal", "lal", "mal", "nal", "pal", "ral", "sal", "tal", "szal", "zal", "vel", "bel",
    "cel", "del", "fel", "gel", "hel", "jel", "kel", "lel", "mel", "nel", "pel", "rel", "sel", "tel", "szel",
    "zel", "ival", "ai", "aival", "beli", "ű", "ás", "ásból", "ástól",
    "ásnak", "ásba", "ásban", "ásról", "ásra", "áshoz", "ásán",
    "ásért", "ásig", "és", "ésből", "éstől", "ésnek", "ésbe",
    "ésben", "ésről", "ésre", "éshez", "ésen", "ésért", "ésig",
    "át", "ából", "ától", "ának", "ába", "ában", "áról",
    "ára", "ához", "án", "áért", "áig", "ság", "ség", "ságot",
    "séget", "ot", "et", "t", "eit", "eiből", "eitől", "einek", "eibe", "eiben", "eiről",
    "eire", "eihez", "ein", "eiért", "eig", "ait", "aiból", "aitól", "ainak", "aiba", "aiban",
    "airól", "aira", "aihoz", "ain", "aiért", "aig", "eit", "eiből", "eitől", "einek",
    "eibe", "eiben", "eiről", "eire", "eihez", "ein", "eiért", "eig", "aikat", "aikból",
    "aikól", "aiknak", "aikba", "aikban", "aikról", "aikra", "aikhoz", "aikon", "aikért",
    "aikig", "eiket", "eikből", "eiktől", "eiknek", "eikbe", "eikben", "eikről", "eikre",
    "eikhez", "eiken", "eikért", "eikig", "ed", "edet", "edből", "edtől", "eddel", "eddé",
    "edről", "ednél", "edben", "edbe", "edig", "edre", "edhez", "eden", "edért", "edig",
    "éből", "ért", "ám", "ád", "ája", "ánk", "átok", "ájuk", "om",
    "od", "ja", "unk", "tok", "juk", "em", "ed", "e", "ünk", "etek", "űk", "eim", "eid", "ei",
    "eiünk", "eitek", "eik", "im", "id", "i", "iünk", "itek", "ik", "é", "ét",
    "éből", "étől", "ének", "ébe", "ében", "éről", "ére",
    "éhez", "én", "éért", "éig", "ái", "áit", "áiból",
    "áitól", "áinak", "áiba", "áiban", "áiról", "áira", "áihoz",
    "áin", "áiért", "áiig", "áimat", "áinkat", "áitokat", "áikat",
    "áimra", "áidra", "áira", "áinkra", "áitokra", "áikra", "áid",
    "áidat", "áibdól", "áidtól", "áidnak", "áidba", "áidban",
    "áidról", "áidra", "áidhoz", "áidon", "áidért", "áidig",
    "áidat", "áidat", "áidat", "éi", "éit", "éiból", "éitól",
    "éinek", "éibe", "éiben", "éiról", "éire", "éihez", "éin",
    "éiért", "éig", "am", "amat", "amból", "amtól", "amnak", "amba", "amban",
    "amról", "amra", "amhoz", "amon", "amért", "amig", "em", "emet", "emből", "emtől",
    "emnek", "embe", "emben", "emről", "emre", "emhez", "emen", "emért", "emig", "öm",
    "ömet", "ömből", "ömtől", "ömnek", "ömbe", "ömben",
    "ömről", "ömre", "ömhöz", "ömön", "ömért", "ömig", "om",
    "omat", "omból", "omtól", "omnak", "omba", "omban", "omról", "omra", "omhoz", "omon",
    "omért", "omig", "ad", "adat", "adból", "adtól", "adnak", "adba", "adban", "adról",
    "adra", "adhoz", "adon", "adért", "adig", "ed", "edet", "edből", "edtől", "ednek", "edbe",
    "edben", "edről", "edre", "edhez", "eden", "edért", "edig", "od", "odat", "odból",
    "odtól", "odnak", "odba", "odban", "odról", "odra", "odhoz", "odon", "odért", "odig", "e",
    "ét", "éből", "étől", "ének", "ébe", "ében", "éről",
    "ére", "éhez", "én", "éért", "éig", "a", "át", "ából",
    "ától", "ának", "ába", "ában", "áról", "áre", "áhez",
    "án", "áért", "áig", "ünk", "ünket", "ünkből", "ünktől",
    "ünknek", "ünkbe", "ünkben", "ünkről", "ünkre", "ünkhöz",
    "ünkön", "ünkért", "ünkig", "unk", "unkat", "unkból", "unktól", "unknak",
    "unkba", "unkban", "unkról", "unkra", "unkhoz", "unkon", "unkért", "unkig", "etek", "eteket",
    "etekből", "etektől", "eteknek", "etekbe", "etekben", "etekről", "etekre", "etekhez",
    "eteken", "etekért", "etekig", "otok", "otokat", "otokból", "otoktól", "otoknak", "otokba",
    "otokban", "otokról", "otokra", "otokhoz", "otokon", "otokért", "otokig", "ük", "üket",
    "ükből", "üktől", "üknek", "ükbe", "ükben", "ükről",
    "ükre", "ükhöz", "ükön", "ükért", "ükig", "uk", "ukat",
    "ukból", "uktól", "uknak", "ukba", "ukban", "ukról", "ukra", "ukhoz", "ukon", "ukért",
    "ukig", "ök", "öket", "ökből", "öktől", "öknek", "ökbe",
    "ökben", "ökről", "ökre", "ökhöz", "ökön", "ökért",
    "ökig", "eus", "eust", "eusból", "eustól", "eusnak", "eusba", "eusban", "eusról",
    "eusra", "eushoz", "euson", "eusért", "eusig", "eusok", "eusokat", "eusokból", "eusoktól",
    "eusoknak", "eusokba", "eusokban", "eusokról", "eusokra", "eusokhoz", "eusokon", "eusokért",
    "eusokig", "it", "kor", "ig", "ja", "ját", "jából", "jától", "jának",
    "jába", "jában", "járól", "jára", "jához", "ján", "t", "ében",
    "ú", "úkat", "únak", "úba", "úban", "únál", "útól",
    "úról", "úra", "úhoz", "úkon", "úval", "úból", "úért",
    "úig", "ek", "eket", "eknek", "ekbe", "ekben", "eknél", "ektől", "ekről", "ekre",
    "ekhez", "eken", "ekkel", "ekekből", "ekért", "ekig", "k", "ket", "knek", "kbe", "kben",
    "knél", "ktől", "kről", "kre", "khez", "ken", "kkel", "kekből", "kért", "kig",
    "ok", "okat", "oknak", "okba", "okban", "oknál", "októl", "okról", "okra", "okhoz", "okon",
    "okkal", "okért", "okig", "k", "kat", "knak", "kba", "kban", "knál", "któl", "król",
    "kra", "khoz", "kon", "kkal", "kért", "kig", "ak", "akat", "aknak", "akba", "akban", "aknál",
    "aktól", "akról", "akra", "akhoz", "akon", "akkal", "akért", "akig", "hessem", "hessek",
    "hessed", "hesse", "hessük", "hessünk", "hessétek", "hessék", "hassam", "hassak",
    "hassad", "hassa", "hassuk", "hassunk", "hassátok", "hassák", "ul"
  };

  /**
   * Second suffix table. buildSuffixList appends it after hungarianSuffixes, so an ending already
   * listed there is dropped from this one.
   */
  private static String[] hungarianSuffixesExtra = {
    "é", "ött", "öttek", "ott", "ot", "t", "tt", "a", "nek", "ett",
    "ettek", "om", "ok", "od", "ja", "juk", "játok", "ják", "jok", "jök", "tam", "tad", "ta",
    "tuk", "tátok", "ták", "tak", "eztem", "eztél", "zett", "eztünk", "eztetek", "eztek",
    "ottam", "ottad", "otta", "ottuk", "ottátok", "ották", "sa", "suk", "sátok", "sátok",
    "ek", "ünk", "tek", "nek", "tem", "tél", "tünk", "tetek", "tek", "tetem", "teted", "teti",
    "tetjük", "tetitek", "tetik", "tetek", "tetsz", "tet", "teté", "tetünk", "tettek", "tetnek",
    "tessem", "tessed", "tesse", "tessük", "tessétek", "tessék", "tessél", "tessen",
    "tettem", "tettél", "tett", "tetett", "tettünk", "tettetek", "tettek", "ettem", "ettél",
    "ett", "etett", "ettünk", "ettetek", "ettek", "attam", "attál", "atott", "attunk", "attatok",
    "attak", "tattam", "tattál", "tatott", "tattunk", "tattatok", "tattak", "odtam", "odtál", "odott",
    "odtunk", "odtatok", "odtak", "ettem", "ettél", "ett", "ettetett", "ettünk", "ettetek", "ettek",
    "ottam", "ottál", "ott", "attott", "ottunk", "ottatok", "ottak", "tettem", "tettél", "tettetett",
    "tettünk", "tettetek", "tettek", "tattam", "tattál", "tatott", "tottunk", "tottatok", "tottak",
    "tattam", "tattál", "tatott", "tattunk", "tattatok", "tattak", "tam", "tad", "ta", "tuk", "tátok",
    "ták", "tem", "ted", "te", "tük", "tétek", "ték", "anám", "anád", "aná",
    "anánk", "anátok", "anák", "nám", "nád", "ná", "nánk", "nátok",
    "nák", "ném", "néd", "né", "nénk", "nétek", "nék", "nék",
    "nál", "na", "nánk", "nátok", "nák", "tetve", "tetvén", "kedek", "kedel", "kedik",
    "kedünk", "kedtek", "kednek", "kedének", "kedem", "kedsz", "ked", "kednék", "kednél",
    "kedne", "kednünk", "kednetek", "kednének", "sz", "ek", "el", "ünk", "tek", "nek", "va",
    "ván", "ám", "kozva", "kozván", "kezve", "ketvén", "kedve", "kedvén", "ogatva",
    "ogatván", "egetve", "egetvén", "gatva", "gatván", "getve", "getvén", "em", "ed", "i",
    "j", "jük", "itek", "ik", "tem", "ted", "te", "tük", "tétek", "ték", "atik", "etik",
    "tatik", "tetik", "taték", "tatom", "tatsz", "tat", "tatunk", "tattok", "tatnak", "tatok", "tatol",
    "tatik", "atott", "vevé", "vevén", "eljem", "eljed", "elje", "eljük", "eljétek",
    "eljék", "eljek", "eljed", "eljen", "eljünk", "eljetek", "eljenek", "öljem", "öljed",
    "ölje", "öljük", "öljétek", "öljék", "öljek", "öljed",
    "öljen", "öljünk", "öljetek", "öljenek", "üljem", "üljed", "ülje",
    "üljük", "üljétek", "üljék", "üljek", "üljed", "üljen",
    "üljünk", "üljetek", "üljenek", "odjam", "odjad", "odja", "odjuk", "odjatok",
    "odjék", "odjon", "odjak", "odjad", "odjon", "odjunk", "odjatok", "odjanak", "kodjam", "kodjad",
    "kodja", "kodjuk", "kodjatok", "kodjék", "kodjon", "kodjak", "kodjad", "kodjon", "kodjunk", "kodjatok",
    "kodjanak", "hetek", "hetsz", "het", "hetünk", "hettek", "hetnek", "hatok", "hatsz", "hat", "hatik",
    "hatunk", "hattok", "hatnak", "hetem", "heted", "heti", "hetjünk", "hettitek", "hetik", "hatom",
    "hatod", "hatja", "hatjuk", "hatjátok", "hatják", "lek", "ezel", "ez", "ezünk", "eztek",
    "eznek", "lak", "asz", "tunk", "tatok", "tanak", "lak", "sz", "unk", "játok", "tok", "ják", "nak",
    "atok", "atsz", "at", "atunk", "attok", "atnak", "anom", "anod", "ania", "anunk", "anotok", "anuk", "aniuk",
    "nom", "nod", "nia", "nunk", "notok", "nuk", "niuk", "ogassam", "ogassad", "ogassa", "ogassuk",
    "ogassátok", "ogassák", "alak", "andó", "endő", "ondő", "á", "e", "ó",
    "nk", "ani", "ni", "ék", "jen", "jék", "vén", "d", "ve", "et", "etnie", "ám", "ád",
    "á", "ánk", "átok", "ák", "ának", "nak", "ém", "él", "é",
    "énk", "étek", "ének", "nek", "at", "atott", "szem", "szel", "szik", "szünk", "edtek",
    "ednek", "szed", "szi", "szi", "esszük", "eszitek", "szik", "zem", "zek", "zed", "ze", "zük",
    "zétek", "zék", "sam", "sak", "sad", "sa", "suk", "sátok", "sák", "jek", "jél",
    "jen", "jünk", "jetek", "jenek", "jak", "jál", "jon", "junk", "jatok", "janak", "jem", "jek",
    "jed", "je", "jük", "jétek", "jék", "jam", "jak", "jad", "ja", "juk", "játek",
    "ják", "hessem", "hessek", "hessed", "hesse", "hessük", "hessünk", "hessétek",
    "hessék", "hassam", "hassak", "hassad", "hassa", "hassuk", "hassunk", "hassátok", "hassák",
    "sem", "sek", "sed", "se", "sük", "sünk", "sétek", "sék", "sam", "sak", "sad", "sa",
    "suk", "sunk", "sátok", "sák", "ssem", "ssek", "ssed", "sse", "ssük", "ssünk",
    "ssétek", "ssék", "ssam", "ssak", "ssad", "ssa", "ssuk", "ssunk", "ssátok", "ssák",
    "essem", "essek", "essed", "esse", "essük", "essünk", "essétek", "essék"
  };

  /**
   * Third table, appended after the two larger ones.
   */
  private static String[] hungarianShortSuffixes = {
    "jének", "bb", "bbak", "bbakat", "bbek", "bbeket", "an", "jára", "ára"
  };

  private static String[] hungarianEtSuffix = {
    "et"
  };

  static {
    String[] ss = {
      "fel", "le", "meg", "ki", "be", "bé", "át", "össze", "vissza", "el", "rá",
      "ide", "oda", "szét",
      "elé", "felé", "felől", "belé", "ellene", "felül", "alul", "körül", "mellől", "rajta", "együtt", "alá", "alól", "fölé", "által", "elöl", "elől", "félre", "hozzá", "tova"
    };
  }

  /**
   * Concatenates the four tables in declaration order into one ObjectStack and then removes
   * repeated strings in place, so each ending keeps its earliest position. The removal compares
   * every pair of entries, so the cost grows with the square of the list length.
   */
  private static ObjectStack buildSuffixList() {
    ObjectStack list = new ObjectStack();

    for (int i = 0; i < SearchResultTree.hungarianSuffixes.length; i++) {
      list.add(SearchResultTree.hungarianSuffixes[i]);
    }

    for (int i = 0; i < SearchResultTree.hungarianSuffixesExtra.length; i++) {
      list.add(SearchResultTree.hungarianSuffixesExtra[i]);
    }

    for (int i = 0; i < SearchResultTree.hungarianShortSuffixes.length; i++) {
      list.add(SearchResultTree.hungarianShortSuffixes[i]);
    }

    for (int i = 0; i < SearchResultTree.hungarianEtSuffix.length; i++) {
      list.add(SearchResultTree.hungarianEtSuffix[i]);
    }

    // remove duplicates
    ObjectStack unique = list;
    // For each entry i, any equal entry after it is removed. Example: if "a" sits at position 6
    // and again at 300, position 300 is removed and 6 stays.
    for (int i = 0; i < unique.size(); i++) {
      String suffix = (String)unique.get(i);

      // Walking j downward means a removal only shifts entries already checked in this pass, so no
      // later duplicate is skipped and i's own position never moves.
      for (int j = unique.size() - 1; j > i; j--) {
        if (suffix.equals((String)unique.get(j))) {
          unique.remove(j);
        }
      }
    }

    // unique and list are the same stack, so the returned list is the deduplicated one.
    return list;
  }

  /**
   * Registers the tree as its own selection, expansion and will-expand listener. That wiring is
   * what makes treeWillExpand fill levels on demand and makes valueChanged run queries.
   */
  public SearchResultTree(DefaultTreeModel model, SearchAnalyzerFrame searchPanel) {
    super(model);

    this.searchPanel = searchPanel;
    SearchResultTree tree = this;
    tree.messages = SwingHelper.instance;
    tree.bookNames = BibleSession.instance;

    tree.setCellRenderer(new TreeNodeRenderer3(tree));
    tree.setShowsRootHandles(true);
    tree.setRootVisible(true);
    tree.setEditable(false);
    // With single selection, valueChanged and copyTreeText each read exactly one selection path.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(tree);
    tree.addTreeExpansionListener(tree);
    tree.addTreeWillExpandListener(tree);
    // Mouse events go through ToolTipDelayHandler, which gets a reference to this tree.
    tree.addMouseListener(new ToolTipDelayHandler(tree));
    // Swing calls getToolTipText only for components registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);
  }

  /**
   * Builds the tooltip from the Strong's dictionary entries of the node under the mouse.
   */
  @Override
  public final String getToolTipText(MouseEvent event) {
    // Starts empty. If nothing is appended, it becomes null at the end, and a null return tells
    // Swing to show no tooltip.
    String tooltip = "";

    try {
      int allowed = 1;
      int flags;
      // Tooltips are switched off when bit 1, 2 or 8 of the held modifier flags is set. Returning
      // null makes Swing show no tooltip.
      if (((flags = BibleSession.mainFrame.focusManager.lastModifiers) & 1) != 0 ||
      ((flags & 2) != 0) ||
      ((flags & 8) != 0)) {
        allowed = 0;
      }

      if (allowed == 0) {
        return null;
      }

      // The entry text is wrapped at 70 units, or at 90 once the main frame is wider than 800
      // pixels. Example: a 1024-pixel frame gets 90.
      int width = BibleSession.mainFrame.getWidth();
      int maxWidth = 70;
      if (width > 800) {
        maxWidth = 90;
      }

      // determine the mouse coordinates
      Point point = new Point(event.getX(), event.getY());
      TreePath path;
      DefaultMutableTreeNode node;
      TreeItem2 userObject;

      // getRowForLocation returns -1 when the pointer is not over a row, and getPathForRow(-1)
      // returns null, so empty areas produce no tooltip.
      if ((path = this.getPathForRow(this.getRowForLocation(point.x, point.y))) != null) {
        node = this.getLastNode(path);
        userObject  = (TreeItem2)node.getUserObject();

        // The root item has index -1 and belongs to no column. Only nodes built for a column look
        // up that column's kind.
        if (userObject.index != -1) {
          // Only STRONG and STRONG2 columns produce tooltip text. Nodes of any other column fall
          // through and return null.
          String type = (String)this.columns.get(userObject.index);
          int rowIndex;
          DatabaseInfo entry;
          if ("STRONG".equals(type)) {
            if (userObject.path != null && userObject.path.size() > 0) {
              ObjectStack codes = userObject.path;
              for (int j = 0; j < codes.size(); j++) {
                // Every code in the node's path is looked up. A code with no dictionary entry adds
                // nothing, not even a separator.
                if ((entry =
                BibleSession.mainFrame.mainView.dictionaryPanel.lookupEntry("STRONG", codes.get(j))
                ) != null) {
                  // countRows returning -1 means the entry has no row for this code. The tooltip
                  // then shows "?" followed by the entry's name.
                  if ((rowIndex = entry.countRows((String)codes.get(j))) != -1) {
                    // add some new lines when tooltip is not empty
                    if (! "".equals(tooltip)) {
                      tooltip += "<br><br>";
                    }

                    // The entry's styles are applied with mode -3 before VerseWriter2 writes the
                    // row, and the same steps repeat in the STRONG2 branch.
                    BibleSession.mainFrame.mainView.dictionaryPanel.controller.applyStyles(
                    entry,
                    -3);

                    VerseWriter2 writer = new VerseWriter2(
                      BibleSession.mainFrame.mainView.dictionaryPanel,
                      entry,
                      null);
                    try {
                      // A failure while writing is reported, but the code still appends whatever
                      // writer.output holds, together with the entry name.
                      writer.writeVerse(false, rowIndex, maxWidth);
                    } catch (Exception e) {
                      messages.showException(e);
                    }

                    tooltip += writer.output + "<br><br>(" + entry.getName() + ")";
                  }
                  else {
                    tooltip += "?<br><br>(" + entry.getName() + ")";
                  }
                }
              }
            }
          }
          // Same lookup as the STRONG branch, but it reads the item's altPath, which
          // treeWillExpand fills for STRONG2 nodes.
          if ("STRONG2".equals(type)) {
            if (userObject.altPath != null && userObject.altPath.size() > 0) {
              ObjectStack codes = userObject.altPath;
              for (int j = 0; j < codes.size(); j++) {
                if ((entry =
                BibleSession.mainFrame.mainView.dictionaryPanel.lookupEntry("STRONG", codes.get(j))
                ) != null) {
                  if ((rowIndex = entry.countRows((String)codes.get(j))) != -1) {
                    // add some new lines when tooltip is not empty
                    if (! "".equals(tooltip)) {
                      tooltip += "<br><br>";
                    }

                    BibleSession.mainFrame.mainView.dictionaryPanel.controller.applyStyles(
                    entry,
                    -3);

                    VerseWriter2 writer = new VerseWriter2(
                      BibleSession.mainFrame.mainView.dictionaryPanel,
                      entry,
                      null);
                    try {
                      writer.writeVerse(false, rowIndex, maxWidth);
                    } catch (Exception e) {
                      messages.showException(e);
                    }

                    tooltip += writer.output + "<br><br>(" + entry.getName() + ")";
                  }
                  else {
                    tooltip += "?<br><br>(" + entry.getName() + ")";
                  }
                }
              }
            }
          }
        }
      }

      if (tooltip == null || "".equals(tooltip)) {
        tooltip = null;
      } else {
        // Wrapping in html and body tags makes Swing render the br tags as line breaks.
        tooltip = "<html><body> " + tooltip + " </body></html>";
      }
    } catch (Exception e) {
      // After an exception, the text built so far is returned, which may be partial and unwrapped.
      SwingHelper.instance.showException(e);
    }

    return tooltip;
  }

  /**
   * Match the two TreeItem objects, by comparing their field values.
   * Match means that the two objects are equal in each not empty fields
   * of the parameter pattern.
   *
   * @param candidate the item to test will all the non-null parameters
   * @param filter the pattern with arbitrary non-null fields
   */
  private static boolean matchesFilter(
    TreeItem2 candidate, // the item to test
    TreeItem2 filter) {    // the pattern

    // Null string fields and zero int fields in the filter act as wildcards, so a node's item
    // constrains only the columns it has set. Example: a filter with size 40 and rank 0 matches
    // every chapter of book 40. detail, code and level compare without regard to case.
    if (filter.detail != null && !filter.detail.equalsIgnoreCase(candidate.detail)) {
      return false;
    }

    if (filter.code != null && !filter.code.equalsIgnoreCase(candidate.code)) {
      return false;
    }

    // A non-null path matches when the candidate's path contains the filter's first code. An empty
    // filter path looks for "", which treeWillExpand adds to items that have no Strong code.
    if (filter.path != null) {
      Object value;
      if (filter.path.size() > 0) {
        value = filter.path.get(0);
      } else {
        value = "";
      }

      if (candidate.path == null || ! candidate.path.contains(value)) {
        return false;
      }
    }

    // Unlike path, altPath is compared as a whole list with equals.
    if (filter.altPath != null &&
    !filter.altPath.equals(candidate.altPath)) {
      return false;
    }

    if (filter.level != null && !filter.level.equalsIgnoreCase(candidate.level)) {
      return false;
    }

    // size, rank and flags hold the book, chapter and verse numbers, as the table built in
    // valueChanged shows.
    if (filter.size != 0 && filter.size != candidate.size) {
      return false;
    }

    if (filter.rank != 0 && filter.rank != candidate.rank) {
      return false;
    }

    if (filter.flags != 0 && filter.flags != candidate.flags) {
      return false;
    }

    return true;
  }

  /**
   * Make new search query on selected node of search hit tree.
   */
  public final void valueChanged(TreeSelectionEvent event) {
    try {
      TreePath path;
      DefaultMutableTreeNode node;
      TreeItem2 userObject;
      // The panel's extraTree is set before the updating check, so programmatic selection changes
      // still record this tree.
      this.searchPanel.extraTree = this;

      // make only user responsed events, ignore the programmed object changes
      if (this.updating == false) {
        return;
      }

      // determine the last node
      path = this.getSelectionPath();
      // With no selected node, the method returns before the wait cursor is set, so there is
      // nothing to restore.
      if ((node = this.getLastNode(path)) == null) {
        return;
      }

      SwingHelper.setWaitCursor(this);

      // construct search query
      userObject = (TreeItem2)node.getUserObject();
      // The table has only integer BOOK, CHAPTER and VERSE columns. showReference later receives
      // it as the list of verses to display.
      SqlRowSet table = new SqlRowSet();

      // create table structure
      table.addColumnWithPrecision("BOOK", "BOOK", Integer.class, new Integer(2), new Integer(12));
      table.addColumnWithPrecision("CHAPTER", "CHAPTER", Integer.class, new Integer(2), new Integer(12));
      table.addColumnWithPrecision("VERSE", "VERSE", Integer.class, new Integer(2), new Integer(12));

      TreeItem2 current;
      ObjectStack row;
      // lastBook starts at -1 so the first matching item always adds a row.
      int lastBook = -1, lastChapter = 0, lastVerse = 0;
      int size = this.results.size();
      for (int index = 0; index < size; index++) {
        current = (TreeItem2)this.results.get(index);
        if (SearchResultTree.matchesFilter(current, userObject)) {
          // Only consecutive repeats of a verse are collapsed. Example: items for 3:16, 3:16, 3:17
          // add two rows. A verse that returns after a different verse gets a second row.
          if (current.size != lastBook || current.rank != lastChapter || current.flags != lastVerse) {
            row = new ObjectStack(4);
            row.add(new Integer(current.size));
            row.add(new Integer(current.rank));
            row.add(new Integer(current.flags));
            table.addRow(row);
          }

          lastBook = current.size;
          lastChapter = current.rank;
          lastVerse = current.flags;
        }
      }

      // The title joins every field the selected item sets, in the order stem, word, Strong codes,
      // alternate codes, testament, book, chapter and verse, separated by ";  ".
      String title = "";
      if (userObject.detail != null) {
        if (! "".equals(title)) {
          title = title + ";  ";
        }
        title = title + userObject.detail;
      }

      if (userObject.code != null) {
        if (! "".equals(title)) {
          title += ";  ";
        }
        title += userObject.code;
      }

      if (userObject.path != null) {
        String temp = "";
        for (int index = 0; index < userObject.path.size(); index++) {
          if (index != 0) {
            temp += ", ";
          }
          temp = temp + userObject.path.get(index);
        }

        if (! "".equals(title)) {
          title += ";  ";
        }
        title += temp;
      }

      if (userObject.altPath != null) {
        String temp = "";
        for (int index = 0; index < userObject.altPath.size(); index++) {
          if (index != 0) {
            temp += ", ";
          }
          temp = temp + userObject.altPath.get(index);
        }

        if (! "".equals(title)) {
          title += ";  ";
        }
        title += temp;
      }

      if (userObject.level != null) {
        if (! "".equals(title)) {
          title += ";  ";
        }
        // A level of "1" is labelled Old Testament, and any other non-null value New Testament.
        if ("1".equals(userObject.level)) {
          title += this.messages.translate("Old Testament");
        } else {
          title += this.messages.translate("New Testament");
        }
      }

      if (userObject.size != 0) {
        if (! "".equals(title)) {
          title += ";  ";
        }
        title += this.bookNames.getBookNameFormatted(userObject.size, true, true);
      }

      // The chapter part repeats the book name from size followed by the chapter. Example: book
      // name then " 3.".
      if (userObject.rank != 0) {
        if (! "".equals(title)) {
          title += ";  ";
        }
        title += this.bookNames.getBookNameFormatted(userObject.size, true, true) +
        " " + userObject.rank + ".";
      }

      if (userObject.flags != 0) {
        if (! "".equals(title)) {
          title += ";  ";
        }
        title += userObject.flags;
      }

      // A blank title becomes one space, which happens for the root, where no field is set.
      if ("".equals(title)) {
        title = " ";
      }

      // The hit count shown is the number of distinct verse rows in the table, not the number of
      // matching items.
      searchPanel.messageLabel.setText(this.messages.translate("Search") +
        ": " + title + "     " +
        this.messages.translate("Hits:") + " " +
        table.getRowCount2() + " " + this.messages.translate("row(s)"));
      // The text pane is cleared before the new references are written into it.
      searchPanel.searchEngine.bibleTextPane.clearContent();
      try {
        searchPanel.searchEngine.showReference(
        0, 0, 0,
        null, this.query, table,
        50, 0);
      } catch (Exception e) {
        SwingHelper.printDeveloperStack(e);
        messages.showException(e);
      }
    } catch (Exception e) {
      messages.showException(e);
    }
    // This runs after both catch blocks, so the wait cursor is reset even when the query or
    // display fails.
    SwingHelper.setDefaultCursor(this);
  }

  /**
   * Not used.
   */
  public final void treeExpanded(TreeExpansionEvent event) {
  }

  /**
   * Not used.
   */
  public final void treeCollapsed(TreeExpansionEvent event) {
  }

  /**
   * Dynamically adds the items of the next column to the expanded node.
   */
  public final void treeWillExpand(TreeExpansionEvent event) {
    DefaultMutableTreeNode node;
    // Only nodes carrying a TreeItem2 are handled. Other nodes expand with no change.
    if (! ((node = this.getLastNode(event.getPath())).getUserObject() instanceof TreeItem2)) {
      return;
    }
    DefaultMutableTreeNode parentNode = node;
    SearchResultTree tree = this;
    boolean found = false;
    // A node is rebuilt only when its sole child is the "..." placeholder. A node that was already
    // filled expands normally and keeps its children and counts.
    if (parentNode.getChildCount() == 1) {
      DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode)parentNode.getChildAt(0);
      if (tempNode.getUserObject() instanceof String &&
      ((String)tempNode.getUserObject()).equals("...")) {
        found = true; // detect the "..." dummy entry only
      }
    }

    if (found) {
      SwingHelper.setWaitCursor(tree);
      TreeItem2 userObject  = (TreeItem2)parentNode.getUserObject();

      // add children, counting the hits of each new column element
      ObjectStack order = new ObjectStack(); // All column items, no duplications (each column element only once)
      Object value; // equals the currently new column element
      ScopedMap map1 = new ScopedMap();
      // The next column after the node's own. The root, at index -1, gets columns[0]. Nodes for
      // the last column never get a placeholder, so they never reach this point.
      String group = (String)tree.columns.get(userObject.index + 1);
      ScoredItem score, existing;
      TreeItem2 current;
      int lastBook = -1, lastChapter = 0;
      // hasMore is inherited from the parent and is cleared for this level once any matching item
      // has an empty value in the grouped column.
      boolean hasMore = userObject.hasMore;

      int size = tree.results.size();
      for (int index = 0; index < size; index++) {
        current = (TreeItem2)tree.results.get(index);
        if (SearchResultTree.matchesFilter(current, userObject)) {
          value = null;
          if (group.equals("STEM")) {
            value = current.detail;
            // An empty stem or word marks items that have no value in this column, such as the
            // Strong-only items buildResults creates.
            if (hasMore && "".equals(current.detail)) {
              hasMore = false;
            }
          } else if (group.equals("WORD")) {
            value = current.code;
            if (hasMore && "".equals(current.code)) {
              hasMore = false;
            }
          } else if (group.equals("STRONG")) {
            value = current.path;
            if (hasMore && current.path.size() == 0) {
              hasMore = false;
            }
          } else if (group.equals("STRONG2")) {
            // get the comma delimited list of strings
            String temp = "";
            for (int k = 0; k < current.path.size(); k++) {
              if (k != 0) {
                temp += ", ";
              }
              temp = temp + current.path.get(k);
            }

            value = temp;
            if (hasMore && "".equals(temp)) {
              hasMore = false;
            }
          } else if (group.equals("OLD_NEW")) {
            value = current.level;
          } else if (group.equals("BOOK")) {
            value = new Integer(current.size);
          } else if (group.equals("CHAPTER")) {
            value = new Integer(current.rank);
          } else if (group.equals("VERSE")) {
            value = new Integer(current.flags);
          }

          // upper case key for strings
          Object key;
          // Score entries are keyed by the upper-cased string, while order keeps the original
          // value. The build loop below repeats the same conversion, so its map lookups match.
          if (value instanceof String) {
            key = ((String)value).toUpperCase();
          } else {
            key = value;
          }

          // Each code of an item's path is counted on its own. Example: an item with codes A and B
          // adds one hit to the A node and one to the B node.
          if (group.equals("STRONG")) {
            ObjectStack paths = (ObjectStack)value;
            // This adds "" to the item's own path list, grouping it under the "absent" node and
            // letting matchesFilter find "" for that node's filter.
            if (paths.size() == 0) {
              paths.add("");
            }

            for (int k = 0; k < paths.size(); k++) {
              // Concatenating "" turns each code into a String, which becomes both the order entry
              // and the map key.
              String prefixed = paths.get(k) + "";
              if (SwingHelper.indexOf(order, prefixed, false) == -1) {
                // new entry
                order.add(prefixed);
                score = new ScoredItem(tree);
                score.hits = 1;
                score.count = 1;
                score.item = current;
                // hits counts every matching item. count starts at 1 and grows only when an item's
                // verse differs from the last item stored. Example: items at 1:1, 1:1, 1:2 give
                // hits 3 and count 2.
                map1.put(prefixed, score);
              } else {
                // update current entry
                existing = (ScoredItem)map1.get(prefixed);
                existing.hits++;
                // The comparison is with the last stored item only, so count, like the root total,
                // counts changes of verse and not distinct verses.
                if (current.size != existing.item.size || current.rank != existing.item.rank || current.flags != existing.item.flags) {
                  existing.count++;
                }
                existing.item = current; // save the last item (verse index) as well
              }

              if (! (current.size == lastBook && current.rank == lastChapter)) {
                lastBook = current.size;
                lastChapter = current.rank;
              }
            }
          } else { // other column?
            // The non-Strong columns use one value per item, with the same hit and count rules as
            // the Strong branch.
            if (SwingHelper.indexOf(order, value, false) == -1) {
              // new entry
              order.add(value);
              score = new ScoredItem(tree);
              score.hits = 1;
              score.count = 1;
              score.item = current;
              map1.put(key, score);
            } else {
              // update current entry
              existing = (ScoredItem)map1.get(key);
              existing.hits++;
              if (current.size != existing.item.size || current.rank != existing.item.rank || current.flags != existing.item.flags) {
                existing.count++;
              }
              existing.item = current; // save the last item (verse index) as well
            }

            if (! (current.size == lastBook && current.rank == lastChapter)) {
              lastBook = current.size;
              lastChapter = current.rank;
            }
          }
        }
      }

      // sort order[]
      Comparator comparator;
      // The comparator sorts the distinct values in order before the children are created, which
      // fixes the order of the child nodes.
      if (tree.sortOrder.equals("NAME")) {
        comparator = new WordComparator();
      } else {
        comparator = new HitOrderComparator(tree, map1);
      }
      SwingHelper.sortList(order, 0, true, comparator);

      // wipe out nodes
      tree.removeAllChildren(parentNode);

      for (int index = 0; index < order.size(); index++) {
        Object key;
        value = order.get(index);
        if (value instanceof String) {
          key = ((String)value).toUpperCase();
        } else {
          key = value;
        }

        // Each child is built from the expanded node's item and then sets the field of its own
        // column, so its filter also carries the constraints of the levels above.
        TreeItem2 child = new TreeItem2(userObject);
        child.icon = null;

        // A child whose value in this column is empty has hasMore set to true even when this level
        // cleared it.
        child.hasMore = hasMore;
        if (group.equals("STEM")) {
          child.detail = (String)value;
          child.label = child.detail;
          if (hasMore == false && "".equals(child.detail)) child.hasMore = true;
        } else if (group.equals("WORD")) {
          child.code = (String)value;
          child.label = child.code;
          if (hasMore == false && "".equals(child.code)) child.hasMore = true;
        } else if (group.equals("STRONG")) {
          child.icon = IconLibrary.getAnalyzerStrong16Icon();
          String temp = (String)value;
          // The label keeps the joined code string, and path is split back on ", " so that
          // matchesFilter and the tooltip see separate codes.
          child.path = SwingHelper.split(temp, ", ");
          child.label = temp;
          if ("".equals(child.label)) {
            if (hasMore == false) child.hasMore = true;
            child.label = "(" + tree.messages.translate("Strong's number relation is absent") + ")";
          }
        } else if (group.equals("STRONG2")) {
          child.icon = IconLibrary.getAnalyzerStrong16Icon();
          String temp = (String)value;
          child.altPath = SwingHelper.split(temp, ", ");
          child.label = temp;
          if ("".equals(child.label)) {
            if (hasMore == false) child.hasMore = true;
            child.label = "(" + tree.messages.translate("Strong's number relation is absent") + ")";
          }
        } else if (group.equals("OLD_NEW")) {
          child.level = (String)value;
          if ("1".equals(child.level)) {
            child.label = tree.messages.translate("Old Testament");
          } else {
            child.label = tree.messages.translate("New Testament");
          }
        } else if (group.equals("BOOK")) {
          child.icon = IconLibrary.getAnalyzerBook16Icon();
          child.size = ((Integer)value).intValue();
          child.label = tree.bookNames.getBookNameFormatted(child.size, true, true) + "";
        } else if (group.equals("CHAPTER")) {
          child.rank = ((Integer)value).intValue();
          child.label = tree.bookNames.getBookNameFormatted(child.size, true, true) + " " + child.rank + ".";
        } else if (group.equals("VERSE")) {
          child.flags = ((Integer)value).intValue();
          child.label = "" + child.flags + ".";
        }

        // A blank label is replaced with a translated "None" between "(?" and "?)", so the node
        // never renders empty.
        if ("".equals(child.label)) {
          child.label = "(?" + tree.messages.translate("None") + "?)";
        }

        // This raises the index taken over from the parent by one, so children of the root (index
        // -1) get 0 and match columns[0].
        child.index++;

        // hits becomes the node's current count and count its total, the same two numbers the root
        // shows for all results.
        score = (ScoredItem)map1.get(key);
        child.current = score.hits;
        child.total = score.count;

        // Inserting through insertNodeInto makes the model tell the tree about each new child, so
        // the rows appear during this expansion.
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        DefaultMutableTreeNode insertNode = childNode;
        DefaultMutableTreeNode parent = parentNode;
        SearchResultTree treeRef = tree;
        ((DefaultTreeModel)tree.getModel()).
        insertNodeInto(insertNode, parent, parent.getChildCount());

        // add dummy node only temporarily, it is replaced when the node is expanded
        if (child.index < tree.columns.size() - 1) {
          // Only nodes above the last column get a placeholder. Example: with three columns, nodes
          // at index 0 and 1 can be expanded and index 2 nodes are leaves.
          childNode.add(new DefaultMutableTreeNode("..."));
        }
      }
      SwingHelper.setDefaultCursor(tree);
    }
  }

  /**
   * Not used.
   */
  public final void treeWillCollapse(TreeExpansionEvent event) {
  }

  /**
   * Use preprocessed results() table to show in the JTree.
   */
  public final void populateResults(BibleSearch search, boolean showBusy) {
    // This is set back to true only after the new root is installed, so selection events fired by
    // the swap are ignored.
    this.updating = false;
    this.query = search;
    ModuleBase module = search.source;

    // create temporary node
    TreeItem2 waitItem = new TreeItem2(
      null,
      null,
      this.messages.translate("Retrieving data") + "...");
    // Shown as the root only while buildResults runs, when showBusy is true.
    DefaultMutableTreeNode waitNode = new DefaultMutableTreeNode(waitItem);

    // show "wait" node
    if (showBusy) {
      ((DefaultTreeModel)this.getModel()).setRoot(waitNode);
      // With showBusy false, the existing results list is reused and only the stems and root are
      // rebuilt, so results must already exist.
      this.repaint();

      // do the hard work
      this.buildResults(search);
    }

    // This runs on every call, so stems are resolved again against the current column list.
    this.resolveStems();

    // The root's index of -1 keeps it outside every column, which also makes matchesFilter treat
    // it as matching all results.
    TreeItem2 item = new TreeItem2(null, null, this.messages.translate("All hits"));
    item.index = -1;
    TreeItem2 current;
    int count = 0, total = 0;
    int lastBook = -1, lastChapter = 0, lastVerse = 0;

    // count is the number of items. total counts changes of book, chapter or verse from one item
    // to the next, using the same rule as the rows in valueChanged.
    int size = this.results.size();
    for (int index = 0; index < size; index++) {
      current = (TreeItem2)this.results.get(index);
      count++;
      if (current.size != lastBook || current.rank != lastChapter || current.flags != lastVerse) {
        total++;
      }

      lastBook = current.size;
      lastChapter = current.rank;
      lastVerse = current.flags;
    }

    item.current = count;
    item.total = total;
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(item);
    // The placeholder gives the root an expand handle, and expanding it calls treeWillExpand to
    // build the first level.
    root.add(new DefaultMutableTreeNode("..."));

    ((DefaultTreeModel)this.getModel()).setRoot(root);
    this.repaint();
    this.updating = true;
    // The root is collapsed first so that expandToDepth opens the levels from a known state,
    // expanding down to depth and filling each level on the way.
    this.collapsePath(new TreePath(root.getPath()));

    this.expandToDepth();
  }

  /**
   * Builds the result items from the rows of the search result table.
   */
  private void buildResults(BibleSearch searchInfo) {
    int index, row, verseIndex, i, j, len, k, m, p, temp;
    short strongCode;
    SwordBible source;
    Match match;
    Integer position;
    ObjectStack verseIDs;
    // One pass is made for each row of the search table, and each row yields one or more items.
    int rowDimension = searchInfo.table.getRowCount2();
    String text;
    ObjectStack verseStrongRelations;
    ObjectStack treeStrongRelations;
    String processed;
    SearchOptions tempString;
    TreeItem2 item;
    // The capacity is only a starting size. Strong-number items and multiple phrases per verse can
    // push the count past the row count.
    this.results = new ObjectStack((int)(rowDimension * 1.2)); // the number will extend because of Strong's numbers
    source =
    (SwordBible)searchInfo.source;
    boolean isHebrew = false;
    boolean isGreek = false;
    if ((source instanceof SwordBible)) {
      isHebrew = source.isHebrew();
      isGreek = source.isGreek();
    }

    buildSuffixList();
    ObjectStack stack;
    // different suffixes for different languages
    if ("hu".equals(source.getLanguage())) {
      // For "hu" modules, the deduplicated tables plus "-e" and "-é" are used. Any other language
      // gets the short list of English endings below.
      stack = buildSuffixList();
      stack.add("-e");
      stack.add("-é");
    } else { // default: English
      stack = new ObjectStack();
      stack.add("ed");
      stack.add("d");
      stack.add("ing");
      stack.add("s");
      stack.add("er");
      stack.add("ly");
      stack.add("ful");
      stack.add("th");
      stack.add("ness");
      stack.add("est");
      stack.add("'s");
    }

    // "" is always part of the set, whichever language was chosen.
    stack.add("");

    this.suffixes = new ScopedSet();
    for (int suffixIndex = 0; suffixIndex < stack.size(); suffixIndex++) {
      this.suffixes.add(stack.get(suffixIndex));
    }

    for (index = 0; index < rowDimension; index++) {
      int book = searchInfo.table.getIntegerValue(index, "BOOK");
      int chapter = searchInfo.table.getIntegerValue(index, "CHAPTER");
      int verse = searchInfo.table.getIntegerValue(index, "VERSE");

      // search the index of verse coordinates
      if ((row = source.findRow(book, chapter, verse)) != -1) {
        // The word index of the verse supplies the Strong codes, the word numbers and the text
        // entries used below.
        WordIndex wordIndex = new WordIndex(source, row);
        int strongsFound = 0;
        // add Strong's number column
        if (wordIndex.strongCodes != null) {
          // Each Strong code that matches a Strong-number pattern becomes an item with empty stem
          // and word and the prefixed code in both code lists.
          for (i = 0; i < wordIndex.strongCodes.length; i++) {
            temp = (int)wordIndex.wordNumbers[i];
            // Codes whose word number has any of the low eight bits set are skipped.
            if ((temp & 0xFF) != 0) {
              continue;
            }
            strongCode = wordIndex.strongCodes[i];
            // Masking with 0xFFFF reads the short as unsigned. Example: a stored -1 becomes 65535
            // before it is compared with the patterns.
            int codeInt = strongCode & 0xFFFF;
            // search if the strong's number is queried
            boolean found = false;
            // A pattern with isStrongNumber set is matched by comparing its strongNumber with the
            // code.
            for (j = 0; j < searchInfo.patterns.length; j++) {
              if (searchInfo.patterns[j].isStrongNumber) {
                if (codeInt == searchInfo.patterns[j].strongNumber) {
                  found = true;
                  break;
                }
              }
            }

            // Both lists hold the same string, strongPrefix(book) followed by the number, so the
            // STRONG and STRONG2 columns see the same code.
            if (found) {
              String temp1, temp2;
              verseStrongRelations = new ObjectStack(1);
              treeStrongRelations = new ObjectStack(1);
              temp1 = source.strongPrefix(book) + codeInt;
              temp2 = source.strongPrefix(book) + codeInt;
              verseStrongRelations.add(temp1);
              treeStrongRelations.add(temp2);
              item = new TreeItem2("", "", verseStrongRelations, treeStrongRelations, book, chapter, verse);
              this.results.add(item);
              strongsFound++;
            }
          }
        }

        // search in the words
        verseIDs = new ObjectStack();
        boolean found;
        int hitCount = 0;
        // found is reset after every entry. An entry counts when its transformed text matches a
        // pattern, or when one of its codes equals an isStrongNumber pattern's strongNumber.
        for (k = 0, len = wordIndex.entries.size(), found = false; k < len; k++, found = false) {

          // Each entry is matched by its text after transformation and also by its own Strong
          // codes.
          match = (Match)wordIndex.entries.get(k);

          text = match.text;
          tempString = searchInfo.options;
          // The text is transformed with the search options and the module's script flags before
          // matching, so the patterns see the same form of the text they were built for.
          text = SearchPattern.transformText(tempString, text, isHebrew, isGreek);

          for (j = 0; j < searchInfo.patterns.length; j++) {
            if (searchInfo.patterns[j].matches(text)) {
              found = true;
              break;
            }
          }

          // search if the strong's number is queried
          for (m = 0; m < match.positions.size(); m++) {
            int code = ((Integer)match.positions.get(m)).intValue();

            for (p = 0; p < searchInfo.patterns.length; p++) {
              if (searchInfo.patterns[p].isStrongNumber) {
                if (code == searchInfo.patterns[p].strongNumber) {
                  found = true;
                  break;
                }
              }
            }
          }

          // verseIDs keeps each matching position once, while hitCount counts every matching
          // entry.
          if (found) {
            position = new Integer(match.position);
            if (! (verseIDs.contains(position))) {
              verseIDs.add(position);
            }
            hitCount++;
          }
        }

        // A found verse with no hits still yields one item, built from the entries whose position
        // is -1000.
        if (strongsFound == 0 && hitCount == 0) {
          // no hits in the verse: mark it with -1000
          verseIDs.add(new Integer(-1000));
        }

        // build phrase results
        for (k = 0; k < verseIDs.size(); k++) {
          verseIndex = ((Integer)verseIDs.get(k)).intValue();

          text = "";

          verseStrongRelations = new ObjectStack(1);
          treeStrongRelations = new ObjectStack(1);

          // All entries sharing a position are joined into one phrase, and all of their codes are
          // collected, so one item stands for each matching position.
          for (j = 0, len = wordIndex.entries.size(); j < len; j++) {
            match = (Match)wordIndex.entries.get(j);

            if (match.position == verseIndex) {
              text += match.text;
              for (p = 0; p < match.positions.size(); p++) {
                String temp1, temp2;
                temp1 = source.strongPrefix(book) + match.positions.get(p);
                temp2 = source.strongPrefix(book) + match.positions.get(p);
                verseStrongRelations.add(temp1);
                treeStrongRelations.add(temp2);
              }
            }
          }

          // The phrase is processed for the module language and becomes the word. The "@@" stem
          // tells resolveStems to derive the stem from it.
          processed = SwingHelper.processText(text, source.getLanguage(), true, true);
          item = new TreeItem2("@@", processed, verseStrongRelations, treeStrongRelations, book, chapter, verse);
          this.results.add(item);
        }
      } else { // verse not found in the module
        // A verse missing from the module still yields an item with "?" as stem and word and empty
        // code lists, so it is counted and can be selected.
        verseStrongRelations = new ObjectStack(1);
        treeStrongRelations = new ObjectStack(1);
        item = new TreeItem2("?", "?", verseStrongRelations, treeStrongRelations, book, chapter, verse);
        this.results.add(item);
      }
    }
  }

  /**
   * Replaces the "@@" stems with the word of another result that leaves only known suffixes.
   */
  public final void resolveStems() {
    // Stems are only needed when a STEM column is present. Otherwise, the "@@" markers stay in
    // place.
    if (! (this.columns.contains("STEM"))) {
      return;
    }

    // resolve stems
    TreeItem2 item, item2;
    for (int index = 0; index < this.results.size(); index++) {
      item = (TreeItem2)this.results.get(index);
      // The stem starts as the full word and only gets shorter. Items without the "@@" marker are
      // skipped.
      if ("@@".equals(item.detail)) {
        item.detail = item.code;
      } else {
        continue;
      }

      for (int index2 = 0; index2 < this.results.size(); index2++) {
        item2 = (TreeItem2)this.results.get(index2);
        // Another result's word is a candidate stem when it is non-empty, shorter than the current
        // stem, and a case-insensitive prefix of it.
        if (item2.code.length() > 0 && item2.code.length() < item.detail.length() &&
        item.detail.toLowerCase().startsWith(item2.code.toLowerCase())) {
          // The remainder is lower-cased before the set lookup. Example: "Walked" against "walk"
          // leaves "ed", which is in the English list, so the stem becomes "walk".
          String suffix = item.detail.substring(item2.code.length()).toLowerCase();
          if (! (this.suffixes.contains(suffix))) {
            // A remainder that is not a suffix itself is accepted when it splits into two
            // suffixes. Example: "helpfulness" against "help" leaves "fulness", which splits into
            // "ful" and "ness".
            for (int mark = 1; mark < suffix.length(); mark++) {
              String suffix1 = suffix.substring(0, mark);
              String suffix2 = suffix.substring(mark);
              if (this.suffixes.contains(suffix1) && this.suffixes.contains(suffix2)) {
                item.detail = item2.code;
                // Setting index2 to -1 restarts the scan with the shorter stem, so it can shrink
                // again. The stem shortens on each restart, so the scan ends.
                index2 = -1;
              }
            }
          } else {
            // The accepted candidate's word, with its own case, becomes the stem.
            item.detail = item2.code;
            index2 = -1;
          }
        }
      }
    }
  }

  /**
   * Compose a string in which each column gets a name.
   */
  public final String describeColumns() {
    // Each column kind maps to a translated name, and both Strong kinds share "Strong". Unknown
    // kinds keep their raw name. Example: BOOK and CHAPTER give "(Book / Chapter)" before
    // translation.
    String buffer = "";
    for (int index = 0; index < this.columns.size(); index++) {
      String temp = (String)this.columns.get(index);
      if ("STEM".equals(temp)) {
        temp = this.messages.translate("Stem");
      } else if ("WORD".equals(temp)) {
        temp = this.messages.translate("Word");
      } else if ("STRONG".equals(temp) || "STRONG2".equals(temp)) {
        temp = this.messages.translate("Strong");
      } else if ("OLD_NEW".equals(temp)) {
        temp = this.messages.translate("OT-NT");
      } else if ("BOOK".equals(temp)) {
        temp = this.messages.translate("Book");
      } else if ("CHAPTER".equals(temp)) {
        temp = this.messages.translate("Chapter");
      } else if ("VERSE".equals(temp)) {
        temp = this.messages.translate("Verse");
      }

      if (! "".equals(buffer)) {
        buffer += " / ";
      }
      buffer += temp;
    }

    buffer = "(" + buffer + ")";
    return buffer;
  }

  /**
   * Returns a textual equivalent of the tree.
   */
  private String getTreeText(int subtreeLevel, int structureLevel) {
    DefaultMutableTreeNode root;
    String textOutput;
    // The walk starts at the root with subtree level 0. It only sees nodes already built by
    // expansion, and "..." placeholders are skipped.
    root = (DefaultMutableTreeNode)((DefaultTreeModel)this.getModel()).getRoot();
    textOutput = "";
    textOutput += appendNodeText(root, 0, structureLevel);
    return textOutput;
  }

  /**
   * A node with index at or above subtreeLevel gets its own line, indented by twice its index.
   * Children below structureLevel are visited recursively, and the rest are listed on one line
   * joined by "; ". Example: with structure level 1, each book line "- Genesis" is followed by "
   * - 1.; 2.; 3.".
   */
  private String appendNodeText(DefaultMutableTreeNode node, int subtreeLevel, int structureLevel) {
    DefaultMutableTreeNode node2;
    TreeItem2 object;
    Object userObject;
    String buffer;

    object = (TreeItem2)node.getUserObject();
    buffer = "";
    // The root's index of -1 is below any subtree level of 0 or more, so the root itself is not
    // printed.
    if (object.index >= subtreeLevel) {
      buffer += SwingHelper.repeat(" ", object.index << 1) +
      "- " +
      object.label +
      SwingHelper.instance.getEndOfLine();
    }

    for (int index = 0; index < node.getChildCount(); index++) {
      node2 = (DefaultMutableTreeNode)node.getChildAt(index);
      userObject = null;
      // Non-TreeItem2 children, such as the "..." placeholder, are left out of the text.
      if (! (node2.getUserObject() instanceof TreeItem2)) {
        continue;
      }

      object = (TreeItem2)node2.getUserObject();
      if (object.index < structureLevel) {
        buffer += appendNodeText(node2, subtreeLevel, structureLevel);
        continue;
      }

      // Only the first child writes the indent and dash. Later siblings add "; " and their label
      // to the same line.
      if (index == 0) {
        buffer += SwingHelper.repeat(" ", object.index << 1) + "- ";
      } else {
        buffer += "; ";
      }

      buffer += object.label;

      // The line ends after the last child, so each group of inline siblings takes one line.
      if (index == node.getChildCount() - 1) {
        buffer += SwingHelper.instance.getEndOfLine();
      }
    }
    return buffer;
  }

  /**
   * Copies the tree text, down to the level of the selected node or to the depth, to the clipboard.
   */
  public final void copyTreeText() {
    String text;
    TreePath path;
    // With no selection, the text goes down to the configured depth. With a selection, it goes
    // down to the selected node's column index.
    if ((path = this.getSelectionPath()) == null) {
      text = this.getTreeText(0, this.depth);
      SwingHelper.copyToClipboard(text);
      return;
    }

    DefaultMutableTreeNode node;
    TreeItem2 object;
    node = this.getLastNode(path);
    object = (TreeItem2)node.getUserObject();
    text = this.getTreeText(0, object.index);
    SwingHelper.copyToClipboard(text);
  }

  /**
   * Expand the tree up to the <tt>depth</tt> level.
   */
  public final void expandToDepth() {
    DefaultMutableTreeNode root;
    int depth;

    depth = this.depth;

    // Expansion starts at the root, whose index of -1 is below any depth of 0 or more.
    root = (DefaultMutableTreeNode)((DefaultTreeModel)this.getModel()).getRoot();
    this.expandNodesTo(root, depth);
  }

  /**
   * Recursively expands nodes below depth and collapses expanded nodes at or beyond it. Example:
   * with depth 1, the root and the column-0 nodes are opened and the column-1 nodes are closed.
   */
  private void expandNodesTo(DefaultMutableTreeNode parent, int depth) {
    DefaultMutableTreeNode node;
    TreeItem2 object;

    // expandPath fires treeWillExpand right away, so a placeholder is replaced by real children
    // before the loop below counts them.
    this.expandPath(new TreePath(parent.getPath()));
    for (int index = 0; index < parent.getChildCount(); index++) {
      node = (DefaultMutableTreeNode)parent.getChildAt(index);
      object = (TreeItem2)node.getUserObject();
      // Nodes with index below depth are opened in turn. The rest are collapsed only when they are
      // open, which leaves their children built.
      if (object.index < depth) {
        this.expandNodesTo(node, depth);
      } else {
        if (this.isExpanded(new TreePath(node.getPath()))) {
          this.collapsePath(new TreePath(node.getPath()));
        }
      }
    }
  }
}
