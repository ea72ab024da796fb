package app.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

// ========== Editor text area ==============================================

public final class EditorTextArea extends JTextArea
		implements ActionListener, KeyListener {

/**
 * The same instance must be used to add and remove it from the document.
 */
private UndoableEditListener undoListener =
	new EditRecorder(this);
/**
 * These field initializers run before the constructor body, which needs them for setUndoTracking.
 */
public UndoHistory undoManager = new UndoHistory();
public UndoAction4 undoAction = new UndoAction4(this);
public RedoAction3 redoAction = new RedoAction3(this);

/**
 * Built on the first popup trigger and then reused, so its items follow isEditable at that moment;
 * a later setEditable does not rebuild it.
 */
public JPopupMenu popupMenu = null; // Popup menu
public FindDialog searchHandler = null;

public EditorTextArea(
		int rows, int columns) {
	this(null, rows, columns);
}

// Create a new editor text area
private EditorTextArea(Document doc,
		int rows, int columns) {
	// Call superclass constructor
	super(null, null, rows, columns);
	// Tracks the document present at this point.
	setUndoTracking(true);
	// Read-only by default; cut, paste, undo, redo, replace and case changes then do nothing.
	setEditable(false);
	setLineWrap(false);
	setWrapStyleWord(false);
	addKeyListener(this);
	addMouseListener(new PopupMouseHandler2(this));
}

// ----------------------------------------------------------------

// Builds popup menu
public final void buildPopupMenu() {
	// Build popup menu
	popupMenu = new JPopupMenu();

	// Build cut menu item
	if (isEditable()) {
		// Cut, Paste, Undo, Redo and Replace appear only when the area is editable.
		JMenuItem cutItem = new JMenuItem();
		cutItem.setText(SwingHelper.instance.translate("Cut"));
		cutItem.setIcon(SwingHelper.cutIcon());
		cutItem.setActionCommand("CUT");
		cutItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		cutItem.addActionListener(this);
		popupMenu.add(cutItem);
	}

	// Build copy menu item
	JMenuItem copyItem = new JMenuItem();
	copyItem.setText(SwingHelper.instance.translate("Copy"));
	copyItem.setIcon(SwingHelper.copyIcon());
	copyItem.setActionCommand("COPY");
	// The shown keys are also handled directly in keyPressed.
	copyItem.setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
	copyItem.addActionListener(this);
	popupMenu.add(copyItem);

	// Build copy all menu item
	JMenuItem copyAllItem = new JMenuItem();
	copyAllItem.setText(SwingHelper.instance.translate("Copy all"));
	copyAllItem.setIcon(SwingHelper.copyIcon());
	// Copies the whole text, not just the selection, and has no key.
	copyAllItem.setActionCommand("COPYALL");
	copyAllItem.addActionListener(this);
	popupMenu.add(copyAllItem);

	// Build Paste menu item
	if (isEditable()) {
		JMenuItem pasteItem = new JMenuItem();
		pasteItem.setText(SwingHelper.instance.translate("Paste"));
		pasteItem.setIcon(SwingHelper.pasteIcon());
		pasteItem.setActionCommand("PASTE");
		pasteItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		pasteItem.addActionListener(this);
		popupMenu.add(pasteItem);

		// Build undo and redo menu items
		popupMenu.addSeparator();
		JMenuItem undoItem = new JMenuItem();
		undoItem.setText(SwingHelper.instance.translate("Undo"));
		undoItem.setActionCommand("UNDO");
		undoItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		undoItem.addActionListener(this);
		popupMenu.add(undoItem);
		JMenuItem redoItem = new JMenuItem();
		redoItem.setText(SwingHelper.instance.translate("Redo"));
		redoItem.setActionCommand("REDO");
		redoItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		redoItem.addActionListener(this);
		popupMenu.add(redoItem);
	}

	// Build find menu items
	popupMenu.addSeparator();
	JMenuItem findItem = new JMenuItem();
	findItem.setText(SwingHelper.instance.translate("Find"));
	findItem.setActionCommand("FIND");
	findItem.setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
	findItem.addActionListener(this);
	popupMenu.add(findItem);
	JMenuItem findNextItem = new JMenuItem();
	findNextItem.setText(SwingHelper.instance.translate("Find next"));
	findNextItem.setActionCommand("FINDNEXT");
	findNextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
	findNextItem.addActionListener(this);
	popupMenu.add(findNextItem);
	JMenuItem findPreviousItem = new JMenuItem();
	findPreviousItem.setText(SwingHelper.instance.translate("Find previous"));
	findPreviousItem.setActionCommand("FINDPREVIOUS");
	findPreviousItem.setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_MASK));
	findPreviousItem.addActionListener(this);
	popupMenu.add(findPreviousItem);
	if (isEditable()) {
		JMenuItem findReplaceItem = new JMenuItem();
		findReplaceItem.setText(
			SwingHelper.instance.translate("Replace") + "...");
		findReplaceItem.setActionCommand("FINDREPLACE");
		findReplaceItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
		findReplaceItem.addActionListener(this);
		popupMenu.add(findReplaceItem);
	}

	// Build lower case and upper case menu items
	popupMenu.addSeparator();
	JMenuItem lowerCaseItem = new JMenuItem();
	lowerCaseItem.setText(SwingHelper.instance.translate("Lower case"));
	lowerCaseItem.setActionCommand("LOWERCASE");
	lowerCaseItem.addActionListener(this);
	popupMenu.add(lowerCaseItem);
	JMenuItem upperCaseItem = new JMenuItem();
	upperCaseItem.setText(SwingHelper.instance.translate("UPPER case"));
	upperCaseItem.setActionCommand("UPPERCASE");
	upperCaseItem.addActionListener(this);
	popupMenu.add(upperCaseItem);
}

