/*
 * Turns the HTML parser's callbacks into plain text appended to the exporter's textBuffer. Each
 * handler first calls the superclass so its tag stack is up to date, and then handleText queries
 * that stack through containsTag and hasTagAttribute to choose how to wrap the text. Start and end
 * tags for I, B and U, the P end tag and BR only add spaces.
 */
package unnamed;

import app.ui.SwingHelper;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlTextHandler extends HtmlTagStackParser {
    
    private boolean lineStart = true;
    
    /**
     * Supplies the shared textBuffer, the end-of-line string through utils, and
     * removeTrailingNewlines.
     */
    private HtmlImportDialog exporter;
    
    public HtmlTextHandler(HtmlImportDialog exporter) {
        super();
        this.exporter = exporter;
    }
    
    // szoveg
    public final void handleText(char[] data, int pos) {
        super.handleText(data, pos);
        
        // The whole array becomes the text, so pos plays no part in the result.
        String text = new String(data);
        text = SwingHelper.replaceAll(text, "Ô", "Ő");
        text = SwingHelper.replaceAll(text, "Õ", "Ő");
        text = SwingHelper.replaceAll(text, "Û", "Ű");
        text = SwingHelper.replaceAll(text, "ô", "ő");
        text = SwingHelper.replaceAll(text, "õ", "ő");
        text = SwingHelper.replaceAll(text, "û", "ű");
        text = SwingHelper.replaceAll(text, "&ndash", "-");
        text = SwingHelper.replaceAll(text, "&bdquo", "„");
        text = SwingHelper.replaceAll(text, "&rdquo", "”");
        text = SwingHelper.replaceAll(text, "&rsquo", "'");
        text = SwingHelper.replaceAll(text, "&hellip", "...");
        // feltételes elválasztójel törlése
        text = SwingHelper.replaceAll(text, "\u00ad", "");
        // nem törhető szóköz helyett sima szóköz
        text = SwingHelper.replaceAll(text, "\u00a0", " ");
        // vezérlőkarakterek helyett szóköz
        text = SwingHelper.replaceAll(text, "\t", " ");
        // Octal escapes for further control characters, each turned into a space.
        text = SwingHelper.replaceAll(text, "\7", " ");
        text = SwingHelper.replaceAll(text, "\20", " ");
        text = SwingHelper.replaceAll(text, "\35", " ");
        
        boolean removeTrailingBlank = false;
        
        // Non-blank text inside B becomes its own block. For example, " Intro " gives two line
        // ends, "Heb Intro", a line end and "1 ".
        if (SwingHelper.hasText(SwingHelper.firstChars(text.trim(), 1)) && containsTag("B")) {
            text = exporter.utils.getEndOfLine() + exporter.utils.getEndOfLine() + "Heb " + text.trim() + exporter.utils.getEndOfLine() + "1 ";
            removeTrailingBlank = true;
        }
        
        // Same wrapping for text under a SPAN carrying a STYLE attribute. It runs on the possibly
        // rewritten text, so a bold run in such a span is wrapped twice.
        if (SwingHelper.measure(text.trim()) != 0 && hasTagAttribute("SPAN", "STYLE")) {
            text = exporter.utils.getEndOfLine() + exporter.utils.getEndOfLine() + "Heb " + text.trim() + exporter.utils.getEndOfLine() + "1 ";
            removeTrailingBlank = true;
        }
        
        if (SwingHelper.measure(text.trim()) != 0 && (containsTag("SUP") || containsTag("SUB")) && containsTag("I") ) {
            exporter.removeTrailingNewlines();
            text = exporter.utils.getEndOfLine() + text.trim() + " ";
            removeTrailingBlank = true;
        }
        
        if (SwingHelper.measure(text.trim()) != 0 && containsTag("SUP") && !containsTag("I")) {
            text = " #Zsid/L-" + text.trim() + "# ";
        }
        
        // Plain text joins the previous content: trailing newlines leave the buffer, and line ends
        // inside the text become spaces.
        if (!removeTrailingBlank) {
            exporter.removeTrailingNewlines();
            text = SwingHelper.replaceAll(text, exporter.utils.getEndOfLine(), " ");
        }
 
        // szoveg hozzaadasa
        exporter.textBuffer.append(text);
        
        // Reports an ampersand left after the replacements above.
        if (text.indexOf("&") != -1) {
            SwingHelper.logDebug("& jel maradt benne!");
        }
        
        lineStart = false;
    }
    
    // HTML komment!
    public final void handleComment(char[] data, int pos) {
        super.handleComment(data, pos);
    }
    
    // HTML start-tag
    public final void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        super.handleStartTag(tag, attributes, pos);
        if (tag.equals(HTML.Tag.P)) {
            // uj blokk jelzese
            lineStart = true;
        } else if (tag.equals(HTML.Tag.I)) {
            // Spaces around formatting tags keep words in neighbouring runs from fusing; extra
            // spaces are left as they are.
            exporter.textBuffer.append(" ");
        } else if (tag.equals(HTML.Tag.B)) {
            exporter.textBuffer.append(" ");
        } else if (tag.equals(HTML.Tag.U)) {
            exporter.textBuffer.append(" ");
        } 
    }
    
    // HTML end-tag
    public final void handleEndTag(HTML.Tag tag, int pos) {
        super.handleEndTag(tag, pos);

        if (tag.equals(HTML.Tag.P)) {
            exporter.textBuffer.append(" ");
        }else if (tag.equals(HTML.Tag.I)) {
            exporter.textBuffer.append(" ");
        } else if (tag.equals(HTML.Tag.B)) {
            exporter.textBuffer.append(" ");
        } else if (tag.equals(HTML.Tag.U)) {
            exporter.textBuffer.append(" ");
        }
    }
    
    // HTML egyszeru-tag
    public final void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        super.handleSimpleTag(tag, attributes, pos);
        if (tag.equals(HTML.Tag.BR)) {
            exporter.textBuffer.append(" ");
            // uj blokk jelzese
            lineStart = true;
        }
        
    }
    
}
