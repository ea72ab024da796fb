/*
 * Rewrites text by applying an ordered table of string pairs, each replacing its first string with
 * its second. One of the load methods must run first: each one builds a new table through
 * addMapping, and that table becomes the only active one. transliterate repeats forward passes
 * until the text stops changing. applyReverseMappings makes one pass from target back to source.
 * keepTargetChars filters text down to characters seen in any target added since construction. The
 * active table and the two tab-separated log buffers are the shared state, and the buffers, unlike
 * the table, carry over from one load to the next.
 */
package unnamed;

import app.ui.SwingHelper;
import java.util.Vector;

public final class Transliterator {

    /**
     * Tab-separated logs of every source and target string passed to addMapping since
     * construction. The load methods replace mappings but never reset these, so after loading
     * Hebrew and then Greek, targetText still holds the Hebrew targets. Of the two, only
     * targetText is read, by keepTargetChars.
     */
    private StringBuilder sourceText = new StringBuilder(), targetText = new StringBuilder();
    /**
     * Ordered list of String[2] entries, with index 0 the source and index 1 the target. It is
     * null until a load method runs, and each load method replaces it with a fresh list. Order
     * matters because each entry works on the output of the entries before it.
     */
    public Vector mappings = null;
    /** While false, transliterate returns its text unchanged. */
    private boolean enabled = true;

    /**
     * Only transliterate checks this flag; applyMappings, applyReverseMappings and keepTargetChars
     * behave the same either way.
     */
    public final void setEnabled(boolean p_enabled) {
        enabled = p_enabled;
    }

    /**
     * Builds a table from a Latin transcription to pointed Hebrew. Within it, an entry whose
     * target is a longer sequence comes before the entry whose target is part of that sequence.
     * This lets applyReverseMappings, which goes from target to source in the same order, claim
     * the longer sequence first.
     */
    public final void loadHebrewPoints() {
        //Load vector
        mappings = new Vector();

        //1. For vowels
        addMapping("\u0259", "\u05b0"); //sh'va
        addMapping("\u0115", "\u05b1"); //e (h'taf segol)
        addMapping("\u0103", "\u05b2"); //a (h'taf patach)
        addMapping("\u014f", "\u05b3"); //o (h'taf qamets)
        // Placed before the plain hiriq entry. In reverse, hiriq followed by yod becomes U+00EE
        // whole; if the hiriq entry ran first it would leave i plus a bare yod, which the yod
        // entry later turns into y.
        addMapping("\u00ee", "\u05b4\u05d9");
        addMapping("i", "\u05b4");
        addMapping("\u00ea", "\u05b5\u05d9");
        addMapping("\u0113", "\u05b5"); //e (tsere)
        addMapping("\u1ec7", "\u05b6\u05d9");
        addMapping("e", "\u05b6"); //segol
        addMapping("a", "\u05b7"); //patach
        addMapping("\u0101", "\u05b8"); //qamets
        // The same source appears twice, with its two targets in opposite order. Going forward,
        // the first entry replaces every occurrence, so the second finds none left; in reverse,
        // both holam-then-waw and waw-then-holam map back to U+00F4.
        addMapping("\u00f4", "\u05b9\u05d5");
        addMapping("\u00f4", "\u05d5\u05b9");
        addMapping("\u014d", "\u05b9"); //o
        addMapping("u", "\u05bb"); //qibbuts

        //2. Consonants
        addMapping("\u00fb", "\u05d5\u05bc");
        addMapping("'", "\u05d0"); //aleph
        // Dagesh forms come before their plain letter. In reverse, bet with dagesh becomes b
        // before the lone bet entry could turn the bet into U+1E07 and leave the dagesh stranded.
        addMapping("b", "\u05d1\u05bc"); //bet
        addMapping("\u1e07", "\u05d1"); //bet
        addMapping("g", "\u05d2\u05bc"); //gimel
        addMapping("\u1e21", "\u05d2"); //gimel
        addMapping("d", "\u05d3\u05bc"); //dalet
        addMapping("\u1e0f", "\u05d3"); //dalet
        addMapping("h", "\u05d4"); //he
        addMapping("w", "\u05d5"); //waw
        addMapping("z", "\u05d6"); //zayin
        addMapping("\u1e25", "\u05d7"); //het
        addMapping("\u1e6d", "\u05d8"); //tet
        addMapping("y", "\u05d9"); //yod
        addMapping("k", "\u05db\u05bc"); //kaf
        addMapping("\u1e35", "\u05db"); //kaf
        // Final kaf reuses the sources of kaf, so in reverse both the final and medial forms come
        // back as k or U+1E35. Going forward, the earlier medial entries have already replaced
        // every k.
        addMapping("k", "\u05da\u05bc"); //final kaf
        addMapping("\u1e35", "\u05da"); //final kaf
        addMapping("l", "\u05dc"); //lamed
        addMapping("m", "\u05de"); //mem
        addMapping("m", "\u05dd"); //final mem
        addMapping("n", "\u05e0"); //nun
        addMapping("n", "\u05df"); //final nun
        addMapping("s", "\u05e1"); //samek
        addMapping("\u02bf", "\u05e2"); //ayin
        addMapping("p", "\u05e4\u05bc");
        // A two-character source, p followed by a combining macron. In reverse it receives plain
        // pe only after the dagesh entry above has claimed pe with dagesh.
        addMapping("p\u0304", "\u05e4");
        addMapping("p", "\u05e3\u05bc");
        addMapping("p\u0304", "\u05e3");
        addMapping("\u1e63", "\u05e6"); //tsade
        addMapping("\u1e63", "\u05e5"); //final tsade
        addMapping("q", "\u05e7"); //qof
        addMapping("r", "\u05e8"); //resh
        // The dotted shin entries come before the undotted one. In reverse, shin with a sin or
        // shin dot maps to U+015B or U+0161 as a whole, and only a bare shin reaches the last
        // entry.
        addMapping("\u015b", "\u05e9\u05c2");
        addMapping("\u0161", "\u05e9\u05c1");
        addMapping("\u0161", "\u05e9"); //sin+shin
        addMapping("t", "\u05ea\u05bc"); //tav
        addMapping("\u1e6f", "\u05ea"); //tav
    }