// Receives action events
public final void actionPerformed(ActionEvent e) {
	// Actions are chosen by command string; an unknown command does nothing, and any exception is
	// shown to the user.
	try {
		// If cut menu item was selected
		if (e.getActionCommand().equals("CUT")) {
			// Manage cut
			cutSelection();
			return;
		}

		// If copy menu item was selected
		if (e.getActionCommand().equals("COPY")) {
			// Manage copy
			copy();
			return;
		}

		// If copy all menu item was selected
		if (e.getActionCommand().equals("COPYALL")) {
			// Manage copy all
			SwingHelper.copyToClipboard(getText());
			return;
		}

		// If paste menu item was selected
		if (e.getActionCommand().equals("PASTE")) {
			// Manage paste
			pasteClipboard();
			return;
		}

		// If undo menu item was selected
		if (e.getActionCommand().equals("UNDO")) {
			// Manage undo
			undo();
			return;
		}

		// If redo menu item was selected
		if (e.getActionCommand().equals("REDO")) {
			// Manage redo
			redo();
			return;
		}

		// If find menu item was selected
		if (e.getActionCommand().equals("FIND")) {
			// Manage find
			SwingHelper.instance.openFind(this);
			return;
		}

		// If find next menu item was selected
		if (e.getActionCommand().equals("FINDNEXT")) {
			// Manage find next
			SwingHelper.instance.findNext(this);
			return;
		}

		// If find previous menu item was selected
		if (e.getActionCommand().equals("FINDPREVIOUS")) {
			// Manage find previous
			SwingHelper.instance.findPrevious(this);
			return;
		}

		// If replace menu item was selected
		if (e.getActionCommand().equals("FINDREPLACE")) {
			// Manage replace
			SwingHelper.instance.openReplace(this);
			return;
		}

		// If lower case menu item was selected
		if (e.getActionCommand().equals("LOWERCASE")) {
			// Manage lower case
			lowerCaseSelection();
			return;
		}

		// If upper case menu item was selected
		if (e.getActionCommand().equals("UPPERCASE")) {
			// Manage upper case
			upperCaseSelection();
			return;
		}
	} catch (Exception ex) {
		// Show error message
		SwingHelper.instance.showException(ex);
	}
}

// ---------------------------------------------------------------

// Receives key typed events
public final void keyTyped(KeyEvent e) {}

