/*
 * Pairs text with its attributes, so HtmlTextWriter can record runs and later replay them.
 */
package unnamed;

import javax.swing.text.SimpleAttributeSet;

public final class TextRun {
	
	public String text;
	public SimpleAttributeSet attributes;

	public TextRun(String str, SimpleAttributeSet attrSet) {
		text = str;
		attributes = attrSet;
	}

	public final String toString() {
		String result = text;
		// Null attributes leave the text alone.
		if (attributes != null) result += " " + attributes.toString();
		return result;
	}
	
}