    /**
     * Loads the 27 Hebrew letters followed by seven vowel points. Through addMapping, these
     * targets land in targetText, which keepTargetChars uses as its set of characters to keep.
     */
    public final void loadHebrewLettersAndPoints() {
        //Load vector
        mappings = new Vector();

        //a. Consonants
        addMapping("", "\u05d0"); //aleph
        addMapping("", "\u05d1"); //bet
        addMapping("", "\u05d2"); //gimel
        addMapping("", "\u05d3"); //dalet
        addMapping("", "\u05d4"); //he
        addMapping("", "\u05d5"); //waw
        addMapping("", "\u05d6"); //zayin
        addMapping("", "\u05d7"); //het
        addMapping("", "\u05d8"); //tet
        addMapping("", "\u05d9"); //yod
        addMapping("", "\u05da"); //final kaf
        addMapping("", "\u05db"); //kaf
        addMapping("", "\u05dc"); //lamed
        addMapping("", "\u05dd"); //final mem
        addMapping("", "\u05de"); //mem
        addMapping("", "\u05df"); //final nun
        addMapping("", "\u05e0"); //nun
        addMapping("", "\u05e1"); //samek
        addMapping("", "\u05e2"); //ayin
        addMapping("", "\u05e3"); //final pe
        addMapping("", "\u05e4"); //pe
        addMapping("", "\u05e5"); //final tsade
        addMapping("", "\u05e6"); //tsade
        addMapping("", "\u05e7"); //qof
        addMapping("", "\u05e8"); //resh
        addMapping("", "\u05e9"); //sin + shin
        addMapping("", "\u05ea"); //tav

        //b. Points
        addMapping("", "\u05b4"); //hiriq
        addMapping("", "\u05b5"); //tsere
        addMapping("", "\u05b6"); //segol
        addMapping("", "\u05b7"); //patach
        addMapping("", "\u05b8"); //qamets
        addMapping("", "\u05b9"); //holam
        addMapping("", "\u05bb"); //qibuts
    }

    /**
     * Same 27 letters as loadHebrewLettersAndPoints but without the vowel points, so this call
     * adds only letters to targetText.
     */
    public final void loadHebrewConsonants() {
        //Load vector
        mappings = new Vector();

        //a. Consonants

        addMapping("", "\u05d0"); //aleph
        addMapping("", "\u05d1"); //bet
        addMapping("", "\u05d2"); //gimel
        addMapping("", "\u05d3"); //dalet
        addMapping("", "\u05d4"); //he
        addMapping("", "\u05d5"); //waw
        addMapping("", "\u05d6"); //zayin
        addMapping("", "\u05d7"); //het
        addMapping("", "\u05d8"); //tet
        addMapping("", "\u05d9"); //yod
        addMapping("", "\u05da"); //final kaf
        addMapping("", "\u05db"); //kaf
        addMapping("", "\u05dc"); //lamed
        addMapping("", "\u05dd"); //final mem
        addMapping("", "\u05de"); //mem
        addMapping("", "\u05df"); //final nun
        addMapping("", "\u05e0"); //nun
        addMapping("", "\u05e1"); //samek
        addMapping("", "\u05e2"); //ayin
        addMapping("", "\u05e3"); //final pe
        addMapping("", "\u05e4"); //pe
        addMapping("", "\u05e5"); //final tsade
        addMapping("", "\u05e6"); //tsade
        addMapping("", "\u05e7"); //qof
        addMapping("", "\u05e8"); //resh
        addMapping("", "\u05e9"); //sin + shin
        addMapping("", "\u05ea"); //tav
    }

