/*
 * Opens the link under a left click in a text pane: the click point is mapped to a document
 * offset, the character element there is checked for an HTML anchor attribute set, and its HREF
 * string is passed to SwingHelper.openUrl.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import app.ui.SwingHelper;

/**
 * Listens for a mouse click on a link and opens the link.
 *
 */
public final class ClickLinkListener extends MouseAdapter {

    private JTextPane textPane;

    public ClickLinkListener(JTextPane textPane) {
        this.textPane=textPane;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        Point p=new Point(e.getX(),e.getY());
        int offset=textPane.viewToModel(p);
        // The cast requires the pane to hold a DefaultStyledDocument; any other document type
        // throws ClassCastException.
        DefaultStyledDocument doc=(DefaultStyledDocument)textPane.getDocument();
        Element elem=doc.getCharacterElement(offset);
        AttributeSet aset=elem.getAttributes();

        if ((e.getButton()!=MouseEvent.BUTTON1)) {
            return;
        }

        // The A attribute must itself be an attribute set, and only its HREF value is opened.
        Object attribute=aset.getAttribute(HTML.Tag.A);
        if (attribute!=null && attribute instanceof AttributeSet) {
            attribute=((AttributeSet)attribute).getAttribute(HTML.Attribute.HREF);
            if (attribute!=null) {
                SwingHelper.openUrl((String)attribute,true);
            }
        }
    }
}
