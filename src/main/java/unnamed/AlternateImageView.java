package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

/**
 * Draws the alt text of an HtmlImageView whose image is missing. The text is held here, not in the
 * document, so its offsets run from 0 to the text length.
 */
final class AlternateImageView extends InlineView {

	private Segment segment;
	private Color foreground;

	public AlternateImageView(HtmlImageView owner, Element element, String text) {
		super(element);
		segment = new Segment(text.toCharArray(), 0, text.length());
	}

	@Override
	public final void paint(Graphics g, Shape a) {
		GlyphPainter painter = getGlyphPainter();
		if (painter != null) {
			g.setColor(getForeground());
			painter.paint(this, g, a, getStartOffset(), getEndOffset());
		}
	}

	@Override
	public final Segment getText(int p0, int p1) {
		segment.offset = p0;
		segment.count = p1 - p0;
		return segment;
	}

	@Override
	public final int getStartOffset() {
		return 0;
	}

	@Override
	public final int getEndOffset() {
		return segment.array.length;
	}

	@Override
	public final View breakView(int axis, int p0, float pos, float len) {
		return this;
	}

	// The colour comes from the parent's attributes once a parent is set.
	@Override
	public final Color getForeground() {
		View parent;
		if (foreground == null && (parent = getParent()) != null) {
			Document document = getDocument();
			AttributeSet attributes = parent.getAttributes();
			if (attributes != null && document instanceof StyledDocument) {
				foreground = ((StyledDocument) document).getForeground(attributes);
			}
		}
		return foreground;
	}
}