    /**
     * Fills the table with the 31 code points from 0x0591 through 0x05AF, each with an empty
     * target. A forward pass therefore replaces each of them with nothing, while the letters and
     * vowel points, which lie above 0x05AF, are left alone.
     */
    public final void removeCantillationMarks() {
        // For taamim
        mappings = new Vector();
        // Both bounds are inclusive. The cast turns each int into a single char, which becomes a
        // one-character source string.
        for (int i = 0x0591; i <= 0x05AF; i++) {
            //accents
            addMapping("" + ((char) i), "");
        }
    }

    /**
     * Maps each precomposed Hebrew presentation form to its letter plus marks. With p_reverse
     * true, eight more entries run after these. They flatten the three hataf points to their plain
     * vowels and the five final letters to their medial forms.
     */
    public final void loadPresentationForms(boolean p_reverse) {
        //Load vector
        mappings = new Vector();
        addMapping("\ufb1d", "\u05d9\u05b4"); //yod followed by hireq
        addMapping("\ufb1f", "\u05f2\u05b7"); //double yod followed by patach
        addMapping("\ufb20", "\u05e2"); // ayin
        addMapping("\ufb21", "\u05d0"); // alt  aleph
        addMapping("\ufb22", "\u05d3"); // alt  dalet
        addMapping("\ufb23", "\u05d4"); // alt  he
        addMapping("\ufb24", "\u05db"); // alt  kaf
        addMapping("\ufb25", "\u05dc"); // alt  lamed
        addMapping("\ufb26", "\u05dd"); // alt  mem
        addMapping("\ufb27", "\u05e8"); // alt  resh
        addMapping("\ufb28", "\u05ea"); // alt  tav
        addMapping("\ufb2a", "\u05e9\u05c1"); // shin with shin dot
        addMapping("\ufb2b", "\u05e9\u05c2"); // shin with sin dot
        // The target contains U+FB49, whose own entry comes later in this list, so one forward
        // pass still expands it fully. U+FB2C becomes U+FB49 U+05C1 here, then U+05E9 U+05BC
        // U+05C1 at the shin-with-dagesh entry.
        addMapping("\ufb2c", "\ufb49\u05c1"); // shin with dagesh and shin dot
        addMapping("\ufb2d", "\ufb49\u05c2"); // shin with dagesh and sin dot
        addMapping("\ufb2e", "\u05d0\u05b7"); // alef with patach
        addMapping("\ufb2f", "\u05d0\u05b8"); // alef with qamets
        addMapping("\ufb30", "\u05d0\u05bc"); // alef with mapiq
        addMapping("\ufb31", "\u05d1\u05bc"); // bet with dagesh
        addMapping("\ufb32", "\u05d2\u05bc"); // gimel with dagesh
        addMapping("\ufb33", "\u05d3\u05bc"); // dalet with dagesh
        addMapping("\ufb34", "\u05d4\u05bc"); // he with mapiq
        addMapping("\ufb35", "\u05d5\u05bc"); // vav with dagesh
        addMapping("\ufb36", "\u05d6\u05bc"); // zayin with dagesh
        addMapping("\ufb38", "\u05d8\u05bc"); // tet with dagesh
        addMapping("\ufb39", "\u05d9\u05bc"); // yod with dagesh
        addMapping("\ufb3a", "\u05da\u05bc"); // final kaf with dagesh
        addMapping("\ufb3b", "\u05db\u05bc"); // kaf with dagesh
        addMapping("\ufb3c", "\u05dc\u05bc"); // lamed with dagesh
        addMapping("\ufb3e", "\u05de\u05bc"); // mem with dagesh
        addMapping("\ufb40", "\u05e0\u05bc"); // nun with dagesh
        addMapping("\ufb41", "\u05e1\u05bc"); // samek with dagesh
        addMapping("\ufb43", "\u05e3\u05bc"); // final pe with dagesh
        addMapping("\ufb44", "\u05e4\u05bc"); // pe with dagesh
        addMapping("\ufb46", "\u05e6\u05bc"); // tsade with dagesh
        addMapping("\ufb47", "\u05e7\u05bc"); // qof with dagesh
        addMapping("\ufb48", "\u05e8\u05bc"); // resh with dagesh
        addMapping("\ufb49", "\u05e9\u05bc"); // shin with dagesh
        addMapping("\ufb4a", "\u05ea\u05bc"); // tav with dagesh
        addMapping("\ufb4b", "\u05d5\u05b9"); // vav with holam
        addMapping("\ufb4c", "\u05d1\u05bf"); // bet with rafe
        addMapping("\ufb4d", "\u05db\u05bf"); // kaf with rafe
        addMapping("\ufb4e", "\u05e4\u05bf"); // pe with rafe
        addMapping("\ufb4f", "\u05d0\u05dc"); // aleph with lamed

        // These run after every presentation-form entry. A final letter produced above, such as
        // the final kaf in the target of U+FB3A, is therefore turned into its medial form within
        // the same pass.
        if (p_reverse) {
            addMapping("\u05b1", "\u05b6"); //replace hataf segol with segol
            addMapping("\u05b2", "\u05b7"); //replace hataf patach with patach
            addMapping("\u05b3", "\u05b8"); //replace hataf qamets with qamets
            addMapping("\u05da", "\u05db"); //final kaf with straight kaf
            addMapping("\u05dd", "\u05de"); //final mem with straight mem
            addMapping("\u05df", "\u05e0"); //final nun with straight nun
            addMapping("\u05e3", "\u05e4"); //final pe with straight pe
            addMapping("\u05e5", "\u05e6"); //final tsade with straight tsade 
        }
    }

