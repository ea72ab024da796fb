/*
 * Chooses the view for each document element. IMG elements get either HtmlImageView, which
 * receives the pane, or the standard ImageView, and all other elements go to the default HTML
 * factory.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

public final class ImageViewFactory extends HTMLEditorKit.HTMLFactory {

    private HighlightTextPane context;

    public ImageViewFactory(HighlightTextPane context) {
        this.context = context;
    }

    @Override
    public final View create(Element elem) {
        // images whose source is neither file: nor http: are loaded by HtmlImageView
        final Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (o instanceof HTML.Tag) {
            final HTML.Tag kind = (HTML.Tag) o;
            if (kind == HTML.Tag.IMG) {
                boolean newImage = false;
                final AttributeSet attr = elem.getAttributes();
                // An IMG with no attributes or no SRC is not marked, so it falls back to the
                // standard ImageView.
                if (attr != null) {
                    final String src = (String) attr.getAttribute(HTML.Attribute.SRC);
                    if (src != null) {
                        if (!(src.startsWith("file:") || src.startsWith("http:"))) {
                            newImage = true;
                        }
                    }
                }
                if (newImage) {
                    return new HtmlImageView(context, elem);

                } else {
                    return new ImageView(elem);

                }
            }
        }
        return super.create(elem);
    }

}
