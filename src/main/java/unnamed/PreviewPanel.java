package unnamed;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import app.ui.BatchStyledDocument;

// The preview panel shown in the lookup popup.
final class PreviewPanel extends JPanel {

	HighlightTextPane owner;
	/**
	 * A separate pane on the owner's reader window and module view, so highlighting can be turned
	 * off here alone.
	 */
	HighlightTextPane editor;
	PreviewFocusListener focusHandler;
	PreviewMouseListener mouseHandler;

	// Create a new preview panel.
	public PreviewPanel(HighlightTextPane source) {
		owner = source;

		// Create the text pane.
		editor = new HighlightTextPane(source.readerWindow, source.moduleView, new BatchStyledDocument(), true);

		// no highlights in the preview pane
		editor.highlightEnabled = false;

		// HTML editor
		HTMLDocument document = new HTMLDocument();
		HTMLEditorKit kit = new HTMLEditorKit();
		// setEditorKit installs the kit's own default document, so the HTMLDocument must be set
		// after it or it would be replaced.
		editor.setEditorKit(kit);
		editor.setDocument(document);

		// Scroll bars
		JScrollPane scrollPane = new JScrollPane(editor);

		// Add focus handler
		focusHandler = new PreviewFocusListener(this);
		editor.addFocusListener(focusHandler);

		// Add mouse handler
		mouseHandler = new PreviewMouseListener(this);
		editor.addMouseListener(mouseHandler);

		// Add the scroll panel.
		add(scrollPane);

		// Set the initial size.
		setBounds(50, 50, 100, 100);

		// get the tooltip background color from the UI manager and darken it slightly
		Color c = (Color) UIManager.getDefaults().get("ToolTip.background");
		if (c == null) c = new Color(255, 255, 204);
		// Each channel is darkened by 20 and clamped at 0. The fallback 255,255,204 becomes
		// 235,235,184.
		c = new Color(Math.max(c.getRed() - 20, 0), Math.max(c.getGreen() - 20, 0), Math.max(c.getBlue() - 20, 0));

		// set colors
		editor.setBackground(c);
		setBackground(c);
	}

	// Set the preview text and scroll to the top.
	public final void setPreviewText(String str) {
		editor.setText(str);
		// Putting the caret at offset 0 keeps the view at the top of the new text.
		editor.select(0, 0);
	}

}