    /**
     * Decomposes precomposed Greek letters into base letters followed by combining marks. Many
     * targets still begin with a precomposed letter whose entry comes earlier in the list. One
     * applyMappings pass is therefore not enough, and transliterate repeats passes until the text
     * settles.
     */
    public final void loadGreekPolytonic() {

        //Load vector
        mappings = new Vector();

        addMapping("\u0385", "\u00a8\u0301");
        addMapping("\u0386", "\u0391\u0301");
        addMapping("\u0387", "\u00b7");
        addMapping("\u0388", "\u0395\u0301");
        addMapping("\u0389", "\u0397\u0301");
        addMapping("\u038a", "\u0399\u0301");
        addMapping("\u038c", "\u039f\u0301");
        addMapping("\u038e", "\u03a5\u0301");
        addMapping("\u038f", "\u03a9\u0301");
        addMapping("\u0390", "\u03ca\u0301");
        addMapping("\u03aa", "\u0399\u0308");
        addMapping("\u03ab", "\u03a5\u0308");
        addMapping("\u03ac", "\u03b1\u0301");
        addMapping("\u03ad", "\u03b5\u0301");
        addMapping("\u03ae", "\u03b7\u0301");
        addMapping("\u03af", "\u03b9\u0301");
        addMapping("\u03b0", "\u03cb\u0301");
        addMapping("\u03ca", "\u03b9\u0308");
        addMapping("\u03cb", "\u03c5\u0308");
        addMapping("\u03cc", "\u03bf\u0301");
        addMapping("\u03cd", "\u03c5\u0301");
        addMapping("\u03ce", "\u03c9\u0301");
        addMapping("\u03d3", "\u03d2\u0301");
        addMapping("\u03d4", "\u03d2\u0308");
        addMapping("\u1f00", "\u03b1\u0313");
        addMapping("\u1f01", "\u03b1\u0314");
        // Worked case: U+1F02 passes the U+1F00 entry unmatched and becomes U+1F00 U+0300 here.
        // Only the next pass turns that into U+03B1 U+0313 U+0300, and a third pass changes
        // nothing, so transliterate stops.
        addMapping("\u1f02", "\u1f00\u0300");
        addMapping("\u1f03", "\u1f01\u0300");
        addMapping("\u1f04", "\u1f00\u0301");
        addMapping("\u1f05", "\u1f01\u0301");
        addMapping("\u1f06", "\u1f00\u0342");
        addMapping("\u1f07", "\u1f01\u0342");
        addMapping("\u1f08", "\u0391\u0313");
        addMapping("\u1f09", "\u0391\u0314");
        addMapping("\u1f0a", "\u1f08\u0300");
        addMapping("\u1f0b", "\u1f09\u0300");
        addMapping("\u1f0c", "\u1f08\u0301");
        addMapping("\u1f0d", "\u1f09\u0301");
        addMapping("\u1f0e", "\u1f08\u0342");
        addMapping("\u1f0f", "\u1f09\u0342");
        addMapping("\u1f10", "\u03b5\u0313");
        addMapping("\u1f11", "\u03b5\u0314");
        addMapping("\u1f12", "\u1f10\u0300");
        addMapping("\u1f13", "\u1f11\u0300");
        addMapping("\u1f14", "\u1f10\u0301");
        addMapping("\u1f15", "\u1f11\u0301");
        addMapping("\u1f18", "\u0395\u0313");
        addMapping("\u1f19", "\u0395\u0314");
        addMapping("\u1f1a", "\u1f18\u0300");
        addMapping("\u1f1b", "\u1f19\u0300");
        addMapping("\u1f1c", "\u1f18\u0301");
        addMapping("\u1f1d", "\u1f19\u0301");
        addMapping("\u1f20", "\u03b7\u0313");
        addMapping("\u1f21", "\u03b7\u0314");
        addMapping("\u1f22", "\u1f20\u0300");
        addMapping("\u1f23", "\u1f21\u0300");
        addMapping("\u1f24", "\u1f20\u0301");
        addMapping("\u1f25", "\u1f21\u0301");
        addMapping("\u1f26", "\u1f20\u0342");
        addMapping("\u1f27", "\u1f21\u0342");
        addMapping("\u1f28", "\u0397\u0313");
        addMapping("\u1f29", "\u0397\u0314");
        addMapping("\u1f2a", "\u1f28\u0300");
        addMapping("\u1f2b", "\u1f29\u0300");
        addMapping("\u1f2c", "\u1f28\u0301");
        addMapping("\u1f2d", "\u1f29\u0301");
        addMapping("\u1f2e", "\u1f28\u0342");
        addMapping("\u1f2f", "\u1f29\u0342");
        addMapping("\u1f30", "\u03b9\u0313");
        addMapping("\u1f31", "\u03b9\u0314");
        addMapping("\u1f32", "\u1f30\u0300");
        addMapping("\u1f33", "\u1f31\u0300");
        addMapping("\u1f34", "\u1f30\u0301");
        addMapping("\u1f35", "\u1f31\u0301");
        addMapping("\u1f36", "\u1f30\u0342");
        addMapping("\u1f37", "\u1f31\u0342");
        addMapping("\u1f38", "\u0399\u0313");
        addMapping("\u1f39", "\u0399\u0314");
        addMapping("\u1f3a", "\u1f38\u0300");
        addMapping("\u1f3b", "\u1f39\u0300");
        addMapping("\u1f3c", "\u1f38\u0301");
        addMapping("\u1f3d", "\u1f39\u0301");
        addMapping("\u1f3e", "\u1f38\u0342");
        addMapping("\u1f3f", "\u1f39\u0342");
        addMapping("\u1f40", "\u03bf\u0313");
        addMapping("\u1f41", "\u03bf\u0314");
        addMapping("\u1f42", "\u1f40\u0300");
        addMapping("\u1f43", "\u1f41\u0300");
        addMapping("\u1f44", "\u1f40\u0301");
        addMapping("\u1f45", "\u1f41\u0301");
        addMapping("\u1f48", "\u039f\u0313");
        addMapping("\u1f49", "\u039f\u0314");
        addMapping("\u1f4a", "\u1f48\u0300");
        addMapping("\u1f4b", "\u1f49\u0300");
        addMapping("\u1f4c", "\u1f48\u0301");
        addMapping("\u1f4d", "\u1f49\u0301");
        addMapping("\u1f50", "\u03c5\u0313");
        addMapping("\u1f51", "\u03c5\u0314");
        addMapping("\u1f52", "\u1f50\u0300");
        addMapping("\u1f53", "\u1f51\u0300");
        addMapping("\u1f54", "\u1f50\u0301");
        addMapping("\u1f55", "\u1f51\u0301");
        addMapping("\u1f56", "\u1f50\u0342");
        addMapping("\u1f57", "\u1f51\u0342");
        addMapping("\u1f59", "\u03a5\u0314");
        addMapping("\u1f5b", "\u1f59\u0300");
        addMapping("\u1f5d", "\u1f59\u0301");
        addMapping("\u1f5f", "\u1f59\u0342");
        addMapping("\u1f60", "\u03c9\u0313");
        addMapping("\u1f61", "\u03c9\u0314");
        addMapping("\u1f62", "\u1f60\u0300");
        addMapping("\u1f63", "\u1f61\u0300");
        addMapping("\u1f64", "\u1f60\u0301");
        addMapping("\u1f65", "\u1f61\u0301");
        addMapping("\u1f66", "\u1f60\u0342");
        addMapping("\u1f67", "\u1f61\u0342");
        addMapping("\u1f68", "\u03a9\u0313");
        addMapping("\u1f69", "\u03a9\u0314");
        addMapping("\u1f6a", "\u1f68\u0300");
        addMapping("\u1f6b", "\u1f69\u0300");
        addMapping("\u1f6c", "\u1f68\u0301");
        addMapping("\u1f6d", "\u1f69\u0301");
        addMapping("\u1f6e", "\u1f68\u0342");
        addMapping("\u1f6f", "\u1f69\u0342");
        addMapping("\u1f70", "\u03b1\u0300");
        addMapping("\u1f71", "\u03ac");
        addMapping("\u1f72", "\u03b5\u0300");
        addMapping("\u1f73", "\u03ad");
        addMapping("\u1f74", "\u03b7\u0300");
        addMapping("\u1f75", "\u03ae");
        addMapping("\u1f76", "\u03b9\u0300");
        addMapping("\u1f77", "\u03af");
        addMapping("\u1f78", "\u03bf\u0300");
        addMapping("\u1f79", "\u03cc");
        addMapping("\u1f7a", "\u03c5\u0300");
        addMapping("\u1f7b", "\u03cd");
        addMapping("\u1f7c", "\u03c9\u0300");
        addMapping("\u1f7d", "\u03ce");
        // Iota-subscript forms need one more pass than their base. U+1F82 becomes U+1F02 U+0345,
        // then U+1F00 U+0300 U+0345, then U+03B1 U+0313 U+0300 U+0345.
        addMapping("\u1f80", "\u1f00\u0345");
        addMapping("\u1f81", "\u1f01\u0345");
        addMapping("\u1f82", "\u1f02\u0345");
        addMapping("\u1f83", "\u1f03\u0345");
        addMapping("\u1f84", "\u1f04\u0345");
        addMapping("\u1f85", "\u1f05\u0345");
        addMapping("\u1f86", "\u1f06\u0345");
        addMapping("\u1f87", "\u1f07\u0345");
        addMapping("\u1f88", "\u1f08\u0345");
        addMapping("\u1f89", "\u1f09\u0345");
        addMapping("\u1f8a", "\u1f0a\u0345");
        addMapping("\u1f8b", "\u1f0b\u0345");
        addMapping("\u1f8c", "\u1f0c\u0345");
        addMapping("\u1f8d", "\u1f0d\u0345");
        addMapping("\u1f8e", "\u1f0e\u0345");
        addMapping("\u1f8f", "\u1f0f\u0345");
        addMapping("\u1f90", "\u1f20\u0345");
        addMapping("\u1f91", "\u1f21\u0345");
        addMapping("\u1f92", "\u1f22\u0345");
        addMapping("\u1f93", "\u1f23\u0345");
        addMapping("\u1f94", "\u1f24\u0345");
        addMapping("\u1f95", "\u1f25\u0345");
        addMapping("\u1f96", "\u1f26\u0345");
        addMapping("\u1f97", "\u1f27\u0345");
        addMapping("\u1f98", "\u1f28\u0345");
        addMapping("\u1f99", "\u1f29\u0345");
        addMapping("\u1f9a", "\u1f2a\u0345");
        addMapping("\u1f9b", "\u1f2b\u0345");
        addMapping("\u1f9c", "\u1f2c\u0345");
        addMapping("\u1f9d", "\u1f2d\u0345");
        addMapping("\u1f9e", "\u1f2e\u0345");
        addMapping("\u1f9f", "\u1f2f\u0345");
        addMapping("\u1fa0", "\u1f60\u0345");
        addMapping("\u1fa1", "\u1f61\u0345");
        addMapping("\u1fa2", "\u1f62\u0345");
        addMapping("\u1fa3", "\u1f63\u0345");
        addMapping("\u1fa4", "\u1f64\u0345");
        addMapping("\u1fa5", "\u1f65\u0345");
        addMapping("\u1fa6", "\u1f66\u0345");
        addMapping("\u1fa7", "\u1f67\u0345");
        addMapping("\u1fa8", "\u1f68\u0345");
        addMapping("\u1fa9", "\u1f69\u0345");
        addMapping("\u1faa", "\u1f6a\u0345");
        addMapping("\u1fab", "\u1f6b\u0345");
        addMapping("\u1fac", "\u1f6c\u0345");
        addMapping("\u1fad", "\u1f6d\u0345");
        addMapping("\u1fae", "\u1f6e\u0345");
        addMapping("\u1faf", "\u1f6f\u0345");
        addMapping("\u1fb0", "\u03b1\u0306");
        addMapping("\u1fb1", "\u03b1\u0304");
        addMapping("\u1fb2", "\u1f70\u0345");
        addMapping("\u1fb3", "\u03b1\u0345");
        addMapping("\u1fb4", "\u03ac\u0345");
        addMapping("\u1fb6", "\u03b1\u0342");
        // The U+1FB6 entry sits on the line above, so the U+1FB6 produced here waits for the next
        // pass.
        addMapping("\u1fb7", "\u1fb6\u0345");
        addMapping("\u1fb8", "\u0391\u0306");
        addMapping("\u1fb9", "\u0391\u0304");
        addMapping("\u1fba", "\u0391\u0300");
        addMapping("\u1fbb", "\u0386");
        addMapping("\u1fbc", "\u0391\u0345");
        addMapping("\u1fbe", "\u03b9");
        addMapping("\u1fc1", "\u00a8\u0342");
        addMapping("\u1fc2", "\u1f74\u0345");
        addMapping("\u1fc3", "\u03b7\u0345");
        addMapping("\u1fc4", "\u03ae\u0345");
        addMapping("\u1fc6", "\u03b7\u0342");
        addMapping("\u1fc7", "\u1fc6\u0345");
        addMapping("\u1fc8", "\u0395\u0300");
        addMapping("\u1fc9", "\u0388");
        addMapping("\u1fca", "\u0397\u0300");
        addMapping("\u1fcb", "\u0389");
        addMapping("\u1fcc", "\u0397\u0345");
        addMapping("\u1fcd", "\u1fbf\u0300");
        addMapping("\u1fce", "\u1fbf\u0301");
        addMapping("\u1fcf", "\u1fbf\u0342");
        addMapping("\u1fd0", "\u03b9\u0306");
        addMapping("\u1fd1", "\u03b9\u0304");
        addMapping("\u1fd2", "\u03ca\u0300");
        addMapping("\u1fd3", "\u0390");
        addMapping("\u1fd6", "\u03b9\u0342");
        addMapping("\u1fd7", "\u03ca\u0342");
        addMapping("\u1fd8", "\u0399\u0306");
        addMapping("\u1fd9", "\u0399\u0304");
        addMapping("\u1fda", "\u0399\u0300");
        addMapping("\u1fdb", "\u038a");
        addMapping("\u1fdd", "\u1ffe\u0300");
        addMapping("\u1fde", "\u1ffe\u0301");
        addMapping("\u1fdf", "\u1ffe\u0342");
        addMapping("\u1fe0", "\u03c5\u0306");
        addMapping("\u1fe1", "\u03c5\u0304");
        addMapping("\u1fe2", "\u03cb\u0300");
        addMapping("\u1fe3", "\u03b0");
        addMapping("\u1fe4", "\u03c1\u0313");
        addMapping("\u1fe5", "\u03c1\u0314");
        addMapping("\u1fe6", "\u03c5\u0342");
        addMapping("\u1fe7", "\u03cb\u0342");
        addMapping("\u1fe8", "\u03a5\u0306");
        addMapping("\u1fe9", "\u03a5\u0304");
        addMapping("\u1fea", "\u03a5\u0300");
        addMapping("\u1feb", "\u038e");
        addMapping("\u1fec", "\u03a1\u0314");
        addMapping("\u1fed", "\u00a8\u0300");
        addMapping("\u1fee", "\u0385");
        addMapping("\u1fef", "`");
        addMapping("\u1ff2", "\u1f7c\u0345");
        addMapping("\u1ff3", "\u03c9\u0345");
        addMapping("\u1ff4", "\u03ce\u0345");
        addMapping("\u1ff6", "\u03c9\u0342");
        addMapping("\u1ff7", "\u1ff6\u0345");
        addMapping("\u1ff8", "\u039f\u0300");
        addMapping("\u1ff9", "\u038c");
        addMapping("\u1ffa", "\u03a9\u0300");
        addMapping("\u1ffb", "\u038f");
        addMapping("\u1ffc", "\u03a9\u0345");
        addMapping("\u1ffd", "\u00b4");
    }

