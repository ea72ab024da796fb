package unnamed;

import app.ui.SwingHelper;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class HtmlTextHandler extends HtmlTagStackParser {
    
    /**
     * Set at a P start or a BR, and cleared after any text is handled.
     */
    private boolean lineStart = true;
    
    private HtmlImportDialog exporter;
    
    public HtmlTextHandler(HtmlImportDialog exporter) {
        super();
        this.exporter = exporter;
    }
    
    // szoveg
    public final void handleText(char[] data, int pos) {
        super.handleText(data, pos);
        
        // The whole array is converted; pos is only passed on to the parent.
        String text = new String(data);
        // Circumflex and tilde forms become the Hungarian double-acute letters.
        text = SwingHelper.replace(text, "Ô", "Ő");
        text = SwingHelper.replace(text, "Õ", "Ő");
        text = SwingHelper.replace(text, "Û", "Ű");
        text = SwingHelper.replace(text, "ô", "ő");
        text = SwingHelper.replace(text, "õ", "ő");
        text = SwingHelper.replace(text, "û", "ű");
        text = SwingHelper.replace(text, "&ndash", "-");
        text = SwingHelper.replace(text, "&bdquo", "„");
        text = SwingHelper.replace(text, "&rdquo", "”");
        text = SwingHelper.replace(text, "&rsquo", "'");
        text = SwingHelper.replace(text, "&hellip", "...");
        // feltételes elválasztójel törlése
        text = SwingHelper.replace(text, "\u00ad", "");
        // nem törhető szóköz helyett sima szóköz
        text = SwingHelper.replace(text, "\u00a0", " ");
        // vezérlőkarakterek helyett szóköz
        text = SwingHelper.replace(text, "\t", " ");
        text = SwingHelper.replace(text, "\7", " ");
        text = SwingHelper.replace(text, "\20", " ");
        text = SwingHelper.replace(text, "\35", " ");
        
        boolean removeTrailingBlank = false;
        
        // Bold text accepted here becomes a heading block, e.g. "Title" becomes two line ends,
        // "Heb Title", a line end, then "1 ".
        if (SwingHelper.findPanel(SwingHelper.normalize(text.trim(), 1)) && insideTag("B")) {
            text = exporter.utils.getEndOfLine() + exporter.utils.getEndOfLine() + "Heb " + text.trim() + exporter.utils.getEndOfLine() + "1 ";
            removeTrailingBlank = true;
        }
        
        // Each later check tests the text as already rewritten by the earlier ones.
        if (SwingHelper.measure(text.trim()) != 0 && insideTagWithAttribute("SPAN", "STYLE")) {
            text = exporter.utils.getEndOfLine() + exporter.utils.getEndOfLine() + "Heb"  + text.trim() + exporter.utils.getEndOfLine() + "1 ";
            removeTrailingBlank = true;
        }
        
        if (SwingHelper.measure(text.trim()) != 0 && (insideTag("SUP") || insideTag("SUB")) && insideTag("I") ) {
            // Drop the buffer's trailing newlines first, so only the single line end added here
            // separates this text.
            exporter.removeTrailingNewlines();
            text = exporter.utils.getEndOfLine() + text.trim() + " ";
            removeTrailingBlank = true;
        }
        
        if (SwingHelper.measure(text.trim()) != 0 && insideTag("SUP") && !insideTag("I")) {
            // For example, "3" becomes " #Zsid/L-3# ".
            text = " #Zsid/L-" + text.trim() + "# ";
        }
        
        // Plain text must not break lines: its line ends become spaces, and the buffer's trailing
        // newlines are removed.
        if (!removeTrailingBlank) {
            exporter.removeTrailingNewlines();
            text = SwingHelper.replace(text, exporter.utils.getEndOfLine(), " ");
        }
 
        // szoveg hozzaadasa
        exporter.textBuffer.append(text);
        
        // A leftover & is only logged; the text is already appended.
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
            // Pad with a space so the styled text does not join the word before it.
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
