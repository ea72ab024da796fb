package unnamed;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

// cached images used in the project
public final class IconLibrary {

  /**
   * Every getter passes a path under images/ to SwingHelper.instance.loadIcon. Names and
   * extensions must match the files exactly, and they are mixed: the logos are .jpg, tabtext is
   * .gif and the rest are .png.
   */
  public static ImageIcon getLogo32Icon() {
    return SwingHelper.instance.loadIcon("images/logo32.jpg");
  }

  public static ImageIcon getLogoBigIcon() {
    return SwingHelper.instance.loadIcon("images/logobig.jpg");
  }

  public static ImageIcon getLogoMiddleIcon() {
    return SwingHelper.instance.loadIcon("images/logomiddle.jpg");
  }

  public static ImageIcon getDeleteIcon() {
    return SwingHelper.instance.loadIcon("images/delete.png");
  }

  public static ImageIcon getNewFolderIcon() {
    return SwingHelper.instance.loadIcon("images/new_folder.png");
  }

  public static ImageIcon getPropertiesIcon() {
    return SwingHelper.instance.loadIcon("images/properties.png");
  }

  public static ImageIcon getSaveIcon() {
    return SwingHelper.instance.loadIcon("images/save.png");
  }

  public static ImageIcon getCancelIcon() {
    return SwingHelper.instance.loadIcon("images/cancel.png");
  }

  public static ImageIcon getBibleSearchIcon() {
    return SwingHelper.instance.loadIcon("images/bible_search.png");
  }

  public static ImageIcon getBibleSearch16Icon() {
    return SwingHelper.instance.loadIcon("images/bible_search16.png");
  }

  public static ImageIcon getDictSearchIcon() {
    return SwingHelper.instance.loadIcon("images/dict_search.png");
  }

  public static ImageIcon getDictSearch16Icon() {
    return SwingHelper.instance.loadIcon("images/dict_search16.png");
  }

  public static ImageIcon getPronunciationOnIcon() {
    return SwingHelper.instance.loadIcon("images/pronunciation_on.png");
  }

  public static ImageIcon getPronunciationOffIcon() {
    return SwingHelper.instance.loadIcon("images/pronunciation_off.png");
  }

  public static ImageIcon getFootnoteOnIcon() {
    return SwingHelper.instance.loadIcon("images/footnote_on.png");
  }

  public static ImageIcon getFootnoteOffIcon() {
    return SwingHelper.instance.loadIcon("images/footnote_off.png");
  }

  public static ImageIcon getRegistration16Icon() {
    return SwingHelper.instance.loadIcon("images/registration16.png");
  }

  public static ImageIcon getReferenceOnIcon() {
    return SwingHelper.instance.loadIcon("images/reference_on.png");
  }

  public static ImageIcon getReferenceOn16Icon() {
    return SwingHelper.instance.loadIcon("images/reference_on16.png");
  }

  public static ImageIcon getReferenceOffIcon() {
    return SwingHelper.instance.loadIcon("images/reference_off.png");
  }

  public static ImageIcon getVerseChooserIcon() {
    return SwingHelper.instance.loadIcon("images/verse_chooser.png");
  }

  public static ImageIcon getVerseChooser16Icon() {
    return SwingHelper.instance.loadIcon("images/verse_chooser16.png");
  }

  public static ImageIcon getCharLatinIcon() {
    return SwingHelper.instance.loadIcon("images/char_latin.png");
  }

  public static ImageIcon getCharGreekIcon() {
    return SwingHelper.instance.loadIcon("images/char_greek.png");
  }

  public static ImageIcon getCharHebrewIcon() {
    return SwingHelper.instance.loadIcon("images/char_hebrew.png");
  }

  public static ImageIcon getSearchHelpIcon() {
    return SwingHelper.instance.loadIcon("images/search_help.png");
  }

  public static ImageIcon getSearchAnalyzerIcon() {
    return SwingHelper.instance.loadIcon("images/search_analyzer.png");
  }

