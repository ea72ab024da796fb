package unnamed;

import java.awt.Point;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

// Object containing selection info.
public final class SelectionInfo {

	public int selectionStart;
	
	private int selectionEnd;
	
	// The attributes of the selection.
	private AttributeSet attributes;
	
	// The text of the selection.
	public String selectedText;

	// The reference Bible.
	public SwordBible lookup;
	
	// The Strong's numbers in the selection.
	public ObjectStack strongTags;
	
	// The morphological tags in the selection.
	public ObjectStack morphTags;
	
	// The dictionary references in the selection.
	public ObjectStack dictRefTags;
	
	// The footnote tags in the selection.
	public ObjectStack footnoteTags;
	
	// The Bible reference tags in the selection.
	public ObjectStack bibleRefTags;
	
	// The extended Bible reference tags in the selection.
	public ObjectStack bibleRefExtTags;
	
	// The internet tags in the selection.
	public ObjectStack internetTags;
	
	// The source object tags in the selection.
	private ObjectStack sourceTags;
	
	// The previous tags in the selection.
	public ObjectStack previousTags;
	
	// The next tags in the selection.
	public ObjectStack nextTags;
	
	// The verse name tags in the selection.
	public ObjectStack verseNameTags;
	
	// The Bible reference of the selection.
	public Version target = null;

	// The font family of the selection.
	String fontFamily;
	
	// Create a new selection info object.
	public SelectionInfo(PanelMouseHandler handler, Point point, boolean flag)
		throws BadLocationException {

		// If flag is true then use the user's selection.
		if (flag) {
			// When flag is false, start and end stay 0, so only the point can set the position.
			selectionStart = handler.panel.getSelectionStart();
			selectionEnd = handler.panel.getSelectionEnd();
		}
		
		// Get the document position under the mouse.
		if (point != null) {
			// The point is used only when the range is empty, so an existing selection wins. Both
			// ends then sit at the offset under the point.
			if (selectionStart == selectionEnd) {
				selectionEnd = handler.panel.viewToModel(point);
				selectionStart = selectionEnd;
			}
		}

		// Swap if the selection was right-to-left.
		if (selectionStart != selectionEnd) {
			// Ensures start <= end for the reads below.
			if (selectionEnd < selectionStart) {
				int temp = selectionEnd;
				selectionEnd = selectionStart;
				selectionStart = temp;
			}
		}
		
		DefaultStyledDocument document = (DefaultStyledDocument) handler.panel.getDocument();

		// Get the character attributes at the end of the selection.
		attributes = document.getCharacterElement(selectionEnd).getAttributes();

		lookup = handler.panel.getBibleAt(selectionEnd);

		// Store a list of all the attribute types in the selection.
		strongTags = PanelMouseHandler.getAttributeValues(attributes, "STRONG");
		morphTags = PanelMouseHandler.getAttributeValues(attributes, "MORPH");
		dictRefTags = PanelMouseHandler.getAttributeValues(attributes, "DICTREF");
		footnoteTags = PanelMouseHandler.getAttributeValues(attributes, "FOOTNOTE");
		bibleRefTags = PanelMouseHandler.getAttributeValues(attributes, "BIBLEREF");
		bibleRefExtTags = PanelMouseHandler.getAttributeValues(attributes, "BIBLEREFEXTENDED");
		internetTags = PanelMouseHandler.getAttributeValues(attributes, "INTERNET");
		sourceTags = PanelMouseHandler.getAttributeValues(attributes, "SOURCEOBJ");
		previousTags = PanelMouseHandler.getAttributeValues(attributes, "PREVIOUS");
		nextTags = PanelMouseHandler.getAttributeValues(attributes, "NEXT");
		fontFamily = StyleConstants.getFontFamily(attributes);
		
		verseNameTags = PanelMouseHandler.getAttributeValues(attributes, "VERSENAME");
		
		// get whole word under cursor if no selection
		if (selectionStart == selectionEnd) {
			// Word boundaries include ASCII punctuation, whitespace, brackets, typographic quotes
			// and dashes, and the soft hyphen.
			String delimiters = " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026"
					+ "()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387";
			IntHolder startBound = new IntHolder();
			IntHolder endBound = new IntHolder();
			selectedText = PanelMouseHandler.getWordAtWithBounds(handler.panel.getDocument(), selectionStart, delimiters, startBound, endBound);
		} else {
			// Get the selected text.
			selectedText = handler.panel.getText(selectionStart, selectionEnd - selectionStart);
		}

		// Only Bible mode sets a reference here. When none is found at the start, the last shown
		// verse is used.
		if (handler.panel.bibleMode) {
			
			// Get the Bible reference for the beginning of the selection.
			target = handler.panel.getVerseReferenceAt(selectionStart);
			if (target == null) {
				target = handler.panel.lastVerse;
			}
		}

		// Get VERSENAME
		if (verseNameTags.size() != 0) {
			// Index 0 holds the name and index 1 a number. target must be set by now, since its
			// label names the Bible. If no Bible has that name, target is left unchanged.
			String verseName = (String) verseNameTags.get(0);
			SwordBible bible;
			if ((bible = BibleSession.instance.getBibleByName(target.label)) != null) {
				target = bible.getVerseKey(SwingHelper.parseInt((String) verseNameTags.get(1)));
				target.label = verseName;
			}
		}

		// If there is an attribute with BibleRef tag then get the Bible
		// reference.
		if (bibleRefTags.size() != 0) {
			// A BIBLEREF tag replaces any target chosen above, and only the first tag's domain is
			// parsed.
			target = new Version();
			String bibleRef = (String) bibleRefTags.get(0);
			PathSpec pathSpec = new PathSpec(bibleRef);
			target.parse(pathSpec.domain);
		}
	}