    /**
     * Maps single ASCII letters to Greek letters. Lowercase has 25 entries, with no v, and j gives
     * final sigma. Uppercase has 24, with neither J nor V, so no entry touches those letters.
     */
    public final void loadGreekLetters(boolean p_uppercase) {

        //Load vector
        mappings = new Vector();

        addMapping("a", "\u03b1"); //alpha
        addMapping("b", "\u03b2"); //beta
        addMapping("c", "\u03c7"); //chi (khi)
        addMapping("d", "\u03b4"); //delta
        addMapping("e", "\u03b5"); //epsilon
        addMapping("f", "\u03c6"); //phi
        addMapping("g", "\u03b3"); //gamma
        addMapping("h", "\u03b7"); //eta
        addMapping("i", "\u03b9"); //iota
        // Final sigma has its own key, so the table never decides by position in a word; s always
        // gives the medial sigma.
        addMapping("j", "\u03c2"); //final sigma
        addMapping("k", "\u03ba"); //kappa
        addMapping("l", "\u03bb"); //lambda
        addMapping("m", "\u03bc"); //mu
        addMapping("n", "\u03bd"); //nu
        //omicron 
        addMapping("o", "\u03bf");
        addMapping("p", "\u03c0"); //pi
        addMapping("q", "\u03b8"); //theta
        addMapping("r", "\u03c1"); //rho
        addMapping("s", "\u03c3"); //sigma
        addMapping("t", "\u03c4"); //tau
        addMapping("u", "\u03c5"); //upsilon
        addMapping("w", "\u03c9"); //omega
        addMapping("x", "\u03be"); //xi
        addMapping("y", "\u03c8"); //psi
        addMapping("z", "\u03b6"); //zeta

        // Uppercase letters are always loaded; the flag is not consulted
        addMapping("A", "\u0391"); //alpha
        addMapping("B", "\u0392"); //beta
        addMapping("C", "\u03a7"); //chi (khi)
        addMapping("D", "\u0394"); //delta
        addMapping("E", "\u0395"); //epsilon
        addMapping("F", "\u03a6"); //phi
        addMapping("G", "\u0393"); //gamma
        addMapping("H", "\u0397"); //eta
        addMapping("I", "\u0399"); //iota
        addMapping("K", "\u039a"); //kappa
        addMapping("L", "\u039b"); //lambda
        addMapping("M", "\u039c"); //mu
        addMapping("N", "\u039d"); //nu
        //omicron 
        addMapping("O", "\u039f");
        addMapping("P", "\u03a0"); //pi
        addMapping("Q", "\u0398"); //theta
        addMapping("R", "\u03a1"); //rho
        addMapping("S", "\u03a3"); //sigma
        addMapping("T", "\u03a4"); //tau
        addMapping("U", "\u03a5"); //upsilon
        addMapping("W", "\u03a9"); //omega
        addMapping("X", "\u039e"); //xi
        addMapping("Y", "\u03a8"); //psi
        addMapping("Z", "\u0396"); //zeta
    }

