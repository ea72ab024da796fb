/*
 * Turns space-separated words into Latin-letter romanizations using two Transliterator rule sets,
 * preRules and postRules, which one of the load methods must fill before use. transliterate and
 * transliterateVariant run each word through preRules.transliterate, then
 * postRules.keepTargetChars and applyReverseMappings, and then rewrite the result with two
 * different chains of letter substitutions. Words containing VAR1 or VAR2 are left unchanged.
 * normalizeWords instead filters each word to the letters, vowels and diacritics listed in the
 * fields, splits it into syllables with a parallel list of marker strings, adjusts the daghesh,
 * bare-letter and word-final cases, and maps each syllable through postRules. toAsciiRomanization
 * runs normalizeWords and then swaps accented and special letters for plainer ones.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class HebrewTransliterator {
    
    private String hebrewLetters = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05da\u05db\u05dc\u05dd\u05de\u05df\u05e0\u05e1\u05e2\u05e3\u05e4\u05e5\u05e6\u05e7\u05e8\u05e9\u05ea";
    
    // Hebrew long vowels
    private String longVowels = "\u05b3\u05b5\u05b8\u05b9";
    
    // Hebrew short vowels
    private String shortVowels = "\u05b1\u05b2\u05b4\u05b6\u05b7\u05bb";

    // non-long/short vowel diacritic characters
    // e.g. daghesh, maqef, shin dot, sin dot
    private String diacritics = "\u05b0\u05bc\u05bd\u05be\u05c1\u05c2\u05ab";
    
    /**
     * The daghesh pass searches the whole syllable for any of these letters, not just the
     * character before the daghesh.
     */
    private String begadkefatLetters = "\u05d1\u05d2\u05d3\u05db\u05e4\u05ea";
    
    /**
     * Applied after preRules in both transliterate methods and to each syllable in normalizeWord.
     * Which table it holds depends on which load method ran last.
     */
    public Transliterator postRules;
    /**
     * Runs first on each word, and also on the filtered characters in normalizeWord before they
     * are split into syllables.
     */
    private Transliterator preRules;
    
    /**
     * Makes the same two calls as prepareVariant. A later resetCache or resetState replaces both
     * tables.
     */
    public final void prepare() {
        this.preRules.loadPresentationForms(false);
        this.postRules.loadHebrewPoints();
    }

    /**
     * Words are joined with single spaces: for two tokens the loop appends word, space, word, and
     * the check on i leaves out a trailing space. The result depends on a load method having
     * filled both rule sets.
     */
    public final String transliterate(String text) {
        text = text.trim();
        ObjectStack words = SwingHelper.splitTokens(text, " ");
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.getAt(i);
            String uword;
            // A token containing VAR1 or VAR2 skips every rule and is copied unchanged.
            if (word.indexOf("VAR1") == -1 && word.indexOf("VAR2") == -1) {
                String word2 = this.preRules.transliterate(word);
                uword = this.postRules.keepTargetChars(word2);
                // word2, the preRules output, is kept separate from uword because the aspiration
                // and capitalization checks below inspect it rather than the rewritten text.
                uword = this.postRules.applyReverseMappings(uword);

                // Lowercasing first means the substitutions below only need lowercase keys. The
                // original case is restored from word2 afterwards.
                uword = uword.toLowerCase();

                uword = SwingHelper.replaceAll(uword,  "\u2018", "");
                uword = SwingHelper.replaceAll(uword,  "\u2019", "");

                // Order matters here. h is replaced before c becomes kh and f becomes ph, so the h
                // those steps introduce is not turned into ē.
                uword = SwingHelper.replaceAll(uword, "h",  "ē");
                
                uword = SwingHelper.replaceAll(uword, "c", "kh");
                
                uword = SwingHelper.replaceAll(uword, "f",  "ph");
                uword = SwingHelper.replaceAll(uword, "j",  "s");
                uword = SwingHelper.replaceAll(uword, "q",  "th");
                uword = SwingHelper.replaceAll(uword, "w",  "ō");
                uword = SwingHelper.replaceAll(uword, "y",  "ps");

                // aspiration (h)
                if ((word2.indexOf("\u2018") != -1 || word2.indexOf("\u0314") != -1)) { // word-initial rho; don't prepend "h"
                    // The marks are looked for anywhere in word2, but the exclusion only checks
                    // the start of word2, bare or after one leading mark.
                    if (!word2.startsWith("ρ") && !word2.startsWith("Ρ")
                            && !word2.startsWith("\u2018ρ") && !word2.startsWith("\u0314ρ")
                            && !word2.startsWith("\u2018Ρ") && !word2.startsWith("\u0314Ρ")) {
                        // The h is prepended after lowercasing, so it becomes H only through the
                        // capitalization step below.
                        uword = "h" + uword;
                    }
                }

                // keep capitalization
                if (word2.length() != 0) {
                    // Case comes from the first character of word2, skipping one leading mark when
                    // more text follows. Only the first character of uword is uppercased, so after
                    // a prepended h the result starts with H.
                    char firstChar = word2.charAt(0);
                    if ((firstChar == '\u2018' || firstChar == '\u0314') && word2.length() > 1) {
                        firstChar = word2.charAt(1);
                    }
                    if (Character.isUpperCase(firstChar)) {
                        if (uword.length() != 0) {
                            uword = uword.substring(0, 1).toUpperCase() + uword.substring(1);
                        }
                    }
                }
                
            } else {
                uword = word;
            }
            sb.append(uword);
            if (i != words.size()-1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    /**
     * Works on the output of normalizeWords, so it also depends on the rule sets loaded at the
     * time of the call.
     */
    public final String toAsciiRomanization(String text) {
        
        String k = normalizeWords(text);
        
        k = SwingHelper.replaceAll(k, "\u00ee",  "\u00ed");
        
        // long vowels
        k = SwingHelper.replaceAll(k, "\u0113",  "\u00e9");          // long-e
        k = SwingHelper.replaceAll(k, "\u0101",  "\u00e1");          // long-a
        k = SwingHelper.replaceAll(k, "\u014d",  "\u00f3");          // long-o
        k = SwingHelper.replaceAll(k, "\u00fb",  "\u00fa");          // long-u
        
        // Unlike the transliterate methods, this maps w to v and y to j.
        k = SwingHelper.replaceAll(k, "w",  "v");
        k = SwingHelper.replaceAll(k, "y",  "j");
        k = SwingHelper.replaceAll(k, "\u1e63",  "c");
        
        return k;
        
    }
    
    /**
     * Makes exactly the same loads as resetState, overwriting whatever prepare or prepareVariant
     * loaded.
     */
    public final void resetCache() {
        this.preRules.loadGreekPolytonic();
        this.postRules.loadGreekLetters(false);
    }
    
    public final void resetState() {
        this.preRules.loadGreekPolytonic();
        this.postRules.loadGreekLetters(false);
    }
    
    /**
     * Both rule sets start as new Transliterator instances. No rules are loaded until one of the
     * load methods is called.
     */
    public HebrewTransliterator() {
        
        this.postRules = new Transliterator();
        this.preRules = new Transliterator();
        
    }
    
    public final void prepareVariant() {
        this.preRules.loadPresentationForms(false);
        this.postRules.loadHebrewPoints();
    }
    
    /**
     * Uses the same word loop, VAR1/VAR2 gating, aspiration check and capitalization as
     * transliterate, but a longer substitution chain in which later steps depend on earlier ones.
     */
    public final String transliterateVariant(String text) {
        text = text.trim();
        ObjectStack words = SwingHelper.splitTokens(text, " ");
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.getAt(i);
            String uword;
            if (word.indexOf("VAR1") == -1 && word.indexOf("VAR2") == -1) {
                String word2 = this.preRules.transliterate(word);
                uword = this.postRules.keepTargetChars(word2);
                uword = this.postRules.applyReverseMappings(uword);

                uword = uword.toLowerCase();

                uword = SwingHelper.replaceAll(uword,  "\u2018", "");
                uword = SwingHelper.replaceAll(uword,  "\u2019", "");

                uword = SwingHelper.replaceAll(uword, "h",  "\u00e9");
                uword = SwingHelper.replaceAll(uword, "c", "kh");
                
                uword = SwingHelper.replaceAll(uword, "j",  "s");
                
                uword = SwingHelper.replaceAll(uword, "q",  "th");
                
                // u becomes ü so that the pair rules below can recognise it. For example, au turns
                // into aü and then back into au, while ou ends up as ú.
                uword = SwingHelper.replaceAll(uword, "u",  "\u00fc");
                uword = SwingHelper.replaceAll(uword, "w",  "\u00f3");
                uword = SwingHelper.replaceAll(uword, "z",  "dz");
                // j has already become s, so both j and s end up as sz. y is mapped to psz after
                // this step, so its s is not doubled again.
                uword = SwingHelper.replaceAll(uword, "s",  "sz");
                uword = SwingHelper.replaceAll(uword, "y",  "psz");
                
                uword = SwingHelper.replaceAll(uword, "aü",  "au");
                uword = SwingHelper.replaceAll(uword, "eü",  "eu");
                uword = SwingHelper.replaceAll(uword, "éü", "éu");
                uword = SwingHelper.replaceAll(uword, "oü", "ú");
                
                // f becomes ph only after h has been mapped to é, so the h in ph survives.
                uword = SwingHelper.replaceAll(uword, "f",  "ph");

                // cleanup
                uword = SwingHelper.replaceAll(uword, "szsz",  "ssz");

                // aspiration (h)
                if ((word2.indexOf("\u2018") != -1 || word2.indexOf("\u0314") != -1)) { // word-initial rho; don't prepend "h"
                    if (!word2.startsWith("ρ") && !word2.startsWith("Ρ")
                            && !word2.startsWith("\u2018ρ") && !word2.startsWith("\u0314ρ")
                            && !word2.startsWith("\u2018Ρ") && !word2.startsWith("\u0314Ρ")) {
                        uword = "h" + uword;
                    }
                }

                // keep capitalization
                if (word2.length() != 0) {
                    char firstChar = word2.charAt(0);
                    if ((firstChar == '\u2018' || firstChar == '\u0314') && word2.length() > 1) {
                        firstChar = word2.charAt(1);
                    }
                    if (Character.isUpperCase(firstChar)) {
                        if (uword.length() != 0) {
                            uword = uword.substring(0, 1).toUpperCase() + uword.substring(1);
                        }
                    }
                }
                
            } else {
                uword = word;
            }
            sb.append(uword);
            if (i != words.size()-1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    /**
     * Each entry in syllables has a marker string at the same index in syllableMarks. Every
     * insert, set and remove below changes both lists together to keep them aligned.
     */
    private String normalizeWord(String s) {
        
        StringBuilder sb = new StringBuilder(s.length());
        
        // Characters outside the four sets, such as Latin letters or punctuation, are dropped. For
        // example, a trailing comma disappears here.
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (this.hebrewLetters.indexOf(c) != -1) {
				sb.append(c);
            } else if (this.shortVowels.indexOf(c) != -1) {
                sb.append(c);
            } else if (this.longVowels.indexOf(c) != -1) {
                sb.append(c);
            } else if (this.diacritics.indexOf(c) != -1) {
                sb.append(c);
            }
        }
        
		String s2 = sb.toString();
		// preRules runs before the syllable split, so the split works on its output rather than on
		// the filtered input.
		s2 = this.preRules.transliterate(s2);
        
        // extract syllables
        ObjectStack syllables = new ObjectStack();
        ObjectStack syllableMarks = new ObjectStack();
        
        // read into syllables
        String syllable = "";
        String syllableMarkings = "";
        // Lets the loop attach a vowel point that comes right after meteg to the syllable that was
        // stored when the meteg was read.
        boolean m_lastCharWasMeteg = false;
        boolean m_lastCharWasHangsulyos = false;
        for (int i = 0; i < s2.length(); i++) {
            char c = s2.charAt(i);
            boolean isMaqaf = false;
            if (c == "\u05be".charAt(0)) {
                isMaqaf = true;
                syllableMarkings += "_MAQAF_";
            }
            boolean isMeteg = false;
            if (c == "\u05bd".charAt(0)) {
                isMeteg = true;
                syllableMarkings += "_METEG_";
            }
            if (c >= "\u05d0".charAt(0) && c <= "\u05ea".charAt(0) || isMaqaf || isMeteg) {
                if (!"".equals(syllable)) {
                    syllables.add(syllable);
                    syllableMarks.add(syllableMarkings);
                }
                syllable = "";
                syllableMarkings = "";
                if (!(isMaqaf || isMeteg)) {
                    syllable = "" + c;
                }
            } else {
                if (c == "\u05ab".charAt(0)) {
                    syllableMarkings += "_HANGSULYOS_";
                    m_lastCharWasHangsulyos = true;
                } else {
                    syllable += c;
                    // The character just appended is joined onto the last stored syllable, and the
                    // current fragment restarts empty.
                    if (m_lastCharWasMeteg && c >= "\u05b0".charAt(0) && c <= "\u05bc".charAt(0)) {
                        syllables.set(syllables.size()-1, 
                                ((String)syllables.get(syllables.size()-1)) + syllable);
                        syllable = "";
                    }
                }
            }
            m_lastCharWasMeteg = isMeteg;
        }
        
        // The last open syllable is flushed after the loop and receives the stress marker when the
        // word had none.
        if (!"".equals(syllable)) {
            if (!m_lastCharWasHangsulyos) {
                syllableMarkings += "_HANGSULYOS_";
            }
            syllables.add(syllable);
            syllableMarks.add(syllableMarkings);
        }
        
        // split a letter with dagesh into an extra sheva syllable before it
        for (int i = 1; i < syllables.size(); i++) {
            String syllable0 = (String) syllables.get(i-1);
            syllable = (String) syllables.get(i);
            int daghesh = syllable.indexOf("\u05bc");
            // The daghesh must follow at least one character. The letter is the character just
            // before it or, when that is a shin or sin dot with room before it, the character
            // before the dot. The dot is then kept as prefix.
            if (daghesh != -1 && daghesh > 0) {
                int extractLocation = daghesh-1;
                String letter = "" + syllable.charAt(extractLocation);
                String prefix = "";
                if (daghesh-2>=0 && (letter.equals("\u05c1") || letter.equals("\u05c2"))) {
                    prefix = letter;
                    extractLocation--;
                    letter = "" + syllable.charAt(extractLocation);
                }
                boolean hasBegadkefat = false;
                for (int j = 0; j < begadkefatLetters.length(); j++) {
                    char c = begadkefatLetters.charAt(j);
                    if (syllable.indexOf(c) != -1) {
                        hasBegadkefat = true;
                        break;
                    }
                }
                boolean createSecondSyllableFromExtractedLetter = false;
                boolean doubledConsonant = false;
                if (!syllable.equals("\u05d5\u05bc")) {
                    if (letter.equals("\u05d5")) {
                        String preceding = "";
                        if (extractLocation-1>=0) {
                            preceding = "" + syllable.charAt(extractLocation-1);
                        } else {
                            // check preceding syllable
                            preceding = "" + syllable0.charAt(syllable0.length()-1);
                        }
                        if ("".equals(preceding) || hebrewLetters.indexOf(preceding) == -1) {
                            createSecondSyllableFromExtractedLetter = true;
                        }
                    } else if (hasBegadkefat) {
                        String preceding = "";
                        if (extractLocation-1>=0) {
                            preceding = "" + syllable.charAt(extractLocation-1);
                        } else {
                            preceding = "" + syllable0.charAt(syllable0.length()-1);
                        }
                        if (shortVowels.indexOf(preceding) != -1) {
                            createSecondSyllableFromExtractedLetter = true;
                            doubledConsonant = true;
                        }
                    } else {
                        createSecondSyllableFromExtractedLetter = true;
                    }
                }
                if (createSecondSyllableFromExtractedLetter) {
                    // remove daghesh
                    if (!doubledConsonant) {
                        syllable = SwingHelper.replaceAll(syllable, "\u05bc", "");
                    }
                    syllables.set(i, syllable);
                    if (doubledConsonant) {
                        syllableMarks.set(i, ((String)syllableMarks.get(i)) + "_DAGESHVOLTDUPLAZVA_");
                    }
                    // The new syllable is the letter, then the moved dot, then daghesh when
                    // doubled, then shva. For example, with [A, Bx] at i=1, inserting gives [A,
                    // B+shva, Bx]. i becomes 2, so the next iteration looks at index 3.
                    syllable = "" + letter + prefix;
                    if (doubledConsonant) {
                        // keep the daghesh on the doubled letter
                        syllable += "\u05bc";
                    }
                    syllable += "\u05B0";
                    
                    // add hidden emphasis shva
                    syllables.add(i,  syllable);
                    syllableMarks.add(i, "_DAGESHMIATTDUPL\u00c1Z_");
                    i++;
                }
            }
        }
        
        // glue a syllable that is a bare letter to the previous one, unless a maqaf separates them
        for (int i = 0; i < syllables.size(); i++) {
            // Of the marker checks made here, only the maqaf flag of the previous syllable affects
            // merging.
            String isVowel_scriptOrNullStr_maqaf_meteg = "";
            boolean m_syllableStr_maqaf_meteg = false;
            String syllable2 = "";
            if (i != 0) {
                isVowel_scriptOrNullStr_maqaf_meteg = (String) syllableMarks.get(i-1);
                m_syllableStr_maqaf_meteg = isVowel_scriptOrNullStr_maqaf_meteg.indexOf("_MAQAF_") != -1;
                isVowel_scriptOrNullStr_maqaf_meteg.indexOf("_METEG_");
                syllable2 = (String) syllables.get(i-1);
                lastCharExcluding(syllable2, "");
            }
            
            String isVowel_scriptOrNullStr_maqaf_meteg1 = (String) syllableMarks.get(i);
            isVowel_scriptOrNullStr_maqaf_meteg1.indexOf("_MAQAF_");
            isVowel_scriptOrNullStr_maqaf_meteg1.indexOf("_METEG_");
            String syllable3 = (String) syllables.get(i);
            lastCharExcluding(syllable3, "");
            
            String allPossibleVowels = longVowels + shortVowels;
            int k = 0;
            for (k = 0; k < allPossibleVowels.length(); k++) {
                char c = allPossibleVowels.charAt(k);
                if (syllable3.indexOf(c) != -1) {
                    break;
                }
            }
            
            syllable3.indexOf("\u05d5\u05bc");
            
            boolean mergeWithPreviousSyllable = false;
            if (i != 0) {
                if (!m_syllableStr_maqaf_meteg) {
                    String s6 = syllable3;
                    s6 = SwingHelper.replaceAll(s6, "\u05bc", ""); // daghesh
                    s6 = SwingHelper.replaceAll(s6, "\u05c2", ""); // sin dot
                    s6 = SwingHelper.replaceAll(s6, "\u05c1", ""); // shin dot
                    
                    // A length of 1 after removing daghesh and both dots means a lone letter with
                    // no vowel. For example, [ba, k] becomes [bak], and a letter carrying only
                    // daghesh also merges.
                    if (s6.length() == 1) {
                        mergeWithPreviousSyllable = true;
                    }
                }
                
                // After merging, i is stepped back so that the syllable that slid into index i is
                // examined on the next pass.
                if (mergeWithPreviousSyllable) {
                    // glue to previous syllable
                    syllables.set(i-1, syllable2 + syllable3);
                    syllableMarks.set(i-1, isVowel_scriptOrNullStr_maqaf_meteg + isVowel_scriptOrNullStr_maqaf_meteg1);
                    syllables.remove(i);
                    syllableMarks.remove(i);
                    // back up one
                    i--;
                }
            }
            
        }
        
        // s5 builds up the postRules mapping of each syllable in order, adding a hyphen after any
        // syllable whose markers include maqaf.
        String s5 = "";
        for (int i = 0; i < syllables.size(); i++) {
            String syllable4 = (String) syllables.get(i);
            String syllableMarkings2 = (String) syllableMarks.get(i);
            char c1 = lastCharExcluding(syllable4, "\u05b0\u05c1\u05c2");
            String m = "" + c1;
            
            boolean containsTargetVowel = false;
            char c2 = lastCharExcluding(syllable4, "\u05c1\u05c2");
            m = "" + c2;
            
            boolean ishangsulyos = syllableMarkings2.indexOf("_HANGSULYOS_") != -1;
            
            boolean m_shwaSyllable = false;
            // Shva is kept only in syllables that contain it and are not the inserted doubling
            // syllables. Those inserted syllables lose it here.
            int kk = syllable4.indexOf("\u05b0");
            if (kk != -1) {
                m_shwaSyllable = true;
                
                // the inserted doubling syllable drops its shva
                if (syllableMarkings2.indexOf("_DAGESHMIATTDUPL\u00c1Z_") != -1) {
                    m_shwaSyllable = false;
                }
            }
            
            if (i+1 <= syllables.size()-1) {
                String nextSyllable = (String) syllables.get(i+1);
                boolean nextsyllableIsDaghesh = nextSyllable.indexOf("\u05bc") != -1;
            }
            
            if (!m_shwaSyllable) {
                syllable4 = SwingHelper.replaceAll(syllable4, "\u05b0", "");     // shva
            }
            
            // These fixes apply only to the last syllable of the word.
            if (i == syllables.size()-1) {
                
                // move a word-final patach before its letter
                if (syllable4.endsWith("\u05e6\u05b7")) {
                    // A word-final patach under tsade, he or het is moved before its letter.
                    // replaceAll changes every occurrence of the pair within this syllable, not
                    // only the last one.
                    syllable4 = SwingHelper.replaceAll(syllable4, "\u05e6\u05b7", "\u05b7\u05e6");
                }
                if (syllable4.endsWith("\u05d4\u05b7")) {
                    syllable4 = SwingHelper.replaceAll(syllable4, "\u05d4\u05b7", "\u05b7\u05d4");
                }
                if (syllable4.endsWith("\u05d7\u05b7")) {
                    syllable4 = SwingHelper.replaceAll(syllable4, "\u05d7\u05b7", "\u05b7\u05d7");
                }
                
                // Any shva left at the end of the word is dropped, and every other shva in that
                // syllable is removed with it.
                if (syllable4.endsWith("\u05b0")) {     // shva
                    syllable4 = SwingHelper.replaceAll(syllable4, "\u05b0", "");
                }
            }
            
            s5 += postRules.applyReverseMappings(syllable4);
            if (syllableMarkings2.indexOf("_MAQAF_") != -1) {
                // The empty check avoids a leading hyphen when nothing has been output yet.
                if (!"".equals(s5)) {
                    s5 += "-";
                }
            }
        }
        
        return s5;
        
    }
    
    /**
     * Scans backward and returns the last character that is neither í nor in skip. It returns a
     * space when none qualifies, for example for an empty string or one made only of skipped
     * characters.
     */
    private static char lastCharExcluding(String s, String skip) {
        for (int i = s.length()-1; i >=0; i--) {
            char c = s.charAt(i);
            if (c == 'í') {
                continue;
            }
            if (skip.indexOf(c) != -1) {
                continue;
            }
            return c;
        }
        return ' ';
    }
    
    /**
     * Per-word results are joined with single spaces, so a word that normalizeWord reduces to
     * nothing still leaves its separator. For example, two words where the second becomes empty
     * give x followed by a space.
     */
    public final String normalizeWords(String text) {
        text = text.trim();
        ObjectStack words = SwingHelper.splitTokens(text, " ");
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.getAt(i);
			sb.append(normalizeWord(word));
            if (i != words.size()-1) {
                sb.append(" ");
            }
        }
        return sb.toString();
        
    }
}
