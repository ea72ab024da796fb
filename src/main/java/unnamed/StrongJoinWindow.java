/*
 * Runs a window for pairing the Strong numbers of one verse text with the words of another, verse
 * by verse. The second text (kjvText) supplies words carrying Strong codes, and the first text
 * (hunText) receives them. maskPattern renders both verses, plus an optional third, and picks the
 * next Strong-tagged word to pair. newFolderIcon and pairCandidates then mark the likely matching
 * words using two lexicons, a suffix list and spelling normalization. Pairs collect in six
 * parallel lists until saveCurrentVerse turns them into one status line in verseMap. saveVerseMap
 * writes that map to a UTF-16 file, which findIcon reads back on start so finished verses are
 * recognised.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

import app.ui.CollapsibleSplitPane;
import app.ui.ObjectStack;
import app.ui.ScopedMap;
import app.ui.ScopedSet;
import app.ui.SwingHelper;
import app.ui.ToolButton;

public final class StrongJoinWindow extends JFrame implements ActionListener
{
	/**
	 * Set to true only as the last step of the constructor, after the entry check passes and a
	 * verse has been chosen; it stays false if either step returns early.
	 */
	boolean ready = false;

	private GridBagConstraints c;

	SwingHelper helper;

	BibleSession app;

	private JLabel strongLabel;

	private Color defaultBackground;

	MainFrame mainPanel;

	private DictionaryPanel controlPanel;

	private CollapsibleSplitPane splitPane;

	/**
	 * Renderers for the three shown texts; maskPattern rebuilds their runs for the current rows
	 * and then embeds their HTML output in a table.
	 */
	private VerseWriter kjvPane;
	private VerseWriter hunPane;
	private VerseWriter hebPane;

	/**
	 * Word id of the Strong-tagged word in the current kjvText verse that is waiting to be paired.
	 * It is -1 after resetState, so the next maskPattern(true) starts from the first tagged word
	 * of the verse.
	 */
	private int lastWordId;

	/**
	 * Run text of the word waiting to be paired. newFolderIcon trims it, lowercases it and strips
	 * delimiters before looking it up.
	 */
	private String lastWord;

	/**
	 * STRONG attribute of the word waiting to be paired, possibly several codes separated by tabs;
	 * addPair copies it into strongCodes.
	 */
	private String lastStrong;

	/**
	 * Positions, in the current hunText verse, of the candidate words found for the waiting word
	 * by newFolderIcon's four methods. maskPattern tints each listed word's background and tints
	 * it more strongly when the word is in two lists.
	 */
	private ObjectStack exactMatches;
	private ObjectStack stemMatches;
	private ObjectStack suffixMatches;
	private ObjectStack prefixMatches;
	/**
	 * Six lists kept at equal length, holding one entry per recorded pair. wordNumbers holds the
	 * 1-based Hungarian word position, or 0 for a Strong number kept without a word. strongCodes
	 * holds the codes, simpleFlags the join mode, strongIndexes the kjvText word id, wordTexts the
	 * kjvText word and rowIds the kjvText row. addPair appends to all six and PREVWORD removes
	 * from all six together.
	 */
	ObjectStack wordNumbers;
	private ObjectStack strongCodes;
	private ObjectStack simpleFlags;
	private ObjectStack strongIndexes;
	private ObjectStack wordTexts;
	private ObjectStack rowIds;

	/**
	 * Formatted Hungarian verse reference mapped to its saved status line. It is loaded by
	 * findIcon, filled by saveCurrentVerse and written by saveVerseMap, and chooseVerse and
	 * advanceWord consult it to detect verses that are already done.
	 */
	private ScopedMap verseMap;

	/**
	 * Row index of the shown verse in kjvText. It can move on its own through the previous and
	 * next verse buttons, so one Hungarian verse can gather pairs from neighbouring kjvText
	 * verses.
	 */
	private int verseIndex;

	/**
	 * Row index of the shown verse in hunText; saveCurrentVerse keys the saved line by this
	 * verse's reference.
	 */
	int wordIndex;

	/**
	 * Path of the pairing file, built from the two texts' types; saveVerseMap also writes a second
	 * file at this path with "2" appended.
	 */
	private String outputPath;

	private DefaultSwordBible kjvText;

	DefaultSwordBible hunText;

	private DefaultSwordBible hebText;

	private Lexicon hunDict;

	private Lexicon kjvDict;

	/**
	 * Despite its name, this set holds the entries of the suffix arrays. pairCandidates uses it to
	 * decide whether the rest of a verse word, after a candidate stem, is an allowed ending.
	 */
	private ScopedSet englishWords;

	/**
	 * The same suffix entries after BibleSearch.stripAccents, used by the second, accent-free
	 * matching pass in pairCandidates.
	 */
	private ScopedSet normalizedEnglishWords;

	/**
	 * Merged, de-duplicated suffix list from loadWordList, kept in order; it is the source of both
	 * sets above.
	 */
	private ObjectStack dictEntries;

	private ObjectStack normalizedDict;

	/**
	 * True while each pair is a single-word join. maskPattern switches it back to true after every
	 * render, so a multi-word join lasts only until the next word is picked. addPair stores its
	 * value as the pair's flag.
	 */
	boolean simpleMode = true;

	private ToolButton verseChooserButton;

	private ToolButton refreshButton;

	private ToolButton simpleJoinButton;

	private ToolButton prevWordButton;

	private ToolButton hunOkButton;

	private ToolButton prevVerseButton;

	private ToolButton nextVerseButton;

	private ToolButton deleteWordButton;

	private ToolButton unpairedButton;

	/**
	 * Start of the work on the current verse; it is reset by resetState(true, ...), and
	 * saveCurrentVerse stores the daysBetween value up to now as the first field of the line.
	 */
	private Date startDate;

	/**
	 * Chosen in the constructor; when false, maskPattern places every table cell in its own row
	 * instead of side by side.
	 */
	private boolean parallelVerses = true;

	/**
	 * Chosen in the constructor; when true, the third text (hebText) is rendered and shown as an
	 * extra column or row.
	 */
	private boolean showWlc = true;

	/**
	 * First of four ending arrays merged by loadWordList. Entries repeat inside and across the
	 * arrays; loadWordList de-duplicates the merged list, so the repeats cost nothing at lookup
	 * time.
	 */
	private static String hungarianSuffixes[] = new String[] { "ba", "be", "ban", "ben", "n\u00e1l", "n\u00e9l", "a", "\u00e1t", "t\u00f3l",
			"t\u0151l", "ra", "re", "nak", "nek", "e", "it\u00f3l", "it\u0151l", "ira", "ire", "inak", "inek", "ie",
			"hoz", "hez", "h\u00f6z", "r\u00f3l", "r\u0151l", "t\u00f3l", "t\u0151l", "b\u00f3l", "b\u0151l", "on",
			"en", "\u00f6n", "al", "ihoz", "ihez", "ih\u00f6z", "ir\u00f3l", "ir\u0151l", "it\u00f3l", "it\u0151l",
			"ib\u00f3l", "ib\u0151l", "in", "ival", "imhoz", "imhez", "imh\u00f6z", "imr\u00f3l", "imr\u0151l",
			"imt\u00f3l", "imt\u0151l", "imb\u00f3l", "imb\u0151l", "imon", "imen", "im\u00f6n", "immal", "i",
			"iv\u00e1", "\u00e1b\u00f3l", "j\u00e1b\u00f3l", "t\u00e9", "\u00e9t", "val", "bal", "cal", "dal", "fal",
			"gal", "hal", "jal", "kal", "lal", "mal", "nal", "pal", "ral", "sal", "tal", "szal", "zal", "vel", "bel",
			"cel", "del", "fel", "gel", "hel", "jel", "kel", "lel", "mel", "nel", "pel", "rel", "sel", "tel", "szel",
			"zel", "ival", "ai", "aival", "beli", "\u0171", "\u00e1s", "\u00e1sb\u00f3l", "\u00e1st\u00f3l",
			"\u00e1snak", "\u00e1sba", "\u00e1sban", "\u00e1sr\u00f3l", "\u00e1sra", "\u00e1shoz", "\u00e1s\u00e1n",
			"\u00e1s\u00e9rt", "\u00e1sig", "\u00e9s", "\u00e9sb\u0151l", "\u00e9st\u0151l", "\u00e9snek", "\u00e9sbe",
			"\u00e9sben", "\u00e9sr\u0151l", "\u00e9sre", "\u00e9shez", "\u00e9sen", "\u00e9s\u00e9rt", "\u00e9sig",
			"\u00e1t", "\u00e1b\u00f3l", "\u00e1t\u00f3l", "\u00e1nak", "\u00e1ba", "\u00e1ban", "\u00e1r\u00f3l",
			"\u00e1ra", "\u00e1hoz", "\u00e1n", "\u00e1\u00e9rt", "\u00e1ig", "s\u00e1g", "s\u00e9g", "s\u00e1got",
			"s\u00e9get", "vet", "v\u00f6t", "vot", "ot", "et", "t", "eit", "eib\u0151l", "eit\u0151l", "einek", "eibe",
			"eiben", "eir\u0151l", "eire", "eihez", "ein", "ei\u00e9rt", "eig", "ait", "aib\u00f3l", "ait\u00f3l",
			"ainak", "aiba", "aiban", "air\u00f3l", "aira", "aihoz", "ain", "ai\u00e9rt", "aig", "eit", "eib\u0151l",
			"eit\u0151l", "einek", "eibe", "eiben", "eir\u0151l", "eire", "eihez", "ein", "ei\u00e9rt", "eig", "aikat",
			"aikb\u00f3l", "aik\u00f3l", "aiknak", "aikba", "aikban", "aikr\u00f3l", "aikra", "aikhoz", "aikon",
			"aik\u00e9rt", "aikig", "eiket", "eikb\u0151l", "eikt\u0151l", "eiknek", "eikbe", "eikben", "eikr\u0151l",
			"eikre", "eikhez", "eiken", "eik\u00e9rt", "eikig", "ed", "edet", "edb\u0151l", "edt\u0151l", "eddel",
			"edd\u00e9", "edr\u0151l", "edn\u00e9l", "edben", "edbe", "edig", "edre", "edhez", "eden", "ed\u00e9rt",
			"edig", "\u00e9b\u0151l", "\u00e9rt", "\u00e1m", "\u00e1d", "\u00e1ja", "\u00e1nk", "\u00e1tok",
			"\u00e1juk", "om", "od", "ja", "unk", "tok", "juk", "em", "ed", "e", "\u00fcnk", "etek", "\u0171k", "eim",
			"eid", "ei", "ei\u00fcnk", "eitek", "eik", "im", "id", "i", "i\u00fcnk", "itek", "ik", "\u00e9", "\u00e9t",
			"\u00e9b\u0151l", "\u00e9t\u0151l", "\u00e9nek", "\u00e9be", "\u00e9ben", "\u00e9r\u0151l", "\u00e9re",
			"\u00e9hez", "\u00e9n", "\u00e9\u00e9rt", "\u00e9ig", "\u00e1i", "\u00e1it", "\u00e1ib\u00f3l",
			"\u00e1it\u00f3l", "\u00e1inak", "\u00e1iba", "\u00e1iban", "\u00e1ir\u00f3l", "\u00e1ira", "\u00e1ihoz",
			"\u00e1in", "\u00e1i\u00e9rt", "\u00e1iig", "\u00e1imat", "\u00e1inkat", "\u00e1itokat", "\u00e1ikat",
			"\u00e1imra", "\u00e1idra", "\u00e1ira", "\u00e1inkra", "\u00e1itokra", "\u00e1ikra", "\u00e1id",
			"\u00e1idat", "\u00e1ibd\u00f3l", "\u00e1idt\u00f3l", "\u00e1idnak", "\u00e1idba", "\u00e1idban",
			"\u00e1idr\u00f3l", "\u00e1idra", "\u00e1idhoz", "\u00e1idon", "\u00e1id\u00e9rt", "\u00e1idig",
			"\u00e1idat", "\u00e1idat", "\u00e1idat", "\u00e9i", "\u00e9it", "\u00e9ib\u00f3l", "\u00e9it\u00f3l",
			"\u00e9inek", "\u00e9ibe", "\u00e9iben", "\u00e9ir\u00f3l", "\u00e9ire", "\u00e9ihez", "\u00e9in",
			"\u00e9i\u00e9rt", "\u00e9ig", "am", "amat", "amb\u00f3l", "amt\u00f3l", "amnak", "amba", "amban",
			"amr\u00f3l", "amra", "amhoz", "amon", "am\u00e9rt", "amig", "em", "emet", "emb\u0151l", "emt\u0151l",
			"emnek", "embe", "emben", "emr\u0151l", "emre", "emhez", "emen", "em\u00e9rt", "emig", "\u00f6m",
			"\u00f6met", "\u00f6mb\u0151l", "\u00f6mt\u0151l", "\u00f6mnek", "\u00f6mbe", "\u00f6mben",
			"\u00f6mr\u0151l", "\u00f6mre", "\u00f6mh\u00f6z", "\u00f6m\u00f6n", "\u00f6m\u00e9rt", "\u00f6mig", "om",
			"omat", "omb\u00f3l", "omt\u00f3l", "omnak", "omba", "omban", "omr\u00f3l", "omra", "omhoz", "omon",
			"om\u00e9rt", "omig", "ad", "adat", "adb\u00f3l", "adt\u00f3l", "adnak", "adba", "adban", "adr\u00f3l",
			"adra", "adhoz", "adon", "ad\u00e9rt", "adig", "ed", "edet", "edb\u0151l", "edt\u0151l", "ednek", "edbe",
			"edben", "edr\u0151l", "edre", "edhez", "eden", "ed\u00e9rt", "edig", "od", "odat", "odb\u00f3l",
			"odt\u00f3l", "odnak", "odba", "odban", "odr\u00f3l", "odra", "odhoz", "odon", "od\u00e9rt", "odig", "e",
			"\u00e9t", "\u00e9b\u0151l", "\u00e9t\u0151l", "\u00e9nek", "\u00e9be", "\u00e9ben", "\u00e9r\u0151l",
			"\u00e9re", "\u00e9hez", "\u00e9n", "\u00e9\u00e9rt", "\u00e9ig", "a", "\u00e1t", "\u00e1b\u00f3l",
			"\u00e1t\u00f3l", "\u00e1nak", "\u00e1ba", "\u00e1ban", "\u00e1r\u00f3l", "\u00e1re", "\u00e1hez",
			"\u00e1n", "\u00e1\u00e9rt", "\u00e1ig", "\u00fcnk", "\u00fcnket", "\u00fcnkb\u0151l", "\u00fcnkt\u0151l",
			"\u00fcnknek", "\u00fcnkbe", "\u00fcnkben", "\u00fcnkr\u0151l", "\u00fcnkre", "\u00fcnkh\u00f6z",
			"\u00fcnk\u00f6n", "\u00fcnk\u00e9rt", "\u00fcnkig", "unk", "unkat", "unkb\u00f3l", "unkt\u00f3l", "unknak",
			"unkba", "unkban", "unkr\u00f3l", "unkra", "unkhoz", "unkon", "unk\u00e9rt", "unkig", "etek", "eteket",
			"etekb\u0151l", "etekt\u0151l", "eteknek", "etekbe", "etekben", "etekr\u0151l", "etekre", "etekhez",
			"eteken", "etek\u00e9rt", "etekig", "otok", "otokat", "otokb\u00f3l", "otokt\u00f3l", "otoknak", "otokba",
			"otokban", "otokr\u00f3l", "otokra", "otokhoz", "otokon", "otok\u00e9rt", "otokig", "\u00fck", "\u00fcket",
			"\u00fckb\u0151l", "\u00fckt\u0151l", "\u00fcknek", "\u00fckbe", "\u00fckben", "\u00fckr\u0151l",
			"\u00fckre", "\u00fckh\u00f6z", "\u00fck\u00f6n", "\u00fck\u00e9rt", "\u00fckig", "uk", "ukat",
			"ukb\u00f3l", "ukt\u00f3l", "uknak", "ukba", "ukban", "ukr\u00f3l", "ukra", "ukhoz", "ukon", "uk\u00e9rt",
			"ukig", "\u00f6k", "\u00f6ket", "\u00f6kb\u0151l", "\u00f6kt\u0151l", "\u00f6knek", "\u00f6kbe",
			"\u00f6kben", "\u00f6kr\u0151l", "\u00f6kre", "\u00f6kh\u00f6z", "\u00f6k\u00f6n", "\u00f6k\u00e9rt",
			"\u00f6kig", "eus", "eust", "eusb\u00f3l", "eust\u00f3l", "eusnak", "eusba", "eusban", "eusr\u00f3l",
			"eusra", "eushoz", "euson", "eus\u00e9rt", "eusig", "eusok", "eusokat", "eusokb\u00f3l", "eusokt\u00f3l",
			"eusoknak", "eusokba", "eusokban", "eusokr\u00f3l", "eusokra", "eusokhoz", "eusokon", "eusok\u00e9rt",
			"eusokig", "it", "kor", "ig", "ja", "j\u00e1t", "j\u00e1b\u00f3l", "j\u00e1t\u00f3l", "j\u00e1nak",
			"j\u00e1ba", "j\u00e1ban", "j\u00e1r\u00f3l", "j\u00e1ra", "j\u00e1hoz", "j\u00e1n", "t", "\u00e9ben",
			"\u00fa", "\u00fakat", "\u00fanak", "\u00faba", "\u00faban", "\u00fan\u00e1l", "\u00fat\u00f3l",
			"\u00far\u00f3l", "\u00fara", "\u00fahoz", "\u00fakon", "\u00faval", "\u00fab\u00f3l", "\u00fa\u00e9rt",
			"\u00faig", "ek", "eket", "eknek", "ekbe", "ekben", "ekn\u00e9l", "ekt\u0151l", "ekr\u0151l", "ekre",
			"ekhez", "eken", "ekkel", "ekekb\u0151l", "ek\u00e9rt", "ekig", "k", "ket", "knek", "kbe", "kben",
			"kn\u00e9l", "kt\u0151l", "kr\u0151l", "kre", "khez", "ken", "kkel", "kekb\u0151l", "k\u00e9rt", "kig",
			"ok", "okat", "oknak", "okba", "okban", "okn\u00e1l", "okt\u00f3l", "okr\u00f3l", "okra", "okhoz", "okon",
			"okkal", "ok\u00e9rt", "okig", "k", "kat", "knak", "kba", "kban", "kn\u00e1l", "kt\u00f3l", "kr\u00f3l",
			"kra", "khoz", "kon", "kkal", "k\u00e9rt", "kig", "ak", "akat", "aknak", "akba", "akban", "akn\u00e1l",
			"akt\u00f3l", "akr\u00f3l", "akra", "akhoz", "akon", "akkal", "ak\u00e9rt", "akig", "hessem", "hessek",
			"hessed", "hesse", "hess\u00fck", "hess\u00fcnk", "hess\u00e9tek", "hess\u00e9k", "hassam", "hassak",
			"hassad", "hassa", "hassuk", "hassunk", "hass\u00e1tok", "hass\u00e1k", "ul" };

	private static String hungarianVerbEndings[] = new String[] { "\u00e9", "\u00f6tt", "\u00f6ttek", "ott", "ot", "t", "tt", "a", "nek", "ett",
			"ettek", "om", "ok", "od", "ja", "juk", "j\u00e1tok", "j\u00e1k", "jok", "j\u00f6k", "tam", "tad", "ta",
			"tuk", "t\u00e1tok", "t\u00e1k", "tak", "eztem", "ezt\u00e9l", "zett", "ezt\u00fcnk", "eztetek", "eztek",
			"ottam", "ottad", "otta", "ottuk", "ott\u00e1tok", "ott\u00e1k", "sa", "suk", "s\u00e1tok", "s\u00e1tok",
			"ek", "\u00fcnk", "tek", "nek", "tem", "t\u00e9l", "t\u00fcnk", "tetek", "tek", "tetem", "teted", "teti",
			"tetj\u00fck", "tetitek", "tetik", "tetek", "tetsz", "tet", "tet\u00e9", "tet\u00fcnk", "tettek", "tetnek",
			"tessem", "tessed", "tesse", "tess\u00fck", "tess\u00e9tek", "tess\u00e9k", "tess\u00e9l", "tessen",
			"tettem", "tett\u00e9l", "tett", "tetett", "tett\u00fcnk", "tettetek", "tettek", "ettem", "ett\u00e9l",
			"ett", "etett", "ett\u00fcnk", "ettetek", "ettek", "attam", "att\u00e1l", "atott", "attunk", "attatok",
			"attak", "tattam", "tatt\u00e1l", "tatott", "tattunk", "tattatok", "tattak", "odtam", "odt\u00e1l", "odott",
			"odtunk", "odtatok", "odtak", "ettem", "ett\u00e9l", "ett", "ettetett", "ett\u00fcnk", "ettetek", "ettek",
			"ottam", "ott\u00e1l", "ott", "attott", "ottunk", "ottatok", "ottak", "tettem", "tett\u00e9l", "tettetett",
			"tett\u00fcnk", "tettetek", "tettek", "tattam", "tatt\u00e1l", "tatott", "tottunk", "tottatok", "tottak",
			"tattam", "tatt\u00e1l", "tatott", "tattunk", "tattatok", "tattak", "tam", "tad", "ta", "tuk", "t\u00e1tok",
			"t\u00e1k", "tem", "ted", "te", "t\u00fck", "t\u00e9tek", "t\u00e9k", "an\u00e1m", "an\u00e1d", "an\u00e1",
			"an\u00e1nk", "an\u00e1tok", "an\u00e1k", "n\u00e1m", "n\u00e1d", "n\u00e1", "n\u00e1nk", "n\u00e1tok",
			"n\u00e1k", "n\u00e9m", "n\u00e9d", "n\u00e9", "n\u00e9nk", "n\u00e9tek", "n\u00e9k", "n\u00e9k",
			"n\u00e1l", "na", "n\u00e1nk", "n\u00e1tok", "n\u00e1k", "tetve", "tetv\u00e9n", "kedek", "kedel", "kedik",
			"ked\u00fcnk", "kedtek", "kednek", "ked\u00e9nek", "kedem", "kedsz", "ked", "kedn\u00e9k", "kedn\u00e9l",
			"kedne", "kedn\u00fcnk", "kednetek", "kedn\u00e9nek", "sz", "ek", "el", "\u00fcnk", "tek", "nek", "va",
			"v\u00e1n", "\u00e1m", "kozva", "kozv\u00e1n", "kezve", "ketv\u00e9n", "kedve", "kedv\u00e9n", "ogatva",
			"ogatv\u00e1n", "egetve", "egetv\u00e9n", "gatva", "gatv\u00e1n", "getve", "getv\u00e9n", "em", "ed", "i",
			"j", "j\u00fck", "itek", "ik", "tem", "ted", "te", "t\u00fck", "t\u00e9tek", "t\u00e9k", "atik", "etik",
			"tatik", "tetik", "tat\u00e9k", "tatom", "tatsz", "tat", "tatunk", "tattok", "tatnak", "tatok", "tatol",
			"tatik", "atott", "vev\u00e9", "vev\u00e9n", "eljem", "eljed", "elje", "elj\u00fck", "elj\u00e9tek",
			"elj\u00e9k", "eljek", "eljed", "eljen", "elj\u00fcnk", "eljetek", "eljenek", "\u00f6ljem", "\u00f6ljed",
			"\u00f6lje", "\u00f6lj\u00fck", "\u00f6lj\u00e9tek", "\u00f6lj\u00e9k", "\u00f6ljek", "\u00f6ljed",
			"\u00f6ljen", "\u00f6lj\u00fcnk", "\u00f6ljetek", "\u00f6ljenek", "\u00fcljem", "\u00fcljed", "\u00fclje",
			"\u00fclj\u00fck", "\u00fclj\u00e9tek", "\u00fclj\u00e9k", "\u00fcljek", "\u00fcljed", "\u00fcljen",
			"\u00fclj\u00fcnk", "\u00fcljetek", "\u00fcljenek", "odjam", "odjad", "odja", "odjuk", "odjatok",
			"odj\u00e9k", "odjon", "odjak", "odjad", "odjon", "odjunk", "odjatok", "odjanak", "kodjam", "kodjad",
			"kodja", "kodjuk", "kodjatok", "kodj\u00e9k", "kodjon", "kodjak", "kodjad", "kodjon", "kodjunk", "kodjatok",
			"kodjanak", "hetek", "hetsz", "het", "het\u00fcnk", "hettek", "hetnek", "hatok", "hatsz", "hat", "hatik",
			"hatunk", "hattok", "hatnak", "hetem", "heted", "heti", "hetj\u00fcnk", "hettitek", "hetik", "hatom",
			"hatod", "hatja", "hatjuk", "hatj\u00e1tok", "hatj\u00e1k", "lek", "ezel", "ez", "ez\u00fcnk", "eztek",
			"eznek", "lak", "asz", "tunk", "tatok", "tanak", "lak", "sz", "unk", "j\u00e1tok", "tok", "j\u00e1k", "nak",
			"atok", "atsz", "at", "atunk", "attok", "atnak", "anom", "anod", "ania", "anunk", "anotok", "anuk", "aniuk",
			"nom", "nod", "nia", "nunk", "notok", "nuk", "niuk", "ogassam", "ogassad", "ogassa", "ogassuk",
			"ogass\u00e1tok", "ogass\u00e1k", "alak", "and\u00f3", "end\u0151", "ond\u0151", "\u00e1", "e", "\u00f3",
			"nk", "ani", "ni", "\u00e9k", "jen", "j\u00e9k", "v\u00e9n", "d", "ve", "et", "etnie", "\u00e1m", "\u00e1d",
			"\u00e1", "\u00e1nk", "\u00e1tok", "\u00e1k", "\u00e1nak", "nak", "\u00e9m", "\u00e9l", "\u00e9",
			"\u00e9nk", "\u00e9tek", "\u00e9nek", "nek", "at", "atott", "szem", "szel", "szik", "sz\u00fcnk", "edtek",
			"ednek", "szed", "szi", "szi", "essz\u00fck", "eszitek", "szik", "zem", "zek", "zed", "ze", "z\u00fck",
			"z\u00e9tek", "z\u00e9k", "sam", "sak", "sad", "sa", "suk", "s\u00e1tok", "s\u00e1k", "jek", "j\u00e9l",
			"jen", "j\u00fcnk", "jetek", "jenek", "jak", "j\u00e1l", "jon", "junk", "jatok", "janak", "jem", "jek",
			"jed", "je", "j\u00fck", "j\u00e9tek", "j\u00e9k", "jam", "jak", "jad", "ja", "juk", "j\u00e1tek",
			"j\u00e1k", "hessem", "hessek", "hessed", "hesse", "hess\u00fck", "hess\u00fcnk", "hess\u00e9tek",
			"hess\u00e9k", "hassam", "hassak", "hassad", "hassa", "hassuk", "hassunk", "hass\u00e1tok", "hass\u00e1k",
			"sem", "sek", "sed", "se", "s\u00fck", "s\u00fcnk", "s\u00e9tek", "s\u00e9k", "sam", "sak", "sad", "sa",
			"suk", "sunk", "s\u00e1tok", "s\u00e1k", "ssem", "ssek", "ssed", "sse", "ss\u00fck", "ss\u00fcnk",
			"ss\u00e9tek", "ss\u00e9k", "ssam", "ssak", "ssad", "ssa", "ssuk", "ssunk", "ss\u00e1tok", "ss\u00e1k",
			"essem", "essek", "essed", "esse", "ess\u00fck", "ess\u00fcnk", "ess\u00e9tek", "ess\u00e9k" };

	private static String extraSuffixes[] = new String[] { "j\u00e9nek", "bb", "bbak", "bbakat", "bbek", "bbeket", "an", "j\u00e1ra",
			"\u00e1ra" };

	private static String etSuffix[] = new String[] { "et" };

	public static String verbPrefixes[] = new String[] { "fel", "le", "meg", "ki", "be", "b\u00e9", "\u00e1t", "\u00f6ssze", "vissza", "el",
			"r\u00e1", "ide", "oda", "sz\u00e9t", "el\u00e9", "fel\u00e9", "fel\u0151l", "bel\u00e9", "ellene",
			"fel\u00fcl", "alul", "k\u00f6r\u00fcl", "mell\u0151l", "rajta", "egy\u00fctt", "al\u00e1", "al\u00f3l",
			"f\u00f6l\u00e9", "\u00e1ltal", "el\u00f6l", "el\u0151l", "f\u00e9lre", "hozz\u00e1", "tova" };

	/**
	 * Concatenates the four ending arrays in a fixed order and removes repeated strings, keeping
	 * each first occurrence, so the result is an ordered list of distinct endings.
	 */
	private static ObjectStack loadWordList()
	{
		ObjectStack result = new ObjectStack();

		for (int i = 0; i < hungarianSuffixes.length; i++)
		{
			result.add(hungarianSuffixes[i]);
		}

		for (int i = 0; i < hungarianVerbEndings.length; i++)
		{
			result.add(hungarianVerbEndings[i]);
		}

		for (int i = 0; i < extraSuffixes.length; i++)
		{
			result.add(extraSuffixes[i]);
		}

		for (int i = 0; i < etSuffix.length; i++)
		{
			result.add(etSuffix[i]);
		}

		removeDuplicates(result);

		return result;
	}

	public StrongJoinWindow() throws IOException, BadLocationException
	{
		super("Strong hozzárendelés");

		// The ending list is built before anything else, so the sets that pairCandidates needs
		// exist even though the constructor may return at the entry check.
		dictEntries = StrongJoinWindow.loadWordList();

		englishWords = new ScopedSet();

		// The set gives pairCandidates a fast membership test on the same endings that dictEntries
		// holds in order.
		for (int i = 0; i < dictEntries.size(); i++)
		{
			String str = (String)dictEntries.get(i);

			englishWords.add(str);
		}

		normalizedDict = new ObjectStack();
		normalizedEnglishWords = new ScopedSet();

		// Each ending is also stored accent-stripped, so the second pass of pairCandidates, which
		// compares accent-stripped verse words, can recognise endings such as those with long
		// vowels.
		for (int i = 0; i < dictEntries.size(); i++)
		{
			String str = BibleSearch.stripAccents((String)dictEntries.get(i));

			normalizedDict.add(str);
			normalizedEnglishWords.add(str);
		}

		this.getContentPane();

		helper = SwingHelper.instance;
		app = BibleSession.instance;

		// A cancelled dialog returns null, which is turned into an empty string so the lowercase
		// call below cannot fail on null.
		Object result = helper.showInputDialog("", "Jelszó:", "");

		if (result == null)
		{
			result = "";
		}

		String password = ((String)result).toLowerCase();

		boolean hasPassword = false;

		if (password.equals("szpa"))
		{
			hasPassword = true;
		}

		// Without the expected entry the constructor returns here. The window then has no
		// components, no texts and no listener, and ready stays false.
		if (!hasPassword)
		{
			return;
		}

		this.c = new GridBagConstraints();

		// hunDict translates a kjvText word into candidate words in lookupStems; kjvDict is looked
		// up by Strong code in newFolderIcon to list the words given under that number.
		this.hunDict = new Lexicon("OszovStrong/ENG_HUN_N.dic");
		this.kjvDict = new Lexicon("OszovStrong/BDB_eloford.dic");

		/* set up the main panel */
		mainPanel = new MainFrame(true);
		// The main panel is reused only as a verse display. Chapter mode, navigation, copying,
		// formatting and view toggles are hidden, and the shown-flags are cleared. The
		// VerseWriters below copy strongNumbersShown and morphTagsShown, so Strong numbers and
		// morphology tags stay out of the rendered text.
		mainPanel.chapterMode = false;
		mainPanel.displayModeButton.setVisible(false);
		mainPanel.referenceField.setVisible(false);
		mainPanel.previousChapterButton.setVisible(false);
		mainPanel.previousVerseButton.setVisible(false);
		mainPanel.nextVerseButton.setVisible(false);
		mainPanel.nextChapterButton.setVisible(false);
		mainPanel.separatorB.setVisible(false);
		mainPanel.zoomInButton.setVisible(false);
		mainPanel.zoomOutButton.setVisible(false);
		mainPanel.verseChooserButton.setVisible(false);
		mainPanel.verseChooserMenuButton.setVisible(false);
		mainPanel.advancedSearchButton.setVisible(false);
		mainPanel.previousReferenceButton.setVisible(false);
		mainPanel.previousReferencesButton.setVisible(false);
		mainPanel.nextReferenceButton.setVisible(false);
		mainPanel.nextReferencesButton.setVisible(false);
		mainPanel.copyButton.setVisible(false);
		mainPanel.copyVersesButton.setVisible(false);
		mainPanel.strongButton.setVisible(false);
		mainPanel.morphButton.setVisible(false);
		mainPanel.readerBubbleButton.setVisible(false);
		mainPanel.transliterationButton.setVisible(false);
		mainPanel.footnoteButton.setVisible(false);
		mainPanel.crossRefButton.setVisible(false);
		mainPanel.separatorB.setVisible(false);
		mainPanel.separatorC.setVisible(false);
		mainPanel.separatorD.setVisible(false);
		mainPanel.separatorE.setVisible(false);
		mainPanel.chooserPanel.setVisible(false);
		mainPanel.highlightBgColorButton.setVisible(false);
		mainPanel.highlightBgChooseButton.setVisible(false);
		mainPanel.boldButton.setVisible(false);
		mainPanel.highlightFgColorButton.setVisible(false);
		mainPanel.highlightFgChooseButton.setVisible(false);
		mainPanel.italicButton.setVisible(false);
		mainPanel.underlineButton.setVisible(false);
		mainPanel.strongNumbersShown = false;
		mainPanel.morphTagsShown = false;
		mainPanel.readerBubbleShown = true;
		mainPanel.hebrewTranslitShown = false;
		mainPanel.footnotesShown = false;
		mainPanel.greekTranslitShown = false;
		mainPanel.greekWordTranslitShown = false;
		mainPanel.crossRefsShown = false;
		mainPanel.tabbedPane.setVisible(false);

		// The dictionary panel and search panel are cross-linked with the main panel, so a
		// looked-up Strong entry can be shown below the verses.
		controlPanel = new DictionaryPanel(true, false);

		SearchPanel searchPanel = new SearchPanel(mainPanel, controlPanel, true, true);
		mainPanel.searchPanel = searchPanel;

		controlPanel.searchPanel = searchPanel;

		// Mouse clicks on the verse text go to HelpTextClickListener, which receives this window
		// and can reach its pairing state.
		mainPanel.bibleTextPane.addMouseListener(new HelpTextClickListener(this));
		mainPanel.bibleTextPane.moduleView = controlPanel;

		// The tab listener is off while the first book tab is disabled, so that change is not
		// processed as a tab switch; it is then turned back on.
		mainPanel.tabChangeListener.enabled = false;
		mainPanel.bookTabs.setEnabledAt(0, false);
		mainPanel.tabChangeListener.enabled = true;

		// The verse text sits on top and the dictionary below. A resize weight of 1 gives all
		// extra height to the text, the divider starts at 70 percent, and the preferred and
		// minimum sizes match the current main frame.
		splitPane = new CollapsibleSplitPane(0);
		splitPane.setFocusable(false);
		splitPane.setTopComponent(mainPanel.mainPanel);
		splitPane.setBottomComponent(controlPanel.mainPanel);
		splitPane.setDividerSize(8);
		splitPane.setDividerLocation(0.7);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		splitPane.setResizeWeight(1);
		int width = BibleSession.mainFrame.getWidth();
		int height = BibleSession.mainFrame.getHeight();
		splitPane.setPreferredSize(new Dimension(width, height));
		splitPane.setMinimumSize(new Dimension(width, height));

		mainPanel.refreshTabs();
		controlPanel.refreshTabs();

		JPanel panel = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(c);

		c.gridy = 1;
		c.gridx = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		panel.add(splitPane, c);
		c.fill = GridBagConstraints.NONE;

		app.userProps.getProperty("LAST_DICT_TYPE");
		// The dictionary is fixed to this entry; the stored LAST_DICT_TYPE value is read but not
		// used.
		String lastDictionary = "Strong_HU_HEB";

		// The tab listener is off while the fixed dictionary entry is selected and on afterwards.
		controlPanel.tabChangeListener.enabled = false;
		controlPanel.selectEntry(lastDictionary);
		controlPanel.tabChangeListener.enabled = true;

		controlPanel.getCurrentEntry();

		getContentPane().add(splitPane);

		this.validate();
		this.pack();

		ImageIcon ic = IconLibrary.getLogo32Icon();
		if (ic != null)
		{
			this.setIconImage(ic.getImage());
		}

		// The three translation boxes are set to fixed names with refreshOnChange off, and the
		// flag is restored after. All four boxes are then disabled because the texts are read from
		// them only once, just below.
		mainPanel.refreshOnChange = false;

		mainPanel.primaryTranslationBox.setSelectedItem("HUN");
		mainPanel.secondaryTranslationBox.setSelectedItem("KJV");
		mainPanel.thirdTranslationBox.setSelectedItem("WLC");
		mainPanel.refreshOnChange = true;

		mainPanel.primaryTranslationBox.setEnabled(false);
		mainPanel.secondaryTranslationBox.setEnabled(false);
		mainPanel.thirdTranslationBox.setEnabled(false);
		mainPanel.fourthTranslationBox.setEnabled(false);

		kjvText = null;
		hunText = null;
		hebText = null;

		// hunText, kjvText and hebText come from the first, second and third box. hunText and
		// kjvText must resolve, since their getBibleType is called later in this constructor.
		String primaryTranslation = (String)mainPanel.primaryTranslationBox.getSelectedItem();
		if (primaryTranslation != null && !"".equals(primaryTranslation))
		{
			hunText = (DefaultSwordBible)app.getBibleByName(primaryTranslation);
		}

		String secondaryTranslation = (String)mainPanel.secondaryTranslationBox.getSelectedItem();
		if (secondaryTranslation != null && !"".equals(secondaryTranslation))
		{
			kjvText = (DefaultSwordBible)app.getBibleByName(secondaryTranslation);
		}

		String thirdTranslation = (String)mainPanel.thirdTranslationBox.getSelectedItem();
		if (thirdTranslation != null && !"".equals(thirdTranslation))
		{
			hebText = (DefaultSwordBible)app.getBibleByName(thirdTranslation);
		}

		// defaultBackground is captured here so maskPattern can restore the label after it has
		// shown the red warning for several Strong numbers.
		this.strongLabel = new JLabel();
		SwingHelper.setPreferredWidth(strongLabel, 200);

		defaultBackground = strongLabel.getBackground();

		mainPanel.updateDisplayModeButton();
		mainPanel.updateStrongButton();
		mainPanel.updateMorphButton();
		mainPanel.updateReaderBubbleButton();
		mainPanel.updateFootnoteButton();
		mainPanel.updateTransliterationButton();
		mainPanel.updateCrossRefButton();
		mainPanel.updateScrollButton();
		mainPanel.updateTabScrollButton();

		Dimension buttonSize = new Dimension(22, 22);

		Dimension separatorSize = new Dimension(11, 22);

		// Each button's third argument is the action command that actionPerformed compares. This
		// window is registered as the listener of every button.
		this.verseChooserButton = new ToolButton(helper.translate("Verse chooser"), IconLibrary.getVerseChooserIcon(),
				"VERSE_CHOOSER");
		this.verseChooserButton.addActionListener(this);
		this.refreshButton = new ToolButton("Ezt a verset újra párosítani", IconLibrary.getRefreshIcon(), "REFRESH");
		this.refreshButton.addActionListener(this);
		this.simpleJoinButton = new ToolButton(
				"Kikapcsolva: egy magyar szóhoz párosítás. Bekapcsolva: több magyar szóhoz párosítás",
				IconLibrary.getClockOffIcon(), "SIMPLEJOIN");
		this.simpleJoinButton.addActionListener(this);
		this.prevWordButton = new ToolButton("A vers utolsó párosításának visszavonása", IconLibrary.getPrevRefIcon(),
				"PREVWORD");
		this.prevWordButton.addActionListener(this);
		this.hunOkButton = new ToolButton(
				"Vers számozási eltérés miatt kész a magyar vers és lépjek a következő magyar versre?",
				IconLibrary.getOkIcon(), "HUNOK");
		this.hunOkButton.addActionListener(this);
		this.unpairedButton = new ToolButton(
				"A Strong szám ehhez a magyar vershez tartozik, de nem párosítható magyar szóhoz",
				IconLibrary.getQuestionIcon(), "UNPAIRED");
		this.unpairedButton.addActionListener(this);
		this.prevVerseButton = new ToolButton("Vers számozási eltérés miatt lépjek az előző angol versre?",
				IconLibrary.getPrevVerseIcon(), "MOVE_TO_PREVIOUS_VERSE");
		this.prevVerseButton.addActionListener(this);
		this.nextVerseButton = new ToolButton("Vers számozási eltérés miatt lépjek a következő angol versre?",
				IconLibrary.getNextVerseIcon(), "MOVE_TO_NEXT_VERSE");
		this.nextVerseButton.addActionListener(this);
		this.deleteWordButton = new ToolButton(
				"Vers számozási eltérés miatt ez az angol Strong szám nem ehhez a magyar vershez tartozik. Lépjek a következő szóra?",
				IconLibrary.getDeleteIcon(), "DELETEWORD");
		this.deleteWordButton.addActionListener(this);

		mainPanel.actionToolBar.add(this.verseChooserButton);
		mainPanel.actionToolBar.add(this.refreshButton);
		mainPanel.actionToolBar.addSeparator(separatorSize);
		// The toolbar groups the buttons into one section for the hunText verse and one for the
		// kjvText verse, each headed by a label with that text's type.
		mainPanel.actionToolBar.add(new JLabel(hunText.getBibleType() + ":"));
		mainPanel.actionToolBar.add(this.simpleJoinButton);
		mainPanel.actionToolBar.add(this.prevWordButton);
		mainPanel.actionToolBar.add(this.hunOkButton);
		mainPanel.actionToolBar.addSeparator(separatorSize);
		mainPanel.actionToolBar.add(new JLabel(kjvText.getBibleType() + ":"));
		mainPanel.actionToolBar.add(this.unpairedButton);
		mainPanel.actionToolBar.add(this.prevVerseButton);
		mainPanel.actionToolBar.add(this.nextVerseButton);
		mainPanel.actionToolBar.add(this.deleteWordButton);
		mainPanel.actionToolBar.addSeparator(separatorSize);

		mainPanel.actionToolBar.add(strongLabel);

		// The preferred size is cleared first so getPreferredSize is computed from the toolbar's
		// current contents. That size is then fixed as preferred, minimum and maximum, so the
		// toolbar keeps its size.
		mainPanel.actionToolBar.setPreferredSize(null);
		Dimension PREFERRED_SIZE = new Dimension(mainPanel.actionToolBar.getPreferredSize().width,
				mainPanel.actionToolBar.getPreferredSize().height);
		mainPanel.actionToolBar.setPreferredSize(PREFERRED_SIZE);
		mainPanel.actionToolBar.setMinimumSize(PREFERRED_SIZE);
		mainPanel.actionToolBar.setMaximumSize(PREFERRED_SIZE);

		mainPanel.highlightToolBar.setPreferredSize(null);
		Dimension PREFERRED_SIZE2 = new Dimension(mainPanel.highlightToolBar.getPreferredSize().width,
				mainPanel.highlightToolBar.getPreferredSize().height);
		mainPanel.highlightToolBar.setPreferredSize(PREFERRED_SIZE2);
		mainPanel.highlightToolBar.setMinimumSize(PREFERRED_SIZE2);
		mainPanel.highlightToolBar.setMaximumSize(PREFERRED_SIZE2);

		mainPanel.viewToolBar.setPreferredSize(null);
		Dimension PREFERRED_SIZE3 = new Dimension(mainPanel.viewToolBar.getPreferredSize().width,
				mainPanel.viewToolBar.getPreferredSize().height);
		mainPanel.viewToolBar.setPreferredSize(PREFERRED_SIZE3);
		mainPanel.viewToolBar.setMinimumSize(PREFERRED_SIZE3);

		this.simpleJoinButton.resetBorder();
		this.verseChooserButton.resetBorder();
		this.refreshButton.resetBorder();
		this.prevWordButton.resetBorder();
		this.hunOkButton.resetBorder();
		this.unpairedButton.resetBorder();
		this.prevVerseButton.resetBorder();
		this.nextVerseButton.resetBorder();
		this.deleteWordButton.resetBorder();

		// The kjvText and hunText writers take the panel's display flags, which are false here,
		// while the third writer has Strong numbers and morphology forced off. maskPattern reads
		// the runs and output of all three writers.
		this.kjvPane = new VerseWriter(mainPanel, kjvText, null);
		kjvPane.showStrongNumbers = mainPanel.strongNumbersShown;
		kjvPane.showMorphology = mainPanel.morphTagsShown;
		kjvPane.showFootnotes = true;
		kjvPane.showCrossReferences = false;

		this.hunPane = new VerseWriter(mainPanel, hunText, null);
		hunPane.showStrongNumbers = mainPanel.strongNumbersShown;
		hunPane.showMorphology = mainPanel.morphTagsShown;
		hunPane.showFootnotes = true;
		hunPane.showCrossReferences = false;

		this.hebPane = new VerseWriter(mainPanel, hebText, null);
		hebPane.showStrongNumbers = false;
		hebPane.showMorphology = false;
		hebPane.showFootnotes = true;
		hebPane.showCrossReferences = false;

		// If the two types are "HUN" and "KJV", the path is "OszovStrong/HUN-KJV-párosítás.txt",
		// and saveVerseMap also writes the same path followed by "2".
		this.outputPath = "OszovStrong/" + hunText.getBibleType() + "-" + kjvText.getBibleType() + "-párosítás" + ".txt";

		// Earlier work is loaded before a verse is chosen, so chooseVerse can already warn about
		// verses that have been paired.
		findIcon();

		// Any answer other than YES, including closing the dialog, selects the stacked layout; the
		// same holds for the next question.
		int result1 = helper.showConfirmDialog("", "Versek párhuzamosan (egymás mellett) szerepeljenek?", this);
		if (result1 == JOptionPane.YES_OPTION)
		{
			this.parallelVerses = true;
		}
		else
		{
			this.parallelVerses = false;
		}

		int result2 = helper.showConfirmDialog("", "WLC is szerepeljen?", this);
		if (result2 == JOptionPane.YES_OPTION)
		{
			this.showWlc = true;
		}
		else
		{
			this.showWlc = false;
		}

		// chooseVerse renders the first verse. When the user cancels, the constructor returns
		// without a closing listener and with ready still false.
		if (!chooseVerse())
		{
			return;
		}

		this.addWindowListener(new WindowClosingListener(this));

		this.startDate = new Date();

		this.ready = true;
	}

	/**
	 * Flips between single and multi-word joining and shows the matching icon: the clock-on icon
	 * while simpleMode is false.
	 */
	private void toggleSimpleJoin()
	{
		this.simpleMode = !this.simpleMode;

		if (!this.simpleMode)
		{
			this.simpleJoinButton.setIcon(IconLibrary.getClockOnIcon());
		}
		else
		{
			this.simpleJoinButton.setIcon(IconLibrary.getClockOffIcon());
		}
	}

	/**
	 * Builds verseMap from the pairing file if it exists. Each non-empty line is split at its
	 * first tab into a trimmed reference key and a trimmed status value. A later line with the
	 * same key replaces an earlier one.
	 */
	private void findIcon() throws IOException
	{
		this.verseMap = new ScopedMap();

		File outputFile = new File(this.outputPath);

		if (outputFile.exists())
		{
			FileInputStream inputStream = new FileInputStream(this.outputPath);
			// The file is read as UTF-16 because saveVerseMap writes it in that encoding.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-16"));
			String line;

			while ((line = reader.readLine()) != null)
			{
				// parse line
				if (line.length() > 0)
				{
					int tabIndex = line.indexOf("\t");
					String verseKey = line.substring(0, tabIndex).trim();
					String verseValue = line.substring(tabIndex + 1).trim();

					this.verseMap.put(verseKey, verseValue);
				}
			}

			reader.close();
		}
	}

	/**
	 * Rewrites the whole pairing file from verseMap with the keys sorted by VersionComparator, one
	 * "key<TAB>status" line per verse. It then writes a companion file that holds only the
	 * reference and the annotated verse text, which is the second tab field of each status line.
	 */
	public final void saveVerseMap() throws IOException
	{
		Set keys = this.verseMap.keySet();
		Object[] array = keys.toArray();
		Arrays.sort(array, new VersionComparator());

		FileOutputStream os = new FileOutputStream(this.outputPath);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-16"));

		/* write out the lines */
		for (int i = 0; i < array.length; i++)
		{
			String verseKey = (String)array[i];
			String statusValue = (String)verseMap.get(verseKey);

			writer.write(verseKey + "\t" + statusValue);
			writer.newLine();
		}

		writer.close();

		FileOutputStream os2 = new FileOutputStream(this.outputPath + "2");
		BufferedWriter writer2 = new BufferedWriter(new OutputStreamWriter(os2, "UTF-16"));

		/* write out the lines */
		for (int i = 0; i < array.length; i++)
		{
			String verseKey = (String)array[i];
			String statusValue = (String)verseMap.get(verseKey);

			// Field 1 is the annotated verse text because saveCurrentVerse writes the elapsed
			// value first and the verse text second.
			ObjectStack statusValues = SwingHelper.split(statusValue, "\t");

			String hunVersion = (String)statusValues.get(1);

			writer2.write(verseKey + " " + hunVersion);
			writer2.newLine();
		}

		writer2.close();
	}

	/**
	 * Turns the recorded pairs for the current hunText verse into one status line in verseMap. The
	 * line holds the verse text with each paired word followed by its Strong codes, then the six
	 * pair lists joined with "=*=". The verse reference is also stored as STRONGJOIN_LASTVERSE.
	 * Nothing is stored when no pair exists.
	 */
	public final void saveCurrentVerse()
	{
		if (this.wordNumbers.size() == 0)
		{
			// skip void joins
			return;
		}

		this.kjvText.getVerseKey(this.verseIndex);
		// The key is the reference of the Hungarian verse, so pairs gathered from several kjvText
		// verses are all saved under the Hungarian verse.
		Version hunKey = this.hunText.getVerseKey(this.wordIndex);
		String verseKey = app.formatReference(hunKey.book, hunKey.chapter, hunKey.verse);

		String hunLine = "";
		String verseText = this.hunText.getTextRange(wordIndex, -1);
		// Words are counted by splitting on spaces, so pair word number j+1 refers to the j-th
		// space-separated token of this verse text.
		ObjectStack wordsX = SwingHelper.split(verseText, " ");

		Version lastVerseX = hunKey;
		Version newVerseX;

		// Rebuilds the verse text token by token, with a space before every token except the
		// first.
		for (int j = 0; j < wordsX.size(); j++)
		{
			String Str = "";

			if (j != 0)
				Str = Str + " ";

			String Line = Str + ((String)wordsX.get(j)).trim();

			for (int k = 0; k < this.wordNumbers.size(); k++)
			{
				int wordId = ((Integer)this.wordNumbers.get(k)).intValue();
				String strongCode = (String)this.strongCodes.get(k);

				if (wordId == j + 1)
				{
					int rowId = ((Integer)this.rowIds.get(k)).intValue();
					newVerseX = this.kjvText.getVerseKey(rowId);

					// When a pair's kjvText row differs from the last seen verse, a " ** KJV c:v
					// ** " marker is added. For the first pair the marker goes at the front of the
					// whole line, otherwise before this word. No marker is added if the verse text
					// already contains it. For example, a pair from KJV 3:17 on the fifth word
					// gives " ** KJV 3:17 ** word5".
					if (!newVerseX.matches(lastVerseX))
					{
						if (k == 0)
						{
							String numbersKey = "KJV " + newVerseX.chapter + ":" + newVerseX.verse;
							if (verseText.indexOf(numbersKey) == -1)
							{
								hunLine = " ** " + numbersKey + " ** " + hunLine;
							}
						}
						else
						{
							String numbersKey = "KJV " + newVerseX.chapter + ":" + newVerseX.verse;
							if (verseText.indexOf(numbersKey) == -1)
							{
								Line = " ** " + numbersKey + " ** " + Line;
							}
						}

						lastVerseX = newVerseX;
					}

					// A pair can carry several codes separated by tabs. Each code loses one
					// leading H or G and is appended as " <n>", so "H430" on a word gives "word
					// <430>".
					ObjectStack hunStrongCodes = SwingHelper.split(strongCode, "\t");

					for (int Index1 = 0; Index1 < hunStrongCodes.size(); Index1++)
					{
						String hunStrongTemp = (String)hunStrongCodes.get(Index1);
						String hunStrongCode = hunStrongTemp.trim();
						if (hunStrongCode.substring(0, 1).equals("H"))
						{
							hunStrongCode = hunStrongCode.substring(1);
						}

						if (hunStrongCode.substring(0, 1).equals("G"))
						{
							hunStrongCode = hunStrongCode.substring(1);
						}

						Line = Line + " <" + hunStrongCode + ">";

						// A pair made in multi-word mode gets an extra " <0>" after each of its
						// codes. The flag is the same for every code of the pair.
						boolean simple = ((Boolean)this.simpleFlags.get(k)).booleanValue();

						if (!simple)
						{
							Line = Line + " <0>";
						}
					}
				}
			}

			hunLine = hunLine + Line;
		}

		// handle prefix Strongs
		String linePrefix = "";

		// Pairs with a word number of 0 or less, which addPair(-1) creates for Strong numbers kept
		// without a word, are collected as codes for the front of the line.
		for (int k = 0; k < this.wordNumbers.size(); k++)
		{
			int wordId = ((Integer)this.wordNumbers.get(k)).intValue();

			if (wordId <= 0)
			{
				String strongCode = (String)this.strongCodes.get(k);

				ObjectStack hunStrongCodes = SwingHelper.split(strongCode, "\t");

				for (int Index1 = 0; Index1 < hunStrongCodes.size(); Index1++)
				{
					String hunStrongTemp = (String)hunStrongCodes.get(Index1);
					String hunStrongCode = hunStrongTemp.trim();
					if (hunStrongCode.substring(0, 1).equals("H"))
					{
						hunStrongCode = hunStrongCode.substring(1);
					}

					if (hunStrongCode.substring(0, 1).equals("G"))
					{
						hunStrongCode = hunStrongCode.substring(1);
					}

					linePrefix = linePrefix + " <" + hunStrongCode + ">";
				}
			}
		}

		/* process attribute Strongs */
		String lineStrongs = "";

		// Strong codes stored with word number 0 in the kjvText verse's WORDNUMBERS and
		// STRONGCODES arrays are also placed at the front. Both values are read as unsigned, so a
		// short stored as -25536 is written as <40000>.
		if (this.kjvText.hasStrongCodes())
		{
			byte[] wordNumbers2 = (byte[])this.kjvText.optionsTable.getValueAt(this.verseIndex, "WORDNUMBERS");
			short[] strongCodes2 = (short[])this.kjvText.optionsTable.getValueAt(this.verseIndex, "STRONGCODES");

			if (wordNumbers2 == null || wordNumbers2.length == 0)
			{
				wordNumbers2 = null;
			}

			if (wordNumbers2 != null)
			{
				for (int j = 0; j < wordNumbers2.length; j++)
				{
					byte wordNumber = wordNumbers2[j];
					int wordNumberI = (int)wordNumber & 255;

					if (wordNumberI == 0)
					{
						short strongNumber = strongCodes2[j];
						int strongNumberI = (int)strongNumber & 65535;

						lineStrongs = lineStrongs + " <" + strongNumberI + ">";
					}
				}
			}
		}

		// lineStrongs is prepended before linePrefix, so the final order is: word-less pair codes,
		// then attribute codes, then the verse words.
		if (!lineStrongs.equals(""))
		{
			hunLine = lineStrongs.trim() + " " + hunLine;
		}

		if (!linePrefix.equals(""))
		{
			hunLine = linePrefix.trim() + " " + hunLine;
		}

		// The list fields are joined with "=*=" so they fit in a single tab-separated field of the
		// status line.
		String simpleFlagsString = "";

		for (int i = 0; i < this.simpleFlags.size(); i++)
		{
			if (!simpleFlagsString.equals(""))
			{
				simpleFlagsString += "=*=";
			}

			simpleFlagsString = simpleFlagsString + this.simpleFlags.get(i);
		}

		String strongIndexesString = "";

		for (int i = 0; i < this.strongIndexes.size(); i++)
		{
			if (!strongIndexesString.equals(""))
			{
				strongIndexesString += "=*=";
			}

			strongIndexesString = strongIndexesString + this.strongIndexes.get(i);
		}

		String wordTextsString = "";

		for (int i = 0; i < this.wordTexts.size(); i++)
		{
			if (!wordTextsString.equals(""))
			{
				wordTextsString += "=*=";
			}

			wordTextsString = wordTextsString + this.wordTexts.get(i);
		}

		String strongCodesString = "";

		for (int i = 0; i < this.strongCodes.size(); i++)
		{
			if (!strongCodesString.equals(""))
			{
				strongCodesString += "=*=";
			}

			// Tabs inside a pair's codes become "/", because a tab would split the status line
			// into extra fields when it is read back.
			strongCodesString += SwingHelper.replaceAll((String)this.strongCodes.get(i), "\t", "/");
		}

		String rowIdsString = "";

		for (int i = 0; i < this.rowIds.size(); i++)
		{
			if (!rowIdsString.equals(""))
			{
				rowIdsString += "=*=";
			}

			rowIdsString = rowIdsString + this.rowIds.get(i);
		}

		Date endDate = new Date();
		int elapsed = SwingHelper.daysBetween(startDate, endDate);

		// Field order: elapsed value, annotated verse text, then the six labelled lists.
		// saveVerseMap relies on the annotated text being the second field.
		String statusValue = elapsed + "\t" + hunLine + "\t" + "hunStrongSimpleV:" + simpleFlagsString
				+ "\thunStrongKjvWordIdV:" + strongIndexesString + "\thunStrongKjvWordStrV:" + wordTextsString
				+ "\thunStrongV:" + strongCodesString + "\thunStrongKjvRowIdV:" + rowIdsString;

		this.verseMap.put(verseKey, statusValue);

		// chooseVerse opens the verse chooser at this reference next time, including after a
		// restart if userProps is persisted.
		this.app.userProps.setProperty("STRONGJOIN_LASTVERSE", verseKey);
	}

	/**
	 * Finishes the current Hungarian verse and moves to the next one. It saves the verse and the
	 * whole file before it checks whether the next verse was done before. A YES answer discards
	 * the old entry; a NO answer sends the user to chooseVerse; any other answer hides the window
	 * and returns false. allowNextVerse decides whether the kjvText row moves forward too. The
	 * tryPreloadedVerse argument is not read.
	 */
	private boolean advanceWord(boolean tryPreloadedVerse, boolean allowNextVerse) throws IOException,
			BadLocationException
	{
		// Saving happens first, so the finished verse is on disk even if the user then cancels the
		// next step.
		saveCurrentVerse();
		saveVerseMap();

		Version newVerse = this.hunText.getVerseKey(this.wordIndex + 1);
		String newValueStr = app.formatReference(newVerse.book, newVerse.chapter, newVerse.verse);

		if (this.verseMap.containsKey(newValueStr))
		{
			int Cancel = SwingHelper.showConfirmDialog(newValueStr,
					"A következő vers a vers már párosítva lett, újra párosítod?", this);

			if (Cancel != 0)
			{
				if (Cancel == 1)
				{
					return chooseVerse();
				}
				else
				{
					this.setVisible(false);
					return false;
				}
			}
			else
			{
				this.verseMap.remove(newValueStr);
			}
		}

		// wordIndex always moves forward one row, while verseIndex moves only on request. HUNOK
		// uses that to let the next Hungarian verse continue with the same kjvText verse.
		this.wordIndex++;

		if (allowNextVerse)
		{
			this.verseIndex++;
		}

		// maskPattern(true) may call advanceWord again when the new kjvText verse has no word to
		// pair. Verses without tagged words are therefore passed over one after another, and
		// because saveCurrentVerse skips empty verses, no lines are written for them.
		resetState(true, true);
		maskPattern(true);

		return true;
	}

	/**
	 * Always drops the waiting word. With clear set, it also drops every pair and candidate list
	 * and restarts the timer. Verse moves call it with clear false, so pairs already made for the
	 * Hungarian verse are kept. clearLastVerse is not read.
	 */
	private void resetState(boolean clear, boolean clearLastVerse)
	{
		this.lastWordId = -1;
		this.lastWord = "";
		this.lastStrong = "";

		if (clear)
		{
			this.exactMatches = new ObjectStack();
			this.stemMatches = new ObjectStack();
			this.suffixMatches = new ObjectStack();
			this.prefixMatches = new ObjectStack();
			this.wordNumbers = new ObjectStack();
			this.strongCodes = new ObjectStack();
			this.simpleFlags = new ObjectStack();
			this.strongIndexes = new ObjectStack();
			this.wordTexts = new ObjectStack();
			this.rowIds = new ObjectStack();

			if (this.verseMap == null)
			{
				this.verseMap = new ScopedMap();
			}

			this.startDate = new Date();
		}
	}

	/**
	 * Renders the current verses and, with tryPreloadedVerse, moves to the next Strong-tagged
	 * kjvText word after lastWordId and computes its candidates through newFolderIcon. It then
	 * colours tagged, current, paired and candidate words, moves to the next verses when nothing
	 * is left to pair, and loads a fresh HTML table into the text pane. Its result is true on
	 * every path shown.
	 */
	public final boolean maskPattern(boolean tryPreloadedVerse) throws IOException, BadLocationException
	{
		// showText is called with each text before its writer renders, so each writeVerse works on
		// the text it belongs to.
		this.mainPanel.showText(kjvText);
		this.kjvPane.writeVerse(false, this.verseIndex, false);
		this.mainPanel.showText(hunText);
		this.hunPane.writeVerse(false, this.wordIndex, false);

		// The third text is looked up by the kjvText verse's book, chapter and verse, so it
		// follows kjvText when the kjvText verse is moved by itself.
		if (this.showWlc)
		{
			Version verseKey = this.kjvText.getVerseKey(this.verseIndex);
			int hebIndex = this.hebText.findRow(verseKey.book, verseKey.chapter, verseKey.verse);
			this.mainPanel.showText(hebText);
			this.hebPane.writeVerse(false, hebIndex, false);
		}

		strongLabel.setText("");

		// Candidate lists are emptied before the word is picked, so stale candidates do not stay
		// highlighted when no new word is chosen.
		this.stopIcon();

		boolean wordSwitched = false;

		for (int i = 0; i < this.kjvPane.runs.size(); i++)
		{
			TextRun Run = (TextRun)this.kjvPane.runs.get(i);
			SimpleAttributeSet Attributes = Run.attributes;

			if (Attributes != null)
			{
				Object strongAttribute = Attributes.getAttribute("STRONG");

				String strongCode = null;
				ObjectStack strongCodes = null;

				if (strongAttribute != null && strongAttribute instanceof String)
				{
					strongCode = (String)strongAttribute;
					strongCodes = SwingHelper.split(strongCode, "\t");
				}

				// set Strong highlights
				if (strongCode != null && !"".equals(strongCode))
				{
					// Every run with a non-empty STRONG attribute gets a pale blue background,
					// which marks the words that take part in pairing.
					StyleConstants.setBackground(Attributes, new Color(235, 235, 255));
				}

				Object wordIdAttribute = Attributes.getAttribute("WORDID");

				int wordId = -1;

				if (wordIdAttribute != null && wordIdAttribute instanceof Integer)
				{
					wordId = ((Integer)wordIdAttribute).intValue();
				}

				if (tryPreloadedVerse)
				{
					// pick the next word with a Strong number that should be paired
					if (!wordSwitched && wordId >= 0)
					{
						if (strongCode != null && !"".equals(strongCode))
						{
							// Word ids rise through the verse, so the first tagged run whose id is
							// above lastWordId is the next word to pair. Runs after it are not
							// considered because wordSwitched becomes true.
							if (wordId > this.lastWordId)
							{
								boolean validLastWord = true;

								// A word whose codes include "H0" is passed over and is never
								// offered for pairing.
								if (strongCodes.contains("H0"))
								{
									validLastWord = false;
								}

								if (validLastWord)
								{
									lastWordId = wordId;
									lastWord = Run.text;
									lastStrong = strongCode;

									wordSwitched = true;

									// Candidates are computed right away, while lastWord and
									// lastStrong describe the new word.
									this.newFolderIcon();
								}
							}
						}
					}
				}

				// highlight the current word and show its Strong number
				if (
						(tryPreloadedVerse && wordSwitched && this.lastWordId == wordId) ||
						(!tryPreloadedVerse && this.lastWordId == wordId))
				{
					// The current word turns yellow, and its first code is looked up and shown in
					// the dictionary panel. The label lists all its codes; with more than one code
					// the label turns red with a warning, otherwise it returns to the default
					// background.
					SimpleAttributeSet attributes = Attributes;

					StyleConstants.setBackground(attributes, new Color(255, 255, 100));

					ObjectStack attributeValues = HighlightTextPane.getAttributeValues(attributes, "STRONG");

					if (attributeValues.size() != 0)
					{
						DatabaseInfo db = this.controlPanel.lookupEntry("STRONG", attributeValues.get(0), false);
						if (db != null)
						{
							this.controlPanel.selectEntry(db.getName());
						}

						String strongStr = (String)attributeValues.get(0);

						this.controlPanel.lookupField.setText(strongStr);

						String strongStrDetail = "";

						for(int zx = 0; zx < attributeValues.size(); zx++)
						{
							if(zx != 0)
								strongStrDetail += ", ";
							strongStrDetail += (String)attributeValues.get(zx);

						}

						if (attributeValues.size() <= 1)
						{
							strongLabel.setOpaque(false);
							strongLabel.setBackground(defaultBackground);
						}
						else
						{
							strongStrDetail += " !!! Több Strong szám !!!";
							strongLabel.setOpaque(true);
							strongLabel.setBackground(Color.red);
						}

						strongLabel.setText("Strong szám: " + strongStrDetail);
					}
				}
			}
		}

		/* if not in simple Strong mode, switch back to simple Strong mode */
		if (!this.simpleMode)
		{
			// Multi-word mode is ended after each render, so one toggle covers only the joins made
			// for one word.
			this.toggleSimpleJoin();
		}

		/* if we have tried a preloaded verse, but didn't find anything, then advance */
		if (tryPreloadedVerse && !wordSwitched)
		{
			// No tagged word remains after lastWordId, so the verse is complete: advanceWord saves
			// it and moves both texts forward, and the rest of this render is skipped.
			return advanceWord(true, true);
		}

		/* update the Hungarian text for content highlighting */
		for (int i = 0; i < this.hunPane.runs.size(); i++)
		{
			TextRun Run = (TextRun)this.hunPane.runs.get(i);
			SimpleAttributeSet Attributes = Run.attributes;

			if (Attributes != null)
			{
				Object wordIdAttribute = Attributes.getAttribute("WORDID");

				int wordId = -1;

				if (wordIdAttribute != null && wordIdAttribute instanceof Integer)
				{
					wordId = ((Integer)wordIdAttribute).intValue();
				}

				// Pair word numbers are 1-based while run WORDIDs start at 0, which is why a run
				// matches pairs whose number equals wordId + 1.
				if (wordId >= 0)
				{
					String basicStrong = "";

					for (int k = 0; k < this.wordNumbers.size(); k++)
					{
						int Index2 = ((Integer)this.wordNumbers.get(k)).intValue();
						String strongCodeX = (String)this.strongCodes.get(k);

						if (Index2 == wordId + 1)
						{
							if (!basicStrong.equals(""))
							{
								basicStrong = basicStrong + "\t";
							}

							basicStrong = basicStrong + strongCodeX;
						}
					}

					// Paired Hungarian words turn pale blue and carry their joined codes as a
					// STRONG attribute.
					if (!basicStrong.equals(""))
					{
						StyleConstants.setBackground(Attributes, new Color(235, 235, 255));
						Attributes.addAttribute("STRONG", basicStrong);
					}

					// These colour steps run in order and each later one overwrites the earlier
					// background. A word in any one candidate list gets the pale tint. A word in
					// exactMatches together with any other list, or in stemMatches together with
					// suffixMatches or prefixMatches, gets the stronger tint. suffixMatches with
					// prefixMatches alone stays pale.
					if (this.prefixMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 240));
					}

					if (this.suffixMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 240));
					}

					if (this.stemMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 240));
					}

					if (this.exactMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 240));
					}

					if (this.exactMatches.contains(new Integer(wordId))
							&& this.stemMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 200));
					}

					if (this.exactMatches.contains(new Integer(wordId))
							&& this.suffixMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 200));
					}

					if (this.exactMatches.contains(new Integer(wordId))
							&& this.prefixMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 200));
					}

					if (this.stemMatches.contains(new Integer(wordId))
							&& this.suffixMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 200));
					}

					if (this.stemMatches.contains(new Integer(wordId))
							&& this.prefixMatches.contains(new Integer(wordId)))
					{
						StyleConstants.setBackground(Attributes, new Color(255, 255, 200));
					}
				}
			}
		}

		// The writers re-emit their runs after the attributes were changed, so the HTML output
		// reflects the new colours.
		kjvPane.replayRuns(false);
		hunPane.replayRuns(false);

		if (this.showWlc)
		{
			hebPane.replayRuns(false);
		}

		// The column width is 100 percent when stacked, 50 percent side by side, and 33 percent
		// side by side with the third text shown.
		String columnWidth = "1";

		String column2 = "100";
		if (parallelVerses)
		{
			column2 = "50";

			if (this.showWlc && this.hebText != null)
			{
				column2 = "33";
			}
		}

		StringBuilder output = new StringBuilder();
		output.append("<body>");

		output.append("<table border=\"" + columnWidth + "\" cellpadding=\"3\">");

		// Headers use the verse-number font size plus 2 points, so a 10-point style gives 12-point
		// headers.
		int verseFontSize = StyleConstants.getFontSize(mainPanel.verseNumberStyle) + 2;
		String verseHeaderStart = "<b><font style=\"font-size: " + verseFontSize + "pt" + "\">";
		String verseHeaderEnd = "</font></b>";

		output.append("<tr>");
		if (this.hunText != null)
		{
			output.append("<td width=" + column2 + "% align=\"center\" valign=\"top\">");
			output.append(verseHeaderStart + this.hunText.getBibleType() + verseHeaderEnd + " (klikk=párosítás) ");
			output.append("</td>");
		}
		// In stacked mode each cell closes the row and opens a new one, so every text gets its own
		// row. The content row below repeats that pattern.
		if (!parallelVerses)
		{
			output.append("</tr>");
			output.append("<tr>");
		}
		if (this.kjvText != null)
		{
			output.append("<td width=" + column2 + "% align=\"center\" valign=\"top\">");
			output.append(verseHeaderStart + this.kjvText.getBibleType() + verseHeaderEnd
					+ " (klikk=csak információ)");
			output.append("</td>");
		}
		if (this.showWlc)
		{
			if (!parallelVerses)
			{
				output.append("</tr>");
				output.append("<tr>");
			}
			if (this.hebText != null)
			{
				output.append("<td width=" + column2 + "% align=\"center\" valign=\"top\">");
				output.append(verseHeaderStart + this.hebText.getBibleType() + verseHeaderEnd
						+ " (csak információ)");
				output.append("</td>");
			}
		}
		output.append("</tr>\n");

		output.append("<tr>");
		output.append("<td width=" + column2 + "% align=\"left\" valign=\"top\">");
		output.append(hunPane.output);
		output.append("</td>");
		if (!parallelVerses)
		{
			output.append("</tr>");
			output.append("<tr>");
		}
		output.append("<td width=" + column2 + "% align=\"left\" valign=\"top\">");
		output.append(kjvPane.output);
		output.append("</td>");
		if (this.showWlc)
		{
			if (!parallelVerses)
			{
				output.append("</tr>");
				output.append("<tr>");
			}
			output.append("<td width=" + column2 + "% align=\"left\" valign=\"top\">");
			output.append(hebPane.output);
			output.append("</td>");
		}
		output.append("</tr>\n");

		// A new editor kit and HTMLDocument are installed on every render, so the earlier content
		// and undo history are discarded before the table is inserted.
		HighlightTextPane textPane = mainPanel.bibleTextPane;
		ImageEditorKit kit = new ImageEditorKit(textPane);
		textPane.setEditorKit(kit);
		HTMLDocument doc = new HTMLDocument();
		textPane.setDocument(doc);
		textPane.resetUndo();

		kit.insertHTML(doc, doc.getLength(), output.toString(), 0, 0, null);

		output = new StringBuilder();

		return true;
	}

	/**
	 * Shows the window centred on the main frame, then an instruction message describing the
	 * clicks and the background colours used by maskPattern.
	 */
	public final void showIntro()
	{
		this.setLocationRelativeTo(BibleSession.mainFrame);
		this.setVisible(true);

		helper.showMessage("", "Jobb oldalon KJV, amelynek Strong számmal ellátott, kék háttérszínű "
				+ " szavait kell pátosítani.\n" + "Bal oldalon Károli fordítás, amelyhez párosítani kell.\n\n"
				+ "Károlinál: bal klikk=párosítás és jöhet a következő szó\n"
				+ "Károlinál: óra ikon + bal klikk = párosítás több szóhoz\n\n"
				+ "KJV-nél: bal klikk: információ a Strong számról\n\n"
				+ "KJV-nél: sárga háttérszínnel: amelyet most párosítani kell\n"
				+ "Károlinál: sárga háttérszínnel: szó, amelyet a program javasol párosításra\n"
				+ "Károlinál: halványsárga háttérszínnel: szavak, amelyek még szóbajöhetnek a program szerint\n\n"
				+ "", this);
	}

	/**
	 * Records one pair between the waiting kjvText word and Hungarian word wordX, which is
	 * 0-based, by appending to all six lists. It stores wordX + 1, so addPair(-1), used by
	 * UNPAIRED, stores 0, and saveCurrentVerse puts that pair's codes at the front of the line.
	 */
	public final void addPair(int wordX)
	{
		this.wordNumbers.add(new Integer(wordX + 1));
		this.strongCodes.add(this.lastStrong);
		this.simpleFlags.add(new Boolean(this.simpleMode));
		this.strongIndexes.add(new Integer(this.lastWordId));
		this.wordTexts.add(this.lastWord);
		this.rowIds.add(new Integer(this.verseIndex));
	}

	/**
	 * Asks for a verse until the user picks one that is new or agrees to redo it. Either
	 * cancelling or refusing the redo question with a non-NO answer returns false. NO shows the
	 * chooser again. On success both texts jump to the same reference, all state is cleared and
	 * rendering starts.
	 */
	private boolean chooseVerse() throws IOException, BadLocationException
	{
		for (;;)
		{
			Version lastVerse = new Version();

			// The chooser opens at the last saved verse when one was recorded, otherwise at a
			// default Version.
			String lastVerseStr = app.userProps.getProperty("STRONGJOIN_LASTVERSE");

			if(lastVerseStr != null)
			{
				lastVerse.parse(lastVerseStr);
			}

			VerseChooserDialog chooser;
			chooser = new VerseChooserDialog(this, this.mainPanel, lastVerse);
			chooser.notifyOnConfirm = false;
			chooser.showDialog();

			if (chooser.selectedBook != -1)
			{
				Version newVerse = new Version();
				newVerse.book = chooser.selectedBook;
				newVerse.chapter = chooser.selectedChapter;
				newVerse.verse = chooser.selectedVerse;

				String newValueStr = app.formatReference(newVerse.book, newVerse.chapter, newVerse.verse);

				if (this.verseMap.containsKey(newValueStr))
				{
					int Cancel = SwingHelper.showConfirmDialog(newValueStr,
							"Ez a vers már párosítva lett, újra párosítod?", this);

					if (Cancel != 0)
					{
						if (Cancel == 1)
						{
							continue;
						}

						return false;
					}
					else
					{
						this.verseMap.remove(newValueStr);
					}
				}

				// Both texts are positioned by the same book, chapter and verse reference;
				// afterwards the two row indexes can move apart independently.
				this.wordIndex = this.hunText.findRow(newVerse.book, newVerse.chapter, newVerse.verse);
				this.verseIndex = this.kjvText.findRow(newVerse.book, newVerse.chapter, newVerse.verse);

				resetState(true, true);
				maskPattern(true);
				break;
			}
			else
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Collects translation words for an English word from hunDict. Besides the word itself, it
	 * looks up forms with one of ten endings removed, a form with "ing" and one more letter
	 * removed, and the "id" to "y" form, so "said" is also looked up as "say". Words in the first
	 * stop set are skipped entirely. The second set filters only the direct translations, not
	 * those found through the other forms. Repeated results are removed.
	 */
	private static ObjectStack lookupStems(Lexicon hunDict, String word, ScopedSet noDelims,
			ScopedSet noCriteria)
	{
		ScopedSet empty = new ScopedSet();
		ObjectStack matches = new ObjectStack();

		// Stop words and tokens beginning with "__" return an empty list without any dictionary
		// lookup.
		if (noDelims.contains(word))
		{
			return matches;
		}

		if (word.startsWith("__"))
		{
			return matches;
		}

		Object value = null;
		int rowid = -1;

		// countRows acts as a row lookup here: -1 means no entry, and any other value is the row
		// that WordIndex reads.
		rowid = hunDict.countRows(word);

		if (rowid != -1)
		{
			WordIndex index = new WordIndex(hunDict, rowid);
			index.lowercaseWords();
			index.removeDuplicates();
			index.removeDelimiters();
			index.filterStopWords(empty, 1000);

			for (int i = 0; i < index.words.size(); i++)
			{
				if (noCriteria.contains(index.words.get(i)))
				{
					continue;
				}

				matches.add(index.words.get(i));
			}
		}

		// Every ending the word has is tried, so "walked" is looked up as both "walk" and "walke".
		String suffixes[] = new String[] { "ed", "d", "ing", "s", "er", "ly", "ful", "th", "ness", "est" };

		for (int i = 0; i < suffixes.length; i++)
		{
			if (word.endsWith(suffixes[i]))
			{
				rowid = hunDict.countRows(word.substring(0, word.length() - suffixes[i].length()));

				if (rowid != -1)
				{
					WordIndex index = new WordIndex(hunDict, rowid);
					index.lowercaseWords();
					index.removeDuplicates();
					index.removeDelimiters();
					index.filterStopWords(empty, 1000);
					matches.addAll(index.words);
				}
			}
		}

		if (word.endsWith("ing") && word.length() >= 4)
		{
			/* doubled consonant before -ing, e.g. running */
			rowid = hunDict.countRows(word.substring(0, word.length() - "ing".length() - 1));

			if (rowid != -1)
			{
				WordIndex index = new WordIndex(hunDict, rowid);
				index.lowercaseWords();
				index.removeDuplicates();
				index.removeDelimiters();
				index.filterStopWords(empty, 1000);
				matches.addAll(index.words);
			}
		}

		if (word.endsWith("id"))
		{
			rowid = hunDict.countRows(word.substring(0, word.length() - "id".length()) + "y");

			if (rowid != -1)
			{
				WordIndex index = new WordIndex(hunDict, rowid);
				index.lowercaseWords();
				index.removeDuplicates();
				index.removeDelimiters();
				index.filterStopWords(empty, 1000);
				matches.addAll(index.words);
			}
		}

		removeDuplicates(matches);

		return matches;
	}

	/**
	 * Reduces a word to a rough spelling key, so that differently spelled forms of a name can
	 * compare equal. The shared replacements run first, in order, and then one of five rule sets
	 * chosen by type, then repeated e and a are collapsed. For example, type 1 turns "Pharaoh"
	 * into "faraoh" and then into "farao", which equals the key of "farao". Any type outside 1 to
	 * 5 yields an empty string.
	 */
	private static String normalizeWord(int type, String word)
	{
		String result = "";

		result = word.toLowerCase();
		result = BibleSearch.stripAccents(result);
		result = SwingHelper.replaceAll(result, "ph", "f");
		result = SwingHelper.replaceAll(result, "sz", "s");
		result = SwingHelper.replaceAll(result, "y", "i");
		result = SwingHelper.replaceAll(result, "j", "i");
		result = SwingHelper.replaceAll(result, "eu", "u");
		result = SwingHelper.replaceAll(result, "as", "ah");
		result = SwingHelper.replaceAll(result, "ita", "");
		result = SwingHelper.replaceAll(result, "ite", "");
		result = SwingHelper.replaceAll(result, "ites", "");
		result = SwingHelper.replaceAll(result, "ine", "");
		result = SwingHelper.replaceAll(result, "ines", "");
		result = SwingHelper.replaceAll(result, "eus", "");

		// double consonants
		result = SwingHelper.replaceAll(result, "mm", "m");

		// remove h
		if (type == 1)
		{
			result = SwingHelper.replaceAll(result, "h", "");
			result = SwingHelper.replaceAll(result, "c", "k");
			result = SwingHelper.replaceAll(result, "z", "s");
		}
		// remove h
		else if (type == 2)
		{
			result = SwingHelper.replaceAll(result, "h", "");
			result = SwingHelper.replaceAll(result, "ch", "kh");
			result = SwingHelper.replaceAll(result, "z", "s");
		}
		// remove h, c and k
		else if (type == 3)
		{
			result = SwingHelper.replaceAll(result, "h", "");
			result = SwingHelper.replaceAll(result, "c", "");
			result = SwingHelper.replaceAll(result, "k", "");
			result = SwingHelper.replaceAll(result, "z", "s");
		}
		// a to e, remove h
		else if (type == 4)
		{
			result = SwingHelper.replaceAll(result, "a", "e");
			result = SwingHelper.replaceAll(result, "h", "");
			result = SwingHelper.replaceAll(result, "c", "k");
			result = SwingHelper.replaceAll(result, "z", "s");
		}
		// remove c, z and h
		else if (type == 5)
		{
			result = SwingHelper.replaceAll(result, "c", "");
			result = SwingHelper.replaceAll(result, "z", "");
			result = SwingHelper.replaceAll(result, "h", "");
		}
		else
		{
			// An empty key passes the empty-string check in pairCandidates, so an unknown type
			// finds nothing.
			result = "";
		}

		// remove double vowels
		result = SwingHelper.replaceAll(result, "eee", "e");
		result = SwingHelper.replaceAll(result, "aaa", "a");
		result = SwingHelper.replaceAll(result, "ee", "e");
		result = SwingHelper.replaceAll(result, "aa", "a");

		return result;
	}

	private ObjectStack matchWords(int type, ObjectStack index, String word, ScopedSet blacklist)
	{
		ObjectStack results = new ObjectStack();

		ObjectStack words1 = new ObjectStack();
		words1.add(normalizeWord(type, word));

		ObjectStack noWords = new ObjectStack();

		ObjectStack words2 = new ObjectStack();

		for (int i = 0; i < index.size(); i++)
		{
			words2.add(normalizeWord(type, (String)index.get(i)));
		}

		// The candidate list is empty, so only the accent-free second pass of pairCandidates runs,
		// comparing the normalized word with the normalized verse words. The returned numbers are
		// positions in the index list.
		results = this.pairCandidates(noWords, words2, words1, blacklist);

		return results;
	}

	/**
	 * Removes later copies of each string in place, keeping the first occurrence. Scanning j from
	 * the end means a removal never shifts an index that is still to be checked. Every element
	 * must be a String.
	 */
	private static void removeDuplicates(ObjectStack list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Object obj = list.get(i);
			String str = (String)obj;

			for (int j = list.size() - 1; j > i; j--)
			{
				if (str.equals((String)list.get(j)))
				{
					list.remove(j);
				}
			}
		}
	}

	/**
	 * Returns positions in the verse word lists that match any word in pairs. The first pass
	 * compares words as written and the second compares accent-stripped words. A verse word
	 * matches if it equals the candidate or starts with it and the rest is a known ending. Two
	 * variants of the candidate are also tried: one with a final "ik" dropped, and one with the
	 * vowel before its last letter dropped. Both word lists must be parallel, because one index
	 * refers to both.
	 */
	private ObjectStack pairCandidates(ObjectStack mightPair, ObjectStack mightPairLowercase,
			ObjectStack pairs, ScopedSet blacklist)
	{
		ObjectStack results = new ObjectStack();

		for (int i = 0; i < pairs.size(); i++)
		{
			String pairStr = (String)pairs.get(i);
			ScopedSet disqualified = blacklist;
			String pair = pairStr;
			ObjectStack twoLetterWords = mightPair;
			ObjectStack mightPairLowercase2 = mightPairLowercase;
			StrongJoinWindow lang1index = this;

			ObjectStack candidates = new ObjectStack(3);

			// Single punctuation characters cannot pair with anything, so they are skipped before
			// any comparison.
			if (pair.length() == 1)
			{
				if (" ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387"
						.indexOf(pair) != -1)
				{
					continue;
				}
			}

			// A candidate in the blacklist, which is the Hungarian stop set at every call shown,
			// is skipped. Each partial match also checks the full verse word against it.
			if (disqualified.contains(pair))
			{
				continue;
			}

			/* build list of potential matches */
			if (pair.startsWith("__"))
			{
				continue;
			}

			if (pair.length() == 0)
			{
				continue;
			}

			/* find exact matches */
			int pairs1Count = twoLetterWords.size();
			int pairs2Count = mightPairLowercase2.size();

			// Exact matches compare length first, which makes the equals call cheaper to skip.
			for (int m = 0; m < pairs1Count; m++)
			{
				String lang1word = (String)twoLetterWords.get(m);
				if (pair.length() == lang1word.length())
				{
					if (pair.equals(lang1word))
					{
						if (!candidates.contains(new Integer(m)))
						{
							candidates.add(new Integer(m));
						}
					}
				}
			}

			/* find partial matches */
			for (int k = 0; k < pairs1Count; k++)
			{
				String lang1word = (String)twoLetterWords.get(k);
				if (pair.length() < lang1word.length())
				{
					if (lang1word.startsWith(pair))
					{
						String remainder = lang1word.substring(pair.length());

						// If the remainder is not itself an ending, every split point is tried,
						// and the match counts when both halves are endings. With candidate "kez",
						// the word "kezeimben" leaves "eimben", which splits into "eim" and "ben".
						if (!lang1index.englishWords.contains(remainder))
						{
							// the remainder may be two suffixes in a row
							for (int Index2 = 1; Index2 < remainder.length(); Index2++)
							{
								String newPrefixA = remainder.substring(0, Index2);
								String newSuffixA = remainder.substring(Index2);

								if (lang1index.englishWords.contains(newPrefixA) &&
										lang1index.englishWords.contains(newSuffixA))
								{
									if (!disqualified.contains(pair + remainder))
									{
										if (!candidates.contains(new Integer(k)))
										{
											candidates.add(new Integer(k));
											break;
										}
									}
								}
							}
						}
						else if (!disqualified.contains(pair + remainder))
						{
							if (!candidates.contains(new Integer(k)))
							{
								candidates.add(new Integer(k));
							}
						}
					}
				}
				String prefix2A;

				// The candidate without "ik" is tried as a stem. With candidate "lakik", the stem
				// "lak" matches "laktak" because "tak" is in the ending list.
				if (pair.endsWith("ik") && (prefix2A = pair.substring(0, pair.length() - 2)).length() < lang1word.length())
				{
					if (lang1word.startsWith(prefix2A))
					{
						String remainder = lang1word.substring(prefix2A.length());

						if (!lang1index.englishWords.contains(remainder))
						{
							for (int Index2 = 1; Index2 < remainder.length(); Index2++)
							{
								String newPrefixA = remainder.substring(0, Index2);
								String newSuffixA = remainder.substring(Index2);

								if (lang1index.englishWords.contains(newPrefixA) && lang1index.englishWords.contains(newSuffixA))
								{
									if (!disqualified.contains(prefix2A + remainder))
									{
										if (!candidates.contains(new Integer(k)))
										{
											candidates.add(new Integer(k));
											break;
										}
									}
								}
							}
						}
						else if (!disqualified.contains(prefix2A + remainder))
						{
							if (!candidates.contains(new Integer(k)))
							{
								candidates.add(new Integer(k));
							}
						}
					}
				}
				String extraEnding = pair;

				if (pair.length() > 2)
				{
					// drop the vowel before the last letter
					if ("aáeéiíoóöőuúüű".indexOf(pair.charAt(pair.length() - 2)) != -1)
					{
						// When the second-to-last letter is a vowel, that vowel is dropped.
						// Candidate "bokor" becomes "bokr", which matches "bokrok" with the ending
						// "ok".
						extraEnding = pair.substring(0, pair.length() - 2) +
								SwingHelper.lastChars(pair, 1);

						if (extraEnding.length() < lang1word.length())
						{
							if (lang1word.startsWith(extraEnding))
							{
								String remainder = lang1word.substring(extraEnding.length());

								if (!lang1index.englishWords.contains(remainder))
								{
									for (int Index2 = 1; Index2 < remainder.length(); Index2++)
									{
										String newPrefixA = remainder.substring(0, Index2);
										String newSuffixA = remainder.substring(Index2);

										if (lang1index.englishWords.contains(newPrefixA) &&
												lang1index.englishWords.contains(newSuffixA))
										{
											if (!disqualified.contains(extraEnding + remainder))
											{
												if (!candidates.contains(new Integer(k)))
												{
													candidates.add(new Integer(k));
													break;
												}
											}
										}
									}
								}
								else if (!disqualified.contains(extraEnding + remainder))
								{
									if (!candidates.contains(new Integer(k)))
									{
										candidates.add(new Integer(k));
									}
								}
							}
						}
					}
				}
			}

			/* find exact matches */
			pair = BibleSearch.stripAccents(pair);
			// The second pass uses the accent-stripped candidate and the normalizedEnglishWords
			// set, and it does not try the two-ending split.
			for (int m = 0; m < pairs2Count; m++)
			{
				String lang1word = (String)mightPairLowercase2.get(m);
				if (pair.length() == lang1word.length())
				{
					if (pair.equals(lang1word))
					{
						if (!candidates.contains(new Integer(m)))
						{
							candidates.add(new Integer(m));
						}
					}
				}
			}

			/* find partial matches */
			for (int k = 0; k < pairs2Count; k++)
			{
				String lang1word = (String)mightPairLowercase2.get(k);

				if (pair.length() < lang1word.length())
				{
					if (lang1word.startsWith(pair))
					{
						String remainder = lang1word.substring(pair.length());

						if (lang1index.normalizedEnglishWords.contains(remainder))
						{
							if (!disqualified.contains(pair + remainder))
							{
								if (!candidates.contains(new Integer(k)))
								{
									candidates.add(new Integer(k));
								}
							}
						}
					}
				}
				String prefix2A;

				if (pair.endsWith("ik"))
				{
					if ((prefix2A = pair.substring(0, pair.length() - 2)).length() < lang1word.length())
					{
						if (lang1word.startsWith(prefix2A))
						{
							String remainder = lang1word.substring(prefix2A.length());

							if (lang1index.normalizedEnglishWords.contains(remainder))
							{
								if (!disqualified.contains(prefix2A + remainder))
								{
									if (!candidates.contains(new Integer(k)))
									{
										candidates.add(new Integer(k));
									}
								}
							}
						}
					}
				}
				String extraEnding = pair;

				if (pair.length() > 2)
				{
					if ("aáeéiíoóöőuúüű".indexOf(pair.charAt(pair.length() - 2)) != -1)
					{
						extraEnding = pair.substring(0, pair.length() - 2) +
								SwingHelper.lastChars(pair, 1);

						if (extraEnding.length() < lang1word.length())
						{
							if (lang1word.startsWith(extraEnding))
							{
								String remainder = lang1word.substring(extraEnding.length());

								if (lang1index.normalizedEnglishWords.contains(remainder))
								{
									if (!disqualified.contains(extraEnding + remainder))
									{
										if (!candidates.contains(new Integer(k)))
										{
											candidates.add(new Integer(k));
										}
									}
								}
							}
						}
					}
				}
			}

			/* add new matches to match list */
			pairs1Count = candidates.size();

			// Matches from all candidates are merged in the order they were found, without
			// repeats.
			for (int m = 0; m < pairs1Count; m++)
			{
				Integer ix = (Integer)candidates.get(m);

				if (!results.contains(ix))
				{
					results.add(ix);
				}
			}
		}

		return results;
	}

	/**
	 * Empties the four candidate lists.
	 */
	private void stopIcon()
	{
		this.exactMatches = new ObjectStack();
		this.stemMatches = new ObjectStack();
		this.suffixMatches = new ObjectStack();
		this.prefixMatches = new ObjectStack();
	}

	/**
	 * Computes candidates for the waiting word in four ways. exactMatches comes from hunDict
	 * translations of the word itself. stemMatches comes from the words listed under its Strong
	 * codes in kjvDict. suffixMatches comes from hunDict translations of those listed words.
	 * prefixMatches comes from the five spelling keys of normalizeWord. Words already paired are
	 * removed from all four lists.
	 */
	private void newFolderIcon()
	{
		this.stopIcon();

		String basicStrongs = this.lastStrong;
		// lastStrong may hold several tab-separated codes, and each code is looked up on its own
		// below.
		ObjectStack wordsRegular = SwingHelper.split(basicStrongs, "\t");

		// English stop words: lookupStems returns nothing for them.
		ScopedSet stopWordsEng = new ScopedSet();
		stopWordsEng.add("a");
		stopWordsEng.add("an");
		stopWordsEng.add("and");
		stopWordsEng.add("as");
		stopWordsEng.add("be");
		stopWordsEng.add("for");
		stopWordsEng.add("from");
		stopWordsEng.add("he");
		stopWordsEng.add("i");
		stopWordsEng.add("in");
		stopWordsEng.add("it");
		stopWordsEng.add("of");
		stopWordsEng.add("at");
		stopWordsEng.add("upon");
		stopWordsEng.add("on");
		stopWordsEng.add("she");
		stopWordsEng.add("that");
		stopWordsEng.add("the");
		stopWordsEng.add("their");
		stopWordsEng.add("they");
		stopWordsEng.add("to");
		stopWordsEng.add("was");
		stopWordsEng.add("were");
		stopWordsEng.add("will");
		stopWordsEng.add("with");
		stopWordsEng.add("you");
		stopWordsEng.add("your");

		// Hungarian stop words: pairCandidates never offers them, and lookupStems drops them from
		// direct translations.
		ScopedSet stopWordsHun = new ScopedSet();
		stopWordsHun.add("a");
		stopWordsHun.add("az");
		stopWordsHun.add("azt");
		stopWordsHun.add("e");
		stopWordsHun.add("ez");
		stopWordsHun.add("ezt");
		stopWordsHun.add("aki");
		stopWordsHun.add("akit");
		stopWordsHun.add("ki");
		stopWordsHun.add("kit");
		stopWordsHun.add("ami");
		stopWordsHun.add("amit");
		stopWordsHun.add("mi");
		stopWordsHun.add("mit");
		stopWordsHun.add("ennek");
		stopWordsHun.add("ezek");
		stopWordsHun.add("ezeket");
		stopWordsHun.add("ezeknek");
		stopWordsHun.add("annak");
		stopWordsHun.add("azok");
		stopWordsHun.add("azokat");
		stopWordsHun.add("azoknak");
		stopWordsHun.add("s");
		stopWordsHun.add("és");
		stopWordsHun.add("nem");
		stopWordsHun.add("ne");
		stopWordsHun.add("sem");
		stopWordsHun.add("se");
		stopWordsHun.add("de");
		stopWordsHun.add("hogy");
		stopWordsHun.add("ha");
		stopWordsHun.add("azért");
		stopWordsHun.add("ezért");
		stopWordsHun.add("is");
		stopWordsHun.add("meg");
		stopWordsHun.add("mely");
		stopWordsHun.add("melyet");
		stopWordsHun.add("melynek");
		stopWordsHun.add("amely");
		stopWordsHun.add("amelyet");
		stopWordsHun.add("amelynek");
		stopWordsHun.add("mily");
		stopWordsHun.add("mert");
		stopWordsHun.add("pedig");

		stopWordsHun.add("én");
		stopWordsHun.add("te");
		stopWordsHun.add("ő");
		stopWordsHun.add("mi");
		stopWordsHun.add("ti");
		stopWordsHun.add("ők");
		stopWordsHun.add("engem");
		stopWordsHun.add("téged");
		stopWordsHun.add("őt");
		stopWordsHun.add("minket");
		stopWordsHun.add("titeket");
		stopWordsHun.add("őket");
		stopWordsHun.add("egy");
		stopWordsHun.add("nekem");
		stopWordsHun.add("neked");
		stopWordsHun.add("neki");
		stopWordsHun.add("nekünk");
		stopWordsHun.add("nektek");
		stopWordsHun.add("nekik");
		stopWordsHun.add("nékem");
		stopWordsHun.add("néked");
		stopWordsHun.add("néki");
		stopWordsHun.add("nékünk");
		stopWordsHun.add("néktek");
		stopWordsHun.add("nékik");

		/* pattern the HUN text */

		for (int i = 0; i < this.hunPane.runs.size(); i++)
		{
			TextRun Run = (TextRun)this.hunPane.runs.get(i);
			SimpleAttributeSet Attributes = Run.attributes;

			if (Attributes != null)
			{
				Object wordIdAttribute = Attributes.getAttribute("WORDID");

				int wordId = -1;

				if (wordIdAttribute != null && wordIdAttribute instanceof Integer)
				{
					wordId = ((Integer)wordIdAttribute).intValue();
				}

				String basicStrong = "";

				if (wordId >= 0)
				{
					for (int k = 0; k < this.wordNumbers.size(); k++)
					{
						int Index2 = ((Integer)this.wordNumbers.get(k)).intValue();
						String strongCode = (String)this.strongCodes.get(k);

						if (Index2 == wordId + 1)
						{
							if (!basicStrong.equals(""))
							{
								basicStrong = basicStrong + "\t";
							}

							basicStrong = basicStrong + strongCode;
						}
					}

					// Paired words get a light grey background and their STRONG attribute here;
					// maskPattern later repaints paired words pale blue.
					if (!basicStrong.equals(""))
					{
						StyleConstants.setBackground(Attributes, new Color(245, 245, 245));
						Attributes.addAttribute("STRONG", basicStrong);
					}
				}

				// The candidate search runs once, triggered by the first unpaired word, and then
				// the loop ends. It covers the whole verse, not only that run. If every word is
				// paired, no candidates are computed.
				if (wordId >= 0 && basicStrong.equals(""))
				{
					this.lastWord = this.lastWord.trim();
					this.lastWord = this.lastWord.toLowerCase();
					this.lastWord = this.hunText.stripDelims(this.lastWord);

					/* collect the words of the verse, as written and without accents */
					ObjectStack hunWords = new ObjectStack();
					ObjectStack hunWordsNorm = new ObjectStack();

					// Verse words are split by spaces and numbered by position. These positions
					// must line up with the runs' WORDID values, because maskPattern compares the
					// two.
					String verseText = this.hunText.getTextRange(this.wordIndex, -1);
					ObjectStack wordsX = SwingHelper.split(verseText, " ");

					for (int i3 = 0; i3 < wordsX.size(); i3++)
					{
						String hunWord = (String)wordsX.get(i3);
						hunWord = this.hunText.stripDelims(hunWord);
						hunWord = hunWord.toLowerCase();
						String hunWordNorm = BibleSearch.stripAccents(hunWord);
						hunWords.add(hunWord);
						hunWordsNorm.add(hunWordNorm);
					}

					// words from the dictionary translations of the current word
					ObjectStack stems;
					stems = lookupStems(this.hunDict, this.lastWord, stopWordsEng,
							stopWordsHun);
					// hunWords and hunWordsNorm are built together, so a position found in either
					// pass names the same verse word.
					this.exactMatches = pairCandidates(hunWords, hunWordsNorm, stems, stopWordsHun);

					// words listed under the Strong numbers of the current word
					for (int i3 = 0; i3 < wordsRegular.size(); i3++)
					{
						String strongCode = (String)wordsRegular.get(i3);
						// A code with no kjvDict entry adds nothing to stemMatches or
						// suffixMatches.
						int Index2 = this.kjvDict.countRows(strongCode);

						if (Index2 != -1)
						{
							WordIndex index3 = new WordIndex(this.kjvDict, Index2);
							index3.lowercaseWords();
							index3.removeDuplicates();
							index3.removeDelimiters();
							index3.filterStopWords(null, 1000);
							ObjectStack index = index3.words;
							ObjectStack found = pairCandidates(hunWords, hunWordsNorm, index, stopWordsHun);
							this.stemMatches.addAll(found);
						}
					}

					// dictionary translations of the words listed under the Strong numbers
					for (int i3 = 0; i3 < wordsRegular.size(); i3++)
					{
						String strongCode = (String)wordsRegular.get(i3);
						int Index2 = this.kjvDict.countRows(strongCode);

						if (Index2 != -1)
						{
							WordIndex index3 = new WordIndex(this.kjvDict, Index2);
							index3.lowercaseWords();
							index3.removeDuplicates();
							index3.removeDelimiters();
							index3.filterStopWords(null, 1000);

							ObjectStack words3 = index3.words;

							ObjectStack index = new ObjectStack();

							for (int m = 0; m < words3.size(); m++)
							{
								String word3 = (String)words3.get(m);
								stems = lookupStems(this.hunDict, word3, stopWordsEng, stopWordsHun);
								index.addAll(stems);
							}

							ObjectStack found = pairCandidates(hunWords, hunWordsNorm, index, stopWordsHun);
							this.suffixMatches.addAll(found);
						}
					}

					// similar spelling after normalization
					for (int i3 = 1; i3 <= 5; i3++)
					{
						// Key types 1 to 5 are each tried, and the results are added together, so
						// a word may appear more than once in prefixMatches.
						ObjectStack found = matchWords(i3, hunWordsNorm, this.lastWord, stopWordsHun);
						this.prefixMatches.addAll(found);
					}

					// already paired words are no candidates
					for (int i3 = 0; i3 < this.wordNumbers.size(); i3++)
					{
						// Pair numbers are 1-based, hence the minus one. The while loops remove
						// every copy, since the lists built with addAll can hold repeats.
						int Index2 = ((Integer)this.wordNumbers.get(i3)).intValue();
						while (this.exactMatches.contains(new Integer(Index2 - 1)))
							this.exactMatches.remove(new Integer(Index2 - 1));
						while (this.stemMatches.contains(new Integer(Index2 - 1)))
							this.stemMatches.remove(new Integer(Index2 - 1));
						while (this.suffixMatches.contains(new Integer(Index2 - 1)))
							this.suffixMatches.remove(new Integer(Index2 - 1));
						while (this.prefixMatches.contains(new Integer(Index2 - 1)))
							this.prefixMatches.remove(new Integer(Index2 - 1));
					}

					break;
				}
			}
		}
	}

	/**
	 * Dispatches toolbar commands by their action command string. Any exception raised while
	 * handling a command is shown through helper.showException, so the window stays open.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			// REFRESH drops every pair made for the current Hungarian verse and starts again from
			// its first tagged word.
			if (e.getActionCommand().equals("REFRESH"))
			{
				resetState(true, true);
				maskPattern(true);
			}
			if (e.getActionCommand().equals("SIMPLEJOIN"))
			{
				toggleSimpleJoin();
			}
			// PREVWORD undoes the last pair and makes that word current again. The kjvText verse
			// is re-rendered so its runs are fresh, then scanned backwards for tagged words below
			// lastWordId. The first found is the word before the current one. The second found, if
			// any, is the one before that, and it becomes lastWordId, so maskPattern(true) picks
			// the next tagged word, which is the one whose pair was undone.
			if (e.getActionCommand().equals("PREVWORD"))
			{
				boolean foundLastWord = false;
				boolean foundSecondToLast = false;

				StrongJoinWindow mainForm = this;

				mainForm.mainPanel.showText(mainForm.kjvText);
				mainForm.kjvPane.writeVerse(false, mainForm.verseIndex, false);

				for (int i3 = mainForm.kjvPane.runs.size() - 1; i3 >= 0; i3--)
				{
					TextRun Run = (TextRun)mainForm.kjvPane.runs.get(i3);
					SimpleAttributeSet Attributes = Run.attributes;

					if (Attributes != null)
					{
						Object strongAttribute = Attributes.getAttribute("STRONG");
						String strongCode = null;

						if (strongAttribute != null && strongAttribute instanceof String)
						{
							strongCode = (String)strongAttribute;
						}

						Object wordIdAttribute = Attributes.getAttribute("WORDID");

						int wordId = -1;

						if (wordIdAttribute != null && wordIdAttribute instanceof Integer)
						{
							wordId = ((Integer)wordIdAttribute).intValue();
						}

						// For example, with tagged words 2, 5 and 9 and lastWordId 9, the scan
						// finds 5 and then 2 and stops. lastWordId becomes 2, and after the pair
						// is removed maskPattern picks 5 again.
						if (wordId >= 0 && wordId < mainForm.lastWordId)
						{
							if (strongCode != null && !"".equals(strongCode))
							{
								mainForm.lastWordId = wordId;
								mainForm.lastWord = Run.text;
								mainForm.lastStrong = strongCode;

								if (foundLastWord)
								{
									foundSecondToLast = true;
									break;
								}

								foundLastWord = true;
							}
						}
					}
				}

				// The last entry of all six pair lists is removed together, keeping them the same
				// length.
				if (mainForm.wordNumbers.size() - 1 >= 0)
				{
					mainForm.wordNumbers.removeAt(mainForm.wordNumbers.size() - 1);
					mainForm.strongCodes.removeAt(mainForm.strongCodes.size() - 1);
					mainForm.simpleFlags.removeAt(mainForm.simpleFlags.size() - 1);
					mainForm.strongIndexes.removeAt(mainForm.strongIndexes.size() - 1);
					mainForm.wordTexts.removeAt(mainForm.wordTexts.size() - 1);
					mainForm.rowIds.removeAt(mainForm.rowIds.size() - 1);
				}

				// With fewer than two earlier tagged words, the waiting state is cleared to -1, so
				// maskPattern starts again from the first tagged word.
				if (!foundSecondToLast)
				{
					mainForm.lastWordId = -1;
					mainForm.lastWord = "";
					mainForm.lastStrong = "";
				}

				boolean simpleJoin = false;

				// If the pair that is now last was made in multi-word mode, it is removed too.
				// Only this one extra entry is removed.
				if (mainForm.wordNumbers.size() - 1 >= 0)
				{
					simpleJoin = ((Boolean)mainForm.simpleFlags.get(mainForm.simpleFlags.size() - 1))
					.booleanValue();

					if (!simpleJoin)
					{
						mainForm.wordNumbers.removeAt(mainForm.wordNumbers.size() - 1);
						mainForm.strongCodes.removeAt(mainForm.strongCodes.size() - 1);
						mainForm.simpleFlags.removeAt(mainForm.simpleFlags.size() - 1);
						mainForm.strongIndexes.removeAt(mainForm.strongIndexes.size() - 1);
						mainForm.wordTexts.removeAt(mainForm.wordTexts.size() - 1);
						mainForm.rowIds.removeAt(mainForm.rowIds.size() - 1);
					}
				}

				mainForm.maskPattern(true);
			}

			// HUNOK ends the Hungarian verse but keeps the kjvText verse, for verses whose
			// numbering differs between the texts. The window is hidden when advanceWord reports
			// that the user stopped.
			if (e.getActionCommand().equals("HUNOK"))
			{
				int result1 = helper.showConfirmDialog("",
						"Vers számozási eltérés miatt kész a magyar vers és lépjek a következő magyar versre?",
						this);
				if (result1 == JOptionPane.YES_OPTION)
				{
					if (!advanceWord(true, false))
					{
						this.setVisible(false);
					}
				}
			}

			// DELETEWORD skips the current word without adding a pair. lastWordId still holds its
			// id, so maskPattern(true) moves to the next tagged word.
			if (e.getActionCommand().equals("DELETEWORD"))
			{
				int result1 = helper.showConfirmDialog("",
						"Vers számozási eltérés miatt ez az angol Strong szám nem ehhez a magyar vershez tartozik. Lépjek a következő szóra?",
						this);
				if (result1 == JOptionPane.YES_OPTION)
				{
					maskPattern(true);
				}
			}

			// UNPAIRED asks three times before it keeps the Strong number for this verse without a
			// word.
			if (e.getActionCommand().equals("UNPAIRED"))
			{
				int result1 = helper.showConfirmDialog("",
						"A Strong szám ehhez a magyar vershez tartozik, de nem párosítható magyar szóhoz. Lépjek a következő szóra?",
						this);
				if (result1 == JOptionPane.YES_OPTION)
				{
					int result2 = helper.showConfirmDialog("", "Nagyon ritka, hogy nem párosítható. Biztos lépjek a következő szóra?",
							this);
					if (result2 == JOptionPane.YES_OPTION)
					{
						int result3 = helper.showConfirmDialog("", "Lehet, hogy nem jól lett lefordítva, de meghatározható, hogy melyik szóról van szó. Biztos lépjek a következő szóra?",
								this);
						if (result3 == JOptionPane.YES_OPTION)
						{
							// addPair(-1) stores word number 0, so saveCurrentVerse places these
							// codes at the front of the line.
							addPair(-1);
							maskPattern(true);
						}
					}
				}
			}

			if (e.getActionCommand().equals("VERSE_CHOOSER"))
			{
				chooseVerse();
			}

			// The previous kjvText verse is only offered when verseIndex is above 0.
			if (e.getActionCommand().equals("MOVE_TO_PREVIOUS_VERSE"))
			{
				if (this.verseIndex > 0)
				{

					int result1 = helper.showConfirmDialog("", "Vers számozási eltérés miatt lépjek az előző angol versre?", this);
					if (result1 == JOptionPane.YES_OPTION)
					{
						// Pairs are kept and only the waiting word is dropped, so the Hungarian
						// verse goes on collecting pairs from the new kjvText verse, starting with
						// its first tagged word.
						resetState(false, true);

						this.verseIndex--;

						maskPattern(true);
					}
				}
			}

			// Moving to the next kjvText verse works like the previous-verse case but has no upper
			// bound check.
			if (e.getActionCommand().equals("MOVE_TO_NEXT_VERSE"))
			{

				int result1 = helper.showConfirmDialog("", "Vers számozási eltérés miatt lépjek a következő angol versre?", this);
				if (result1 == JOptionPane.YES_OPTION)
				{
					resetState(false, true);

					this.verseIndex++;

					maskPattern(true);
				}
			}
		}
		catch (Exception f)
		{
			helper.showException(f);
		}
	}
}