  public static ImageIcon getEtymologyAnalyzerIcon() {
    return SwingHelper.instance.loadIcon("images/etymology_analyzer.png");
  }

  public static ImageIcon getAnalyzerBook16Icon() {
    return SwingHelper.instance.loadIcon("images/analyzer_book16.png");
  }

  public static ImageIcon getAnalyzerStrong16Icon() {
    return SwingHelper.instance.loadIcon("images/analyzer_strong16.png");
  }

  public static ImageIcon getTabTextIcon() {
    return SwingHelper.instance.loadIcon("images/tabtext.gif");
  }

  public static ImageIcon getPrevChapterIcon() {
    return SwingHelper.instance.loadIcon("images/prev_chapter.png");
  }

  public static ImageIcon getPrevChapter16Icon() {
    return SwingHelper.instance.loadIcon("images/prev_chapter16.png");
  }

  public static ImageIcon getPrevVerseIcon() {
    return SwingHelper.instance.loadIcon("images/prev_verse.png");
  }

  public static ImageIcon getPrevVerse16Icon() {
    return SwingHelper.instance.loadIcon("images/prev_verse16.png");
  }

  public static ImageIcon getNextVerseIcon() {
    return SwingHelper.instance.loadIcon("images/next_verse.png");
  }

  public static ImageIcon getNextVerse16Icon() {
    return SwingHelper.instance.loadIcon("images/next_verse16.png");
  }

  public static ImageIcon getNextChapterIcon() {
    return SwingHelper.instance.loadIcon("images/next_chapter.png");
  }

  public static ImageIcon getNextChapter16Icon() {
    return SwingHelper.instance.loadIcon("images/next_chapter16.png");
  }

  public static ImageIcon getPrevRefIcon() {
    return SwingHelper.instance.loadIcon("images/prev_ref.png");
  }

  public static ImageIcon getPrevRef16Icon() {
    return SwingHelper.instance.loadIcon("images/prev_ref16.png");
  }

  public static ImageIcon getNextRefIcon() {
    return SwingHelper.instance.loadIcon("images/next_ref.png");
  }

  public static ImageIcon getNextRef16Icon() {
    return SwingHelper.instance.loadIcon("images/next_ref16.png");
  }

  public static ImageIcon getHistoryIcon() {
    return SwingHelper.instance.loadIcon("images/history.png");
  }

  public static ImageIcon getZoomInIcon() {
    return SwingHelper.instance.loadIcon("images/zoom_in.png");
  }

  public static ImageIcon getZoomIn16Icon() {
    return SwingHelper.instance.loadIcon("images/zoom_in16.png");
  }

  public static ImageIcon getZoomOutIcon() {
    return SwingHelper.instance.loadIcon("images/zoom_out.png");
  }

  public static ImageIcon getZoomOut16Icon() {
    return SwingHelper.instance.loadIcon("images/zoom_out16.png");
  }

  public static ImageIcon getOneChapterFindIcon() {
    return SwingHelper.instance.loadIcon("images/one_chapter_find.png");
  }

  public static ImageIcon getOneChapterOffIcon() {
    return SwingHelper.instance.loadIcon("images/one_chapter_off.png");
  }

  public static ImageIcon getOneChapterOnIcon() {
    return SwingHelper.instance.loadIcon("images/one_chapter_on.png");
  }

  public static ImageIcon getStrongOffIcon() {
    return SwingHelper.instance.loadIcon("images/strong_off.png");
  }

  public static ImageIcon getStrongOnIcon() {
    return SwingHelper.instance.loadIcon("images/strong_on.png");
  }

  public static ImageIcon getMorphOffIcon() {
    return SwingHelper.instance.loadIcon("images/morph_off.png");
  }

  public static ImageIcon getMorphOnIcon() {
    return SwingHelper.instance.loadIcon("images/morph_on.png");
  }

