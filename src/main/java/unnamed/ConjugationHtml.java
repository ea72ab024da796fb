/*
 * Turns a Greek morphology code into an HTML explanation: English labels, Hungarian glosses when
 * the session language is hu, and a sample paradigm table with the matching form in bold.
 * describeTag splits the code into fields and writes one labelled line per field it recognises. It
 * then passes those fields to buildHTMLInflectionTable for declinable words, or to
 * buildConjugationTable for verbs, and appends the table that comes back. Both builders read the
 * language from the shared session and the font family from the main frame's text panel on every
 * call, so that frame must already exist. Indeclinable codes such as ADV get only their gloss, and
 * unmatched combinations get an empty table string.
 */
package unnamed;

import app.ui.SwingHelper;
import javax.swing.text.StyleConstants;

/**
 * The class keeps no per-call state in fields. Its two fields only point at shared singletons, and
 * each method builds and returns a new HTML string, so inserting the result into a view is left to
 * the caller. The output has no html or body wrapper and is a fragment meant to be embedded in a
 * larger page.
 */
public final class ConjugationHtml {

    /**
     * Used only to localise the caption that heads each sample table. Every other label in this
     * class, including the row labels, the gender headings and the glosses, is written as a
     * literal string and does not pass through this helper.
     */
    private SwingHelper translator = SwingHelper.instance;
    /**
     * session supplies the language code, which is read again on every call. A change of language
     * therefore shows up the next time a table is built.
     */
    private BibleSession session = BibleSession.instance;

