package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Draws an IMG whose bytes may come from the current dictionary instead of a URL, and shows the
 * alt text when there is no image. Bits in state change under synchronized(this).
 */
public final class HtmlImageView extends View {

    /** Set while the image is being loaded. */
    private static final int ST_IMAGE = 1;

    /** Set if the image is inside a link. */
    private static final int ST_LINK = 2;

    /** Set if the width is given in the attributes. */
    private static final int ST_WIDTH_SET_IN_ATTR = 4;

    /** Set if the height is given in the attributes. */
    private static final int ST_HEIGHT_SET_IN_ATTR = 8;

    /** Set if the style attributes must be reloaded. */
    private static final int ST_STYLE = 0x10;

    /** Set if the image must be reloaded. */
    private static final int ST_IMAGE_RESET = 0x20;

    /** Set if the image is to be loaded completely right away. */
    private static final int ST_LOAD_FULLY = 0x40;

    static boolean sharedFlag = false;

    static int defaultWidth = 100;

    /**
     * The View that is displayed to represent the image, if the image could not
     * be loaded.
     */
    private View alternateView;

    /** The image to render. */
    Image image;

    /** The disabled image to render. */
    Image disabledImage;

    /**
     * Width of the image. This will be >= 0. This may not reflect the actual
     * width, eg if the width was specified in the attributes.
     */
    int imageWidth;

    /** Height of the image. */
    int imageHeight;

    /**
     * Bitmask of the current state. This will be a mixture of the static fields
     * starting with ST_.
     */
    int state;

    /** Hosting Component, may be null. */
    Container container;

    /** Bounds of the last paint. */
    Rectangle bounds = new Rectangle();

    /** Border color, taken from the document's foreground color. */
    private Color borderColor;

    /** Border size to use. */
    private short borderWidth;

    /** Margin to images left. */
    private short leftMargin;

    /** Margin to images right. */
    private short rightMargin;

    /** Margin to images top. */
    private short topMargin;

    /** Margin to images bottom. */
    private short bottomMargin;

    /** Attributes of the element this View renders, as given by the style sheet. */
    private AttributeSet styleAttributes;

    /** Alignment along the vertical axis. */
    private float alignment;

    /** Used to listen for image updates */
    private ImageObserver imageObserver;

    private HighlightTextPane context;

    public HtmlImageView(HighlightTextPane context, Element element) {
        super(element);
        imageObserver = new ImageUpdateObserver(this);
        // Both style and image start out stale, so the first refreshAttributes loads them.
        state = ST_STYLE | ST_IMAGE_RESET;
        this.context = context;
    }

    /**
     * Returns the alt text.
     */
    private String getAltText() {
        return (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALT);
    }

    /**
     * Fetches the image URL.
     */
    private URL getImageUrl() {
        String src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return null;
        }

        if (src.startsWith("myfile://")) {
            src = "file:/" + src.substring("myfile://".length());
        } else if (src.indexOf(":/") == -1) {
            src = "file:/" + src;
        }

        URL base = ((HTMLDocument) getDocument()).getBase();