  public static ImageIcon getBubbleOffIcon() {
    return SwingHelper.instance.loadIcon("images/bubble_off.png");
  }

  public static ImageIcon getBubbleOnIcon() {
    return SwingHelper.instance.loadIcon("images/bubble_on.png");
  }

  public static ImageIcon getBookmarkIcon() {
    return SwingHelper.instance.loadIcon("images/bookmark.png");
  }

  public static ImageIcon getBookmarkWindowIcon() {
    return SwingHelper.instance.loadIcon("images/bookmark_window.png");
  }

  public static ImageIcon getBookmarkWindow16Icon() {
    return SwingHelper.instance.loadIcon("images/bookmark_window16.png");
  }

  public static ImageIcon getBookmarkNewIcon() {
    return SwingHelper.instance.loadIcon("images/bookmark_new.png");
  }

  public static ImageIcon getBookmarkModifyIcon() {
    return SwingHelper.instance.loadIcon("images/bookmark_modify.png");
  }

  public static ImageIcon getBookmarkDeleteIcon() {
    return SwingHelper.instance.loadIcon("images/bookmark_delete.png");
  }

  public static ImageIcon getRefreshIcon() {
    return SwingHelper.instance.loadIcon("images/refresh.png");
  }

  public static ImageIcon getGoBiblePanelIcon() {
    return SwingHelper.instance.loadIcon("images/go_bible_panel.png");
  }

  public static ImageIcon getClockOnIcon() {
    return SwingHelper.instance.loadIcon("images/clock_on.png");
  }

  public static ImageIcon getClockOffIcon() {
    return SwingHelper.instance.loadIcon("images/clock_off.png");
  }

  public static ImageIcon getQuestionIcon() {
    return SwingHelper.instance.loadIcon("images/question.png");
  }

  public static ImageIcon getKeyboardIcon() {
    return SwingHelper.instance.loadIcon("images/keyboard.png");
  }

  public static ImageIcon getInternetIcon() {
    return SwingHelper.instance.loadIcon("images/internet.png");
  }

  public static ImageIcon getInternet16Icon() {
    return SwingHelper.instance.loadIcon("images/internet16.png");
  }

  public static ImageIcon getSettingsIcon() {
    return SwingHelper.instance.loadIcon("images/settings.png");
  }

  public static ImageIcon getOkIcon() {
    return SwingHelper.instance.loadIcon("images/ok.png");
  }

  public static ImageIcon getStartSearchIcon() {
    return SwingHelper.instance.loadIcon("images/start_search.png");
  }

  public static ImageIcon getSelectAllIcon() {
    return SwingHelper.instance.loadIcon("images/select_all.png");
  }

  public static ImageIcon getSelectFromIcon() {
    return SwingHelper.instance.loadIcon("images/select_from.png");
  }

  public static ImageIcon getDeselectAllIcon() {
    return SwingHelper.instance.loadIcon("images/deselect_all.png");
  }

  public static ImageIcon getFind16Icon() {
    return SwingHelper.instance.loadIcon("images/find16.png");
  }

  public static ImageIcon getLookup16Icon() {
    return SwingHelper.instance.loadIcon("images/lookup16.png");
  }

  public static ImageIcon getLookupIcon() {
    return SwingHelper.instance.loadIcon("images/lookup.png");
  }

  public static ImageIcon getLookupAllIcon() {
    return SwingHelper.instance.loadIcon("images/lookup_all.png");
  }

  public static ImageIcon getSearchResult16Icon() {
    return SwingHelper.instance.loadIcon("images/search_result16.png");
  }

  public static ImageIcon getTabScrollOnIcon() {
    return SwingHelper.instance.loadIcon("images/tab_scroll_on.png");
  }

  public static ImageIcon getTabScrollOffIcon() {
    return SwingHelper.instance.loadIcon("images/tab_scroll_off.png");
  }

