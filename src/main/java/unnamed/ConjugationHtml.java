package unnamed;

import app.ui.SwingHelper;

/**
 * Turns a morphology tag into an HTML description, one line per parsed part. For declinable words
 * and verbs, an inflection table is appended after a blank line.
 */
public final class ConjugationHtml {

    private SwingHelper translator = SwingHelper.instance;
    private BibleSession language = BibleSession.instance;

    // Builds an HTML description of a Greek morphology tag, with Hungarian glosses when the language is "hu".
    public final String describeTag(String bcvtag) {
        // Every part is appended with a leading space or a "<br>", so the result starts with a
        // space and uses HTML line breaks.
        String ret = "";
        String tag = "";
        String prefix = "";
        String person = "";
        String caseValue = "";
        String number = "";
        String gender = "";
        String suffix = "";
        int pos = 0;
        // The language is read on every call, so a change in the session applies to the next
        // description built.
        String lang = language.getLanguage2();
        boolean hungarian = lang.equals("hu");

        // Tags matched exactly in this chain get a single fixed line and no inflection table. Only
        // the two parsing branches below append a table.
        if ((bcvtag.equals("ADV"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "ADVerb or adverb and particle combined";
        } else if ((bcvtag.equals("CONJ"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "CONJunction or conjunctive particle";
            if (hungarian)
                ret += "<br>  (Kötőszó vagy összekötő szócska)";
        } else if ((bcvtag.equals("COND"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "CONDitional particle or conjunction";
            if (hungarian)
                ret += "<br>  (Feltételes szócska vagy kötőszó)";
        } else if ((bcvtag.equals("PRT")) || (bcvtag.equals("PRT-N"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "PaRTicle, disjunctive particle";
            if (hungarian)
                ret += "<br>  (Szócska, szétválasztó szócska)";
        } else if ((bcvtag.equals("PREP"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "PREPosition";
            if (hungarian)
                ret += "  (Elöljáró szó)";
        } else if ((bcvtag.equals("INJ"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "INterJection";
            if (hungarian)
                ret += "  (Indulatszó)";
        } else if ((bcvtag.equals("ARAM"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "ARAMaic transliterated word (indeclinable)";
            if (hungarian)
                ret += "<br>  (Arámiból átírt szó (nem ragozható))";
        } else if ((bcvtag.equals("HEB"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "HEBrew transliterated word (indeclinable)";
            if (hungarian)
                ret += "<br>  (Héberből átírt szó (nem ragozható) )";
        } else if ((bcvtag.equals("N-PRI"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "Indeclinable PRoper Noun";
            if (hungarian)
                ret += "<br>  (Nem ragozható Tulajdonnév)";
        } else if ((bcvtag.equals("A-NUI"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "Indeclinable NUmeral (Adjective)";
            if (hungarian)
                ret += "<br>  (Nem ragozható Számnév (Melléknév))";
        } else if ((bcvtag.equals("N-LI"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "Indeclinable Letter (Noun)";
            if (hungarian)
                ret += "<br>  (Nem ragozható Betűsor (szöveg, felirat) (Főnév))";
        } else if ((bcvtag.equals("N-OI"))) {
            tag = bcvtag;
            ret += " " + tag + ": " + "Indeclinable Noun of Other type";
            if (hungarian)
                ret += "<br>  (Egyéb típusú Nem ragozható Főnév)";
        } else if (!(bcvtag.startsWith("V-"))) {
            tag = bcvtag;

            // The prefix runs up to and including the first '-'
            if (tag.length() > 0)
                prefix = tag.substring(pos, pos + 1);
            // The loop starts at 1 because the first character is already in the prefix. A leading
            // '-' therefore never ends the prefix.
            for (pos = 1; pos < tag.length(); pos++) {
                char c = tag.charAt(pos);
                prefix += c;
                if (c == '-')
                    break;
            }

            // This moves pos past the '-' the loop stopped on, so the case is read from the next
            // character. For "N-NSM" that is index 2.
            pos++;
            // Each field is read only when the tag is long enough, so short tags never index out
            // of range. Missing fields stay "" and match none of the descriptions below.
            if (tag.length() >= (pos + 1))
                caseValue = tag.substring(pos, pos + 1);
            pos++;

            // A leading person digit comes before the case
            if ((caseValue.equals("1") || caseValue.equals("2"))) {
                person = caseValue;
                if (tag.length() >= (pos + 1))
                    caseValue = tag.substring(pos, pos + 1);
                pos++;
            }
            if (tag.length() >= (pos + 1))
                number = tag.substring(pos, pos + 1);
            pos++;
            if (tag.length() >= (pos + 1))
                gender = tag.substring(pos, pos + 1);
            pos++;
            // A '-' in the gender slot means the tag has no gender and what follows is a suffix.
            // Clearing it keeps the '-' out of both the gender line and the table.
            if (gender.equals("-"))
                gender = "";

            // The suffix is everything from here on, so it can include its own leading separator.
            if (tag.length() >= (pos + 1))
                suffix = tag.substring(pos);

            // Part-of-speech prefix
            if (prefix.equals("N-")) {
                ret = ret + " " + prefix + ": " + "Noun ";
                if (hungarian) ret = ret + "  (Főnév)";
            } else if (prefix.equals("A-")) {
                ret = ret + " " + prefix + ": " + "Adjective ";
                if (hungarian) ret = ret + "  (Melléknév)";
            } else if (prefix.equals("R-") || prefix.equals("RA-") || prefix.equals("RD-") || prefix.equals("RI-") || prefix.equals("RP-") || prefix.equals("RR-") || prefix.equals("RX-")) {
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
                ret = ret + " " + prefix + ": " + "reFlexive pronoun (person 1,2,3 added) ";
                if (hungarian) ret = ret + "  (Visszaható névmás (1.,2.,3. személy hozzáadva))";
            } else if (prefix.equals("S-")) {
                ret = ret + " " + prefix + ": " + "poSsessive pronoun (person 1,2,3 added) ";
                if (hungarian) ret = ret + "  (Birtokos névmás (1.,2.,3. szamély hozzáadva))";
            } else if (prefix.equals("P-")) {
                ret = ret + " " + prefix + ": " + "Personal pronoun (person 1,2,3 added) ";
                if (hungarian) ret = ret + "  (Személyes névmás (1.,2.,3. személy hozzáadva))";
                // The default is set before both the person line and the table call, so an
                // unnumbered personal pronoun such as "P-GSM" is described and tabled as third
                // person.
                if (person.equals(""))
                    person = "3";

            }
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
            if (number.equals("S")) {
                ret = ret + "<br> " + number + ": " + "Singular ";
                if (hungarian) ret = ret + "  (Egyes szám )";
            } else if (number.equals("P")) {
                ret = ret + "<br> " + number + ": " + "Plural ";
                if (hungarian) ret = ret + "  (Többes szám)";
            }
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

            // For "A-NSM-S" the suffix read is "-S", and stripping the separator leaves "S" to
            // match below.
            if (suffix.startsWith("-"))
                suffix = suffix.substring(1);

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
            // The table receives the parsed prefix, person, case, number and gender but not the
            // suffix. The suffix only adds a description line.
            ret = ret + "<br><br>" + buildInflectionTable(prefix, person, caseValue, number, gender);
        } else {
            tag = bcvtag;
            String voice = "";
            String mood = "";
            // The tense starts right after "V-"
            pos = 2;
            if (tag.length() >= (pos + 1))
                prefix = tag.substring(pos, pos + 1);
            pos++;

            // Second-form tenses take two characters, so every later position moves one place. For
            // "V-2AAI-3S" the tense is "2A", the voice A, the mood I, the person 3 and the number
            // S.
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
            if (tag.length() >= (pos + 1))
                person = tag.substring(pos, pos + 1);
            pos++;

            // When the slot after the separator holds no person digit, that letter is the case.
            // For "V-PAP-NSM" it is "N", so caseValue is N, number is S and gender is M. An
            // infinitive such as "V-PAN" leaves every one of these fields empty.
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
                number = tag.substring(pos, pos + 1);
            }

            ret = ret + " V-: Verb ";
            if (hungarian) ret = ret + "  (Ige)";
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

            if (number.equals("S")) {
                ret = ret + "<br> " + number + ": " + "Singular ";
                if (hungarian) ret = ret + "  (Egyes szám)";
            } else if (number.equals("P")) {
                ret = ret + "<br> " + number + ": " + "Plural ";
                if (hungarian) ret = ret + "  (Többes szám)";
            }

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
            // For verbs the tense is passed in the prefix slot, including two-character forms like
            // "2A". Person and case are mutually exclusive here, because the step above clears one
            // of them.
            ret = ret + "<br><br>" + buildConjugationTable(prefix, voice, mood, person, caseValue, number, gender);
        }

        return ret;
    }

}
