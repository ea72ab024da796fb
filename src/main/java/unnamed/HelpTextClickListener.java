/*
 * Handles single left clicks on a StrongJoinWindow's main text pane by reading the clicked
 * character's WORDID attribute. When the click falls in the window's hunText bible, it asks for
 * confirmation if the word is already paired or is listed in verbPrefixes, then calls addPair and
 * maskPattern. A busy flag drops clicks that arrive while one is being handled, including while a
 * confirmation dialog is open.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class HelpTextClickListener
extends MouseAdapter {
	/**
	 * Set once a click passes the button and count checks; every later exit resets it, including
	 * the end after a caught exception.
	 */
	private boolean busy = false;
	private StrongJoinWindow sjw;
	public HelpTextClickListener(StrongJoinWindow sjw_) {
		this.sjw = sjw_;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (busy == true)
			return;

		try {
			HighlightTextPane verseSpans = sjw.mainPanel.bibleTextPane;
			if (e.getButton() != MouseEvent.BUTTON1)
				return;

			if (e.getClickCount() != 1)
				// Only one click count
				return;

			busy = true;

			// viewToModel maps the click point to a document offset, and the character element at
			// that offset carries the attributes read below.
			int pos = verseSpans.viewToModel(new Point(e.getX(), e.getY()));
			DefaultStyledDocument doc = (DefaultStyledDocument) verseSpans.getDocument();
			Element elem = doc.getCharacterElement(pos);
			AttributeSet as = elem.getAttributes();

			SwordBible sb = verseSpans.getBibleAt(pos);
			if (sb == sjw.hunText) {
				ObjectStack wordIds = HighlightTextPane.getAttributeValues(as, "WORDID");
				if (wordIds.size() != 0) {
					int wordIdx = SwingHelper.parseInt( (String) wordIds.get(0));
					// The stored numbers are compared against wordIdx+1, so WORDID 3 matches entry
					// 4.
					if (sjw.wordNumbers.contains(new Integer(wordIdx+1))) {
						int rc = SwingHelper.showConfirmDialog("",
						"Ehhez a szóhoz már történt párosítás. Biztos új Strong számot is hozzárendeled?",
						sjw);

						if (rc == JOptionPane.NO_OPTION) {
							busy = false;
							return;
						}
					}

					if (wordIdx >= 0) {
						String verse = (sjw.hunText).getTextRange(sjw.wordIndex, -1);
						ObjectStack words = SwingHelper.split(verse, " ");
						String word = (String) words.get(wordIdx);

						String localword = sjw.hunText.stripDelims(word);

						String lowerWord = localword.toLowerCase();

						if (SwingHelper.contains(StrongJoinWindow.verbPrefixes, lowerWord)) {
							int localrc = SwingHelper.showConfirmDialog("",
							"Igekötőkhöz általában nem párosítunk. Biztos hozzárendeled?",
							sjw);

							if (localrc == JOptionPane.NO_OPTION) {
								busy = false;
								return;
							}
						}

					}

					sjw.addPair(wordIdx);

					sjw.maskPattern(sjw.simpleMode);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		busy = false;
	}
};
