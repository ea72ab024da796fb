/*
 * Offers a plain text and an RTF string for data transfer, each as a String, a Reader or an
 * InputStream. The constructor registers flavors only for texts that are non-null and non-empty.
 * getTransferData picks the text by the requested flavor's representation class and human
 * presentable name.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class TextTransferable
    implements Transferable {

  /**
   * Plain flavors come before RTF ones, each in the order String, Reader, InputStream;
   * getTransferDataFlavors returns them in that order.
   */
  private ArrayList flavors = new ArrayList();

  private String plainText;

  /**
   * Always null; returned for a flavor of a known class whose name matches neither text type.
   */
  private String nullText;

  private String rtfText;

  public TextTransferable(String plain, String html, String rtf) {
    super();

    plainText = plain;

    nullText = null;

    rtfText = rtf;

    // Example: new TextTransferable("", null, "{\\rtf1}") registers only the three RTF flavors.
    if (plain != null) {
      if (!"".equals(plain)) {
        try {
          flavors.add(new DataFlavor(
              "text/plain;class=java.lang.String"));

          flavors.add(new DataFlavor(
              "text/plain;class=java.io.Reader"));

          flavors.add(new DataFlavor(
              "text/plain;charset=unicode;class=java.io.InputStream"));

        }
        catch (java.lang.ClassNotFoundException cnfe) {
          // A flavor class that cannot be loaded is printed, and the rest of that group's flavors
          // are skipped.
          cnfe.printStackTrace();
        }
      }
    }

    if(rtf!=null) {
      if(!"".equals(rtf)) {
        try {
          flavors.add(new DataFlavor(
              "text/rtf;class=java.lang.String"));

          flavors.add(new DataFlavor(
              "text/rtf;class=java.io.Reader"));

          flavors.add(new DataFlavor(
              "text/rtf;charset=unicode;class=java.io.InputStream"));
        } catch (ClassNotFoundException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public final DataFlavor[] getTransferDataFlavors() {
    return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
  }

  public final boolean isDataFlavorSupported(DataFlavor flavor) {
    // Uses DataFlavor equality, which compares MIME type and representation class, so a requested
    // flavor must match one registered here.
    return flavors.contains(flavor);
  }

  public final Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException {

    // A flavor built from a MIME string alone takes its primary and sub type, such as "text/rtf",
    // as its human presentable name, and these checks rely on that.
    if (String.class.equals(flavor.getRepresentationClass())) {
      if ("text/rtf".equals(flavor.getHumanPresentableName())) {
        return rtfText;
      }

      else if ("text/plain".equals(flavor.getHumanPresentableName())) {
        return plainText;
      }

      return nullText;
    }

    else if (Reader.class.equals(flavor.getRepresentationClass())) {
      if ("text/rtf".equals(flavor.getHumanPresentableName())) {
        return new StringReader(rtfText);
      }

      else if ("text/plain".equals(flavor.getHumanPresentableName())) {
        return new StringReader(plainText);
      }

      return new StringReader(nullText);
    }

    else if (InputStream.class.equals(flavor.getRepresentationClass())) {
      if ("text/rtf".equals(flavor.getHumanPresentableName())) {
        return new StringBufferInputStream(rtfText);
      }

      else if ("text/plain".equals(flavor.getHumanPresentableName())) {
        // UTF_16 encoding writes a big-endian byte order mark first, so "A" becomes the four bytes
        // FE FF 00 41.
        return new ByteArrayInputStream(plainText.getBytes(StandardCharsets.UTF_16));
      }

      return new StringBufferInputStream(nullText);
    }

    // Only a representation class other than String, Reader or InputStream is rejected; the flavor
    // list itself is not checked here.
    throw new UnsupportedFlavorException(flavor);
  }
}