  public static ImageIcon getHorizontalIcon() {
    return SwingHelper.instance.loadIcon("images/horizontal.png");
  }

  public static ImageIcon getVerticalIcon() {
    return SwingHelper.instance.loadIcon("images/vertical.png");
  }

  public static ImageIcon getLookupInfoSearch16Icon() {
    return SwingHelper.instance.loadIcon("images/lookup_info_search16.png");
  }

  public static ImageIcon getLookupSearch16Icon() {
    return SwingHelper.instance.loadIcon("images/lookup_search16.png");
  }

  public static ImageIcon getLookupInfo16Icon() {
    return SwingHelper.instance.loadIcon("images/lookup_info16.png");
  }

  public static ImageIcon getLookupEmpty16Icon() {
    return SwingHelper.instance.loadIcon("images/lookup_empty16.png");
  }

  public static ImageIcon getLookupMouseOnIcon() {
    return SwingHelper.instance.loadIcon("images/lookup_mouse_on.png");
  }

  public static ImageIcon getLookupMouseOffIcon() {
    return SwingHelper.instance.loadIcon("images/lookup_mouse_off.png");
  }

  public static ImageIcon getScrollOnIcon() {
    return SwingHelper.instance.loadIcon("images/scroll_on.png");
  }

  public static ImageIcon getScrollOffIcon() {
    return SwingHelper.instance.loadIcon("images/scroll_off.png");
  }

  public static ImageIcon getScrollMinusIcon() {
    return SwingHelper.instance.loadIcon("images/scroll_minus.png");
  }

  public static ImageIcon getScrollPlusIcon() {
    return SwingHelper.instance.loadIcon("images/scroll_plus.png");
  }

  public static ImageIcon getImportIcon() {
    return SwingHelper.instance.loadIcon("images/import.png");
  }

  public static ImageIcon getImport2Icon() {
    return SwingHelper.instance.loadIcon("images/import2.png");
  }

  public static ImageIcon getBackgroundColorIcon() {
    return SwingHelper.instance.loadIcon("images/background_color.png");
  }

  public static ImageIcon getForegroundColorIcon() {
    return SwingHelper.instance.loadIcon("images/foreground_color.png");
  }

  public static ImageIcon getFontBoldIcon() {
    return SwingHelper.instance.loadIcon("images/font_bold.png");
  }

  public static ImageIcon getFontItalicIcon() {
    return SwingHelper.instance.loadIcon("images/font_italic.png");
  }

  public static ImageIcon getFontUnderlineIcon() {
    return SwingHelper.instance.loadIcon("images/font_underline.png");
  }

  public static ImageIcon getEmptyIcon() {
    return SwingHelper.instance.loadIcon("images/empty.png");
  }

  public static ImageIcon getVersePlusIcon() {
    return SwingHelper.instance.loadIcon("images/verse_plus.png");
  }

  public static ImageIcon getVerseMinusIcon() {
    return SwingHelper.instance.loadIcon("images/verse_minus.png");
  }

  public static ImageIcon getNoteIcon() {
    return SwingHelper.instance.loadIcon("images/note.png");
  }

  public static ImageIcon getNote16Icon() {
    return SwingHelper.instance.loadIcon("images/note16.png");
  }

  public static ImageIcon getDictIcon() {
    return SwingHelper.instance.loadIcon("images/dict.png");
  }

  public static ImageIcon getDict16Icon() {
    return SwingHelper.instance.loadIcon("images/dict16.png");
  }

  public static ImageIcon getPlayerPlayIcon() {
    return SwingHelper.instance.loadIcon("images/player_play.png");
  }

  public static ImageIcon getPlayerPauseIcon() {
    return SwingHelper.instance.loadIcon("images/player_pause.png");
  }

  public static ImageIcon getPlayerBackIcon() {
    return SwingHelper.instance.loadIcon("images/player_back.png");
  }

  public static ImageIcon getPlayerDeleteIcon() {
    return SwingHelper.instance.loadIcon("images/player_delete.png");
  }