    /**
     * The argument has no effect inside loadGreekLetters, so this loads both cases, just as
     * passing true would.
     */
    public final void loadGreek() {
        loadGreekLetters(false);
    }

    /**
     * Appends one pair to the active table, so it must follow a load method: before any has run,
     * mappings is null and the add call throws NullPointerException. It also records both strings,
     * each followed by a tab, in the log buffers. Those buffers are never cleared, so every load
     * adds to them.
     */
    public final void addMapping( String p_from, String p_to ) {
        String[] mapping = new String[2];
        mapping[0] = p_from;
        mapping[1] = p_to;
        mappings.add(mapping);

        sourceText.append(p_from);
        sourceText.append("\t");

        targetText.append(p_to);
        targetText.append("\t");
    }

    /**
     * Runs whole forward passes until one leaves the text equal to its input, which resolves
     * targets that contain sources of earlier entries, as in the Greek decompositions. The loop
     * ends only at such a fixed point, so the active table must reach one. When disabled, the
     * input is returned without any pass.
     */
    public final String transliterate( String p_text ) {
        if (!enabled)
            return p_text;

        //Apply the mappings until the text no longer changes
        boolean repeat = true;
        String text = p_text, last_text;
        while (repeat) {
            last_text = text;
            text = applyMappings(text);
            // At least one pass always runs. equals compares content, so a pass that builds an
            // identical string still counts as no change.
            if (text.equals(last_text)) {
                repeat = false;
            }
        }

        //Return
        return text;
    }