	// Returns whether the selection has any tags.
	public final boolean hasAnyTag() {
		// fontFamily is not counted as a tag.
		if (strongTags.size() != 0) {
			return true;
		}
		if (morphTags.size() != 0) {
			return true;
		}
		if (dictRefTags.size() != 0) {
			return true;
		}
		if (footnoteTags.size() != 0) {
			return true;
		}
		if (bibleRefTags.size() != 0) {
			return true;
		}
		if (bibleRefExtTags.size() != 0) {
			return true;
		}
		if (internetTags.size() != 0) {
			return true;
		}
		if (sourceTags.size() != 0) {
			return true;
		}
		if (previousTags.size() != 0) {
			return true;
		}
		if (nextTags.size() != 0) {
			return true;
		}
		if (verseNameTags.size() != 0) {
			return true;
		}
		return false;
	}

	// Returns whether the selection has a strong or word tag.
	public final boolean hasStrongOrWord() {
		if (strongTags.size() != 0) {
			return true;
		} else if (BibleSession.isStrongsNumber(selectedText)) {
			return true;
		}
		return false;
	}

	// Returns whether the selection has any morphological tag.
	public final boolean hasMorphTag() {
		if (morphTags.size() != 0) {
			return true;
		}
		return false;
	}

	// Returns whether the selection has any footnote tag.
	public final boolean hasFootnote() {
		if (footnoteTags.size() != 0) {
			return true;
		}
		return false;
	}

	// Returns whether the selection has a verse name tag.
	public final boolean hasVerseName() {
		if (verseNameTags.size() != 0) {
			return true;
		}
		return false;
	}

	// Returns whether the selection has any Bible reference tag.
	public final boolean hasBibleRef() {
		if (bibleRefTags.size() != 0) {
			return true;
		}
		return false;
	}

	// Returns whether the selection has any extended reference tag.
	public final boolean hasBibleRefExtended() {
		if (bibleRefExtTags.size() != 0) {
			return true;
		}
		return false;
	}

	// Returns the number of references chosen in the ranges.
	public final int countRefParts() {
		// Sums the "|"-separated parts of each tag's domain. For example, domains "a|b" and "c"
		// give 3.
		int count = 0;
		for (int i = 0; i < bibleRefExtTags.size(); i++) {
			String bibleRefTag = (String) bibleRefExtTags.get(i);
			// first split by parts
			PathSpec pathSpec = new PathSpec(bibleRefTag);
			// then count the refs
			ObjectStack verses = SwingHelper.split(pathSpec.domain, "|");
			count += verses.size();
		}
		return count;
	}
	
}
