/*
 * On each caret event, rebuilds a description of every character in the owner's input area and
 * writes it to the output area. Each character becomes its UTF-16 code in lowercase hex, then a
 * parenthesized name from the rules below when the reverse lookup yields one, then a space. The
 * whole text is reprocessed on every caret move, and a fresh transliterator with the full rule
 * list is built for every character.
 */
package unnamed;

import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import app.ui.SwingHelper;

public final class HebrewCaretListener
    implements CaretListener {

  private TransliterationFrame owner;

  public HebrewCaretListener(TransliterationFrame owner) {
    super();
    this.owner = owner;
  }

  public final void caretUpdate(CaretEvent e) {
    // A null event triggers no update and leaves the output as it was.
    if (e == null) {
      return;
    }

    // Obtain the text from the input area.
    String text = this.owner.inputArea.getText();

    // Example: for the input "a" the entry is "61 " when the lookup returns the character
    // unchanged; for U+05D0 the hex part is "5d0", and a lookup result of "  alef" is trimmed,
    // giving "5d0(alef) ".
    String output = "";

    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // toHexString gives lowercase digits with no leading zeros, so entries vary in length; for
      // example "A" gives "41".
      output += Integer.toHexString((int) c & 0xffff).toString();

      String str = c + "";

      // Create the processor.
      HebrewTransliterator process = new HebrewTransliterator();

      // Create the rules for the Hebrew character names.
      process.postRules.mappings = new Vector();
      // Each name key starts with two spaces; the trim after the lookup removes that padding
      // before the name is shown.
      process.postRules.addMapping("  alef", "\u05D0");
      process.postRules.addMapping("  bet", "\u05D1");
      process.postRules.addMapping("  gimel", "\u05D2");
      process.postRules.addMapping("  dalet", "\u05D3");
      process.postRules.addMapping("  he", "\u05D4");
      process.postRules.addMapping("  vav", "\u05D5");
      process.postRules.addMapping("  zayin", "\u05D6");
      process.postRules.addMapping("  het", "\u05D7");
      process.postRules.addMapping("  tet", "\u05D8");
      process.postRules.addMapping("  yod", "\u05D9");
      process.postRules.addMapping("  final_kaf", "\u05DA");
      process.postRules.addMapping("  kaf", "\u05DB");
      process.postRules.addMapping("  lamed", "\u05DC");
      process.postRules.addMapping("  final_mem", "\u05DD");
      process.postRules.addMapping("  mem", "\u05DE");
      process.postRules.addMapping("  final_nun", "\u05DF");
      process.postRules.addMapping("  nun", "\u05E0");
      process.postRules.addMapping("  samekh", "\u05E1");
      process.postRules.addMapping("  ayin", "\u05E2");
      process.postRules.addMapping("  final_pe", "\u05E3");
      process.postRules.addMapping("  pe", "\u05E4");
      process.postRules.addMapping("  final_tsadi", "\u05E5");
      process.postRules.addMapping("  tsadi", "\u05E6");
      process.postRules.addMapping("  qof", "\u05E7");
      process.postRules.addMapping("  resh", "\u05E8");
      process.postRules.addMapping("  shin", "\u05E9");
      process.postRules.addMapping("  tav", "\u05EA");
      process.postRules.addMapping("  sheva", "\u05B0");
      process.postRules.addMapping("  hataf_segol", "\u05B1");
      process.postRules.addMapping("  hataf_patah", "\u05B2");
      process.postRules.addMapping("  hataf_qamats", "\u05B3");
      process.postRules.addMapping("  hiriq", "\u05B4");
      process.postRules.addMapping("  tsere", "\u05B5");
      process.postRules.addMapping("  segol", "\u05B6");
      process.postRules.addMapping("  patah", "\u05B7");
      process.postRules.addMapping("  qamats", "\u05B8");
      process.postRules.addMapping("  holam", "\u05B9");
      process.postRules.addMapping("  qubuts", "\u05BB");
      process.postRules.addMapping("  dagesh", "\u05BC");
      process.postRules.addMapping("  meteg", "\u05BD");
      process.postRules.addMapping("  puntuation_maqaf", "\u05BE");
      process.postRules.addMapping("  rafe", "\u05BF");
      process.postRules.addMapping("  punctuation_paseq", "\u05C0");
      process.postRules.addMapping("  shin_dot", "\u05C1");
      process.postRules.addMapping("  sin_dot", "\u05C2");
      process.postRules.addMapping("  punctuation_sof_pasuq", "\u05C3");
      process.postRules.addMapping("  ligature_yiddish_double_vav", "\u05F0");
      process.postRules.addMapping("  ligature_yiddish_vav_yod", "\u05F1");
      process.postRules.addMapping("  ligature_yiddish_double_yod", "\u05F2");
      process.postRules.addMapping("  puctation_geresh", "\u05F3");
      process.postRules.addMapping("  puctation_gershayim", "\u05F4");

      // The lookup maps the single-character string back toward a key.
      String transliteration = process.postRules.applyReverseMappings(str);
      transliteration = transliteration.trim();

      // Nothing is added when the trimmed result is empty or equals the input character, so
      // unmatched characters show only their hex code; a space, for example, gives "20 ".
      if (!"".equals(transliteration)) {
        if (!transliteration.equals(c + "")) {
          output += "(" +
              transliteration + ")";
        }
      }

      output += " ";
    }

    // The output replaces the previous text rather than adding to it.
    this.owner.outputArea.setText(output);
  }

}