        try {
            URL reference = new URL(base, src);
            return reference;
        } catch (MalformedURLException e) {
        }
        // A malformed URL gives null, and loadImage then loads nothing, not even a numeric
        // reference.
        return null;
    }

    /**
     * Returns the image after refreshing the cached values.
     */
    private Image getImage2() {
        refreshAttributes();
        return image;
    }

    /**
     * Returns the attributes to use when rendering. If there is a StyleSheet,
     * the StyleSheet is asked to translate the attributes, the results of
     * which are cached and used until the attributes change again.
     */
    @Override
    public final AttributeSet getAttributes() {
        refreshAttributes();
        return styleAttributes;
    }

    @Override
    public final String getToolTipText(float x, float y, Shape allocation) {
        return getAltText();
    }

    @Override
    public final void setParent(View parent) {
        View oldParent = getParent();
        super.setParent(parent);
        // Null when detached, so repaint(long) does nothing until the view is attached again.
        container = (parent != null) ? getContainer() : null;
        // A new parent can change the inherited style, so only the style is reloaded; the image is
        // kept.
        if (oldParent != parent) {
            synchronized (this) {
                state |= ST_STYLE;
            }
        }
    }

    /**
     * Marks the style and the image for reloading and invalidates the layout.
     */
    @Override
    public final void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        synchronized (this) {
            state |= ST_STYLE | ST_IMAGE_RESET;
        }

        // Both axes are invalidated so layout asks again for the spans of the reloaded image.
        preferenceChanged(null, true, true);
    }

    /**
     * Paints the View.
     */
    @Override
    public final void paint(Graphics g, Shape allocation) {
        refreshAttributes();

        Rectangle clip = g.getClipBounds();
        Rectangle a = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();

        bounds.setBounds(a);

        if ((container instanceof JTextComponent)) {
            Highlighter h = ((JTextComponent) container).getHighlighter();
            if (h instanceof LayeredHighlighter) {
                ((LayeredHighlighter) h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), allocation, (JTextComponent) container, this);
            }
        }

        // paint the border
        final Color color = borderColor;
        // Without an image a 1-pixel outline marks the placeholder; nothing is drawn while the
        // border color is unknown.
        if ((borderWidth > 0 || image == null) && color != null) {
            // Border rings sit just inside the hspace/vspace gap: hspace 3, border 2 gives
            // leftMargin 5, xoff 3, rings at x+3 and x+4.
            int xoff = leftMargin - borderWidth;
            int yoff = topMargin - borderWidth;
            g.setColor(color);
            final short border = (image != null) ? borderWidth : 1;
            for (int counter = 0; counter < border; counter++) {
                g.drawRect(bounds.x + xoff + counter, bounds.y + yoff + counter, bounds.width - counter - counter - xoff - xoff - 1, bounds.height - counter - counter - yoff - yoff - 1);
            }
        }
        // The clip shrinks to the area inside the margins only when one was set; it is restored at
        // the end.
        if (clip != null) {
            g.clipRect(bounds.x + leftMargin, bounds.y + topMargin, bounds.width - leftMargin - rightMargin, bounds.height - topMargin - bottomMargin);
        }

        final Container host = getContainer();
        final boolean enabled = (host == null) || host.isEnabled();
        Image img = getImage2();
        if (!enabled && img != null) {
            // The gray copy is made on the first disabled paint and reused afterwards.
            if (disabledImage == null) {
                disabledImage = GrayFilter.createDisabledImage(img);
            }
            img = disabledImage;
        }

        if (img != null) {
            // A width or height of 0 or less means the pixels are not ready yet, so the pending
            // icon is drawn instead.
            boolean imgLoaded = img != null && (img.getHeight(imageObserver) > 0 && img.getWidth(imageObserver) > 0);
            if (imgLoaded) {
                g.drawImage(img, bounds.x + leftMargin, bounds.y + topMargin, imageWidth, imageHeight, imageObserver);
            } else {
                Icon icon = (Icon) UIManager.getLookAndFeelDefaults().get("html.pendingImage");
                if (icon != null) {
                    icon.paintIcon(host, g, bounds.x + leftMargin, bounds.y + topMargin);
                }
            }

        } else {
            Icon icon = (Icon) UIManager.getLookAndFeelDefaults().get("html.missingImage");
            if (icon != null) {
                icon.paintIcon(host, g, bounds.x + leftMargin, bounds.y + topMargin);
            }
            View view = getAlternateView();
            if (view != null) {
                // The alt text starts 38 pixels right of the icon, and only when the width is not
                // fixed or is wider than 38.
                if ((state & ST_WIDTH_SET_IN_ATTR) == 0 || imageWidth > 38) {
                    Rectangle newA = new Rectangle(bounds.x + leftMargin + 38, bounds.y + topMargin, bounds.width - leftMargin - rightMargin - 38, bounds.height - topMargin - bottomMargin);
                    view.paint(g, newA);
                }
            }
        }
        if (clip != null) {
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        }
    }

    /**
     * Returns the preferred span along the given axis, including the margins.
     * Without an image, the span of the alternate view is added.
     */
    @Override
    public final float getPreferredSpan(final int axis) {
        float retValue = 0;
        refreshAttributes();
        // A size given in the attributes wins over the image's own size on that axis.
        final boolean hasWidth = (state & ST_WIDTH_SET_IN_ATTR) == ST_WIDTH_SET_IN_ATTR;
        final boolean hasHeight = (state & ST_HEIGHT_SET_IN_ATTR) == ST_HEIGHT_SET_IN_ATTR;

        if (axis == View.X_AXIS && hasWidth) {
            getAlternateSpan(axis);
            return imageWidth + leftMargin + rightMargin;
        }
        if (axis == View.Y_AXIS && hasHeight) {
            getAlternateSpan(axis);
            return imageHeight + topMargin + bottomMargin;
        }
        Image img = getImage2();
        if (img != null) {
            switch (axis) {
                case View.X_AXIS:
                    retValue = imageWidth + leftMargin + rightMargin;
                    break;
                case View.Y_AXIS:
                    retValue = imageHeight + topMargin + bottomMargin;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid axis: " + axis);
            }
        } else {
            float alternatePreferredSpan = 0;
            View view = getAlternateView();
            if (view != null) {
                alternatePreferredSpan = view.getPreferredSpan(axis);
            }
            switch (axis) {
                case View.X_AXIS:
                    // Without an image the span is the alt view plus the 38-pixel placeholder and
                    // margins: alt 60, margins 0 gives 98.
                    retValue = alternatePreferredSpan + (imageWidth + leftMargin + rightMargin);
                    break;
                case View.Y_AXIS:
                    retValue = alternatePreferredSpan + (imageHeight + topMargin + bottomMargin);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid axis: " + axis);
            }
        }
        return retValue;
    }

    /**
     * Returns the alignment from the ALIGN attribute along the vertical axis.
     */
    @Override
    public final float getAlignment(int axis) {
        switch (axis) {
            case View.Y_AXIS:
                return alignment;
            default:
                return super.getAlignment(axis);
        }
    }

    /**
     * Provides a mapping from the document model coordinate space to the
     * coordinate space of the view mapped to it.
     */
    @Override
    public final Shape modelToView(int pos, Shape a, Position.Bias b) {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        // Outside the element's range nothing maps; the end offset maps to the right edge as a
        // zero-width rectangle.
        if ((pos >= p0) && (pos <= p1)) {
            Rectangle r = a.getBounds();
            if (pos == p1) {
                r.x += r.width;
            }
            r.width = 0;
            return r;
        }
        return null;
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model.
     */
    @Override
    public final int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // Assumes a Rectangle allocation and at least one slot in bias; the left of the right edge
        // maps to the start offset.
        Rectangle alloc = (Rectangle) a;
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }

    /**
     * Sets the size of the alternate view if there is no image.
     */
    @Override
    public final void setSize(float width, float height) {
        refreshAttributes();

        if (getImage2() == null) {
            View view = getAlternateView();
            if (view != null) {
                int viewWidth = 38;
                int preferredWidth = viewWidth + leftMargin + rightMargin;
                // The alternate view gets the width minus 38 and both side margins, never below 0:
                // width 100, margins 5 each gives 52.
                float newWidth = Math.max(0, width - preferredWidth);
                float newHeight = Math.max(0, height - (topMargin + bottomMargin));
                view.setSize(newWidth, newHeight);
            }
        }
    }

    /**
     * Returns the preferred span of the alternate view if there is no image,
     * else 0.
     */
    private float getAlternateSpan(int axis) {
        Image img = getImage2();

        if (img == null) {
            View view = getAlternateView();

            if (view != null) {
                return view.getPreferredSpan(axis);
            }
        }
        return 0;
    }

    /**
     * Convenience method for getting an integer attribute from the elements
     * AttributeSet.
     */
    private int getIntAttribute(HTML.Attribute key, int deflt) {
        AttributeSet attr;
        int retValue = deflt;
        attr = getElement().getAttributes();
        // An attribute that is present but not a number gives the default, and negatives become 0.
        // "0" gives 0, which measureImage treats as not given.
        if (attr.isDefined(key)) {
            int i;
            String iStr = (String) attr.getAttribute(key);
            if (iStr == null) {
                i = deflt;
            } else {
                try {
                    i = Math.max(0, Integer.parseInt(iStr));
                } catch (NumberFormatException x) {
                    i = deflt;
                }
            }
            retValue = i;
        }
        return retValue;
    }

    /**
     * Updates any cached values that come from attributes.
     */
    private void refreshAttributes() {
        // Load the image if it was reset.
        if ((state & ST_IMAGE_RESET) != 0) {
            synchronized (this) {
                // (state | X) ^ X clears the X bits. This line sets ST_IMAGE and clears the reset
                // and both size flags.
                state = (state | ST_IMAGE | ST_IMAGE_RESET | ST_WIDTH_SET_IN_ATTR | ST_HEIGHT_SET_IN_ATTR) ^ (ST_IMAGE_RESET | ST_WIDTH_SET_IN_ATTR | ST_HEIGHT_SET_IN_ATTR);
                image = null;
                imageHeight = 0;
                imageWidth = 0;
            }

            try {
                loadImage();
                measureImage();
            } finally {
                // ST_IMAGE is cleared even when loading throws.
                synchronized (this) {
                    state = (state | ST_IMAGE) ^ ST_IMAGE;
                }
            }
        }
        // Load the style, border, margins, alignment and link state.
        if ((state & ST_STYLE) != 0) {
            AttributeSet        attr;

            synchronized (this) {
                // Cleared before getAttributes below, which calls refreshAttributes again; the
                // cleared flag stops that call from reloading.
                state = (state | ST_STYLE) ^ ST_STYLE;
            }
            // Get the style attributes from the stylesheet
            StyleSheet sheet = ((HTMLDocument) getDocument()).getStyleSheet();
            styleAttributes = sheet.getViewAttributes(this);

            // ST_LINK is read here before it is updated below, so the default border follows the
            // link state of the previous refresh.
            borderWidth = (short) getIntAttribute(HTML.Attribute.BORDER,
                    (state & ST_LINK) == ST_LINK ? 2 : 0);
            // Margins include the border: hspace 4, border 2 gives 6 on each side.
            leftMargin = rightMargin = (short) (getIntAttribute(HTML.Attribute.HSPACE, 0) + borderWidth);
            topMargin = bottomMargin = (short) (getIntAttribute(HTML.Attribute.VSPACE, 0) + borderWidth);

            borderColor = ((StyledDocument) getDocument()).getForeground(getAttributes());

            attr = getElement().getAttributes();

            Object alignment = attr.getAttribute(HTML.Attribute.ALIGN);
            // The default is 1, bottom alignment. Only the exact lower-case "top" and "middle"
            // change it.
            this.alignment = 1f;
            if (alignment != null) {
                alignment = alignment.toString();
                if ("top".equals(alignment)) {
                    this.alignment = 0f;
                } else if ("middle".equals(alignment)) {
                    this.alignment = .5f;
                }
            }

            AttributeSet anchorAttr = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if ((anchorAttr != null) && (anchorAttr.isDefined(HTML.Attribute.HREF))) {
                synchronized (this) {
                    state |= ST_LINK;
                }
            } else {
                synchronized (this) {
                    state = (state | ST_LINK) ^ ST_LINK;
                }
            }
        }
    }

    /** Load the image. Don't call this directly */
    private void loadImage() {
        Image img = null;
        final URL src = getImageUrl();
        if (src != null) {
            // With an imageCache property only the cache is used, and neither the database nor the
            // URL is tried.
            java.util.Dictionary cache = (java.util.Dictionary) getDocument().getProperty("imageCache");
            if (cache != null) {
                img = (Image) cache.get(src);
            } else {
                try {
                    // Needs context.lastDictEntry; any failure in this block is printed and leaves
                    // the image null.
                    final DatabaseInfo database = BibleSession.instance.getDictionary(context.lastDictEntry.dictType);
                    String imgUrl = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);

                    // a numeric source is an image index; 0 means none
                    int phraseRef = -1;
                    if (imgUrl.startsWith("myfile://")) {
                        String indexText = imgUrl.substring("myfile://".length());
                        phraseRef = app.ui.SwingHelper.parseInt(indexText);
                        if (phraseRef == 0) {
                            phraseRef = -1;
                        }
                    }
                    if (imgUrl.indexOf(":/") == -1) {
                        // A result of 0 counts as no index and falls through to the name lookup.
                        phraseRef = app.ui.SwingHelper.parseInt(imgUrl);
                        if (phraseRef == 0) {
                            phraseRef = -1;
                        }
                        if (phraseRef == -1) {
                            // otherwise look the image up by its name
                            if (database instanceof Dictionary) {
                                Dictionary d1 = (Dictionary) database;
                                // The first matching row's id becomes the reference.
                                final app.ui.SqlRowSet rs = d1.findRow(-1, imgUrl, false);
                                int rowCount = rs.getRowCount2();
                                if (rowCount > 0) {
                                    phraseRef = rs.getIntegerValue(0, "id");
                                }
                            } else {
                                // Any database that is not a Dictionary must be a Lexicon.
                                Lexicon d1 = (Lexicon) database;
                                if (d1.fileStore == null) {
                                    phraseRef = -1;
                                } else if (imgUrl != null) {
                                    phraseRef = -1;
                                    // The first case-insensitive NAME match wins, and its row
                                    // number is the reference.
                                    for (int row = 0; row < d1.fileStore.getRowCount2(); row++) {
                                        if (imgUrl.equalsIgnoreCase(d1.fileStore.getStringValue(row, "NAME"))) {
                                            phraseRef = row;
                                            break;
                                        }
                                    }
                                } else {
                                    phraseRef = -1;
                                }
                            }
                        }
                    }
                    // With no reference the image comes from the URL, so a name that is not found
                    // is loaded from "file:/name" against the base.
                    if (phraseRef >= 0) {
                        byte[] imageData;
                        if (database instanceof Dictionary) {
                            imageData = ((Dictionary) database).getContentBytes(phraseRef);
                        } else {
                            Lexicon d1 = (Lexicon) database;
                            if (d1.fileStore == null) {
                                imageData = null;
                            } else {
                                // fileContentStore is read at the fileStore row number, so the two
                                // tables must stay row-aligned.
                                imageData = (byte[]) d1.fileContentStore.getValueAt(phraseRef, "CONTENT");
                            }
                        }
                        if (imageData != null) {
                            img = new ImageIcon(imageData).getImage();
                        }
                    } else {
                        img = Toolkit.getDefaultToolkit().createImage(src);
                    }

                    if (img != null && (state & ST_LOAD_FULLY) != 0) {
                        // ImageIcon waits until the image is loaded
                        ImageIcon imageIcon = new ImageIcon();
                        imageIcon.setImage(img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A null image here makes measureImage build the alternate view.
        image = img;
    }

    /**
     * Determines the size of the image.
     */
    private void measureImage() {
        boolean createAltView = false;
        int updateWidthAttrInImage = 0; // flags for width or height given in the attributes
        Image     img;

        // getImage2 runs refreshAttributes again, but ST_IMAGE_RESET is already cleared, so
        // nothing reloads.
        if ((img = getImage2()) != null) {
            Element    elem;
            AttributeSet attr;

            elem = getElement();
            attr = elem.getAttributes();
            int newWidth = getIntAttribute(HTML.Attribute.WIDTH, -1);
            // Only a positive size counts as given. Otherwise the image's own size is used, or 38
            // while that size is still unknown.
            if (newWidth > 0) {
                updateWidthAttrInImage |= ST_WIDTH_SET_IN_ATTR;
            }

            int newHeight = getIntAttribute(HTML.Attribute.HEIGHT, -1);
            if (newHeight > 0) {
                updateWidthAttrInImage |= ST_HEIGHT_SET_IN_ATTR;
            }

            if (newWidth <= 0) {
                newWidth = img.getWidth(imageObserver);
                if (newWidth <= 0) {
                    newWidth = 38;
                }
            }

            if (newHeight <= 0) {
                newHeight = img.getHeight(imageObserver);
                if (newHeight <= 0) {
                    newHeight = 38;
                }
            }

            // When either size is fixed the image is prepared at that size; otherwise at its
            // natural size.
            if ((updateWidthAttrInImage & (ST_WIDTH_SET_IN_ATTR | ST_HEIGHT_SET_IN_ATTR)) != 0) {
                Toolkit.getDefaultToolkit().prepareImage(img, newWidth, newHeight, imageObserver);
            } else {
                Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, imageObserver);
            }

            synchronized (this) {
                if (image != null) {
                    // A size that is already set is kept unless the attribute gives one.
                    if ((updateWidthAttrInImage & ST_WIDTH_SET_IN_ATTR) != 0 ||
                            imageWidth == 0) {
                        imageWidth = newWidth;
                    }
                    if ((updateWidthAttrInImage & ST_HEIGHT_SET_IN_ATTR) != 0 ||
                            imageHeight == 0) {
                        imageHeight = newHeight;
                    }
                } else {
                    createAltView = true;
                    if ((updateWidthAttrInImage & ST_WIDTH_SET_IN_ATTR) != 0) {
                        imageWidth = newWidth;
                    }
                    if ((updateWidthAttrInImage & ST_HEIGHT_SET_IN_ATTR) != 0) {
                        imageHeight = newHeight;
                    }
                }
                state |= updateWidthAttrInImage;

                state = (state | ST_IMAGE) ^ ST_IMAGE;
            }

            if (createAltView) {
                createAlternateView();
            }
        } else {
            // With no image the placeholder is 38 x 38.
            imageWidth = imageHeight = 38;
            createAlternateView();
        }
    }

    /** Creates the view that shows the alt text. */
    final void createAlternateView() {
        String text;

        text = getAltText();
        // A null alt text leaves any earlier alternate view in place.
        if (text != null) {
            // Create a view to represent the alt text.
            View newView = new AlternateImageView(this, getElement(), text);
            synchronized (this) {
                alternateView = newView;
            }
        }
    }

    private View getAlternateView() {
        final View av;
        synchronized (this) {
            av = alternateView;
        }

        // Attached on first use, since the parent may not exist when the view is created.
        if (av != null && av.getParent() == null) {
            // Attach the alternate view to this view's parent.
            av.setParent(getParent());
        }
        return av;
    }

    /** Repaints the bounds of the last paint after the given delay. */
    void repaint(long delay) {
        // Uses the bounds of the last paint, which are empty before the first paint.
        if (container != null && bounds != null) {
            container.repaint(delay, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Calls preferenceChanged on the event dispatch thread, holding the
     * document's read lock.
     */
    void safePreferenceChanged() {
        // preferenceChanged runs only on the event thread with the read lock held; other threads
        // repost it through RelayoutTask.
        if (SwingUtilities.isEventDispatchThread()) {
            Document doc = getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).readLock();
            }
            preferenceChanged(null, true, true);
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).readUnlock();
            }
        } else {
            SwingUtilities.invokeLater(new RelayoutTask(this));
        }
    }
}