  public static ImageIcon getPlayerMarkIcon() {
    return SwingHelper.instance.loadIcon("images/player_mark.png");
  }

  public static ImageIcon getInsertPictureIcon() {
    return SwingHelper.instance.loadIcon("images/insert_picture.png");
  }

  public static ImageIcon getAlignLeftIcon() {
    return SwingHelper.instance.loadIcon("images/align_left.png");
  }
  
  public static ImageIcon getAlignCenterIcon() {
    return SwingHelper.instance.loadIcon("images/align_center.png");
  }
  
  public static ImageIcon getAlignRightIcon() {
    return SwingHelper.instance.loadIcon("images/align_right.png");
  }

  public static ImageIcon getReadingIcon() {
    return SwingHelper.instance.loadIcon("images/reading.png");
  }

  public static ImageIcon getReadingStartIcon() {
    return SwingHelper.instance.loadIcon("images/reading_start.png");
  }

  public static ImageIcon getReadingStopIcon() {
    return SwingHelper.instance.loadIcon("images/reading_stop.png");
  }

  public static ImageIcon getUndoIcon() {
    return SwingHelper.instance.loadIcon("images/undo.png");
  }

  public static ImageIcon getRedoIcon() {
    return SwingHelper.instance.loadIcon("images/redo.png");
  }

  public static ImageIcon getBibleIcon() {
    return SwingHelper.instance.loadIcon("images/bible.png");
  }

  public static ImageIcon getBible16Icon() {
    return SwingHelper.instance.loadIcon("images/bible16.png");
  }

  public static ImageIcon getDownloadIcon() {
    return SwingHelper.instance.loadIcon("images/download.png");
  }

  public static ImageIcon getComment16Icon() {
    return SwingHelper.instance.loadIcon("images/comment16.png");
  }

  public static ImageIcon getEbook16Icon() {
    return SwingHelper.instance.loadIcon("images/ebook16.png");
  }

  public static ImageIcon getBuy16Icon() {
    return SwingHelper.instance.loadIcon("images/buy16.png");
  }
  
  public static ImageIcon getOnOffIcon() {
    return SwingHelper.instance.loadIcon("images/on_off.png");
  }

  // utility
  public static JScrollPane createHtmlScrollPane(String html) {
    JEditorPane jEditorPane1;
    JScrollPane scrollPane;

    jEditorPane1 = new JEditorPane();
    // The pane is read-only and only displays the given HTML.
    jEditorPane1.setEditable(false);
    // The HTML kit must be installed before setText below. Otherwise the markup is shown as plain
    // text.
    jEditorPane1.setEditorKit(jEditorPane1.getEditorKitForContentType("text/html"));
    // Both the editor and the scroll pane get 450x300 as preferred and maximum size, so layouts
    // that honor these limits keep the pane at that size.
    jEditorPane1.setPreferredSize(new Dimension(450, 300));
    jEditorPane1.setMaximumSize(new Dimension(450, 300));

    scrollPane = new JScrollPane(jEditorPane1);
    scrollPane.setPreferredSize(new Dimension(450, 300));
    scrollPane.setMaximumSize(new Dimension(450, 300));

    // show content
    jEditorPane1.setText(html);
    // This puts the caret at the start, so the pane opens scrolled to the top of the document.
    jEditorPane1.select(0,0);

    return scrollPane;
  }


