package unnamed;

import app.ui.SwingHelper;
import javax.swing.text.StyleConstants;

/**
 * Builds HTML sample inflection tables.
 */
public final class ConjugationHtml {

    /**
     * translator is used only for the "Sample inflection:" heading. Header cells, row labels and
     * the Greek forms are fixed literals and never pass through it.
     */
    private SwingHelper translator = SwingHelper.instance;
    /**
     * language supplies the language code, which is read again on every call. A change of language
     * therefore shows up the next time a table is built.
     */
    private AppContext language = AppContext.VersionFormat;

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

        // Every branch only appends to html. When no branch matches, the result is the empty
        // string.
        String html = "";

        // personCode and leadingBoldCode start as null. In every branch that reads them they are
        // assigned first, so null never reaches the markup.
        String personCode = null;
        String leadingBoldCode = null;
        String trailingBoldCode = "";
        String fontcode = "";
        String fontEndCode = "";
        // These are the plain cell delimiters. When a font family is present, they are extended
        // with the font tags below. Every cell in every table is built from them.
        String openTDcode = "<td>";
        String closeTDcode = "</td>";

        // getLanguage() must not return null, because equals is called on its result.
        String languageCode = language.getLanguage();
        // Only the exact codes "en" and "hu" add a translation column. Any other code, including
        // "EN" or "en_US", gives Greek-only cells. In this branch that is 1 label + 3 Greek + 3
        // translation = 7 cells per row for "en" or "hu", and 1 + 3 = 4 cells otherwise.
        boolean isEnglish = languageCode.equals("en");
        boolean isHungarian = languageCode.equals("hu");

        // The font family comes from the default caret attributes of the main frame's reference
        // field. The main frame and that field must exist before this method is called. The Greek
        // cells then use the same family as that field.
        String fontFamily = StyleConstants.getFontFamily(AppContext.mainFrame.referenceField.caretAttributes.defaultAttributes);
        // Font tags are added only when a non-empty family is found. Otherwise fontcode and
        // fontEndCode stay "", and every cell is a plain <td>…</td>.
        if (fontFamily != "" && !"".equals(fontFamily)) {
            fontcode = "<font face=\"" + fontFamily + "\" " + ">";
            fontEndCode = "</font>";
            // The font opens after <td> and closes before </td>, so the tags nest inside each
            // cell. Swapping the order would close the cell while the font is still open. For
            // example, the family "Serif" gives cells like <td><font face="Serif" >…</font></td>;
            // the space before > comes from the line above.
            openTDcode += fontcode;
            closeTDcode = fontEndCode + closeTDcode;
        }



        // The branch is picked by an exact, case-sensitive match on pos. A pos such as "p-", "V-"
        // or null matches no branch, and the method returns "". Only this branch reads person. It
        // ignores gender.
        if ("P-".equals(pos)) {
            // The font opens before the heading, so the heading and the whole table share the
            // family. The matching close comes after </table>.
            html += fontcode;            
            html +=  translator.translate("Sample inflection:") + "<br>";
            // The three non-breaking spaces indent the table. They follow the <br> that ends the
            // heading line.
            html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
            html += "<tr>";
            // Row labels are fixed abbreviations and are the same for every language. Each row
            // starts with its label cell, then one cell per person.
            html += openTDcode + "Sg. Nom." + closeTDcode;
            
            // The key is person + ncase + number. For example, "1", "N", "S" gives "1NS". A null
            // argument joins in as "null", so it never matches: no cell is bold and nothing
            // throws. personCode is read only in the next check. Later cells rebuild the same
            // concatenation inline.
            personCode = person + ncase + number;
            leadingBoldCode = "";
            trailingBoldCode = "";
            // The two bold codes are always set as a pair. The Greek cell and the translation cell
            // after it both use the pair, so the requested form is bold in both columns.
            if("1NS".equals(personCode)) { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            // The letters are appended one at a time. The cell text is the same as the word
            // written as one literal, so it can be edited as a single string.
            html += openTDcode + leadingBoldCode + "ε" + "γ" + "ω" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "I" + trailingBoldCode + closeTDcode;   
            }
            if (isHungarian)
                html += openTDcode + leadingBoldCode + "én" + trailingBoldCode + closeTDcode;   
    
            // The codes are reset before each cell so that only the matching cell is bold. Without
            // the reset, a match would leave every later cell in the table bold as well.
            leadingBoldCode = "";
            trailingBoldCode = "";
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
            if("3NS".equals(person + ncase + number)) { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "α" + "υ" + "τ" + "ο" + "ς" + ", " + "α" +
            "υ" + "τ" + "η" + ", " + "α" + "υ" + "τ" + "ο" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "he, she, it" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "ő, az" + trailingBoldCode + closeTDcode;
            }

            // Each row is closed before the next opens. Rows always run Sg. Nom., Acc., Gen.,
            // Dat., then Pl. in the same four cases. That makes 8 data rows here and in the noun
            // tables.
            html += "</tr>";
            html += "<tr>";
            html += openTDcode + "Sg. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";

            if("1AS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            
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
            if("1GS".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}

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
                html += openTDcode + leadingBoldCode + "four you" + trailingBoldCode + closeTDcode;    
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "neked" + trailingBoldCode + closeTDcode;    
            }

            leadingBoldCode = "";
            trailingBoldCode = "";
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
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            trailingBoldCode = "";
            if("1NP".equals(person + ncase + number))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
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

            
            
            // The table closes before fontEndCode, so the font tag opened before the heading
            // encloses the whole block.
            html += "</table>";
            html += fontEndCode;
        }
        
