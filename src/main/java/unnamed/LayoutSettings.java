/*
 * Holds margins, spacing, indent and font name; neither constructor sets any field.
 */
package unnamed;

public class LayoutSettings {

	int leftMargin;
	int rightMargin;
	String fontName;
	int topMargin;
	int bottomMargin;
	int lineSpacing;
	int indent;

	public LayoutSettings(HighlightTextPane pane) {
	}

	public LayoutSettings() {
	}
	
}