  // fixes O/I/L and 0/1 mix-ups in the three-character parts after the first dash
  public static String normalizeStrongNumber(String strongNumber) {
    String result = "";
    ObjectStack vector;
    String codeStr, pre;
    String s0, s1, s2;

    // Trimming and upper-casing come first, so the checks below only need uppercase letters and
    // even the no-dash result is normalized.
    strongNumber = strongNumber.trim();
    strongNumber = strongNumber.toUpperCase();

    // nothing to fix without a dash
    if (strongNumber.indexOf("-") == -1) {
      return strongNumber;
    }

    result = "";
    // The parts are joined back with no separator, so the result has no dashes. For example "
    // g-lo1" becomes "G-LO1", which splits into "G" and "LO1". The second part turns into "10I",
    // giving "G10I".
    vector = SwingHelper.split(strongNumber, "-", false);
    for (int i = 0; i < vector.size(); i++) {
      codeStr = (String) vector.get(i);
      // The first part, and any part that is not exactly three characters long, passes through
      // unchanged.
      if ((i == 0) || (codeStr.length() != 3)) {
        // first part or not a three-character code, so keep it
      } else {
        // process the strongCode
        s0 = codeStr.charAt(0) + "";
        s1 = codeStr.charAt(1) + "";
        s2 = codeStr.charAt(2) + "";
        if (s0.equals("O")) { s0 = "0"; }
        if (s0.equals("I")) { s0 = "1"; }
        if (s0.equals("L")) { s0 = "1"; }
        if (s1.equals("O")) { s1 = "0"; }
        if (s1.equals("I")) { s1 = "1"; }
        if (s1.equals("L")) { s1 = "1"; }
        if (s2.equals("0")) { s2 = "O"; }
        if (s2.equals("1")) { s2 = "I"; }
        codeStr = s0 + s1 + s2;
      }
      // copy codeStr
      result += codeStr;
    }

    return result;
  }


  // CD numbering support

  public static String[] getCdNumTypes() {
    // A missing CDNUM value yields an empty array through parseCdNumTypes.
    String cdNum = BibleSession.instance.userProps.getProperty("CDNUM");
    return parseCdNumTypes(cdNum);
  }

  public static String[] parseCdNumTypes(String cdNum) {
    // Null counts as empty. Empty, unknown, lowercase or one-character values give an empty array,
    // never null.
    if (cdNum == null) { cdNum = ""; }
    // Only the first two characters decide. No prefix here is a prefix of another, so the order of
    // the checks does not change the result.
    if (cdNum.startsWith("CD")) return new String[] { "PRG", "STRONG", "CROSSREF" };
    if (cdNum.startsWith("CA")) return new String[] { "PRG", "CROSSREF" };
    if (cdNum.startsWith("CP")) return new String[] { "PRG" };
    if (cdNum.startsWith("CH")) return new String[] { "PRG", "STRONG", "CROSSREF", "HEBREW" };
    if (cdNum.startsWith("EP")) return new String[] { "PRG" };
    if (cdNum.startsWith("ES")) return new String[] { "STRONG" };
    if (cdNum.startsWith("EC")) return new String[] { "CROSSREF" };
    if (cdNum.startsWith("EH")) return new String[] { "HEBREW" };
    if (cdNum.startsWith("PF")) return new String[] { "PRG", "STRONG", "CROSSREF" };
    if (cdNum.startsWith("PC")) return new String[] { "PRG", "CROSSREF" };
    if (cdNum.startsWith("PS")) return new String[] { "PRG", "STRONG" };
    if (cdNum.startsWith("PH")) return new String[] { "PRG", "HEBREW" };
    if (cdNum.startsWith("SZ")) return new String[] { "SZPA" };
    return new String[0];
  }

  public static boolean hasCdNumbering() {
    String cdNum = BibleSession.instance.userProps.getProperty("CDNUM");
    // During the extended trial a missing or empty value is treated as a CD value. Only this check
    // does that substitution, and getCdNumTypes still sees the stored value.
    if ((cdNum == null || "".equals(cdNum)) && LicenseManager.extendedTrial) {
      cdNum = "CD-..."; // support for the extended trial
    }
    // Any value starting with C counts, including ones parseCdNumTypes does not know, such as
    // "CX". EP, ES, EC, EH, PF, PC, PS, PH and SZ values give false.
    return (cdNum != null && cdNum.startsWith("C")) ? true : false;
  }


} // IconLibrary
