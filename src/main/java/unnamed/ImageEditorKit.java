/*
 * An HTML editor kit that always returns one ImageViewFactory, built once for the given text pane
 * and shared by every document view.
 */
package unnamed;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

public final class ImageEditorKit extends HTMLEditorKit {

    private ImageViewFactory viewFactory;

    public ImageEditorKit(HighlightTextPane context) {
        viewFactory = new ImageViewFactory(context);
    }

    @Override
    public final ViewFactory getViewFactory() {
        return viewFactory;
    }
}
