/*
 * Maps main-row digit keys pressed in a HighlightTextPane to bookmark calls, passing the digit as
 * a one-character name. The modifier test is exact equality on the event's mask, so an extra
 * modifier, as in Alt+Shift+3 or Ctrl+Alt+3, matches no branch. Errors from either pane call are
 * caught and shown in the reader window's main panel.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import app.ui.SwingHelper;

/**
 * Alt or Ctrl with a digit jumps to that bookmark. Ctrl+Shift with a digit sets that bookmark to the current verse.
 */
public final class KeyShortcutListener extends KeyAdapter {

	/**
	 * Receives the bookmark calls; its readerWindow also supplies the panel that shows errors.
	 */
	private HighlightTextPane panel;

	public KeyShortcutListener(HighlightTextPane textPanel) {
		panel = textPanel;
	}

	public final void keyPressed(KeyEvent event) {
		// Numpad digits have their own key codes and so match no branch.
		int key = event.getKeyCode();
		// Ctrl+Shift+5 gives CTRL_MASK | SHIFT_MASK, so it reaches only the save branch, never the
		// Ctrl jump.
		int modifiers = event.getModifiers();
		// Exceptions from goToBookmark or saveBibleBookmark are handled here rather than thrown
		// out of the listener.
		try {

			// key shortcuts
			if (event.getID() == KeyEvent.KEY_PRESSED) {

				// alt + 0-9
				// bookmark shortcuts
				if (key == KeyEvent.VK_1 && modifiers == KeyEvent.ALT_MASK) {
					// The names are the strings "0" to "9", the same names the save branches below
					// write.
					panel.goToBookmark("1");
				} else if (key == KeyEvent.VK_1 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("1");
				} else if (key == KeyEvent.VK_2 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("2");
				} else if (key == KeyEvent.VK_3 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("3");
				} else if (key == KeyEvent.VK_4 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("4");
				} else if (key == KeyEvent.VK_5 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("5");
				} else if (key == KeyEvent.VK_6 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("6");
				} else if (key == KeyEvent.VK_7 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("7");
				} else if (key == KeyEvent.VK_8 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("8");
				} else if (key == KeyEvent.VK_9 && modifiers == KeyEvent.ALT_MASK) {
					panel.goToBookmark("9");
				} else if (key == KeyEvent.VK_0 && modifiers == KeyEvent.ALT_MASK) {
					// Zero maps to bookmark "0", not ten.
					panel.goToBookmark("0");
				}
				// ctrl+(num)
				else if (key == KeyEvent.VK_1 && modifiers == KeyEvent.CTRL_MASK) {
					// Ctrl alone jumps exactly as Alt does, so both reach the same ten bookmarks.
					panel.goToBookmark("1");
				} else if (key == KeyEvent.VK_1 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("1");
				} else if (key == KeyEvent.VK_2 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("2");
				} else if (key == KeyEvent.VK_3 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("3");
				} else if (key == KeyEvent.VK_4 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("4");
				} else if (key == KeyEvent.VK_5 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("5");
				} else if (key == KeyEvent.VK_6 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("6");
				} else if (key == KeyEvent.VK_7 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("7");
				} else if (key == KeyEvent.VK_8 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("8");
				} else if (key == KeyEvent.VK_9 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("9");
				} else if (key == KeyEvent.VK_0 && modifiers == KeyEvent.CTRL_MASK) {
					panel.goToBookmark("0");
				}
				// ctrl+shift+(num)
				else if (key == KeyEvent.VK_1 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					// The names match the jump branches, so a later Alt or Ctrl jump with this
					// digit uses what is saved here.
					panel.saveBibleBookmark("1", null);
				} else if (key == KeyEvent.VK_2 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("2", null);
				} else if (key == KeyEvent.VK_3 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("3", null);
				} else if (key == KeyEvent.VK_4 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("4", null);
				} else if (key == KeyEvent.VK_5 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("5", null);
				} else if (key == KeyEvent.VK_6 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("6", null);
				} else if (key == KeyEvent.VK_7 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("7", null);
				} else if (key == KeyEvent.VK_8 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("8", null);
				} else if (key == KeyEvent.VK_9 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("9", null);
				} else if (key == KeyEvent.VK_0 && modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
					panel.saveBibleBookmark("0", null);
				}
			}
		} catch (Exception e) {
			// A failing jump is shown against the reader window's main panel instead of leaving the
			// key handler.
			SwingHelper.instance.showExceptionInComponent(e, panel.readerWindow.mainPanel);
		}
		// Runs after the dispatch, whether a shortcut matched, missed or threw.
		super.keyPressed(event);
	}

}
