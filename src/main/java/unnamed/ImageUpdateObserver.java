package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.text.html.HTML;

/**
 * Resizes and repaints the owning HtmlImageView as its main image or its placeholder image loads.
 */
final class ImageUpdateObserver implements ImageObserver
{

    private HtmlImageView owner;

    /**
     * Constructor for the ImageUpdateObserver object
     *
     * @param  tii  the view that owns the observed images
     */
    private ImageUpdateObserver(HtmlImageView tii, byte dummy) {
        owner = tii;
    }


    /**
     * Called while an image is loaded incrementally. Updates the size of the
     * owning view and repaints it when needed.
     *
     * @param  img         The image being loaded
     * @param  infoflags   The image loading state
     * @param  x           The x position of the image
     * @param  y           The y position of the image
     * @param  width       The width of the image
     * @param  height      The height of the image
     * @return             False once no further updates are wanted
     */
    public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Returning false tells AWT to stop sending updates for this image. Updates for an image
        // the view no longer holds, or for a view with no parent, are dropped this way.
        if (!(img == owner.image || img == owner.placeholderImage) || owner.image == null || owner.getParent() == null)
            // must be an old Image, ignore last notification
            return false;

        if ((infoflags & (ABORT | ERROR)) != 0) {
            // loading failed
            HtmlImageView.setFrameDelay(owner, 0);
            // The image, the placeholder and the size fields change together under the view's
            // lock.
            synchronized (owner) {
                // out of the two images which one relate to the event?
                if (owner.image == img) {
                    HtmlImageView.setImage(owner, null);
                    // When bit 4 of sizeFlags is set, the current width is kept. Otherwise a
                    // failed image falls back to 38 wide.
                    if ((owner.sizeFlags & 4) != 4) {
                        // resize to default
                        owner.width = 38;
                    }
                    if ((owner.sizeFlags & 8) != 8) {
                        // resize to default
                        owner.height = 38;
                    }
                } else {
                    // clear placeholder image
                    HtmlImageView.setPlaceholder(owner, null);
                }

                // When bit 1 of sizeFlags is set, the layout update and repaint below are skipped.
                if ((owner.sizeFlags & 1) == 1)
                    return false;
            }

            owner.updateLayout();

            HtmlImageView.repaintImage(owner);

            return false;
        } else if (owner.image == img) {
            // Records which reported dimensions arrived without an HTML attribute already fixing
            // them. Dimensions given by attributes are never overwritten.
            short changed = 0;

            if ((infoflags & HEIGHT) != 0 && !owner.getElement().getAttributes().isDefined(HTML.Attribute.HEIGHT))
                changed |= 1;
            if ((infoflags & WIDTH) != 0 && !owner.getElement().getAttributes().isDefined(HTML.Attribute.WIDTH))
                changed |= 2;

            synchronized (owner) {
                if ((changed & 1) == 1
                        && (owner.sizeFlags & 4) == 0)
                    // the image knows how wide it is now
                    owner.width = width;
                if ((changed & 2) == 2
                        && (owner.sizeFlags & 8) == 0)
                    // the image knows how tall it is now
                    owner.height = height;

                // Keeps receiving updates but leaves the repaint to a later notification.
                if ((owner.sizeFlags & 1) == 1)
                    return true;
            }

                // we want to repaint at least for this image
              if (changed != 0) {
                // A size change repaints now and returns early, so the frame-delay handling below
                // is skipped for this call.
                HtmlImageView.repaintImage(owner);
                return true;
            }
        }

        // reset the frame delay once a frame or the whole image has arrived
        if ((infoflags & (FRAMEBITS | ALLBITS)) != 0)
            HtmlImageView.setFrameDelay(owner, 0);
        else if ((infoflags & SOMEBITS) != 0 && HtmlImageView.isAnimating())
            HtmlImageView.setFrameDelay(owner, HtmlImageView.DEFAULT_DELAY);

        // wait for whole image
        return (infoflags & ALLBITS) == 0;
    }

    /**
     * Constructor for the ImageUpdateObserver object
     *
     * @param  tii  the view that owns the observed images
     */
    ImageUpdateObserver(HtmlImageView tii) {
        // The byte argument only selects the private constructor.
        this(tii, (byte)0);
    }
}