    // Builds an HTML description of a Greek morphology tag, with Hungarian glosses when the language is "hu".
    public final String describeTag(String morphTag) {
        // ret collects the description piece by piece. Each recognised field appends one labelled
        // segment, usually opened with a line break, so an unknown field simply adds nothing and
        // the method never fails on an unfamiliar letter.
        String ret = "";
        String tag = "";
        // The field holders start as empty strings rather than null. The later equals comparisons
        // and the concatenations into table keys then work even when a tag is too short to fill
        // every field; for a two-character tag like N- all of them stay empty.
        String prefix = "";
        String person = "";
        String caseValue = "";
        String number = "";
        String gender = "";
        String suffix = "";
        // pos is the read cursor into the tag. Each substring read below is guarded by a length
        // check against pos, so moving past the end of a short tag leaves the field empty instead
        // of throwing StringIndexOutOfBoundsException.
        int pos = 0;
        // The language is read once per call and reused for every gloss below. The equals call on
        // the next line needs the session to return a non-null code, otherwise this method throws
        // before producing any text.
        String lang = session.getLanguage2();
        // Hungarian is the only language that adds glosses in this method. Any other code, English
        // included, gets the English text alone; the table builders test for en separately.
        boolean hungarian = lang.equals("hu");

        // Whole-tag matches are tried first. These indeclinable codes get a one-line explanation
        // and no table, because none of these branches calls a table builder; the result for ADV,
        // for example, is just the tag, a colon and the English text, with nothing appended.
        if ((morphTag.equals("ADV"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "ADVerb or adverb and particle combined";
        } else if ((morphTag.equals("CONJ"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "CONJunction or conjunctive particle";
            if (hungarian)
                ret += "<br>  (Kötőszó vagy összekötő szócska)";
        } else if ((morphTag.equals("COND"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "CONDitional particle or conjunction";
            if (hungarian)
                ret += "<br>  (Feltételes szócska vagy kötőszó)";
        } else if ((morphTag.equals("PRT")) || (morphTag.equals("PRT-N"))) {
            // PRT and PRT-N are matched as whole strings, so neither is split into prefix and
            // suffix, and both receive the same particle gloss.
            tag = morphTag;
            ret += " " + tag + ": " + "PaRTicle, disjunctive particle";
            if (hungarian)
                ret += "<br>  (Szócska, szétválasztó szócska)";
        } else if ((morphTag.equals("PREP"))) {
            tag = morphTag;
            // For PREP and INJ the Hungarian gloss is appended on the same line with two spaces.
            // The longer glosses elsewhere start a new line with a line break instead.
            ret += " " + tag + ": " + "PREPosition";
            if (hungarian)
                ret += "  (Elöljáró szó)";
        } else if ((morphTag.equals("INJ"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "INterJection";
            if (hungarian)
                ret += "  (Indulatszó)";
        } else if ((morphTag.equals("ARAM"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "ARAMaic transliterated word (indeclinable)";
            if (hungarian)
                ret += "<br>  (Arámiból átírt szó (nem ragozható))";
        } else if ((morphTag.equals("HEB"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "HEBrew transliterated word (indeclinable)";
            if (hungarian)
                ret += "<br>  (Héberből átírt szó (nem ragozható) )";
        } else if ((morphTag.equals("N-PRI"))) {
            // These codes start with N- or A- and must be caught before the general split below.
            // That split would read their letters as fields: N-PRI would become prefix N-, case P,
            // number R and gender I, yielding a noun line and no case line.
            tag = morphTag;
            ret += " " + tag + ": " + "Indeclinable PRoper Noun";
            if (hungarian)
                ret += "<br>  (Nem ragozható Tulajdonnév)";
        } else if ((morphTag.equals("A-NUI"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "Indeclinable NUmeral (Adjective)";
            if (hungarian)
                ret += "<br>  (Nem ragozható Számnév (Melléknév))";
        } else if ((morphTag.equals("N-LI"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "Indeclinable Letter (Noun)";
            if (hungarian)
                ret += "<br>  (Nem ragozható Betűsor (szöveg, felirat) (Főnév))";
        } else if ((morphTag.equals("N-OI"))) {
            tag = morphTag;
            ret += " " + tag + ": " + "Indeclinable Noun of Other type";
            if (hungarian)
                ret += "<br>  (Egyéb típusú Nem ragozható Főnév)";
        } else if (!(morphTag.startsWith("V-"))) {
            // The general path handles declinable words of the shape PREFIX-, an optional person
            // digit, then case, number, gender and an optional dash-led suffix. Examples are
            // N-GSF, P-1DP and A-NSM-C.
            tag = morphTag;

            // The prefix runs up to and including the first '-'
            if (tag.length() > 0)
                prefix = tag.substring(pos, pos + 1);
            // Copies characters up to and including the first dash, so multi-letter prefixes
            // survive intact. For RA-NSM the loop appends A and then the dash, giving RA-, and pos
            // is left on the dash at index 2. With no dash at all, the whole tag becomes the
            // prefix and pos ends at the tag length.
            for (pos = 1; pos < tag.length(); pos++) {
                char c = tag.charAt(pos);
                prefix += c;
                if (c == '-')
                    break;
            }

            // Steps past the dash to the first field. For N-GSF pos moves from 1 to 2, which holds
            // G; for RA-NSM it moves from 2 to 3, which holds N.
            pos++;
            // For a bare prefix such as N- (length 2) pos is 2 and the check needs length 3, so
            // caseValue stays empty and every later field stays empty too.
            if (tag.length() >= (pos + 1))
                caseValue = tag.substring(pos, pos + 1);
            pos++;

            // A leading person digit comes before the case
            if ((caseValue.equals("1") || caseValue.equals("2") || caseValue.equals("3"))) {
                // Pronoun tags put a person digit before the case. For P-1DP the 1 read at index 2
                // moves into person, index 3 (D) is reread as the case, and number and gender each
                // shift one place right.
                person = caseValue;
                if (tag.length() >= (pos + 1))
                    caseValue = tag.substring(pos, pos + 1);
                pos++;
            }
            // Number, then gender, follow the case. For N-GSF these are S at index 3 and F at
            // index 4; for P-1DP the number P sits at index 4 and gender at index 5 is absent, so
            // it stays empty.
            if (tag.length() >= (pos + 1))
                number = tag.substring(pos, pos + 1);
            pos++;
            if (tag.length() >= (pos + 1))
                gender = tag.substring(pos, pos + 1);
            pos++;
            // A dash in the gender slot means no gender was given, as in A-NS-C where index 4 is a
            // dash. Blanking it prevents a dash from being shown as a gender or concatenated into
            // a table key such as NS-.
            if (gender.equals("-"))
                gender = "";

            // Everything after the gender slot becomes the suffix. For A-NSM-C the suffix is -C,
            // and its dash is removed further down; for A-NS-C the gender slot already consumed
            // the dash, so the suffix is C.
            if (tag.length() >= (pos + 1))
                suffix = tag.substring(pos);

            // Part-of-speech prefix
            if (prefix.equals("N-")) {
                // Prefixes are compared whole, dash included. A prefix without a dash, from a tag
                // such as XYZ, matches no branch and contributes no part-of-speech line; the case
                // and number lines may still appear if later letters happen to fit.
                ret = ret + " " + prefix + ": " + "Noun ";
                if (hungarian) ret = ret + "  (Főnév)";
            } else if (prefix.equals("A-")) {
                ret = ret + " " + prefix + ": " + "Adjective ";
                if (hungarian) ret = ret + "  (Melléknév)";
            } else if (prefix.equals("R-") || prefix.equals("RA-") || prefix.equals("RD-") || prefix.equals("RI-") || prefix.equals("RP-") || prefix.equals("RR-") || prefix.equals("RX-")) {
                // All seven relative-pronoun spellings share one gloss. Only the plain R- prefix
                // reaches a sample table later, because buildHTMLInflectionTable compares its pos
                // argument against R- exactly.
                ret = ret + " " + prefix + ": " + "Relative pronoun ";
                if (hungarian) ret = ret + "  (Vonatkozó névmás)";
            } else if (prefix.equals("C-")) {
                ret = ret + " " + prefix + ": " + "reCiprocal pronoun ";
                if (hungarian) ret = ret + "  (Kölcsönös névmás)";
            } else if (prefix.equals("D-")) {
                ret = ret + " " + prefix + ": " + "Demonstrative pronoun ";
                if (hungarian) ret = ret + "  (Mutató névmás)";
            } else if (prefix.equals("T-")) {
                ret = ret + " " + prefix + ": " + "definite article ";
                if (hungarian) ret = ret + "  (Határozott névelő)";
            } else if (prefix.equals("K-")) {
                ret = ret + " " + prefix + ": " + "correlative pronoun ";
                if (hungarian) ret = ret + "  (Viszonos névmás)";
            } else if (prefix.equals("I-")) {
                ret = ret + " " + prefix + ": " + "Interrogative pronoun ";
                if (hungarian) ret = ret + "  (Kérdő névmás)";
            } else if (prefix.equals("X-")) {
                ret = ret + " " + prefix + ": " + "indefinite pronoun ";
                if (hungarian) ret = ret + "  (Határozatlan névmás)";
            } else if (prefix.equals("Q-")) {
                ret = ret + " " + prefix + ": " + "correlative or interrogative pronoun ";
                if (hungarian) ret = ret + "  (Viszonos vagy kérdő névmás)";
            } else if (prefix.equals("F-")) {
                // The person digit for reflexive, possessive and personal pronouns is read from
                // the tag by the person check above. F-3ASM, for example, has already set person
                // 3, case A, number S and gender M.
                ret = ret + " " + prefix + ": " + "reFlexive pronoun (person 1,2,3 added) ";
                if (hungarian) ret = ret + "  (Visszaható névmás (1.,2.,3. személy hozzáadva))";
            } else if (prefix.equals("S-")) {
                ret = ret + " " + prefix + ": " + "poSsessive pronoun (person 1,2,3 added) ";
                if (hungarian) ret = ret + "  (Birtokos névmás (1.,2.,3. szamély hozzáadva))";
            } else if (prefix.equals("P-")) {
                ret = ret + " " + prefix + ": " + "Personal pronoun (person 1,2,3 added) ";
                if (hungarian) ret = ret + "  (Személyes névmás (1.,2.,3. személy hozzáadva))";
                // Personal pronouns with no digit default to third person, so both the person line
                // and the table highlight still appear. P-GSM gets person 3, and the table then
                // bolds the cell keyed 3GS.
                if (person.equals(""))
                    person = "3";

            }
            // person is non-empty only when a digit from 1 to 3 was found or the P- default
            // applied. Nouns, adjectives and articles therefore skip this whole block.
            if (person.equals("1")) {
                ret = ret + "<br> " + person + ": " + "First person ";
                if (hungarian) ret = ret + "  (Első személy)";
            } else if (person.equals("2")) {
                ret = ret + "<br> " + person + ": " + "Second person ";
                if (hungarian) ret = ret + "  (Második személy)";
            } else if (person.equals("3")) {
                ret = ret + "<br> " + person + ": " + "Third person ";
                if (hungarian) ret = ret + "  (Harmadik személy)";
            }
            // Five case letters are recognised. The table builders have no vocative rows, so a V
            // case gets a line here, but no cell can match its key later.
            if (caseValue.equals("N")) {
                ret = ret + "<br> " + caseValue + ": " + "Nominative ";
                if (hungarian) ret = ret + "  (Alanyeset)";
            } else if (caseValue.equals("V")) {
                ret = ret + "<br> " + caseValue + ": " + "Vocative ";
                if (hungarian) ret = ret + "  (Megszólító)";
            } else if (caseValue.equals("G")) {
                ret = ret + "<br> " + caseValue + ": " + "Genitive ";
                if (hungarian) ret = ret + "  (Birtokos eset)";
            } else if (caseValue.equals("D")) {
                ret = ret + "<br> " + caseValue + ": " + "Dative ";
                if (hungarian) ret = ret + "  (Részeshatározó eset)";
            } else if (caseValue.equals("A")) {
                ret = ret + "<br> " + caseValue + ": " + "Accusative ";
                if (hungarian) ret = ret + "  (Tárgyeset)";
            }
            // S and P are the only numbers. Any other letter adds no line here and also cannot
            // match a table key, so the table is then printed with no bold cell.
            if (number.equals("S")) {
                ret = ret + "<br> " + number + ": " + "Singular ";
                if (hungarian) ret = ret + "  (Egyes szám )";
            } else if (number.equals("P")) {
                ret = ret + "<br> " + number + ": " + "Plural ";
                if (hungarian) ret = ret + "  (Többes szám)";
            }
            // The gender letter is matched here after a dash in its slot has been blanked, so only
            // M, F or N ever produce a line.
            if (gender.equals("M")) {
                ret = ret + "<br> " + gender + ": " + "Masculine ";
                if (hungarian) ret = ret + "  (Hímnen)";
            } else if (gender.equals("F")) {
                ret = ret + "<br> " + gender + ": " + "Feminine ";
                if (hungarian) ret = ret + "  (Nőnem)";
            } else if (gender.equals("N")) {
                ret = ret + "<br> " + gender + ": " + "Neuter ";
                if (hungarian) ret = ret + "  (Semleges nem)";
            }

            // Dropping a leading dash lets tails like -S, -C and -ABB be compared as bare codes. A
            // suffix read straight after a dash-filled gender slot has no dash to drop.
            if (suffix.startsWith("-"))
                suffix = suffix.substring(1);

            // The suffix must equal one code exactly and the comparisons run in order, so a
            // compound tail such as C-X matches nothing and adds no line.
            if (suffix.equals("S")) {
                ret = ret + "<br> " + suffix + ": " + "Superlative (used only with adjectives and some adverbs) ";
                if (hungarian) ret = ret + "  (Felsőfok (csak melléknevek és néha határozószók esetén használják))";
            } else if (suffix.equals("C")) {
                ret = ret + "<br> " + suffix + ": " + "Comparative (used only with adjectives and some adverbs) ";
                if (hungarian) ret = ret + "  (Középfok (csak melléknevek és néha határozószók esetén használják))";
            } else if (suffix.equals("ABB")) {
                ret = ret + "<br> " + suffix + ": " + "ABBreviated form (used only with various numerals) ";
                if (hungarian) ret = ret + "  (Rövid(ített) alak (csak különböző számnevek esetén használják))";
            } else if (suffix.equals("I")) {
                ret = ret + "<br> " + suffix + ": " + "Interrogative ";
                if (hungarian) ret = ret + "  (Kérdőszó)";
            } else if (suffix.equals("N")) {
                ret = ret + "<br> " + suffix + ": " + "Negative (used only with particles as PRT-N) ";
                if (hungarian) ret = ret + "  (Tagadószó (csak olyan szócskákkal használják, mint PRT-N))";
            } else if (suffix.equals("C")) {
                ret = ret + "<br> " + suffix + ": " + "Contracted form, or two words merged by crasis ";
                if (hungarian) ret = ret + "  (Összevont alak, vagy két szó egyesítése szóösszevonás által)";
            } else if (suffix.equals("ATT")) {
                ret = ret + "<br> " + suffix + ": " + "ATTic Greek form ";
                if (hungarian) ret = ret + "  (Attikai Görög alak)";
            } else if (suffix.equals("P")) {
                ret = ret + "<br> " + suffix + ": " + "Particle attached (with relative pronoun) ";
                if (hungarian) ret = ret + "  (Szócska hozzákapcsolva (Vonatkozó névmással))";
            }
            // The table builder receives the raw prefix with its dash, so only exactly P-, T-, N-,
            // A- or R- can produce a table. The two line breaks separate the description from the
            // table and are appended even when the table string comes back empty.
            ret = ret + "<br><br>" + buildHTMLInflectionTable(prefix, person, caseValue, number, gender);
        } else {
            // Verb tags have the shape V-TVM-PN for finite forms or V-TVM-CNG for participles. TVM
            // is tense, voice and mood, followed after a dash by either person and number or case,
            // number and gender.
            tag = morphTag;
            String voice = "";
            String mood = "";
            // The tense starts right after "V-"
            pos = 2;
            if (tag.length() >= (pos + 1))
                prefix = tag.substring(pos, pos + 1);
            // For V-PAI-3S the tense P is at index 2, so the cursor moves to index 3 for the
            // voice.
            pos++;

            // A leading 2 marks a second tense and also takes the next letter. V-2AAI-3S yields
            // tense 2A and shifts every later field one place right, so voice is read from index 4
            // instead of 3.
            if (prefix.equals("2")) {
                if (tag.length() >= (pos + 1))
                    prefix += tag.substring(pos, pos + 1);
                pos++;
            }
            if (tag.length() >= (pos + 1))
                voice = tag.substring(pos, pos + 1);
            pos++;
            if (tag.length() >= (pos + 1))
                mood = tag.substring(pos, pos + 1);
            pos++;
            // skip the '-' separator
            pos++;
            // After the dash is skipped, this reads the person slot. It is index 6 for V-PAI-3S,
            // giving 3, and index 7 for V-2AAI-3S.
            if (tag.length() >= (pos + 1))
                person = tag.substring(pos, pos + 1);
            pos++;

            // Anything other than 1, 2 or 3 in the person slot is taken as a case letter.
            // V-PAP-NSM gives case N, number S at index 7 and gender M at index 8. An infinitive
            // such as V-PAN has no slot at all, so person and case both end up empty.
            if (!person.equals("1") && !person.equals("2") && !person.equals("3")) {
                // No person digit: case, number and gender follow instead
                caseValue = person;
                person = "";
                if (tag.length() >= (pos + 1))
                    number = tag.substring(pos, pos + 1);
                pos++;
                if (tag.length() >= (pos + 1))
                    gender = tag.substring(pos, pos + 1);
            } else if (tag.length() >= (pos + 1)) {
                // With a person digit only the number follows. For V-PAI-3S that is S at index 7,
                // and gender stays empty for finite forms.
                number = tag.substring(pos, pos + 1);
            }

            // The verb line is written whatever the remaining fields hold, so even the bare tag V-
            // produces it, followed by no further lines and an empty table.
            ret = ret + " V-: Verb ";
            if (hungarian) ret = ret + "  (Ige)";
            // The tense is one letter or a 2 followed by a letter, exactly as assembled above. An
            // unknown tense adds no line but is still passed on to the table builder.
            if (prefix.equals("P")) {
                ret = ret + "<br> " + prefix + ": " + "Present ";
                if (hungarian) ret = ret + "  (Jelen idő)";
            } else if (prefix.equals("I")) {
                ret = ret + "<br> " + prefix + ": " + "Imperfect ";
                if (hungarian) ret = ret + "  (Befejezetlen vagy Folyamatos (Múlt Idő))";
            } else if (prefix.equals("F")) {
                ret = ret + "<br> " + prefix + ": " + "Future ";
                if (hungarian) ret = ret + "  (Jövő idő)";
            } else if (prefix.equals("2F")) {
                ret = ret + "<br> " + prefix + ": " + "Second Future ";
            } else if (prefix.equals("A")) {
                ret = ret + "<br> " + prefix + ": " + "Aorist ";
                if (hungarian) ret = ret + "  (Aorisztosz)";
            } else if (prefix.equals("2A")) {
                ret = ret + "<br> " + prefix + ": " + "Second Aorist ";
                if (hungarian) ret = ret + "  (Második aorisztosz)";
            } else if (prefix.equals("R")) {
                ret = ret + "<br> " + prefix + ": " + "peRfect ";
                if (hungarian) ret = ret + "  (Befejezett (Perfektum))";
            } else if (prefix.equals("2R")) {
                ret = ret + "<br> " + prefix + ": " + "Second peRfect ";
            } else if (prefix.equals("L")) {
                ret = ret + "<br> " + prefix + ": " + "pLuperfect ";
                if (hungarian) ret = ret + "  (Régmúlt)";
            } else if (prefix.equals("2L")) {
                ret = ret + "<br> " + prefix + ": " + "Second pLuperfect ";
            } else if (prefix.equals("X")) {
                ret = ret + "<br> " + prefix + ": " + "no tense stated (adverbial imperative) ";
                if (hungarian) ret = ret + "  (nincs jelezve (vagy nem állapítható meg) igeidő (határozószói felszólító mód))";
            }

            // Nine voice letters are recognised; any other letter adds nothing. The voice is also
            // the middle character of the key that buildConjugationTable uses to choose a
            // paradigm.
            if (voice.equals("A")) {
                ret = ret + "<br> " + voice + ": " + "Active ";
                if (hungarian) ret = ret + "  (Cselekvő)";
            } else if (voice.equals("M")) {
                ret = ret + "<br> " + voice + ": " + "Middle ";
                if (hungarian) ret = ret + "  (Mediális)";
            } else if (voice.equals("P")) {
                ret = ret + "<br> " + voice + ": " + "Passive ";
                if (hungarian) ret = ret + "  (Szenvedő)";
            } else if (voice.equals("E")) {
                ret = ret + "<br> " + voice + ": " + "Either middle or passive ";
                if (hungarian) ret = ret + "  (Mediális vagy szenvedő)";
            } else if (voice.equals("D")) {
                ret = ret + "<br> " + voice + ": " + "middle Deponent ";
                if (hungarian) ret = ret + "  (Mediális megjelenésű (de cselekvő ige))";
            } else if (voice.equals("O")) {
                ret = ret + "<br> " + voice + ": " + "passive depOnent ";
                if (hungarian) ret = ret + "  (Szenvedő megjelenésű (de cselekvő ige))";
            } else if (voice.equals("N")) {
                ret = ret + "<br> " + voice + ": " + "middle or passive depoNent ";
                if (hungarian) ret = ret + "  (Mediális vagy Szenvedő megjelenésű (de cselekvő ige))";
            } else if (voice.equals("Q")) {
                ret = ret + "<br> " + voice + ": " + "impersonal active ";
                if (hungarian) ret = ret + "  (személytelen cselekvő)";
            } else if (voice.equals("X")) {
                ret = ret + "<br> " + voice + ": " + "no voice stated ";
                if (hungarian) ret = ret + "  (nincs jelezve (vagy nem állapítható meg) igealak)";
            }

            // R is the imperative-sense participle. Its tags carry a case in the slot after the
            // dash, so they took the case path above, just like ordinary participles.
            if (mood.equals("I")) {
                ret = ret + "<br> " + mood + ": " + "Indicative ";
                if (hungarian) ret = ret + "  (Kijelentő mód)";
            } else if (mood.equals("S")) {
                ret = ret + "<br> " + mood + ": " + "Subjunctive ";
                if (hungarian) ret = ret + "  (Kötőmód)";
            } else if (mood.equals("O")) {
                ret = ret + "<br> " + mood + ": " + "Optative ";
                if (hungarian) ret = ret + "  (Óhajtó)";
            } else if (mood.equals("M")) {
                ret = ret + "<br> " + mood + ": " + "iMperative ";
                if (hungarian) ret = ret + "  (Felszólító mód)";
            } else if (mood.equals("N")) {
                ret = ret + "<br> " + mood + ": " + "iNfinitive ";
                if (hungarian) ret = ret + "  (Főnévi igenév)";
            } else if (mood.equals("P")) {
                ret = ret + "<br> " + mood + ": " + "Participle ";
                if (hungarian) ret = ret + "  (Melléknévi igenév)";
            } else if (mood.equals("R")) {
                ret = ret + "<br> " + mood + ": " + "impeRative-sense participle ";
                if (hungarian) ret = ret + "  (Felszólító (mód) jelentésű Melléknévi igenév)";
            }

            // Only participle-like tags reach this block with a case; for finite forms caseValue
            // is empty. V-PAP-GSM would add a genitive line here.
            if (caseValue.equals("N")) {
                ret = ret + "<br> " + caseValue + ": " + "Nominative (5-case system only!) ";
                if (hungarian) ret = ret + "  (Alanyeset (csak az 5 esetes rendszer))";
            } else if (caseValue.equals("G")) {
                ret = ret + "<br> " + caseValue + ": " + "Genitive ";
                if (hungarian) ret = ret + "  (Brtokos eset)";
            } else if (caseValue.equals("D")) {
                ret = ret + "<br> " + caseValue + ": " + "Dative ";
                if (hungarian) ret = ret + "  (Részeshatározó eset)";
            } else if (caseValue.equals("A")) {
                ret = ret + "<br> " + caseValue + ": " + "Accusative ";
                if (hungarian) ret = ret + "  (Tárgyeset)";
            } else if (caseValue.equals("V")) {
                ret = ret + "<br> " + caseValue + ": " + "Vocative ";
                if (hungarian) ret = ret + "  (Megszólító)";
            }

            // Finite forms show their person here. For participles the person slot held a case
            // letter and was cleared above, so this block adds nothing for them.
            if (person.equals("1")) {
                ret = ret + "<br> " + person + ": " + "First person ";
                if (hungarian) ret = ret + "  (Első személy)";
            } else if (person.equals("2")) {
                ret = ret + "<br> " + person + ": " + "Second person ";
                if (hungarian) ret = ret + "  (Második személy)";
            } else if (person.equals("3")) {
                ret = ret + "<br> " + person + ": " + "Third person ";
                if (hungarian) ret = ret + "  (Harmadik személy)";
            }

            // Number is written for both finite forms and participles; it comes from the slot
            // after the person digit, or after the case letter.
            if (number.equals("S")) {
                ret = ret + "<br> " + number + ": " + "Singular ";
                if (hungarian) ret = ret + "  (Egyes szám)";
            } else if (number.equals("P")) {
                ret = ret + "<br> " + number + ": " + "Plural ";
                if (hungarian) ret = ret + "  (Többes szám)";
            }

            // Gender is only filled for participles, since finite forms stop reading after the
            // number. V-PAI-3S therefore never shows a gender line.
            if (gender.equals("M")) {
                ret = ret + "<br> " + gender + ": " + "Masculine ";
                if (hungarian) ret = ret + "  (Hímnem)";
            } else if (gender.equals("F")) {
                ret = ret + "<br> " + gender + ": " + "Feminine ";
                if (hungarian) ret = ret + "  (Nőnem)";
            } else if (gender.equals("N")) {
                ret = ret + "<br> " + gender + ": " + "Neuter ";
                if (hungarian) ret = ret + "  (Semleges nem)";
            }
            // All seven parsed fields are passed on. buildConjugationTable chooses its sample by
            // tense, voice and mood, adds the case for participles, and uses person, number and
            // gender only to pick the bold row.
            ret = ret + "<br><br>" + buildConjugationTable(prefix, voice, mood, person, caseValue, number, gender);
        }

        // Each branch joins here. The result is a bare fragment, and its first segment starts with
        // a space whenever a label was written first.
        return ret;
    }


    /**
     * Builds a sample inflection table for the given part of speech and returns it as HTML,
     * or an empty string when the part of speech has no sample table.
     * The cell of the requested form is printed in bold.
     * 
     * @param pos Part of speech (P-, T-, N-, A-, R-)
     * @param person Person (1, 2, 3)
     * @param ncase Case (N, A, G, D)
     * @param number Number (S, P)
     * @param gender Gender (M, F, N)
     * @return an HTML table with the inflection
     */
    public final String buildHTMLInflectionTable(String pos, String person, String ncase, String number, String gender) {

        // html stays empty unless pos names a part of speech that has a sample, so the empty
        // string is what callers get for every other input.
        String html = "";

        // personCode is only filled by the P- table, and only for its first cell; all other cells
        // build their key inline.
        String personCode = null;
        // The bold pair is reset to empty before each cell and set to the bold tags only when that
        // cell's key equals the requested form. Since every key within one table is distinct, at
        // most one Greek cell is bold, together with its gloss cell.
        String leadingBoldCode = null;
        String trailingBoldCode = "";
        String fontcode = "";
        String fontEndCode = "";
        // These cell tags are extended below to carry the font, so every cell written through
        // openTDcode and closeTDcode is shown in the reading font as well as being inside the
        // caption's font wrapper.
        String openTDcode = "<td>";
        String closeTDcode = "</td>";

        // getLanguage2() must not return null, because equals is called on its result.
        String languageCode = session.getLanguage2();
        // English and Hungarian are the only languages with a gloss column, and they cannot both
        // be true, so the P- and noun tables get at most one gloss cell per form. Other languages
        // get only the label and Greek columns.
        boolean isEnglish = languageCode.equals("en");
        boolean isHungarian = languageCode.equals("hu");

        // The font family comes from the default style of the main frame's reading panel. The main
        // frame and that panel must exist before this method is called. The Greek cells then use
        // the same family as that panel.
        String fontFamily = StyleConstants.getFontFamily(BibleSession.mainFrame.mainView.textPanel.defaultStyle);
        // The font wrapper is only built when a non-empty family was found. Otherwise fontcode and
        // fontEndCode stay empty, the caption is unwrapped and the cells are plain table cells.
        if (fontFamily != "" && !"".equals(fontFamily)) {
            // For a family named Arial this produces a font tag with face Arial. Each cell then
            // opens with the cell tag followed by that font tag and closes in the reverse order,
            // so the two stay properly nested.
            fontcode = "<font face=\"" + fontFamily + "\" " + ">";
            fontEndCode = "</font>";
            openTDcode += fontcode;
            closeTDcode = fontEndCode + closeTDcode;
        }



        // Personal pronoun sample: eight rows, four singular cases then four plural, each with a
        // fixed label and three person cells. Each Greek cell is followed by its gloss when the
        // language is en or hu.
        if ("P-".equals(pos)) {
            // The caption is inside the same font wrapper as the cells; the matching close is
            // appended after the table at the end of this branch.
            html += fontcode;            
            html +=  translator.translate("Sample inflection:") + "<br>";
            // The three non-breaking spaces indent the table relative to the caption line above
            // it.
            html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
            html += "<tr>";
            html += openTDcode + "Sg. Nom." + closeTDcode;
            
            // The key is person, case and number in that order. Person 1, case N and number S give
            // 1NS, which bolds the first person cell of the Sg. Nom. row and its gloss.
            personCode = person + ncase + number;
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("1NS".equals(personCode)) { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            // The Greek form is assembled from single-letter literals, and the bold tags surround
            // only the text inside the cell, never the cell tags themselves.
            html += openTDcode + leadingBoldCode + "ε" + "γ" + "ω" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "I" + trailingBoldCode + closeTDcode;   
            }
            // Hungarian glosses use the same bold pair, so a highlighted Greek form always has a
            // highlighted gloss beside it.
            if (isHungarian)
                html += openTDcode + leadingBoldCode + "én" + trailingBoldCode + closeTDcode;   
    
            leadingBoldCode = "";
            trailingBoldCode = "";
            // From here on the key is built inline instead of reusing personCode; both produce the
            // same string. A tag with no number, such as P-2N, gives 2N and matches no cell.
            if("2NS".equals(person + ncase + number)) { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "σ" + "υ" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "you" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "te" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            // Third-person cells list all three gender forms together, so gender is left out of
            // the key. P-3NSF and P-3NSM both give 3NS and bold this same cell.
            if("3NS".equals(person + ncase + number)) { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "ς" + ", " + "α" +
            "υ" + "τ" + "η" + ", " + "α" + "υ" + "τ" + "ο" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "he, she, it" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "ő, az" + trailingBoldCode + closeTDcode;
            }

            // Each row is closed before the next opens. The label cells are never bold, because
            // their bold pair is not applied.
            html += "</tr>";
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";

            // P-1AS gives 1AS, and the bold moves to the first person cell of the Sg. Acc. row.
            if("1AS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            
            // This cell lists two alternative forms separated by a comma. Both are bolded together
            // because they share one cell and one key.
            html += openTDcode + leadingBoldCode + "ε" + "μ" + "ε" + "," + "μ" + "ε" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "me" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "engem" + trailingBoldCode + closeTDcode;
            }
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2AS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "σ" + "ε" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "you" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "téged" + trailingBoldCode + closeTDcode;
            }
                
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("3AS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            // Same three-gender listing as the nominative row; P-3ASN or P-3ASF both give 3AS and
            // bold this cell.
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "ν" + ", " + "α" +
                "υ" + "τ" + "η" + "ν" + ", " + "α" + "υ" + "τ" + "ο" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "him, her, it" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "őt, azt" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
         
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Genitive singular row. P-2GS gives 2GS, which bolds the second person cell further
            // along this row rather than this first one.
            if("1GS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}

            // The comma-separated alternatives here are again kept in one cell under the single
            // key 1GS.
            html += openTDcode + leadingBoldCode + "ε" + "μ" + "ο" + "υ" + ", " + "μ" + "ο" + "υ" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "my" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "enyém" + trailingBoldCode + closeTDcode;
            }
    
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2GS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "σ" + "ο" + "υ" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "your" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "tied" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            // 3GS covers all three third-person genitive forms listed in this cell, whatever
            // gender the tag carries.
            if("3GS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "υ" + ", "  + "α" + "υ" +
                "τ" + "η" + "ς" + ", " + "α" + "υ" + "τ" + "ο" + "υ" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "his, her, its" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "övé, azé" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            

            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative singular row. P-1DS gives 1DS; with no language match only the Greek cell is
            // bolded, because no gloss cell is written.
            if("1DS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "ε" + "μ" + "ο" + "ι" + ", " + "μ" + "ο" + "ι" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for me" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "nekem" + trailingBoldCode + closeTDcode;
            }
    
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2DS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "σ" + "ο" + "ι" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for you" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "neked" + trailingBoldCode + closeTDcode;    
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            // For the third person the key ignores gender, so P-3DSF bolds this cell with its
            // three comma-separated forms.
            if("3DS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ω" + "," + " " + "α" + "υ" + "τ" + "η" + ", " 
                + "α" + "υ" + "τ" + "ω" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for him, for her, for it" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "neki, annak" + trailingBoldCode + closeTDcode;
            }

            html += "</tr>";

            
            
            html += "<tr>";
            // Plural rows carry P in the key's last place: P-1NP gives 1NP and bolds the first
            // cell of this row.
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("1NP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            // The opening quote character is part of the stored spelling and is printed unchanged,
            // both in plain and in bold cells.
            html += openTDcode + leadingBoldCode + "‘" + "η" + "μ" + "ε" + "ι" + "ς" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "we" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "mi" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2NP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "υ" + "μ" + "ε" + "ι" + "ς" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "you" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "ti" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            // P-3NPM, P-3NPF and P-3NPN all give 3NP and land here. This is also the cell a P-NPM
            // tag bolds, because the missing person defaults to 3 in describeTag.
            if("3NP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "ι" + ", " + "α" + "υ" +
            "τ" + "α" + "ι" + ", " + "α" + "υ" + "τ" + "α" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "they" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "ők, azok" + trailingBoldCode + closeTDcode;
            }

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            // Accusative plural row; P-1AP gives 1AP.
            if("1AP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + "μ" + "α" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "us" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "minket" + trailingBoldCode + closeTDcode;
            }
    
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2AP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "υ" + "μ" + "α" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "you" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "titeket" + trailingBoldCode + closeTDcode;
            }
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // 3AP collects the three third-person accusative plural forms into one bold cell.
            if("3AP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "υ" + "ς" + ", " + "α" + "υ" +
                "τ" + "α" + "ς" + ", " + "α" + "υ" + "τ" + "α" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "them" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "őket, azokat" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            // Genitive plural row; P-1GP gives 1GP and bolds the first cell after the label.
            if("1GP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}

            html += openTDcode + leadingBoldCode + "‘" + "η" + "μ" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "our" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "mienk" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2GP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "υ" + "μ" + "ω" + "ν" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "your" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "tietek" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            // This cell repeats the same genitive plural form three times, one per gender; the
            // shared key 3GP bolds all of them at once.
            if("3GP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ω" + "ν" + ", " + "α" + "υ" + "τ" + "ω" + "ν" + ", " + 
                 "α" + "υ" + "τ" + "ω" + "ν" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "their" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "övéké, azoké" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative plural row; P-2DP would skip this cell and bold the next one.
            if("1DP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + "μ" + "ι" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for us" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "nekünk" + trailingBoldCode + closeTDcode;
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("2DP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "υ" + "μ" + "ι" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for you" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "nektek" + trailingBoldCode + closeTDcode;    
            }
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // A key that matches no cell, for example one with vocative case or an empty number,
            // leaves every cell plain, but the full table is still produced and returned.
            if("3DP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "ι" + "ς" + ", " + "α" + 
            "υ" + "τ" + "α" + "ι" + "ς" + ", " + "α" + "υ" + "τ" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for them" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "nekik, azoknak" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            // The table is closed before the caption's font wrapper, so the tags close in the
            // reverse order of opening.
            html += "</table>";
            html += fontEndCode;
        }
        
       else if ("T-".equals(pos)) {
        	// Article sample: a header row and eight case rows with masculine, feminine and neuter
        	// columns. There is no gloss column, so the language only affects the caption.
        	html += fontcode;            
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
           
        	// The header row's first cell is left empty to sit above the row labels. The gender
        	// headings are fixed text and are not passed through translator.
        	html += "<tr>";    
            html += openTDcode + closeTDcode; 
            html += openTDcode + "Hímnem" + closeTDcode;
            html += openTDcode + "Nőnem" + closeTDcode;
            html += openTDcode + "Semleges nem" + closeTDcode;
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // From this table on, the key order is case, number, gender, unlike the person-first
            // key of the P- table. T-NSM gives NSM and bolds the first cell of this row.
            if("NSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // T-ASF gives ASF and bolds the middle cell of the Sg. Acc. row.
            if("ASM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ν" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("ASF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "η" + "ν" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("ASN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + trailingBoldCode + closeTDcode;            

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // The masculine and neuter genitive cells show the same form, but GSM and GSN are
            // different keys, so only the one asked for turns bold.
            if("GSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "υ" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "η" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "υ" + trailingBoldCode + closeTDcode;
            
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative singular row; T-DSN gives DSN and bolds the third cell.
            if("DSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "η" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + trailingBoldCode + closeTDcode;
            html += "</tr>";
            

            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Plural keys have P in the middle: T-NPN gives NPN, the third cell of Pl. Nom.
            if("NPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ι" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + trailingBoldCode + closeTDcode;
            
            html += "</tr>";
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Accusative plural row; T-APM gives APM. A T- tag without a gender leaves every cell
            // plain, since a key like AP is two letters.
            if("APM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "υ" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("APF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("APN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + trailingBoldCode + closeTDcode;
            
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // The genitive plural has one form in all three columns. Each cell still has its own
            // key, so exactly one of them turns bold for a complete tag.
            if("GPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + "ν" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative plural; masculine and neuter share a spelling but keep separate keys, DPM and
            // DPN.
            if("DPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            
            html += "</tr>";
            
            
            
            // The table and font wrapper are closed in the same order as in the P- branch.
            html += "</table>";
            html += fontEndCode;
        	
        }
        
        else if ("N-".equals(pos) && "M".equals(gender)) {
        	// Nouns get one of three sample tables, chosen by gender. A noun tag with no gender,
        	// or with a dash in the gender slot (blanked in describeTag), reaches none of them and
        	// gets an empty string.
        	html += fontcode;
            html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
        	
            html += "<tr>";    
            html += openTDcode + "Sg. Nom." + closeTDcode;         

            leadingBoldCode = "";
            trailingBoldCode = "";
            // Each row holds a label, the article plus the noun in Greek and, for en or hu, a
            // gloss. This table is reached only with gender M, so only masculine keys can match;
            // N-NSM bolds this first row.
            if("NSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            // The article and noun share one cell separated by a space, so they are bolded
            // together.
            html += openTDcode + leadingBoldCode + "‘" + "ο" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "(the) man" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
            	html += openTDcode + leadingBoldCode + "(az) ember" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-ASM gives ASM and bolds the singular accusative row. The English gloss here omits
            // the article that the nominative row shows in parentheses.
            if("ASM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ν" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "man" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "embert" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            

            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Genitive singular; N-GSM gives GSM. The Hungarian gloss offers two renderings in one
            // cell, separated by a comma.
            if("GSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "υ" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "υ" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "man’s" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "emberé, embernek a .." + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative singular; N-DSM gives DSM.
            if("DSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ω" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for man" + trailingBoldCode + closeTDcode;   
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "embernek, ember részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Plural nominative; N-NPM gives NPM. The English gloss is the same in this row and
            // the next, so only the bold marking tells them apart.
            if("NPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "ι" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
            	html += openTDcode + leadingBoldCode + "men" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "emberek" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Accusative plural; N-APM gives APM and bolds this row and its gloss.
            if("APM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "υ" + "ς" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "υ" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "men" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "embereket" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            

            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Genitive plural; N-GPM gives GPM.
            if("GPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + "ν" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "men’s" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "embereké, embereknek a .." + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            

            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative plural; N-DPM gives DPM. A vocative noun such as N-VSM matches none of these
            // rows.
            if("DPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ι" + "ς" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for men" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "embereknek, emberek részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            // The masculine noun table ends here; the feminine and neuter branches repeat the same
            // eight-row layout with other sample nouns.
            html += "</table>";
            html += fontEndCode;        	
        	
        }
        
        else if ("N-".equals(pos) && "F".equals(gender)) {
        	// Feminine noun sample with the same eight-row layout as the masculine one; N-GSF, for
        	// example, bolds the Sg. Gen. row.
        	html += fontcode;
            html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
        	
            html += "<tr>";    
            html += openTDcode + "Sg. Nom." + closeTDcode;         
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Reached only with gender F, so only keys ending in F can match; N-NSF bolds this
            // first row.
            if("NSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "(the) heart" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "(a) szív" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-ASF gives ASF and bolds the singular accusative row.
            if("ASF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "η" + "ν" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "heart" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szívet" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-GSF gives GSF; the Hungarian gloss again offers two renderings in one cell.
            if("GSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "η" + "ς" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "heart’s" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szívé, szívnek a .." + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            

            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-DSF gives DSF. The Greek cell here has the same letters as the nominative row, but
            // it has its own key, so only one of the two is bold.
            if("DSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "η" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for heart" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szívnek, szív részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            

            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-NPF gives NPF.
            if("NPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ι" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + "ι" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
            	html += openTDcode + leadingBoldCode + "hearts" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szívek" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-APF gives APF. The English gloss matches the previous row, so the bold row is what
            // shows which case was asked for.
            if("APF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + "ς" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {            	
            	html += openTDcode + leadingBoldCode + "hearts" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szíveket" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            

            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-GPF gives GPF.
            if("GPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + "ν" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
            	html += openTDcode + leadingBoldCode + "hearts’" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szíveké, szíveknek a .." + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-DPF gives DPF and bolds the last row.
            if("DPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + "ι" + "ς" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for hearts" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szíveknek, szívek részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            // The table and font wrapper are closed in the same order as in the other branches.
            html += "</table>";
            html += fontEndCode;        	
        	
        }

        else if ("N-".equals(pos) && "N".equals(gender)) {
        	// Neuter noun sample. Nominative and accusative have the same spelling, but the keys
        	// NSN and ASN keep them apart, so N-ASN bolds only the Sg. Acc. row.
        	html += fontcode;
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            html += "<tr>";    
            html += openTDcode + "Sg. Nom." + closeTDcode;         

            leadingBoldCode = "";
            trailingBoldCode = "";
            // Reached only with gender N; N-NSN bolds this row.
            if("NSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + " " + "ε" + "ρ" + "γ" + "ο" + "ν" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "(the) deed" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "(a) cselekedet" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Same Greek text as the row above; only the ASN key decides which of the two rows is
            // bold.
            if("ASN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + " " + "ε" + "ρ" + "γ" + "ο" + "ν" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "deed" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "cselekedetet" + trailingBoldCode + closeTDcode;    
            }
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-GSN gives GSN.
            if("GSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "υ" + " " + "ε" + "ρ" + "γ" + "ο" + "υ" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "deed’s" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "cselekedeté, cselekedetnek a .." + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-DSN gives DSN.
            if("DSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + " " + "ε" + "ρ" + "γ" + "ω" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for deed" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "cselekedetnek, cselekedet részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Plural nominative and accusative also share a spelling; NPN bolds this row only.
            if("NPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + " " + "ε" + "ρ" + "γ" + "α" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "deeds" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "cselekedetek" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // APN bolds this row; the English glosses of the two rows are also identical.
            if("APN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + " " + "ε" + "ρ" + "γ" + "α" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "deeds" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "cselekedeteket" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-GPN gives GPN.
            if("GPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + "ν" + " " + "ε" + "ρ" + "γ" + "ω" + "ν" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "deeds’" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "cselekedeteké, cselekedeteknek a .." + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            

            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // N-DPN gives DPN, the last row of the neuter sample.
            if("DPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ι" + "ς" + " " + "ε" + "ρ" + "γ" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for deeds" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html +=  openTDcode + leadingBoldCode + "cselekedeteknek, cselekedetek részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            // The table and font wrapper are closed in the same order as in the other branches.
            html += "</table>";
            html += fontEndCode;
        }

        else if ("A-".equals(pos)) {
        	// Adjective sample laid out like the article table, with three gender columns and no
        	// gloss. A-DPF bolds the feminine cell of Pl. Dat.
        	html += fontcode;
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

        	// The header row matches the article table: an empty corner cell, then fixed gender
        	// headings.
        	html += "<tr>";
            html += openTDcode + closeTDcode; 
            html += openTDcode + "Hímnem" + closeTDcode;
            html += openTDcode + "Nőnem" + closeTDcode;
            html += openTDcode + "Semleges nem" + closeTDcode;
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // The comparative or superlative suffix is not passed to this method, so A-NSM-S bolds
            // the same cell as A-NSM.
            if("NSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ν" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Masculine and neuter accusative singular have the same spelling but different keys,
            // ASM and ASN.
            if("ASM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ν" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("ASF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + "ν" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("ASN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ν" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Genitive singular; A-GSN gives GSN and bolds the third cell, even though it reads
            // the same as the first.
            if("GSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "υ" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "υ" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative singular; A-DSF gives DSF.
            if("DSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ω" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ω" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Nominative plural; A-NPM gives NPM.
            if("NPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ι" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + "ι" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + trailingBoldCode + closeTDcode;

            html += "</tr>";
                        
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Accusative plural; A-APN gives APN and bolds the neuter cell.
            if("APM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "υ" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("APF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("APN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Genitive plural; the three columns repeat one form, and each has its own key.
            if("GPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ω" + "ν" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ω" + "ν" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Dative plural; A-DPM gives DPM.
            if("DPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "α" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "γ" + "ι" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            // The adjective table ends here, closing the table before the font wrapper.
            html += "</table>";
            html += fontEndCode;
        }

        else if ("R-".equals(pos)) {
        	// Relative pronoun sample, reached only for the exact prefix R-. Prefixes such as RA-
        	// or RP- get their description line in describeTag but no table here.
        	html += fontcode;
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

        	html += "<tr>";
            html += openTDcode + closeTDcode; 
            html += openTDcode + "Hímnem" + closeTDcode;
            html += openTDcode + "Nőnem" + closeTDcode;
            html += openTDcode + "Semleges nem" + closeTDcode;
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // Key order is again case, number, gender; R-NSM gives NSM and bolds the first cell.
            if("NSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // R-ASF gives ASF.
            if("ASM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ν" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("ASF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + "ν" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("ASN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + trailingBoldCode + closeTDcode;                

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // R-GSM and R-GSN show the same form under different keys.
            if("GSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "υ" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "υ" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // R-DSN gives DSN and bolds the third cell of the dative row.
            if("DSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // R-NPF gives NPF.
            if("NPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ι" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("NPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // R-APM gives APM.
            if("APM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "υ" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("APF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("APN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // The genitive plural repeats one form in all three columns, and each column keeps its
            // own key.
            if("GPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + "ν" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + "ν" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("GPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + "ν" + trailingBoldCode + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            // R-DPF gives DPF. A key with a vocative case, such as VSM, finds no row in this
            // table.
            if("DPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;

            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("DPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;

            html += "</tr>";
            
            // The table is closed before the font wrapper, as in the other branches.
            html += "</table>";
            html += fontEndCode;
        	
        }
        
        // Returns the empty string when pos matched none of the branches. The font family lookup
        // above has run regardless, so even an empty result needs the main frame to exist.
        return html;
        
    }

    /**
     * Builds the sample conjugation table for a verb. The key tense plus voice plus mood, with a
     * dash and the case appended for participles, selects one stored paradigm. The row whose
     * number and person, or number and gender, equal the request is printed in bold. It returns
     * the empty string when no paradigm matches the key.
     */
    public final String buildConjugationTable(final String tense, final String voice, final String mood,
                                              final String person, final String grammaticalCase, final String number,
                                              final String gender) {
        // outString stays empty unless one of the keyed branches below matches, and that empty
        // string is what describeTag then appends after its two line breaks.
        String outString = "";

        // Depending on basic attributes, define font tag and correspondent font
        // end tag
        String fontString = "";
        // The font wrapper strings stay empty unless the main panel reports a font family, in
        // which case the caption and every cell are wrapped in it.
        String fontEndString = "";
        // Get basic character attributes of main frame
        String mainFont = StyleConstants.getFontFamily(BibleSession.mainFrame
                .mainView.textPanel.defaultStyle);

        // textCapZero and textCapEndZero open and close every cell. When a font family is known
        // they are extended, so each cell carries the font tag itself as well as sitting inside
        // the wrapper around the whole table.
        String textCapZero = "<td>";
        String textCapEndZero = "</td>";

        // The language decides whether a third, translated column is written. en and hu each add
        // one; any other code leaves the table with only the label and Greek columns.
        String langInfo = session.getLanguage2();
        // Both flags start false and are then set from the language code; only one of them can be
        // true at a time.
        boolean langEN = false;
        boolean langHU = false;
        langEN = langInfo.equals("en");
        langHU = langInfo.equals("hu");

        // Insert window attributes at string begins
        if (mainFont != "" && !("".equals(mainFont))) {
            // For a family named Arial this builds a font tag with face Arial; the close tag is
            // appended after the table at the end of whichever branch runs.
            fontString = "<font face=\"" + mainFont + "\" " + ">";
            fontEndString = "</font>";

            // The font open tag goes after the cell open tag and the font close tag before the
            // cell close tag, so the two stay properly nested in each cell.
            textCapZero += fontString;
            textCapEndZero = fontEndString + textCapEndZero;
        }

        // Write the main cases
        if ("PAI".equals(tense + voice + mood)) {
            // Present active indicative: six rows, singular persons 1 to 3 then plural 1 to 3.
            // Each Greek form shows the stem and the ending separated by a hyphen.
            outString += fontString;

            // The caption is the only translated text in the table. The row labels such as Sg. 1
            // are fixed strings.
            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            // The three non-breaking spaces indent the table under the caption, as in the
            // declension tables.
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // The row key is number then person, the reverse of the tag order. V-PAI-3S gives S3,
            // which bolds the third row; V-PAI-1P gives P1, the fourth row.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            // The label cell shares the bold pair, so the whole matching row is emphasised: label,
            // Greek form and gloss.
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The hyphen inside the form is literal text that is printed, not markup.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ω";
            outString += endRowTag + textCapEndZero;

            // With en the gloss column is added; the same bold pair applies, so the gloss is
            // highlighted whenever the form is.
            if (langEN) {
                outString += textCapZero + startRowTag + "I believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hiszek"
                        + endRowTag + textCapEndZero;
            }

            // Each row closes its own tr tag before the next test; the bold pair is then cleared,
            // so emphasis cannot leak into the following row.
            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            // rowString is rebuilt for every row from the same inputs. If person is empty, as for
            // a participle, the key is a single letter, and neither S1 nor any later key matches.
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ε" + "ι" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hiszel"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ε" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "he, she believes" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hisz"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ο" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "we believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hiszünk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ε" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hisztek"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            // Pl. 3 is the last row; V-PAI-3P gives P3.
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ο" + "υ" + "σ" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "they believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hisznek"
                        + endRowTag + textCapEndZero;
            }

            // The last row and the table are closed in one append, and the font wrapper is closed
            // right after.
            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("IAI".equals(tense + voice + mood)) {
            // Imperfect active indicative, with the same six-row layout. These forms contain two
            // hyphens, splitting off a leading part, the stem and the ending.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-IAI-1P gives P1 and bolds the fourth row; V-IAI-1S gives S1 and bolds the first.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // The leading part and the ending are both set off by hyphens, so every cell in this
            // table shows three segments.
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ο" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "I believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hittem"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ε" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hittél"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // Third singular row; V-IAI-3S gives S3.
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "he, she believed" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hitt"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ο" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "we believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hittünk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ε" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hittetek"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // Pl. 3 has the same Greek text as Sg. 1 in this table, but the keys S1 and P3 keep
            // their highlighting separate.
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ο" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "they believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hittek"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("PAS".equals(tense + voice + mood)) {
            // Present active subjunctive: the rows and highlighting follow the indicative pattern,
            // and only the endings and the glosses differ.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-PAS-2S gives S2 and bolds the second row.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ω";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "that I believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy higgyek"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // Each ending sits after the same stem and hyphen as in the present indicative, so
            // only the part after the hyphen changes from row to row.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "η" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that you believe" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy higgyél"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "η";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that he, she believes" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy higgyen"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ω" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "that we believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy higgyünk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "η" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that you believe" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy higgyetek" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // Pl. 3 row; V-PAS-3P gives P3.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ω" + "σ" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that they believe" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy higgyenek" + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("PAN".equals(tense + voice + mood)) {
            // Present active infinitive: a single row without a label cell, because an infinitive
            // has no person or number to label.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // the single infinitive row is always highlighted
            String startRowTag = "<b>";
            // Both bold tags are fixed, so the one row is always bold whatever number and person
            // hold; they are empty for V-PAN anyway.
            String endRowTag = "</b>";

            // row 1
            outString += "<tr>";

            // The Greek cell comes first in this row, since there is no label cell before it.
            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ε" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            // With en or hu the single row gets a gloss cell as well, so it has one or two cells.
            if (langEN) {
                outString += textCapZero + startRowTag + "to believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni"
                        + endRowTag + textCapEndZero;
            }

            // The only row and the table close together, then the font wrapper.
            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("PAP-N".equals(tense + voice + mood + "-" + grammaticalCase)) {
            // Participles are keyed on case as well: V-PAP-NSM builds PAP-N and lands here.
            // V-PAP-GSM builds PAP-G, which no branch matches, so the result is empty.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // The rows follow gender and are highlighted by number plus gender. Only the singular
            // keys SM, SF and SN occur, so a plural participle such as V-PAP-NPM leaves every row
            // plain.
            String rowString = number + gender;
            if ("SM".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row m.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "m." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The masculine cell holds two forms separated by a comma, and both are bolded
            // together under the key SM.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ω" + "ν" + ", " + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ο" + "ν" + "τ" + "ο" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "believer, he who believes" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hívő, aki hisz"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + gender;
            if ("SF".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row f.
            outString += "<tr>";

            // The feminine row always gets an empty third cell, whatever the language, while the
            // masculine row gets a gloss cell only for en or hu. The column count therefore
            // differs between rows when the language is neither.
            outString += textCapZero + startRowTag + "f." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ο" + "υ" + "σ" + "α" + ", " + "π" + "ι" + "σ"
                    + "τ" + "ε" + "υ" + "-" + "ο" + "υ" + "σ" + "η"
                    + "ς";
            outString += endRowTag + textCapEndZero;

            // empty translation cell
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + gender;
            if ("SN".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row n.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "n." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ο" + "ν" + ", " + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "ο" + "ν" + "τ" + "ο" + "ς";
            outString += endRowTag + textCapEndZero;

            // The neuter row also ends with an empty cell that still carries the bold pair, so it
            // is highlighted along with the row for V-PAP-NSN.
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            // The neuter row and the table close together before the font wrapper.
            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("FAI".equals(tense + voice + mood)) {
            // Future active indicative: the same six rows as the present, with a different ending
            // after the stem.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-FAI-1S gives S1 and bolds the first row.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The part after the hyphen changes from row to row, while the stem stays the same as
            // in the present tables.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ω";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "I shall believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni fogok"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ε" + "ι" + "ς";
            outString += endRowTag + textCapEndZero;

            // Sg. 2 and Pl. 2 have the same English gloss, so only the bold row and the Greek
            // ending tell them apart.
            if (langEN) {
                outString += textCapZero + startRowTag + "you will believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni fogsz"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ε" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "he, she will believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni fog"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ω" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "we shall believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni fogunk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ε" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you will believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni fogtok"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ο" + "υ" + "σ" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "they will believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni fognak"
                        + endRowTag + textCapEndZero;
            }

            // The future table closes like the others, with the table and then the font wrapper.
            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAI".equals(tense + voice + mood)) {
            // Aorist active indicative: six rows, with the same two-hyphen spelling as the
            // imperfect.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-AAI-3S gives S3. A second-aorist tag such as V-2AAI-3S builds 2AAI and never
            // reaches this branch.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // As in the imperfect, the forms have a leading part, the stem and an ending, each
            // separated by a hyphen.
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "σ" + "α";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "I believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "elhittem"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "σ" + "α" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "elhitted"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "σ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "he, she believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                // Sg. 3 row; the Hungarian gloss is the only gloss here written with its closing
                // tag on one line, and the output is the same.
                outString += textCapZero + startRowTag + "elhitte" + endRowTag
                        + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "σ" + "α" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "we believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "elhittük"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "σ" + "α" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "elhittétek"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "π" + "ι" + "σ" + "τ" + "ε"
                    + "υ" + "-" + "σ" + "α" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "they believed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "elhitték"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAS".equals(tense + voice + mood)) {
            // Aorist active subjunctive: the rows and highlighting match the present subjunctive,
            // and only the endings and glosses differ.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-AAS-1P gives P1 and bolds the fourth row.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // These endings follow the stem after a hyphen, with no leading part as in the
            // indicative aorist.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ω";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "that I believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy elhiggyem"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "η" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that you believe" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy elhiggyed" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "η";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that he, she believes" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy elhiggye"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ω" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "that we believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy elhiggyük"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "η" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that you believe" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy elhiggyétek" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ω" + "σ" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "that they believe" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hogy elhiggyék"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAM".equals(tense + voice + mood)) {
            // Aorist active imperative: only four rows, because there is no first person. The
            // labels E/2, E/3, T/2 and T/3 take the place of the Sg. and Pl. labels.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // Highlighting still uses number plus person: V-AAM-2S gives S2 and bolds the E/2 row.
            // A first-person key such as S1 matches no row and leaves the table plain.
            String rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            // The label text stands for singular second person, the row matched by the key S2
            // above.
            outString += textCapZero + startRowTag + "E/2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "ο" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "believe it"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hidd el"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            // The E/3 row is matched by S3.
            outString += textCapZero + startRowTag + "E/3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "τ" + "ω";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "believe it"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "higgye el"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            // The T/2 row is matched by P2, although the label itself is not written in the Pl.
            // form.
            outString += textCapZero + startRowTag + "T/2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "believe it"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "higgyétek el"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            // The T/3 row is matched by P3, the last key checked in this table.
            outString += textCapZero + startRowTag + "T/3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "τ" + "ω" + "σ" + "α" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "believe it"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "higgyék el"
                        + endRowTag + textCapEndZero;
            }

            // The imperative table closes after its fourth row.
            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAN".equals(tense + voice + mood)) {
            // Aorist active infinitive: a single row that is always bold, like the present
            // infinitive.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // the single infinitive row is always highlighted
            String startRowTag = "<b>";
            String endRowTag = "</b>";

            // row 1
            outString += "<tr>";

            outString += textCapZero
                    + startRowTag;
            // The ending differs from the present infinitive after the same stem and hyphen.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "to believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "elhinni"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAP-N".equals(tense + voice + mood + "-" + grammaticalCase)) {
            // Aorist active participle, nominative only: V-AAP-NSF builds AAP-N and bolds the
            // feminine row.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // As in the present participle, only singular keys exist, so V-AAP-NPM bolds nothing.
            String rowString = number + gender;
            if ("SM".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row m.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "m." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // Two forms are listed in the masculine cell, separated by a comma, and both are
            // bolded under SM.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "ς" + ", " + "π" + "ι" + "σ" + "τ"
                    + "ε" + "υ" + "-" + "σ" + "α" + "ν" + "τ" + "ο"
                    + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "believer, he who believes" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "elhívő, aki elhisz" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + gender;
            if ("SF".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row f.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "f." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "σ" + "α" + ", " + "π" + "ι" + "σ"
                    + "τ" + "ε" + "υ" + "-" + "σ" + "α" + "σ" + "η"
                    + "ς";
            outString += endRowTag + textCapEndZero;

            // empty translation cell
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + gender;
            if ("SN".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row n.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "n." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "σ" + "α" + "ν" + ", " + "π" + "ι" + "σ" + "τ"
                    + "ε" + "υ" + "-" + "σ" + "α" + "ν" + "τ" + "ο"
                    + "ς";
            outString += endRowTag + textCapEndZero;

            // The neuter row ends with an empty cell regardless of language, just like the
            // feminine row.
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("RAI".equals(tense + voice + mood)) {
            // Perfect active indicative: six rows with stem, hyphen and ending.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-RAI-3S gives S3. The tense letter R is the first character of the key, so the key
            // is RAI.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // The ending after the hyphen differs from the present, future and aorist endings on
            // the same stem.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "κ" + "α";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "I have fully believed" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen elhittem" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "κ" + "α" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "you have fully believed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "teljesen elhitted"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // Sg. 3 row, matched by S3.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "κ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "he, she has fully believed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "teljesen elhitte"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "κ" + "α" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "we have fully believed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen elhittük" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "κ" + "α" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "you have fully believed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen elhittétek" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "κ" + "α" + "σ" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "they have fully believed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen elhitték" + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AMI".equals(tense + voice + mood)) {
            // Aorist middle indicative: same six-row layout, but with a different stem from the
            // tables above. The middle and passive tables that follow also use that stem.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-AMI-1S gives S1. A present middle key such as PMI has no branch, so such a tag
            // gets an empty table.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // Like the active aorist, these forms have a leading part, the stem and the ending,
            // each separated by a hyphen.
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "σ"
                    + "α" + "μ" + "η" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "I washed (myself)"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosakodtam"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "σ"
                    + "ω";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "you washed (yourself)" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosakodtál"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // Sg. 3 row, matched by S3; the English gloss names both reflexive forms.
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "σ"
                    + "α" + "τ" + "ο";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "he, she washed (himself, herself)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosakodott"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "σ"
                    + "α" + "μ" + "ε" + "θ" + "α";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "we washed (ourselves)" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosakodtunk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "σ"
                    + "α" + "σ" + "θ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "you washed (yourselves)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "megmosakodtatok" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "σ"
                    + "α" + "ν" + "τ" + "ο";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "they washed (themselves)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosakodtak"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("RPI".equals(tense + voice + mood)) {
            // this code shows the perfect middle/passive sample
            outString += fontString;

            // Each form starts with
            // λελου, for example λελου-μαι.
            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            // The caption and indent here are the same as in every other branch.
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-RPI-2P gives P2 and bolds the fifth row.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // These forms have a single hyphen between a reduplicated stem and the ending.
            outString += "λ" + "ε" + "λ" + "ο" + "υ"
                    + "-" + "μ" + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "I have fully washed (myself)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen megmosakodtam" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "λ" + "ε" + "λ" + "ο" + "υ"
                    + "-" + "σ" + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "you have fully washed (yourself)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen megmosakodtál" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "λ" + "ε" + "λ" + "ο" + "υ"
                    + "-" + "τ" + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero
                        + startRowTag
                        + "he, she has fully washed (himself, herself)"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen megmosakodott" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "λ" + "ε" + "λ" + "ο" + "υ"
                    + "-" + "μ" + "ε" + "θ" + "α";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "we have fully washed (ourselves)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen megmosakodtunk" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "λ" + "ε" + "λ" + "ο" + "υ"
                    + "-" + "σ" + "θ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "you have fully washed (yourselves)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen megmosakodtatok" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "λ" + "ε" + "λ" + "ο" + "υ"
                    + "-" + "ν" + "τ" + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "they have fully washed (themselves)" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "teljesen megmosakodtak" + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("PPI".equals(tense + voice + mood) || "PNI".equals(tense + voice + mood)) {
            // Present passive and the N voice share one table, so V-PNI-1S and V-PPI-1S produce
            // the same output.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // The key S1 bolds the first row for both PPI and PNI tags.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // Stem, hyphen and ending, with no leading part.
            outString += "λ" + "ο" + "υ" + "-" + "ο" + "μ" + "α"
                    + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "I get washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattatom"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The second singular cell is the shortest in this table, a stem and a one-letter
            // ending.
            outString += "λ" + "ο" + "υ" + "-" + "η";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you get washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattatol"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "ε" + "τ" + "α"
                    + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "he, she gets washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattat"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "ο" + "μ" + "ε"
                    + "θ" + "α";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "we get washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattatunk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "ε" + "σ" + "θ"
                    + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you get washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattattok"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "ο" + "ν" + "τ"
                    + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "they get washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattatnak"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("PPN".equals(tense + voice + mood)) {
            // Present passive infinitive: one row, always bold.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // the single infinitive row is always highlighted
            String startRowTag = "<b>";
            String endRowTag = "</b>";

            // row 1
            outString += "<tr>";

            outString += textCapZero + startRowTag;
            // A single Greek cell, followed by a gloss only for en or hu.
            outString += "λ" + "ο" + "υ" + "-" + "ε" + "σ" + "θ"
                    + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to get washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "mosattatni"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("API".equals(tense + voice + mood)) {
            // Aorist passive indicative: six rows with a leading part, the stem and the ending.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-API-3P gives P3 and bolds the last row.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            // Each ending here starts with the same letter after the stem hyphen, which sets this
            // table apart from the active aorist.
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "θ"
                    + "η" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "I got washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosattattam"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "θ"
                    + "η" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you got washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosattattál"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "θ"
                    + "η";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "he, she got washed" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "megmosattatott" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "θ"
                    + "η" + "μ" + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "we got washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosattattunk"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "θ"
                    + "η" + "τ" + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "you got washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "megmosattattatok" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero
                    + startRowTag;
            outString += "ε" + "-" + "λ" + "ο" + "υ" + "-" + "θ"
                    + "η" + "σ" + "α" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "they got washed"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "megmosattattak"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("APS".equals(tense + voice + mood)) {
            // Aorist passive subjunctive: six rows using the same stem with no leading part.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // V-APS-1S gives S1.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The first singular form is two short segments joined by a hyphen.
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "ω";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to have myself washed" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy megmosattassam" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "η" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to have yourself washed" + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy megmosattassál" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("S3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 3
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Sg. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "η";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to have himself, herself washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy megmosattasson" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P1".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 4
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "ω" + "μ"
                    + "ε" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to have ourselves washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy megmosattassunk" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 5
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 2" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "η" + "τ"
                    + "ε";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to have yourselves washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy megmosattassatok" + endRowTag + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + person;
            if ("P3".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 6
            outString += "<tr>";
            outString += textCapZero + startRowTag + "Pl. 3" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "ω" + "σ"
                    + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to have themselves washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "hogy megmosattassanak" + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("APN".equals(tense + voice + mood)) {
            // Aorist passive infinitive: one row, always bold.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // the single infinitive row is always highlighted
            String startRowTag = "<b>";
            String endRowTag = "</b>";

            // row 1
            outString += "<tr>";

            outString += textCapZero
                    + startRowTag;
            // The English gloss cell offers two wordings in one string, and both are bolded with
            // the form.
            outString += "λ" + "ο" + "υ" + "-" + "θ" + "η" + "ν"
                    + "α" + "ι";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "to get (vagy: to have) washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "megmosattatni" + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("RPP-N".equals(tense + voice + mood + "-" + grammaticalCase)) {
            // Perfect passive participle, nominative only: V-RPP-NSM builds RPP-N and bolds the
            // masculine row.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // Singular keys only, as in the other participle tables; V-RPP-NPF matches no row.
            String rowString = number + gender;
            if ("SM".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row m.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "m." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // Unlike the active participles, each cell here holds a single form.
            outString += "λ" + "ε" + "λ" + "ο" + "υ" + "-" + "μ"
                    + "ε" + "ν" + "ο" + "ς";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag
                        + "he who gets fully washed" + endRowTag
                        + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag
                        + "aki teljesen megmosattatik" + endRowTag
                        + textCapEndZero;
            }

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + gender;
            if ("SF".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row f.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "f." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The feminine form is followed by an empty translation cell, whatever the language.
            outString += "λ" + "ε" + "λ" + "ο" + "υ" + "-" + "μ"
                    + "ε" + "ν" + "η";
            outString += endRowTag + textCapEndZero;

            // empty translation cell
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr>";

            // sorok odaillese
            startRowTag = "";
            endRowTag = "";
            rowString = number + gender;
            if ("SN".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row n.
            outString += "<tr>";

            outString += textCapZero + startRowTag + "n." + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            outString += "λ" + "ε" + "λ" + "ο" + "υ" + "-" + "μ"
                    + "ε" + "ν" + "ο" + "ν";
            outString += endRowTag + textCapEndZero;

            // The neuter row also ends with an empty cell that shares the row's bold pair.
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            // The last participle row and the table close together before the font wrapper.
            outString += "</tr></table>";

            outString += fontEndString;
        }

        // Returns the empty string for any other key. That includes the keys built for second
        // tenses, such as 2AAI, and for participles in any case other than nominative.
        return outString;
    }
}