    /**
     * One forward pass. Each entry replaces its source with its target in the output of the
     * previous entry, in table order, so an earlier entry can create or remove matches for a later
     * one. It ignores the enabled flag and does not repeat.
     */
    public final String applyMappings( String p_text ) {
        String text = p_text;

        //Loop over mappings
        int i, s = mappings.size();
        for (i = 0; i < s; i++) {
            String[] mapping = (String[]) mappings.elementAt(i);
            // SwingHelper.replaceAll receives the source as the text to find and the target as its
            // replacement.
            text = SwingHelper.replaceAll(text, mapping[0], mapping[1]);
        }

        //Return
        return text;
    }

    /**
     * One pass with the roles swapped, from target to source, in the same table order rather than
     * backwards; this is why the load methods list longer targets before their parts. With the
     * Hebrew table, bet with dagesh followed by patach gives bet, dagesh, a at the patach entry,
     * then b a at the bet entry. It ignores enabled and does not repeat.
     */
    public final String applyReverseMappings( String p_text ) {
        String text = p_text;

        //Loop over mappings
        int i, s = mappings.size();
        for (i = 0; i < s; i++) {
            String[] mapping = (String[]) mappings.elementAt(i);
            // Target and source are swapped relative to applyMappings; everything else about the
            // pass is identical.
            text = SwingHelper.replaceAll(text, mapping[1], mapping[0]);
        }

        //Return
        return text;
    }

    /**
     * Keeps each character of p_text that occurs anywhere in targetText and drops the rest,
     * preserving order. The check is per character, so a character counts if it appears in any
     * target ever added, including targets from earlier tables. Once any mapping exists, tab is
     * always kept. Example after loadGreekLetters: U+03B1 x U+03B2 gives U+03B1 U+03B2.
     */
    public final String keepTargetChars( String p_text ) {
        // Capacity is the input length, since the result can only be the same length or shorter.
        StringBuilder cleaned = new StringBuilder(p_text.length());
        for (int i = 0, s = p_text.length(); i < s; i++) {
            char c = p_text.charAt(i);
            // Concatenating with an empty string makes a one-character string for
            // StringBuilder.indexOf, where -1 means the character was not found.
            if (targetText.indexOf(c + "") != -1) {
                //This is a valid character
                cleaned.append(c);
            }
        }
        // An input containing no character from any target yields an empty string.
        return cleaned.toString();
    }
}
