package unnamed;

import app.ui.SwingHelper;
import javax.swing.text.StyleConstants;

public final class ConjugationHtml {

    /**
     * Both fields take the shared instances once, when this object is constructed. Replacing
     * SwingHelper.instance afterwards does not change an existing ConjugationHtml. If the instance
     * was null at construction, the failure shows only when a branch calls translate.
     */
    private SwingHelper translator = SwingHelper.instance;
    /**
     * This field is used on every call to fetch the language code. A null instance therefore fails
     * each call at that first use, whatever codes are passed.
     */
    private BibleSession language = BibleSession.instance;

    /**
     * Builds the HTML for one sample inflection table. The branch is chosen by joining tense,
     * voice and mood, so only the joined text counts. Tense "A", voice "A" and mood "I" give
     * "AAI", and so would "AA", "I" and "". Each code is therefore expected to be exactly one
     * character. A null argument joins as the text "null" and matches nothing. Person is read only
     * by the six-row and four-row branches. Gender and grammaticalCase are read only by the
     * three-row branches. The single-row branches read none of the three. When no branch matches,
     * the result is the empty string.
     */
    public final String buildConjugationTable(final String tense, final String voice, final String mood,
                                              final String person, final String grammaticalCase, final String number,
                                              final String gender) {
        // This starts empty and is only ever appended to. With no matching branch it is returned
        // unchanged.
        String outString = "";

        // Depending on basic attributes, define font tag and correspondent font
        // end tag
        String fontString = "";
        String fontEndString = "";
        // Get basic character attributes of main frame
        String mainFont = StyleConstants.getFontFamily(BibleSession.mainFrame
                .referenceField.attributeKeys.defaultAttributes);

        // These are the prefix and suffix for every cell in every table. After the font block
        // below they also carry the font tag, so each cell sets the face itself, apart from the
        // outer tag around the whole block.
        String textCapZero = "<td>";
        String textCapEndZero = "</td>";

        // The code is compared exactly and case-sensitively. Only "en" and "hu" add a third,
        // translated column. "EN" or any other value gives rows with just the label and the form.
        // A null value throws NullPointerException here, before any branch is tried.
        String langInfo = language.getLanguage2();
        boolean langEN = false;
        boolean langHU = false;
        langEN = langInfo.equals("en");
        langHU = langInfo.equals("hu");

        // Insert window attributes at string begins
        if (mainFont != "" && !("".equals(mainFont))) {
            // The family name is placed verbatim between double quotes. For "Serif" the tag reads
            // <font face="Serif" >, including the space before the closing bracket.
            fontString = "<font face=\"" + mainFont + "\" " + ">";
            fontEndString = "</font>";

            textCapZero += fontString;
            // The closing font tag goes before </td>, not after it, so the tags nest as <td><font
            // ...>...</font></td>. Appending it after </td> would close the cell while the font
            // element inside it is still open.
            textCapEndZero = fontEndString + textCapEndZero;
        }

        // Write the main cases
        if ("PAI".equals(tense + voice + mood)) {
            // This branch writes six rows for key "PAI", highlighted by number and person. The
            // outer font tag opened here is closed by fontEndString at the end of the branch. Both
            // are set or both are empty, so the markup balances either way.
            outString += fontString;

            // The English label is passed to translate on every matching call. Whatever it returns
            // is inserted as is, followed by a line break before the table.
            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            // Three non-breaking spaces indent the table from the heading line. Every branch uses
            // the same border and padding.
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // The highlight key is number followed by person. Number "S" with person "2" gives
            // "S2" and bolds the second row. "P" with "3" gives "P3" and bolds the sixth. Any
            // other pair bolds no row, including one with a null part, which joins as "null". The
            // six keys all differ, so at most one row is bold.
            String rowString = number + person;
            if ("S1".equals(rowString)) {
                // The bold tags go inside each cell of the row, around the label, the form and the
                // translation separately. This is because <b> is opened after every <td> prefix
                // and closed before every </td> suffix.
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 1
            outString += "<tr>";
            // Row labels are fixed text and, unlike the heading, do not go through translate.
            outString += textCapZero + startRowTag + "Sg. 1" + endRowTag
                    + textCapEndZero;

            outString += textCapZero + startRowTag;
            // The form is joined from single-character literals into πιστευ-ω. The hyphen is part
            // of the displayed text, not markup.
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ω";
            outString += endRowTag + textCapEndZero;

            // langEN and langHU come from two different exact matches. At most one translation
            // cell is added to a row, and none for other languages.
            if (langEN) {
                outString += textCapZero + startRowTag + "I believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hiszek"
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

            // The last row closes the table in the same append, so the table is complete before
            // the outer font tag is closed.
            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("IAI".equals(tense + voice + mood)) {
            // Key "IAI" uses the same six-row layout as "PAI". Each form begins with "ε-", for
            // example ε-πιστευ-ον in the first row.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // This is a single-row branch for "PAN" with no label cell and no highlight test, so
            // number, person and gender are all ignored. For a language other than en or hu the
            // row holds only the form cell.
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
            outString += "π" + "ι" + "σ" + "τ" + "ε" + "υ" + "-"
                    + "ε" + "ι" + "ν";
            outString += endRowTag + textCapEndZero;

            if (langEN) {
                outString += textCapZero + startRowTag + "to believe"
                        + endRowTag + textCapEndZero;
            }

            if (langHU) {
                outString += textCapZero + startRowTag + "hinni"
                        + endRowTag + textCapEndZero;
            }

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("PAP-N".equals(tense + voice + mood + "-" + grammaticalCase)) {
            // This key also carries the case after a hyphen: "P" + "A" + "P" + "-" + "N" gives
            // "PAP-N". Any other case, such as "G", matches no branch and the method returns "".
            // The hyphen makes the key five characters long, so it can never equal one of the
            // three-character keys.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            // Here the highlight key is number followed by gender. "S" with "M" gives "SM" for the
            // m. row, and "SF" and "SN" select the other two rows. A number of "P" never matches,
            // so no row is bold.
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
            // The form cell holds two forms joined by ", ": πιστευ-ων, πιστευ-οντος.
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

            // The f. and n. rows always get an empty third cell, whatever the language. The m. row
            // gets a third cell only for en or hu. For any other language the m. row therefore has
            // two cells and the other two rows have three.
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("FAI".equals(tense + voice + mood)) {
            // Key "FAI" has six rows. Every ending after the hyphen begins with σ, for example
            // πιστευ-σω.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAI".equals(tense + voice + mood)) {
            // Key "AAI" has six rows whose forms carry both the ε- prefix and σ endings, for
            // example ε-πιστευ-σα. The English cells repeat the text of the "IAI" branch; only the
            // forms and the Hungarian cells differ.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // Key "AAS" has six rows. The English cells match the "PAS" branch, while the forms
            // and the Hungarian cells differ.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // Key "AAM" builds only four rows, for the keys "S2", "S3", "P2" and "P3". They are
            // labelled "E/2", "E/3", "T/2" and "T/3" instead of "Sg."/"Pl.", so a number and
            // person giving "S1" or "P1" highlights nothing here. Every English cell in this
            // branch reads "believe it".
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

            String rowString = number + person;
            // The first test here is "S2", not "S1", because this branch has no first-person row.
            if ("S2".equals(rowString)) {
                startRowTag = "<b>";
                endRowTag = "</b>";
            }

            // row 2
            outString += "<tr>";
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

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("AAN".equals(tense + voice + mood)) {
            // A single always-bold row, as in "PAN", with the form πιστευ-σαι. Number, person and
            // gender are ignored.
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
            // This uses the same three-row layout and highlight keys as "PAP-N", under key
            // "AAP-N". Any case other than "N" matches nothing.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // Two forms are joined by ", " here: πιστευ-σας, πιστευ-σαντος.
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

            // As in "PAP-N", this empty cell is added regardless of language.
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr></table>";

            outString += fontEndString;
        } else if ("RAI".equals(tense + voice + mood)) {
            // Key "RAI" has six rows. The endings after the hyphen begin with κ, for example
            // πιστευ-κα.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // From this branch on the sample forms are built on λου and the translations speak of
            // washing. Key "AMI" gives six rows highlighted by number and person, starting with
            // ε-λου-σαμην.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // This form has two hyphens, one after the ε prefix and one after λου, and both appear
            // in the output.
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
        } else if ("PNI".equals(tense + voice + mood) || "RPI".equals(tense + voice + mood)) {
            // both codes show the perfect middle/passive sample
            outString += fontString;

            // The output does not reveal which of the two keys was passed. Each form starts with
            // λελου, for example λελου-μαι.
            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // λε and λου are joined without a hyphen, so the only hyphen in this form comes before
            // the ending.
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
        } else if ("PPI".equals(tense + voice + mood)) {
            // Key "PPI" has six rows with no prefix, for example λου-ομαι.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // This is the shortest form in the table, only λου-η.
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
            // A single always-bold row for "PPN" with the form λου-εσθαι. Number, person and
            // gender are ignored.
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
            // Key "API" has six rows with the ε- prefix and θη after the stem, for example
            // ε-λου-θην.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // Key "APS" has six rows. The hyphen sits between λου and the ending, for example
            // λου-θω.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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
            // Apart from the stem, this form has only two characters.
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
            // A single always-bold row for "APN" with the form λου-θηναι. Number, person and
            // gender are ignored.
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
            // This has the same three rows and number-plus-gender highlighting as "PAP-N", under
            // key "RPP-N". Each form cell here holds a single form, for example λελου-μενος, not a
            // comma-separated pair.
            outString += fontString;

            outString += "" + translator.translate("Sample inflection:")
                    + "<br>";
            outString += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            // sorok odaillese
            String startRowTag = "";
            String endRowTag = "";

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

            // This empty cell is added for every language, like the one in the f. row above it.
            outString += textCapZero + startRowTag + endRowTag + textCapEndZero;

            outString += "</tr></table>";

            outString += fontEndString;
        }

        // This is empty when no key matched. The heading and the translate call happen only inside
        // a branch, so an unmatched call produces no text at all.
        return outString;
    }

}