// Receives key pressed events
public final void keyPressed(KeyEvent e) {
	// If undo key was pressed
	if (e.getKeyCode() == KeyEvent.VK_Z &&
			e.getModifiers() == InputEvent.CTRL_MASK) {
		// Undo
		e.consume();
		// Modifiers must match exactly, so e.g. Ctrl+Alt+Z matches none of these; consuming the
		// event keeps the text area's own key bindings from also acting on it.
		undo();
		return;
	}

	// If redo key was pressed
	if (e.getKeyCode() == KeyEvent.VK_Z &&
			e.getModifiers() == (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)) {
		// Redo
		e.consume();
		redo();
		return;
	}

	// If lower case key was pressed
	if (e.getKeyCode() == KeyEvent.VK_L &&
			e.getModifiers() == (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)) {
		// Lower case
		e.consume();
		lowerCaseSelection();
		return;
	}

	// If upper case key was pressed
	if (e.getKeyCode() == KeyEvent.VK_U &&
			e.getModifiers() == (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)) {
		// Upper case
		e.consume();
		upperCaseSelection();
		return;
	}

	// If find key was pressed
	if (e.getKeyCode() == KeyEvent.VK_F &&
			e.getModifiers() == (InputEvent.CTRL_MASK)) {
		// Find
		e.consume();
		SwingHelper.instance.openFind(this);
		return;
	}

	// If find next key was pressed
	if (e.getKeyCode() == KeyEvent.VK_F3 &&
			e.getModifiers() == 0) {
		// Find
		e.consume();
		SwingHelper.instance.findNext(this);
		return;
	}

	// If find previous key was pressed
	if (e.getKeyCode() == KeyEvent.VK_F3 &&
			e.getModifiers() == InputEvent.SHIFT_MASK) {
		// Find
		e.consume();
		SwingHelper.instance.findPrevious(this);
		return;
	}

	// If replace key was pressed
	if (e.getKeyCode() == KeyEvent.VK_H &&
			e.getModifiers() == (InputEvent.CTRL_MASK)) {
		// Replace
		if (isEditable()) {
			// When read-only, Ctrl+H is not consumed and goes on to default handling.
			e.consume();
			SwingHelper.instance.openReplace(this);
			return;
		}
	}

	// If copy key was pressed
	if (e.getKeyCode() == KeyEvent.VK_C &&
			e.getModifiers() == InputEvent.CTRL_MASK) {
		// Copy
		e.consume();
		copy();
		return;
	}

	// If copy key was pressed
	if (e.getKeyCode() == KeyEvent.VK_INSERT &&
			e.getModifiers() == InputEvent.CTRL_MASK) {
		// Copy
		e.consume();
		// Ctrl+Insert, Shift+Insert and Shift+Delete are handled as alternate copy, paste and cut
		// keys.
		copy();
		return;
	}

	// If paste key was pressed
	if (e.getKeyCode() == KeyEvent.VK_V &&
			e.getModifiers() == InputEvent.CTRL_MASK) {
		// Paste
		e.consume();
		pasteClipboard();
		return;
	}

	// If paste key was pressed
	if (e.getKeyCode() == KeyEvent.VK_INSERT &&
			e.getModifiers() == InputEvent.SHIFT_MASK) {
		// Paste
		e.consume();
		pasteClipboard();
		return;
	}

	// If cut key was pressed
	if (e.getKeyCode() == KeyEvent.VK_X &&
			e.getModifiers() == InputEvent.CTRL_MASK) {
		// Cut
		e.consume();
		cutSelection();
		return;
	}

	// If cut key was pressed
	if (e.getKeyCode() == KeyEvent.VK_DELETE &&
			e.getModifiers() == InputEvent.SHIFT_MASK) {
		// Cut
		e.consume();
		cutSelection();
		return;
	}
}

// Receives key released events
public final void keyReleased(KeyEvent e) {}

// ---------------------------------------------------------------

// Activates/removes undo tracking
public final void setUndoTracking(boolean activate) {
	// If activate undo/redo
	if (activate) {
		// Switching tracking either way resets the undo history.
		getDocument().addUndoableEditListener(undoListener);
		refreshState();

	// Remove undo/redo
	} else {
		getDocument().removeUndoableEditListener(undoListener);
		refreshState();
	}
}

// Resets the undo history and refreshes the undo/redo states
private void refreshState() {
	// Reset stack and states
	undoManager.reset();
	// The actions are refreshed after the reset so they reflect the empty history.
	undoAction.refresh();
	redoAction.refresh();
}

// Manages undo
private void undo() {
	// If editable
	if (isEditable())
		undoAction.performUndo();
}

// Manages redo
private void redo() {
	// If editable
	if (isEditable())
		redoAction.performRedo();
}

// Manages cut
private void cutSelection() {
	// If editable
	if (isEditable())
		cut();
}

// Manages paste
private void pasteClipboard() {
	// If editable
	if (isEditable())
		paste();
}

// Change selection to lower case
private void lowerCaseSelection() {
	// If editable
	if (isEditable()) {
		// The bounds are saved before replaceSelection moves the caret, so the text can be
		// selected again afterwards.
		int start = getSelectionStart();
		int end = getSelectionEnd();
		String selection = getSelectedText();
		// No selection means nothing changes.
		if (selection == null) return;
		replaceSelection(selection.toLowerCase());
		select(start, end);
	}
}

// Change selection to upper case
private void upperCaseSelection() {
	// If editable
	if (isEditable()) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		String selection = getSelectedText();
		// The default locale is used for the case change.
		if (selection == null) return;
		replaceSelection(selection.toUpperCase());
		select(start, end);
	}
}

// ---------------------------------------------------------------

// Sets object's enabled on/off
public final void setEnabled(boolean enabled) {
	// Call super version
	super.setEnabled(enabled);

	// Variables declaration
	Color bcolor;
	Color fcolor;

	// If object has been enabled
	if (enabled) {
		// Colors come from the text field defaults and are set after super.setEnabled, so they
		// replace whatever it applied.
		bcolor = (Color)UIManager.getDefaults().get(
			"TextField.background");
		fcolor = (Color)UIManager.getDefaults().get(
			"TextField.foreground");

	// Object disabled
	} else {
		bcolor = (Color)UIManager.getDefaults().get(
			"TextField.inactiveBackground");
		fcolor = (Color)UIManager.getDefaults().get(
			"TextField.inactiveForeground");
	}

	// Update background and foreground colors
	setForeground(fcolor);
	setBackground(bcolor);
}

// ========== End of EditorTextArea =========================================

}