       else if ("T-".equals(pos)) {
        	// In this branch the key is ncase + number + gender, and person is ignored. There is
        	// no translation column, so each row has exactly 4 cells: label, masculine, feminine,
        	// neuter. With the header that makes 9 rows.
        	html += fontcode;            
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
           
        	// The empty first cell sits above the row-label column. The three gender names are
        	// fixed literals, not translated, and are shown for every language. Their order must
        	// match the order of the form cells in each row.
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
            // For example, ncase "N", number "S" and gender "M" give "NSM". That bolds only the
            // first form cell of this row. Exactly one cell in the table can match, because each
            // key appears once.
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
            
            
            
            html += "</table>";
            html += fontEndCode;
        	
        }
        
        else if ("N-".equals(pos) && "M".equals(gender)) {
        	// This table is built only when gender is exactly "M". Other genders go to the "F" and
        	// "N" branches. Any other value, including null, returns "".
        	html += fontcode;
            html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
        	
            html += "<tr>";    
            html += openTDcode + "Sg. Nom." + closeTDcode;         

            leadingBoldCode = "";
            trailingBoldCode = "";
            // The key still includes gender. In this branch gender is always "M", so only the
            // person-free case and number decide the bold row.
            if("NSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            // The article and the noun are in one cell, so bold covers both words. Each row has 1
            // label + 1 Greek cell, plus 1 translation cell for "en" or "hu".
            html += openTDcode + leadingBoldCode + "‘" + "ο" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                // The translation cell reuses the bold pair set just above. That pair is set again
                // before the next row.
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
            if("DSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ω" + trailingBoldCode + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ω" + closeTDcode;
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
            if("DPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ι" + "ς" + " " + "α" + "ν" + "θ" + "ρ" + "ω" + "π" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for men" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "embereknek, emberek részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            html += "</table>";
            html += fontEndCode;        	
        	
        }
        
        else if ("N-".equals(pos) && "F".equals(gender)) {
        	// This table is built only when gender is exactly "F". It has the same row order and
        	// cell count as the masculine noun table.
        	html += fontcode;
            html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";
        	
            html += "<tr>";    
            html += openTDcode + "Sg. Nom." + closeTDcode;         
            
            leadingBoldCode = "";
            trailingBoldCode = "";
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
            if("DPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "α" + "ι" + "ς" + " " + "κ" + "α" + "ρ" + "δ" + "ι" + "α" + "ι" + "ς" + trailingBoldCode + closeTDcode;
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for hearts" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html += openTDcode + leadingBoldCode + "szíveknek, szívek részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";

            html += "</table>";
            html += fontEndCode;        	
        	
        }

        else if ("N-".equals(pos) && "N".equals(gender)) {
        	// This table is built only when gender is exactly "N". Its layout matches the other
        	// noun tables.
        	html += fontcode;
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

            html += "<tr>";    
            html += openTDcode + "Sg. Nom." + closeTDcode;         

            leadingBoldCode = "";
            trailingBoldCode = "";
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
            if("DPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";  trailingBoldCode = "</b>";}
            html += openTDcode + leadingBoldCode + "τ" + "ο" + "ι" + "ς" + " " + "ε" + "ρ" + "γ" + "ο" + "ι" + "ς" + trailingBoldCode + closeTDcode;    
            if (isEnglish) {
                html += openTDcode + leadingBoldCode + "for deeds" + trailingBoldCode + closeTDcode;
            }
            if (isHungarian) {
                html +=  openTDcode + leadingBoldCode + "cselekedeteknek, cselekedetek részére" + trailingBoldCode + closeTDcode;
            }
            html += "</tr>";
            
            html += "</table>";
            html += fontEndCode;
        }

        else if ("A-".equals(pos)) {
        	// This branch has the same layout and key as the "T-" branch: a header row with the
        	// three gender names, then 8 rows of 4 cells, and no translation column.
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
            // Key example: "G", "P", "F" gives "GPF", which bolds the middle cell of the Pl. Gen.
            // row.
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

            
            
            html += "</table>";
            html += fontEndCode;
        }

        else if ("R-".equals(pos)) {
        	// This branch also has the "T-" layout: a header row, then 8 rows of label plus three
        	// gender columns. The key is ncase + number + gender.
        	html += fontcode;
        	html +=  translator.translate("Sample inflection:") + "<br>";
        	html += "&nbsp;&nbsp;&nbsp;<table border=\"1\" cellpadding=\"3\">";

        	// The header row matches the "T-" and "A-" tables, with the same fixed gender names in
        	// masculine, feminine, neuter order.
        	html += "<tr>";
            html += openTDcode + closeTDcode; 
            html += openTDcode + "Hímnem" + closeTDcode;
            html += openTDcode + "Nőnem" + closeTDcode;
            html += openTDcode + "Semleges nem" + closeTDcode;
            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            if("NSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ς" + closeTDcode;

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
            if("ASM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ν" + closeTDcode;

            leadingBoldCode = "";
            if("ASF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + "ν" + closeTDcode;
            
            leadingBoldCode = "";
            if("ASN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + closeTDcode;                

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Sg. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            if("GSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "υ" + closeTDcode;

            leadingBoldCode = "";
            if("GSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + "ς" + closeTDcode;
            
            leadingBoldCode = "";
            if("GSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "υ" + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Sg. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            if("DSM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + closeTDcode;

            leadingBoldCode = "";
            if("DSF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "η" + closeTDcode;
            
            leadingBoldCode = "";
            if("DSN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + closeTDcode;

            html += "</tr>";
            
            
            
            html += "<tr>";
            html += openTDcode + "Pl. Nom." + closeTDcode;
            
            leadingBoldCode = "";
            if("NPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + closeTDcode;

            leadingBoldCode = "";
            if("NPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ι" + closeTDcode;
            
            leadingBoldCode = "";
            if("NPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + closeTDcode;

            html += "</tr>";
            
            html += "<tr>";
            html += openTDcode + "Pl. Acc." + closeTDcode;
            
            leadingBoldCode = "";
            if("APM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "υ" + "ς" + closeTDcode;

            leadingBoldCode = "";
            if("APF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ς" + closeTDcode;
            
            leadingBoldCode = "";
            if("APN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Gen." + closeTDcode;
            
            leadingBoldCode = "";
            if("GPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + "ν" + closeTDcode;

            leadingBoldCode = "";
            if("GPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + "ν" + closeTDcode;
            
            leadingBoldCode = "";
            if("GPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ω" + "ν" + closeTDcode;

            html += "</tr>";

            
            
            html += "<tr>";
            html += openTDcode + "Pl. Dat." + closeTDcode;
            
            leadingBoldCode = "";
            if("DPM".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + "ς" + closeTDcode;

            leadingBoldCode = "";
            if("DPF".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "α" + "ι" + "ς" + closeTDcode;
            
            leadingBoldCode = "";
            if("DPN".equals(ncase + number + gender))  { leadingBoldCode = "<b>";}
            html += openTDcode + leadingBoldCode + "‘" + "ο" + "ι" + "ς" + closeTDcode;

            html += "</tr>";
            
            html += "</table>";
            html += fontEndCode;
        	
        }
        
        // The result is a fragment starting with the heading, not a full HTML document. It is ""
        // when pos, or gender for "N-", matches no branch.
        return html;
        
    }	
}
