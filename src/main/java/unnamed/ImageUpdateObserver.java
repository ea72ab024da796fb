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
     * @param  view  the view that owns the observed images
     */
    private ImageUpdateObserver(HtmlImageView view, byte dummy) {
        owner = view;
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
        if (!(img == owner.image || img == owner.disabledImage) || owner.image == null || owner.getParent() == null)
            // must be an old Image, ignore last notification
            return false;

        if ((infoflags & (ABORT | ERROR)) != 0) {
            // loading failed
            owner.repaint(0L);
            // The image, the placeholder and the size fields change together under the view's
            // lock.
            synchronized (owner) {
                // out of the two images which one relate to the event?
                if (owner.image == img) {
                    owner.image = null;
                    // When bit 4 of state is set, the current width is kept. Otherwise a
                    // failed image falls back to 38 wide.
                    if ((owner.state & 4) != 4) {
                        // resize to default
                        owner.imageWidth = 38;
                    }
                    if ((owner.state & 8) != 8) {
                        // resize to default
                        owner.imageHeight = 38;
                    }
                } else {
                    // clear placeholder image
                    owner.disabledImage = null;
                }

                // When bit 1 of state is set, the layout update and repaint below are skipped.
                if ((owner.state & 1) == 1)
                    return false;
            }

            owner.createAlternateView();

            owner.safePreferenceChanged();

            return false;
        } else if (owner.image == img) {
            // Records which reported dimensions arrived without an HTML attribute already fixing
            // them. Dimensions given by attributes are never overwritten.
            short changed = 0;

            if ((infoflags & HEIGHT) != 0 && !owner.getElement().getAttributes().isDefined(HTML.Attribute.HEIGHT))
                changed |= 2;
            if ((infoflags & WIDTH) != 0 && !owner.getElement().getAttributes().isDefined(HTML.Attribute.WIDTH))
                changed |= 1;

            synchronized (owner) {
                if ((changed & 1) == 1
                        && (owner.state & 4) == 0)
                    // the image knows how wide it is now
                    owner.imageWidth = width;
                if ((changed & 2) == 2
                        && (owner.state & 8) == 0)
                    // the image knows how tall it is now
                    owner.imageHeight = height;

                // Keeps receiving updates but leaves the repaint to a later notification.
                if ((owner.state & 1) == 1)
                    return true;
            }

                // we want to repaint at least for this image
              if (changed != 0) {
                // A size change repaints now and returns early, so the frame-delay handling below
                // is skipped for this call.
                owner.safePreferenceChanged();
                return true;
            }
        }

        // reset the frame delay once a frame or the whole image has arrived
        if ((infoflags & (FRAMEBITS | ALLBITS)) != 0)
            owner.repaint(0L);
        else if ((infoflags & SOMEBITS) != 0 && HtmlImageView.sharedFlag)
            owner.repaint((long) HtmlImageView.defaultWidth);

        // wait for whole image
        return (infoflags & ALLBITS) == 0;
    }

    /**
     * Constructor for the ImageUpdateObserver object
     *
     * @param  view  the view that owns the observed images
     */
    ImageUpdateObserver(HtmlImageView view) {
        // The byte argument only selects the private constructor.
        this(view, (byte)0);
    }
}
